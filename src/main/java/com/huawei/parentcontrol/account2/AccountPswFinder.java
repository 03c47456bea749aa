/*
 * Declares one finder's operations: whether it is set, unset or needs an alert, showing the alert,
 * setting, checking and deleting it, and releasing cached state. setFinder, showAlertAndSetFinder
 * and checkFinder answer through callbacks rather than through return values.
 */
package com.huawei.parentcontrol.account2;

import android.app.Activity;
import android.content.Context;

import com.huawei.parentcontrol.callback.ActionListener;

public interface AccountPswFinder {
    boolean deleteFinder(Context context);

    int getFinderType();

    boolean isFinderSet();

    boolean isNeedAlert();

    boolean isUnset();

    void release();

    void setFinder(Activity activity, FinderOperationCallback finderOperationCallback);

    void setNeedAlert(Context context, boolean isNeedAlert);

    void showAlert(Activity activity, ActionListener actionListener);

    void showAlertAndSetFinder(Activity activity, FinderOperationCallback finderOperationCallback);

    void checkFinder(Context context, FinderCallback finderCallback);
}
