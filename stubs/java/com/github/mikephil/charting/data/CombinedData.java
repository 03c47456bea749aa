// Stand-in for MPAndroidChart's CombinedData (the library is served only by JitPack): here it holds bar data only.
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData {
    private BarData mBarData;

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public BarData getBarData() {
        return mBarData;
    }

    @Override
    public void notifyDataChanged() {
        if (mBarData != null) {
            mBarData.notifyDataChanged();
            mXMin = mBarData.getXMin();
            mXMax = mBarData.getXMax();
            mYMin = mBarData.getYMin();
            mYMax = mBarData.getYMax();
        }
    }
}
