/*
 * Draws the theme's listDivider drawable beside RecyclerView children and reserves matching space
 * with getItemOffsets. Orientation 1 draws a line along the bottom edge of each child, and 0 draws
 * one along the right edge. skipLast is fixed at true, so the last child gets no drawn line,
 * although offsets are still reserved for every child. A null context or a missing theme divider
 * leaves divider null, and then nothing is drawn and the offsets are zero.
 */
package com.huawei.parentcontrol.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;

/**
 * Draws the theme's list divider between RecyclerView children, skipping the last child.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "CustomDividerItemDecoration";
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final Rect bounds = new Rect();
    private final Context context;
    private Drawable divider;
    /**
     * No setter exists, so this stays true.
     */
    private boolean skipLast = true;
    private int orientation;

    /**
     * On a null context it returns early, leaving divider null and orientation at 0.
     */
    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "CustomDividerItemDecoration -> context is null");
            return;
        }
        TypedArray attributes = context.obtainStyledAttributes(ATTRS);
        this.divider = attributes.getDrawable(0);
        if (this.divider == null) {
            Log.w(TAG, "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration.");
        }

        // TypedArray must be recycled after reading; the drawable has already been obtained.
        attributes.recycle();
        this.setOrientation(orientation);
    }

    public final void setOrientation(int orientation) {
        // Any value other than 0 or 1 is rejected and the previous orientation is kept.
        if (orientation != 0 && orientation != 1) {
            ParentControlLogger.logWarn(TAG, "Invalid orientation.");
            return;
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (canvas == null || parent == null) {
            ParentControlLogger.logWarn(TAG, "onDraw -> parent or c is null");
            return;
        }
        if (parent.getLayoutManager() != null && this.divider != null) {
            if (this.orientation == 1) {
                this.drawHorizontal(canvas, parent);
            } else {
                this.drawVertical(canvas, parent);
            }

        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // save and restore confine the clip to this pass.
        canvas.save();
        int top = 0;
        int bottom = 0;
        int paddingTop;
        int paddingBottom;
        if (parent.getClipToPadding()) {
            paddingTop = parent.getPaddingTop();
            paddingBottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), paddingTop, parent.getWidth() - parent.getPaddingRight(), paddingBottom);
        } else {
            paddingBottom = parent.getHeight();
            paddingTop = 0;
        }

        int childCount = parent.getChildCount();

        if (this.getSkipLast()) {
            // With no children the count becomes -1 and the loop doesn't run.
            childCount-=1;
        }
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // The line's right edge is the child's decorated right edge plus its horizontal
            // translation, and it extends left by the drawable's intrinsic width. Its top and
            // bottom come from the padding-adjusted values above.
            bottom = bounds.right + Math.round(child.getTranslationX());
            top = bottom - this.divider.getIntrinsicWidth();
            this.divider.setBounds(top, paddingTop, bottom, paddingBottom);
            this.divider.draw(canvas);
        }

        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        int left = 0;
        int right = 0;
        if (parent.getClipToPadding()) {
            // With padding clipping on, the line and the clip extend 12dp beyond each side of the
            // list horizontally, while the clip still respects the top and bottom padding.
            left = 0 - DisplayUtils.dp2px(context, 12);
            right = parent.getWidth() + DisplayUtils.dp2px(context, 12);
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            right = parent.getWidth();
        }

        int childCount = parent.getChildCount();
        if (getSkipLast()) {
            childCount-=1;
        }
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Example: with bounds.bottom 200, translationY 0 and intrinsic height 2, the line
            // covers y 198 to 200, inside the 2px that getItemOffsets reserves below the child.
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            int top = bottom - this.divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (outRect == null) {
            ParentControlLogger.logWarn(TAG, "getItemOffsets -> outRect is null");
            return;
        }

        // Orientation 1 reserves the drawable's height below each child; otherwise its width is
        // reserved to the right.
        if (this.divider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (this.orientation == 1) {
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    public boolean getSkipLast() {
        return skipLast;
    }
}
