/*
 * Shows one switch row that turns the education answer rating on or off. initView fills the row's
 * title and summary and finds its switch. bindSwitch copies the stored setting onto the switch and
 * writes each later change back through ContentRatingUtils.
 */
package com.huawei.parentcontrol.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Edu content setting, like hide answer view
 */

public class EducationSettingActivity extends AutoLockActivity {
    private static final String TAG = "EducationSettingActivity";

    private Switch answerSwitch;

    private void initView() {
        ParentControlLogger.logDebug(TAG, "initEduHideAnswerViewText.");
        View answerView = findViewById(R.id.hide_answer_view);
        // Each part of the row is optional. A missing row, title or summary is skipped, and a
        // missing switch leaves answerSwitch null, so bindSwitch does nothing.
        if (answerView != null) {
            TextView title = (TextView) answerView.findViewById(android.R.id.title);
            if (title != null) {
                title.setText(R.string.content_educenter_view_title);
            }
            TextView summary = (TextView) answerView.findViewById(android.R.id.summary);
            if (summary != null) {
                summary.setText(R.string.edu_tip_hide_answer);
            }
            answerSwitch = (Switch) answerView.findViewById(R.id.two_line_switch);
        }
        bindSwitch();
    }

    private void bindSwitch() {
        if (answerSwitch != null) {
            // The stored state is applied before the listener is attached, so this initial
            // setChecked does not write the setting back.
            answerSwitch.setChecked(ContentRatingUtils.isEduAnswerRatingOn(this));
            answerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ParentControlLogger.logInfo(
                            TAG, "onCheckedChanged -> answerView check state changed : " + isChecked);
                    ContentRatingUtils.setEduAnswerRatingEnabled(EducationSettingActivity.this, isChecked);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutId(R.layout.activity_edu_content_setting);
        initView();
    }
}
