/*
 * Preference row for the audio care card that adapts its look when it is bound. In list style it
 * shows the dividing line and hides the subheader. Otherwise it gives the card layout the card
 * background drawable. onCreateView only delegates to the base class.
 */
package com.huawei.parentcontrol.audiocare;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * 听力卡片
 */
public class AudioCarePreference extends Preference {
    public AudioCarePreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // With a null view the whole bind is skipped, including the base-class binding, and only a
        // warning is logged.
        if (view == null) {
            ParentControlLogger.logWarn("AudioCarePreference", "onBindView --> view is null");
        } else {
            super.onBindView(view);
            View dividingLine = view.findViewById(R.id.dividing_line);
            View subheader = view.findViewById(R.id.dividing_subheader);
            LinearLayout preferenceLayout = (LinearLayout) view.findViewById(R.id.ll_auido_care);
            if (CommonUtils.isListStyle()) {
                dividingLine.setVisibility(View.VISIBLE);
                subheader.setVisibility(View.GONE);
            } else if (preferenceLayout != null && getContext() != null) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.card_style);
                preferenceLayout.setBackground(drawable);
            } else {
                ParentControlLogger.logWarn("AudioCarePreference", "onBindView --> do no");
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }
}
