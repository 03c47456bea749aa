/*
 * Binds a close button that sends message 2010 to a caller-supplied Handler. setHandler must be
 * called first; without a handler a click does nothing. The closeRequested flag allows one send,
 * and setCloseRequested(false) allows another. releaseHandler removes pending 2010 messages and
 * drops the handler, after which clicks are ignored.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.StringUtils;

/**
 * 退出按钮
 *
 */
public class ButtonPreference extends Preference {
    private static final String LOG_TAG = "ButtonPreference";
    private Handler handler;
    private Button closeButton;
    /**
     * Set after the first send and checked on each click, so repeated taps before a reset send
     * only one message.
     */
    private boolean closeRequested = false;

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void releaseHandler() {
        if (handler != null) {
            // Clears queued 2010 messages so none are delivered after release.
            handler.removeMessages(2010);
            handler = null;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCloseRequested(boolean closeRequested) {
        this.closeRequested = closeRequested;
    }

    /**
     * 点击退出家长控制
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag is checked before sending and set after, so quick repeated clicks cannot
            // queue a second message.
            if (!closeRequested && handler != null) {
                ParentControlLogger.logError(LOG_TAG, "onClick ->> close ParentControl button clicked");
                handler.sendEmptyMessage(2010);
                closeRequested = true;
            }
        }
    };

    @Override
    protected void onBindView(View view) {
        if (view != null) {
            super.onBindView(view);

            closeButton = (Button) view.findViewById(R.id.btn_close);
            if (closeButton != null && closeClickListener != null) {
                // The label goes through toTabletResId before it is set, then the listener is
                // attached.
                closeButton.setText(StringUtils.toTabletResId(R.string.new_close_parentcontrol));
                closeButton.setOnClickListener(closeClickListener);
            }
        } else {
            ParentControlLogger.logWarn(LOG_TAG, "onBindView --> view is null");
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPreference(Context context) {
        super(context);
    }
}
