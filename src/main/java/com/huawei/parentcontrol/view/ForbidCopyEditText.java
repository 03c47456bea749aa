/*
 * Text field that blocks copy, cut and paste. Every constructor installs a selection callback that
 * refuses to open its menu and turns off long-click and text selection. Every context-menu item id
 * is also swallowed, and suggestions are reported as disabled.
 */
package com.huawei.parentcontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.uikit.hwedittext.widget.HwEditText;

/**
 * 禁复制的 EditText
 */
public class ForbidCopyEditText extends HwEditText {
    public ForbidCopyEditText(Context context) {
        super(context);
        disableCopy();
    }

    private void disableCopy() {
        setCustomSelectionActionModeCallback(new CopyBlockCallback());
        // These calls run after super, so they override any long-click or selectable setting given
        // in XML attributes.
        setLongClickable(false);
        setTextIsSelectable(false);
    }

    public ForbidCopyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableCopy();
    }

    public ForbidCopyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableCopy();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true reports each menu item, such as cut, copy, paste or select all, as
        // handled without calling super, so none of them has any effect.
        return true;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    /**
     * 阻止文本选择菜单的创建，使复制等操作无法进行
     */
    private static class CopyBlockCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false cancels the action mode, so the selection menu never appears.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ParentControlLogger.logInfo("ForbidCopyEditText",
                    "onDestroyActionMode ActionMode is " + mode);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    }
}
