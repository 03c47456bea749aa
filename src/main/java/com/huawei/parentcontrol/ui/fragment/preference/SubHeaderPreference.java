/*
 * Draws a section subheader row whose title text, divider visibility and a bind-time notification
 * are set from outside. Each bind looks up the views and caches them in fields.
 * setDividerVisibility also stores its value so a later bind applies it, while setTitle writes
 * only to the cached title view. When a handler is set, every bind posts its message code. The
 * listener methods do nothing.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.Locale;

/**
 * customize subheader preference
 */
public class SubHeaderPreference extends Preference implements PreferenceEventListener {
    private TextView titleView;
    private View divider;
    /**
     * Kept so that a visibility set before the first bind, or before a rebind, still takes effect.
     */
    private int dividerVisibility = View.VISIBLE;

    private Handler handler;
    private int handlerMessage;

    /**
     * Each later onBindView sends what to this handler as an empty message.
     */
    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.handlerMessage = what;
    }

    public void setDividerVisibility(int visibility) {
        dividerVisibility = visibility;
        // Before the first bind the divider is null, so the value waits in dividerVisibility until
        // onBindView applies it.
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    public void setTitle(String title) {
        // Does nothing before the first bind, and the text is kept nowhere else, so a rebind
        // doesn't restore it. For example, "Apps" shows as "APPS" in the default locale.
        if (titleView == null || title == null) {
            return;
        }

        String titleUpper = title.toUpperCase(Locale.getDefault());
        titleView.setText(titleUpper);
        titleView.setTextColor(SafeResource.getColor(getContext(), R.color.text_color_secondary));
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn("SubHeaderPreference", "onBindView -> view is null");
            return;
        }
        View parentView = view.findViewById(R.id.subheader_app_limit);

        // The title view sits inside the subheader_app_limit container; if that container is
        // missing, titleView keeps whatever an earlier bind set.
        if (parentView != null) {
            titleView = parentView.findViewById(R.id.hwsubheader_title_left);
        }

        divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(dividerVisibility);
        }

        // Sent on every bind and before super.onBindView, so the receiver hears about each rebind,
        // not just the first.
        if (handler != null) {
            handler.sendEmptyMessage(handlerMessage);
        }

        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    public void onStateChanged(int templateId) {
    }

    @Override
    public boolean onPreferenceSelected(Preference preference, Fragment fragment) {
        return false;
    }

    public SubHeaderPreference(Context context) {
        super(context);
    }

    public SubHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubHeaderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubHeaderPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
