// Stand-in for MPAndroidChart's MPPointD (the library is served only by JitPack).
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
