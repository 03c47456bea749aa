// Stand-in for MPAndroidChart's YAxis (the library is served only by JitPack).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
