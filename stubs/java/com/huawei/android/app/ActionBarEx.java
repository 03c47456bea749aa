// Stand-in for the vendor's com.huawei.android.app.ActionBarEx; shows the start icon as an ActionBar custom view.
package com.huawei.android.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

public class ActionBarEx {
    public static void setStartIcon(ActionBar actionBar, boolean show, Drawable icon, View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        if (!show) {
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
            return;
        }
        ImageButton button = new ImageButton(actionBar.getThemedContext());
        if (icon != null) {
            button.setImageDrawable(icon);
        } else {
            button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }
        button.setBackground(null);
        button.setOnClickListener(listener);
        actionBar.setCustomView(button);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
