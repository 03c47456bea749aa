// Stand-in for the vendor's ActionBarEx (not available from any registry): start and end icon buttons on the
// Toolbar that serves as the action bar.
package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toolbar;

public class ActionBarEx {
    private static final int START_ICON = android.R.drawable.ic_menu_close_clear_cancel;
    private static final int END_ICON = android.R.drawable.ic_menu_save;

    private ActionBarEx() {
    }

    /** Shows or hides the start (navigation) icon; a null icon means the default close icon. */
    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean icon, Drawable drawable,
        View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        if (!icon) {
            toolbar.setNavigationIcon(null);
            return;
        }
        if (drawable != null) {
            toolbar.setNavigationIcon(drawable);
        } else {
            toolbar.setNavigationIcon(START_ICON);
        }
        toolbar.setNavigationOnClickListener(listener);
    }

    /** Shows or hides an icon button at the toolbar's end; a null icon means the default confirm icon. */
    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean icon, Drawable drawable,
        View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        ImageButton button = endButton(toolbar);
        button.setVisibility(icon ? View.VISIBLE : View.GONE);
        if (drawable != null) {
            button.setImageDrawable(drawable);
        } else {
            button.setImageResource(END_ICON);
        }
        button.setOnClickListener(listener);
    }

    public static void setEndContentDescription(Toolbar toolbar, String description) {
        if (toolbar != null) {
            endButton(toolbar).setContentDescription(description);
        }
    }

    /** A Toolbar has no split (bottom) bar, so there is nothing to colour. */
    public static void setSplitBackgroundDrawable(Toolbar toolbar, Drawable drawable) {
    }

    private static ImageButton endButton(Toolbar toolbar) {
        View found = toolbar.findViewWithTag(ActionBarEx.class);
        if (found instanceof ImageButton) {
            return (ImageButton) found;
        }
        ImageButton button = new ImageButton(toolbar.getContext(), null, android.R.attr.actionButtonStyle);
        button.setTag(ActionBarEx.class);
        button.setVisibility(View.GONE);
        toolbar.addView(button, new Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
        return button;
    }
}
