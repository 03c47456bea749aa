// Stand-in for the vendor's SwipeLayout widget (not available from any registry): a FrameLayout whose last
// child (the surface) slides sideways to uncover a bottom view added with addDrag.
package huawei.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    private final Map<DragEdge, View> bottomViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<OnDragListener> dragListeners = new ArrayList<>();
    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private SwipeMode swipeMode = SwipeMode.LINKAGE;
    private boolean swipeEnabled = true;
    private boolean clickToClose;
    private int offset;
    private int startOffset;
    private float downX;
    private float downY;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public enum DragEdge {
        Left, Right
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    /** ACTION lets the surface be pulled past the bottom view up to the full width; LINKAGE stops there. */
    public enum SwipeMode {
        ACTION, LINKAGE
    }

    public enum Status {
        Close, Middle, Open, Viscous, Limit, Full
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    /** Told of every move: progress is the slid distance over the width; isDragUp is true while a finger drags. */
    public interface OnDragListener {
        void onDrag(float progress, Status status, boolean isDragUp);
    }

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrag(DragEdge edge, View bottomView) {
        bottomViews.put(edge, bottomView);
        dragEdge = edge;
        if (bottomView.getParent() == null) {
            addView(bottomView, 0);
        }
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        swipeListeners.remove(listener);
    }

    public void addOnDragListener(OnDragListener listener) {
        dragListeners.add(listener);
    }

    public void removeOnDragListener(OnDragListener listener) {
        dragListeners.remove(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setClickToClose(boolean enabled) {
        clickToClose = enabled;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setSwipeMode(SwipeMode mode) {
        swipeMode = mode;
    }

    public SwipeMode getSwipeMode() {
        return swipeMode;
    }

    public DragEdge getDragEdge() {
        return dragEdge;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        return bottomViews.get(dragEdge);
    }

    public int getDragDistance() {
        View bottom = getCurrentBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    /** How far the surface must be pulled in ACTION mode for the release to carry the action out. */
    public int getActionModeThreshold() {
        int distance = getDragDistance();
        return distance + (getMeasuredWidth() - distance) / 3;
    }

    public void close() {
        close(true, true);
    }

    public void close(boolean smooth, boolean notify) {
        if (smooth) {
            settleTo(0, notify);
            return;
        }
        cancelSettle();
        offset = 0;
        placeChildren();
        if (notify) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onClose(this);
            }
        }
    }

    private Status statusOf(int distance) {
        int drag = getDragDistance();
        if (distance <= 0) {
            return Status.Close;
        } else if (distance < drag) {
            return Status.Middle;
        } else if (distance == drag) {
            return Status.Open;
        } else if (distance < getActionModeThreshold()) {
            return Status.Viscous;
        }
        return distance < getMeasuredWidth() ? Status.Limit : Status.Full;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeChildren();
    }

    private void placeChildren() {
        View surface = getSurfaceView();
        View bottomView = getCurrentBottomView();
        if (surface == null || bottomView == null || surface == bottomView) {
            return;
        }
        for (View view : bottomViews.values()) {
            view.setVisibility(view == bottomView ? VISIBLE : INVISIBLE);
        }
        int surfaceLeft = getPaddingLeft() + offset;
        surface.layout(surfaceLeft, surface.getTop(), surfaceLeft + surface.getMeasuredWidth(), surface.getBottom());
        int drag = getDragDistance();
        int bottomTop = bottomView.getTop();
        int bottomBottom = bottomTop + bottomView.getMeasuredHeight();
        int right = getWidth() - getPaddingRight();
        if (dragEdge == DragEdge.Right) {
            int start = showMode == ShowMode.PullOut ? surface.getRight() : Math.min(right - drag, surface.getRight());
            bottomView.layout(start, bottomTop, Math.max(right, start + drag), bottomBottom);
        } else {
            int end = showMode == ShowMode.PullOut ? surface.getLeft() : Math.max(getPaddingLeft() + drag, surface.getLeft());
            bottomView.layout(Math.min(getPaddingLeft(), end - drag), bottomTop, end, bottomBottom);
        }
    }

    private int maxDistance() {
        return swipeMode == SwipeMode.ACTION ? getMeasuredWidth() : getDragDistance();
    }

    private void moveTo(int newOffset, boolean isDragUp) {
        int max = maxDistance();
        offset = dragEdge == DragEdge.Right ? Math.max(-max, Math.min(0, newOffset)) : Math.min(max, Math.max(0, newOffset));
        placeChildren();
        float progress = getMeasuredWidth() == 0 ? 0f : Math.abs(offset) / (float) getMeasuredWidth();
        Status status = statusOf(Math.abs(offset));
        for (OnDragListener listener : new ArrayList<>(dragListeners)) {
            listener.onDrag(progress, status, isDragUp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getCurrentBottomView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelSettle();
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    beginDrag(event);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (offset != 0 && clickToClose && inSurface(event)) {
                    close();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean inSurface(MotionEvent event) {
        View surface = getSurfaceView();
        return surface != null && event.getX() >= surface.getLeft() && event.getX() < surface.getRight();
    }

    private void beginDrag(MotionEvent event) {
        dragging = true;
        downX = event.getX();
        startOffset = offset;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (offset == 0) {
                listener.onStartOpen(this);
            } else {
                listener.onStartClose(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getCurrentBottomView() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    beginDrag(event);
                }
                if (dragging) {
                    moveTo(startOffset + (int) (event.getX() - downX), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        int distance = Math.abs(offset);
        Status status = statusOf(distance);
        if (swipeMode == SwipeMode.ACTION && (status == Status.Limit || status == Status.Full)) {
            moveTo(offset, false);
            return;
        }
        int drag = getDragDistance();
        int target = distance > drag / 2 ? drag : 0;
        settleTo(dragEdge == DragEdge.Right ? -target : target, true);
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void settleTo(int target, boolean notify) {
        cancelSettle();
        settleAnimator = ValueAnimator.ofInt(offset, target);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue(), false));
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || !notify) {
                    return;
                }
                for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                    if (offset == 0) {
                        listener.onClose(SwipeLayout.this);
                    } else {
                        listener.onOpen(SwipeLayout.this);
                    }
                }
            }
        });
        settleAnimator.start();
    }
}
