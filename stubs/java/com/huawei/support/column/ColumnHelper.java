// Stand-in for the vendor's ColumnHelper (not available from any registry): the layout grid of a window
// (4 columns under 600 dp, 8 under 840 dp, 12 above, with 24 dp margins and gutters) and the widths that
// column-typed content may take on it.
package com.huawei.support.column;

import android.content.Context;
import android.util.DisplayMetrics;

public class ColumnHelper {
    private static final int NO_TYPE = Integer.MIN_VALUE;
    private static final int SPACING_DP = 24;

    private int columnType = NO_TYPE;
    private int totalColumns = 4;
    private float columnWidth;
    private float gutter;

    public ColumnHelper(Context context) {
        updateDefaultConfig(context);
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    /** Fits the grid to the display the context shows. */
    public void updateDefaultConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        updateCustomConfig(context, metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    /** Fits the grid to a window of the given size in pixels and density. */
    public void updateCustomConfig(Context context, int widthPixels, int heightPixels, float density) {
        float widthDp = widthPixels / density;
        totalColumns = widthDp < 600 ? 4 : widthDp < 840 ? 8 : 12;
        gutter = SPACING_DP * density;
        columnWidth = Math.max(0f, (widthPixels - 2 * gutter - (totalColumns - 1) * gutter) / totalColumns);
    }

    private int spanWidth(int span) {
        return (int) (span * columnWidth + (span - 1) * gutter);
    }

    /** The widest the content may be: 6 of 8 or 8 of 12 columns; -1 (no limit) on a 4-column grid. */
    public int getMaxWidth() {
        if (columnType == NO_TYPE || totalColumns == 4) {
            return -1;
        }
        return spanWidth(totalColumns == 8 ? 6 : 8);
    }

    /** The narrowest a single child may be: a third of the grid's columns. */
    public int getMinWidth() {
        return columnType == NO_TYPE ? 0 : spanWidth(Math.max(1, totalColumns / 3));
    }
}
