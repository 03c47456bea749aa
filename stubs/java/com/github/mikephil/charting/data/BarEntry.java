// Stand-in for MPAndroidChart's BarEntry (the library is served only by JitPack): a plain, stacked or floating bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] yVals;
    private float low;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        yVals = vals;
    }

    /** A floating bar that spans from start up to end on the y axis. */
    public BarEntry(float x, float start, float end) {
        super(x, end);
        low = start;
    }

    public float[] getYVals() {
        return yVals;
    }

    public void setVals(float[] vals) {
        yVals = vals;
        setY(sum(vals));
    }

    public boolean isStacked() {
        return yVals != null;
    }

    /** Where the bar starts on the y axis: 0 for a plain or stacked bar. */
    public float getLow() {
        return low;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float val : vals) {
                sum += val;
            }
        }
        return sum;
    }
}
