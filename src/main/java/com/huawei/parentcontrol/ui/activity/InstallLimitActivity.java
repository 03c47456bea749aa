package com.huawei.parentcontrol.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.fragment.InstallLimitRadioFragment;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

/**
 * App install limit settings (all, by age rating, none), shown in InstallLimitRadioFragment.
 */
public class InstallLimitActivity extends AutoLockActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_content_browser_limit, null);
        attachContentView(rootView);
        setTitle(R.string.content_restrict_install_title);
        FragmentUtils.replaceSupportFragmentAllowingStateLoss(getSupportFragmentManager(),
                new InstallLimitRadioFragment(), R.id.content_limit_container);
    }
}
