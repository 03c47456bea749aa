// Stand-in for the vendor's HwSwipeRefreshLayout widget (not available from any registry): a FrameLayout
// that, pulled down while its content is at the top, shows a hint and asks its callback to refresh.
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class HwSwipeRefreshLayout extends FrameLayout {
    private final TextView hintView;
    private final int touchSlop;
    private final int refreshDistance;
    private Callback callback;
    private String pullDownText = "";
    private String canRefreshText = "";
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public interface Callback {
        boolean supportSwipeToRefresh();

        boolean canSwipeToRefresh();

        void onRefresh();

        void closeSwipeLayout();
    }

    public HwSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setVisibility(GONE);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDistance, Gravity.TOP));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPullDownText(String text) {
        pullDownText = text == null ? "" : text;
    }

    public void setCanRefreshText(String text) {
        canRefreshText = text == null ? "" : text;
    }

    /** Ends a refresh: the content slides back and the callback hears that the layout closed. */
    public void startFinishRefreshingAnim() {
        refreshing = false;
        close();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != hintView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canPull() {
        View content = content();
        return !refreshing && callback != null && callback.supportSwipeToRefresh() && callback.canSwipeToRefresh()
            && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop && canPull()) {
            pulling = true;
            downY = event.getY();
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return canPull();
        }
        if (!pulling && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop
            && canPull()) {
            pulling = true;
            downY = event.getY();
        }
        if (!pulling) {
            return true;
        }
        float distance = Math.max(0f, event.getY() - downY) / 2f;
        View content = content();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(distance);
                hintView.setVisibility(VISIBLE);
                hintView.setText(distance >= refreshDistance ? canRefreshText : pullDownText);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (distance >= refreshDistance && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    content.animate().translationY(refreshDistance).setDuration(150).start();
                    callback.onRefresh();
                } else {
                    close();
                }
                return true;
            default:
                return true;
        }
    }

    private void close() {
        View content = content();
        if (content != null) {
            content.animate().translationY(0f).setDuration(150).withEndAction(() -> hintView.setVisibility(GONE)).start();
        }
        if (callback != null) {
            callback.closeSwipeLayout();
        }
    }
}
