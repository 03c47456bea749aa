package com.huawei.parentcontrol.utils.ui;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Fragment显示相关工具类
 */
public class FragmentUtils2 {
    /**
     * 用于显示DialogFragment
     *
     * @param activity       主activity
     * @param dialogFragment 动态显示的Fragment
     * @param tag            Fragment标签
     */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialogFragment,
                                          String tag) {
        // A null tag is rejected as well, because it also serves as the log tag below.
        if (activity == null || dialogFragment == null || tag == null) {
            ParentControlLogger.logError("FragmentUtils", "showDialogFrag-> get null parameters.");
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm != null) {
            try {
                // Showing is skipped after state is saved. An IllegalStateException while showing
                // is logged under the caller's tag instead of being thrown.
                if (!fm.isStateSaved()) {
                    dialogFragment.show(fm, tag);
                }
            } catch (IllegalStateException e) {
                ParentControlLogger.logWarn(tag, "show fragment error IllegalStateException");
            }
        }
    }
}
