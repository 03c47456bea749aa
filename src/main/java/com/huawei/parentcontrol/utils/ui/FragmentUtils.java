/*
 * Wraps fragment transactions for both the platform and androidx fragment managers, and each
 * method logs and returns on null arguments instead of throwing. replaceFragment commits a
 * replacement and then empties the back stack through popBackStackAll. The AllowingStateLoss
 * variants skip the state-saved check, so they can run after the host has saved its state, but the
 * change is lost if that saved state is later restored. showDialogFragment shows a dialog only
 * while the androidx manager has not saved state. A static busy flag is kept for callers to set
 * and read.
 */
package com.huawei.parentcontrol.utils.ui;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Utils For Fragment.
 *
 * Fragment显示相关工具类
 */
public class FragmentUtils {

    private static final String TAG = "ActivityUtils";

    /**
     * Static, so one value is shared by every caller in the process; this class only stores and
     * returns it and never acts on it.
     */
    private static boolean fragmentBusy = false;

    public static void setFragmentBusy(boolean isFragmentBusy) {
        FragmentUtils.fragmentBusy = isFragmentBusy;
    }

    public static boolean isFragmentBusy() {
        return FragmentUtils.fragmentBusy;
    }

    public static void popBackStackAll(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0) {
            ParentControlLogger.logError(TAG, "replaceFragment-> get null parameters.");
            return;
        }
        // Each call pops one entry immediately and recurses while entries remain, so recursion
        // depth equals the back stack size. Three entries give three nested calls, and the last
        // one stops because the count has reached 0. An empty stack on the first call is logged as
        // an error.
        fragmentManager.popBackStackImmediate();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            popBackStackAll(fragmentManager);
        }
    }

    public static void removeFragment(FragmentManager fragmentManager, int id) {
        if (fragmentManager == null) {
            ParentControlLogger.logError(TAG, "removeFragmentAllowingStateLoss-> get null parameters.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentById(id);
        if (fragment != null) {
            // Nothing happens when the container holds no fragment; the removal is not added to
            // the back stack.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static void replaceFragment(
        FragmentManager fragmentManager, Fragment fragment, int id) {
        if (fragmentManager == null || fragment == null) {
            ParentControlLogger.logError(TAG, "replaceFragment-> get null parameters.");
            return;
        }

        // The replacement is not added to the back stack, and plain commit throws
        // IllegalStateException once the host has saved its state. popBackStackAll then clears
        // every earlier back stack entry.
        fragmentManager.beginTransaction().replace(id, fragment).commit();
        popBackStackAll(fragmentManager);
    }

    public static void replaceFragmentAllowingStateLoss(FragmentManager fragmentManager,
        Fragment fragment, int id) {
        if (fragmentManager == null || fragment == null) {
            ParentControlLogger.logError(TAG, "replaceFragmentAllowingStateLoss-> get null parameters.");
            return;
        }
        fragmentManager.beginTransaction().replace(id, fragment).commitAllowingStateLoss();
    }

    public static void replaceSupportFragmentAllowingStateLoss(
        androidx.fragment.app.FragmentManager fragmentManager, androidx.fragment.app.Fragment fragment, int id) {
        if (fragmentManager == null || fragment == null) {
            ParentControlLogger.logError(TAG, "replaceSupportFragAllowingStateLoss-> get null parameters.");
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 用于显示DialogFragment
     *
     * @param activity       主activity
     * @param dialogFragment 动态显示的Fragment
     * @param tag            Fragment标签
     */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialogFragment,
                                          String tag) {
        if (activity == null || dialogFragment == null || tag == null) {
            ParentControlLogger.logError("FragmentUtils", "showDialogFrag-> get null parameters.");
            return;
        }
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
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
