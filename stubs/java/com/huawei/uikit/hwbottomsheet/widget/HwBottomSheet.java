// Stand-in for the vendor's HwBottomSheet widget (not available from any registry): a FrameLayout whose
// last child is a sheet at the bottom that can be dragged between expanded, anchored and collapsed.
package com.huawei.uikit.hwbottomsheet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HwBottomSheet extends FrameLayout {
    private final List<SheetSlideListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float anchorPoint;
    private int layoutType;
    private SheetState state;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public enum SheetState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface SheetSlideListener {
        void onSheetSlide(View sheet, float slideOffset);

        void onSheetStateChanged(View sheet, SheetState oldState, SheetState newState);
    }

    public HwBottomSheet(Context context) {
        this(context, null);
    }

    public HwBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSheetSlideListener(SheetSlideListener listener) {
        listeners.add(listener);
    }

    /** Share of this layout's height that the sheet shows when anchored (0 for no anchor). */
    public void setAnchorPoint(float anchorPoint) {
        this.anchorPoint = Math.max(0f, Math.min(1f, anchorPoint));
        requestLayout();
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        requestLayout();
    }

    private View sheet() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private float offsetOf(SheetState target) {
        View sheet = sheet();
        int height = sheet == null ? 0 : sheet.getHeight();
        int peek = (int) (48 * getResources().getDisplayMetrics().density);
        if (target == SheetState.COLLAPSED) {
            return Math.max(0, height - peek);
        }
        if (target == SheetState.ANCHORED) {
            return Math.max(0, Math.min(height - anchorPoint * getHeight(), height - peek));
        }
        return target == SheetState.HIDDEN ? height : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View sheet = sheet();
        if (sheet == null) {
            return;
        }
        int sheetTop = getHeight() - getPaddingBottom() - sheet.getMeasuredHeight();
        sheet.layout(sheet.getLeft(), sheetTop, sheet.getRight(), sheetTop + sheet.getMeasuredHeight());
        if (state == null) {
            state = anchorPoint > 0 ? SheetState.ANCHORED : SheetState.EXPANDED;
        }
        if (state != SheetState.DRAGGING) {
            sheet.setTranslationY(offsetOf(state));
        }
    }

    private boolean onSheet(MotionEvent event) {
        View sheet = sheet();
        return sheet != null && event.getY() >= sheet.getTop() + sheet.getTranslationY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return onSheet(event) && Math.abs(event.getY() - downY) > touchSlop && startDrag(event);
            default:
                return false;
        }
    }

    private boolean startDrag(MotionEvent event) {
        dragging = true;
        downY = event.getY();
        downTranslation = sheet().getTranslationY();
        moveTo(SheetState.DRAGGING);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View sheet = sheet();
        if (sheet == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return onSheet(event);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag(event);
                }
                if (dragging) {
                    float max = offsetOf(SheetState.COLLAPSED);
                    sheet.setTranslationY(Math.max(0f, Math.min(max, downTranslation + event.getY() - downY)));
                    for (SheetSlideListener listener : new ArrayList<>(listeners)) {
                        listener.onSheetSlide(sheet, max == 0 ? 1f : 1f - sheet.getTranslationY() / max);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(sheet.getTranslationY());
                }
                return true;
            default:
                return true;
        }
    }

    private void settle(float translation) {
        SheetState nearest = SheetState.EXPANDED;
        SheetState[] targets = anchorPoint > 0
            ? new SheetState[] {SheetState.EXPANDED, SheetState.ANCHORED, SheetState.COLLAPSED}
            : new SheetState[] {SheetState.EXPANDED, SheetState.COLLAPSED};
        for (SheetState target : targets) {
            if (Math.abs(offsetOf(target) - translation) < Math.abs(offsetOf(nearest) - translation)) {
                nearest = target;
            }
        }
        sheet().animate().translationY(offsetOf(nearest)).setDuration(200).start();
        moveTo(nearest);
    }

    private void moveTo(SheetState newState) {
        SheetState old = state;
        state = newState;
        if (old != newState) {
            for (SheetSlideListener listener : new ArrayList<>(listeners)) {
                listener.onSheetStateChanged(sheet(), old, newState);
            }
        }
    }
}
