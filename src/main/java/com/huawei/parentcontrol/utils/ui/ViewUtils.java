/*
 * Null-tolerant helpers for setting text, titles and visibility on views found by id. Each one
 * returns silently when the root, the target view or, for setupSubheader, its title view is
 * missing.
 */
package com.huawei.parentcontrol.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.intent.SafeResource;

public final class ViewUtils {
    public static void setupSubheader(View view, int subheaderId, int titleId) {
        if (view == null) {
            return;
        }

        // The color comes from the global app context, not the view's own context.
        Context context = GlobalContextHelper.getAppContext();
        View subheader = view.findViewById(subheaderId);
        if (subheader == null) {
            return;
        }

        subheader.setBackgroundColor(SafeResource.getColor(context,
                R.color.emui_color_subbg));
        TextView title = subheader.findViewById(R.id.hwsubheader_title_left);
        if (title == null) {
            return;
        }

        // The right-side action container is hidden only after the title view is found. If there
        // is no title, nothing beyond the background color changes.
        setChildViewVisible(subheader, R.id.hwsubheader_action_right_container,
                false);
        title.setText(titleId);
    }

    public static void setTextOfView(View root, int resId, int stringId) {
        if (root == null) {
            return;
        }

        View view = root.findViewById(resId);
        // Ids that resolve to a view that is not a TextView are ignored.
        if (!(view instanceof TextView)) {
            return;
        }

        TextView textView = (TextView) view;
        textView.setText(stringId);
    }

    public static void setActivityViewVisible(Activity activity, int resId,
            boolean visibility) {
        if (activity == null) {
            return;
        }

        View view = activity.findViewById(resId);
        if (view == null) {
            return;
        }

        // false maps to GONE rather than INVISIBLE, so the hidden view also gives up its layout
        // space.
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public static void setChildViewVisible(View parent, int resId,
            boolean visibility) {
        if (parent == null) {
            return;
        }

        View view = parent.findViewById(resId);
        if (view == null) {
            return;
        }

        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
