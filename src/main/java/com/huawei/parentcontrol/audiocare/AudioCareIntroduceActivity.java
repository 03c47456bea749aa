/*
 * Introduces audio care and offers a single enable button. A click sets the audio care switch to
 * 2, starts AudioCollectService, reports event 2801 with the time spent on this screen, and opens
 * the detail screen for a result. When that request (code 1) returns, this screen finishes, so
 * going back from the details does not land here again.
 */
package com.huawei.parentcontrol.audiocare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

/**
 * 听力健康功能介绍页面
 */
public class AudioCareIntroduceActivity extends BaseActivity {
    /**
     * Set in onCreate; the click handler reports the milliseconds elapsed since then.
     */
    private long startTime = 0;

    private Context activityContext;

    private void setupEnableButton() {
        Button enableButton = (Button) findViewById(R.id.button);
        enableButton.setText(R.string.enable);
        enableButton.setOnClickListener(view -> onEnableClicked(view));
    }

    private void onEnableClicked(View view) {
        // AudioCollectService collects data when the switch is 1 or 2 and sends reminders only
        // when it is at least 2, so 2 turns on both.
        new ProviderSettingsHelper().setAudioCareSwitch(2);
        startService(new Intent(activityContext, AudioCollectService.class));
        Intent intent = new Intent(this, AudioCareDetailActivity.class);
        intent.putExtra("from", "setting");

        Map<String, Object> param = ReporterUtils.buildParam("status", "true");
        ReporterUtils.putUser(param);
        // For example, onCreate at 1000 ms and a click at 6000 ms report a time of "5000".
        param.put("time", String.valueOf(System.currentTimeMillis() - startTime));
        // The started flag is written only the first time, so later enables leave it unchanged.
        if (!CommonUtils.isAudioCareStarted(activityContext)) {
            CommonUtils.enableAudioCareStartedSwitch(activityContext, 1);
        }
        ReporterUtils.reportEventWithMap(2801, param);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentLayoutId(R.layout.activity_hearing_introduce);
        startTime = System.currentTimeMillis();
        setupEnableButton();
    }
}
