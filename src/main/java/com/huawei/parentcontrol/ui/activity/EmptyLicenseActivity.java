package com.huawei.parentcontrol.ui.activity;

/**
 * activity is a empty activity, do nothing
 *
 */
public class EmptyLicenseActivity extends BaseActivity {
}
