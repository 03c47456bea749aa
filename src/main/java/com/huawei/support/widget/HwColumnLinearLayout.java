package com.huawei.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.support.column.ColumnHelper;
import com.huawei.support.widget.resources.HwWidgetStyles;

public class HwColumnLinearLayout extends LinearLayout {
    private int columnCount;

    private boolean columnEnabled;

    private ColumnHelper columnHelper;

    private float columnRatio;

    private int columnType;

    private int resolvedColumnType;

    private int columnWidth;

    public HwColumnLinearLayout(Context context) {
        this(context, null, 0);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.columnEnabled = false;
        this.columnHelper = new ColumnHelper(context);
        TypedArray array =
            context.obtainStyledAttributes(attrs, HwWidgetStyles.Styleable.HwColumnLinearLayout);
        this.columnType = array.getInt(HwWidgetStyles.Styleable.HwColumnLinearLayout_hwColumnType,
            Integer.MIN_VALUE);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        resolveColumnType();
        // Integer.MIN_VALUE means no column type, so the layout measures as a plain LinearLayout.
        if (this.resolvedColumnType == Integer.MIN_VALUE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        applyColumnConfig(getContext());
        // After resolution, type 1 means exactly one child, which gets the helper's minimum width.
        if (this.resolvedColumnType == 1) {
            applyMinWidth();
        }
        // Only the width is limited, and the original mode is kept. Example: a maximum of 600
        // turns a 1080 spec into 600, while a 500 spec stays 500.
        int usedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(clampToMaxWidth(usedWidth), widthMode),
            heightMeasureSpec);
    }

    private boolean isValidColumnParams(int widthPx, int countCols, float ratioColumnWidth) {
        // All three values must be positive.
        return widthPx <= 0 || countCols <= 0 || ratioColumnWidth <= 0.0f ? false : true;
    }

    public void setColumnParams(int widthPx, int countCols, float ratioColumnWidth) {
        if (isValidColumnParams(widthPx, countCols, ratioColumnWidth)) {
            this.columnEnabled = true;
            this.columnWidth = widthPx;
            this.columnCount = countCols;
            this.columnRatio = ratioColumnWidth;
            applyColumnConfig(getContext());
            refreshLayout(this);
        } else if (this.columnEnabled) {
            this.columnEnabled = false;
            applyColumnConfig(getContext());
            refreshLayout(this);
        }
    }

    private void applyColumnConfig(Context context) {
        resolveColumnType();
        if (!this.columnEnabled) {
            applyDefaultColumns(getContext());
        } else {
            applyCustomColumns(getContext());
        }
    }

    private void applyCustomColumns(Context context) {
        this.columnHelper.setColumnType(this.resolvedColumnType);
        this.columnHelper.updateCustomConfig(context, this.columnWidth, this.columnCount, this.columnRatio);
    }

    private void applyDefaultColumns(Context context) {
        this.columnHelper.setColumnType(this.resolvedColumnType);
        this.columnHelper.updateDefaultConfig(context);
    }

    // Type 1 becomes type 2 with several children and is dropped when there are none.
    private void resolveColumnType() {
        // The resolved type is stored apart from the configured type, which is re-resolved on
        // every measure. getColumnType reports 2 as 1.
        this.resolvedColumnType = this.columnType;
        if (this.columnType == 1) {
            int childCount = getChildCount();
            if (childCount > 1) {
                this.resolvedColumnType = 2;
            } else if (childCount == 1) {
                this.resolvedColumnType = 1;
            } else {
                this.resolvedColumnType = Integer.MIN_VALUE;
            }
        }
    }

    private void applyMinWidth() {
        View onlyChild = getChildAt(0);
        if (onlyChild != null) {
            onlyChild.setMinimumWidth(this.columnHelper.getMinWidth());
        }
    }

    private int clampToMaxWidth(int widthPixels) {
        int maxSize = this.columnHelper.getMaxWidth();
        // A negative maximum means no limit, and the width is never raised.
        return (maxSize < 0 || maxSize > widthPixels) ? widthPixels : maxSize;
    }

    public int getColumnType() {
        return this.columnType == 2 ? 1 : this.columnType;
    }

    /**
     * The column config is reapplied on the next measure, not here.
     */
    public void setColumnType(int columnType) {
        this.columnType = columnType;
        refreshLayout(this);
    }

    /**
     * Layout is requested on every leaf view, recursing into groups; a group without children
     * requests its own layout. A leaf's request also propagates up to this layout.
     */
    private void refreshLayout(ViewGroup root) {
        int childCount = root.getChildCount();
        if (childCount == 0) {
            root.requestLayout();
            root.invalidate();
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                refreshLayout((ViewGroup) child);
            } else if (child != null) {
                child.requestLayout();
                child.invalidate();
            }
        }
    }
}
