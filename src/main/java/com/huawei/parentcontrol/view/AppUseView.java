/*
 * Holder for one list row. It inflates one of two row layouts, with a large-font variant when the
 * font scale is large, and keeps references to the icon, app-name and usage-time views inside it.
 * Callers take the inflated row through getView, attach it themselves and fill it through the
 * setters. The row is a separate tree that is not added to this View.
 */
package com.huawei.parentcontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;

/**
 * 使用App view 用于显示List
 */
public class AppUseView extends View {
    private final Context context;

    private View rootView;

    private ImageView icon;

    private TextView appName;

    private TextView usageTime;

    private LayoutInflater inflater;

    public AppUseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        if (CommonUtils.isLargeFontScale()) {
            // With a null parent the row is inflated detached and without parent layout
            // parameters, so the caller must place it in a container.
            rootView = inflater.inflate(R.layout.every_app_usage_view_older, null);
        } else {
            rootView = inflater.inflate(R.layout.every_app_usage_view, null);
        }
        icon = (ImageView) rootView.findViewById(R.id.icon);
        appName = (TextView) rootView.findViewById(R.id.app_name);
        // RTL layouts use a separate time TextView, and only the chosen one is made visible.
        if (CommonUtils.isRtlLayout()) {
            usageTime = (TextView) rootView.findViewById(R.id.usage_time_Rt);
            usageTime.setVisibility(View.VISIBLE);
        } else {
            usageTime = (TextView) rootView.findViewById(R.id.usage_time);
            usageTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置应用名
     *
     * @param context 上下文
     * @param value 应用名
     */
    public void setAppName(Context context, String value) {
        appName.setText(value);
    }

    /**
     * 设置应用Icon
     *
     * @param context 上下文
     * @param value 应用icon
     */
    public void setIcon(Context context, int value) {
        icon.setImageResource(value);
    }

    /**
     * 根据输入时间ms设置应用使用时间
     *
     * @param context 上下文
     * @param ms 使用时长（毫秒）
     */
    public void setUsageTime(Context context, long ms) {
        // The millisecond count is turned into display text by TimeUtils using the given context.
        String time = TimeUtils.formatElapsedTime(context, ms);
        usageTime.setText(time);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Replacing rootView does not look the child views up again; the setters keep writing to the
     * views from the first inflated layout.
     */
    public void setView(View view) {
        rootView = view;
    }

}
