// Stand-in for the vendor's InputMethodManagerEx; calls InputMethodManager.toggleSoftInput.
package com.huawei.android.view.inputmethod;

import android.view.inputmethod.InputMethodManager;

public class InputMethodManagerEx {
    public static void toggleSoftInput(InputMethodManager imm, int showFlags, int hideFlags) {
        imm.toggleSoftInput(showFlags, hideFlags);
    }
}
