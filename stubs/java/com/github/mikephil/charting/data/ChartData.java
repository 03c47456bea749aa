// Stand-in for MPAndroidChart's ChartData (the library is served only by JitPack): the data bounds.
package com.github.mikephil.charting.data;

public abstract class ChartData {
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;

    public abstract void notifyDataChanged();

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
