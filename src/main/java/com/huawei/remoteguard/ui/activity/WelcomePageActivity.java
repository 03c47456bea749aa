/*
 * Entry page for the contract flow with two buttons. The left one closes the page. The right one
 * opens ContractGuideActivity with a studentId extra and then closes this page. The status and
 * navigation bars take the sub-background color.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.uikit.hwbutton.widget.HwButton;

/**
 * 契约页面
 */
public class WelcomePageActivity extends BaseActivity {
    /**
     * Nothing in this class assigns it, so the studentId extra sent to the guide page is the empty
     * string.
     */
    private String studentId = "";

    private final View.OnClickListener stepClickListener = this::onStepClick;

    private void initView() {
        setContentView(R.layout.activity_welcome_page);
        // Both buttons are looked up as HwButton but held as TextView. Only the right one gets new
        // text; the left one keeps its layout text.
        TextView btnR = (HwButton) findViewById(R.id.step_left);
        TextView btnW = (HwButton) findViewById(R.id.step_right);
        btnR.setVisibility(View.VISIBLE);
        btnW.setVisibility(View.VISIBLE);
        btnW.setText(R.string.new_contract);
        btnW.setOnClickListener(stepClickListener);
        btnR.setOnClickListener(stepClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // 沉浸式布局
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged; no returned data is read.
        ParentControlLogger.logInfo("WelcomePageActivity",
            "onActivityResult requestCode:" + requestCode + " resultCode: " + resultCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void onStepClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.step_left:
                finish();
                break;
            case R.id.step_right:
                Intent intent = new Intent(getBaseContext(), ContractGuideActivity.class);
                intent.putExtra("studentId", studentId);
                startActivity(intent);
                // This page finishes after starting the guide, so going back from the guide does
                // not return here.
                finish();
                break;
            default:
                // 走到此处，说明没有与之对应的ID, 不需要用任何处理
        }
    }

}
