/*
 * Subheader preference for the remote guard screen. After the normal bind, bindSubtitle paints the
 * container's background with emui_color_subbg, sets the fixed title_guardian_children text in the
 * secondary text color, and marks the right action view as not important for accessibility.
 */
package com.huawei.parentcontrol.ui.fragment.remoteguard;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;

/**
 * subtitle preference
 */

public class RemoteGuardSubtitlePreference extends Preference {
    public RemoteGuardSubtitlePreference(Context context) {
        super(context);
    }

    private void bindSubtitle(View view) {
        // Expects the bound layout to hold part_subheader_child with both the title view and the
        // action view inside it, since each lookup result is used without a null check.
        View viewContainer = view.findViewById(R.id.part_subheader_child);
        viewContainer.setBackgroundColor(getContext().getResources().getColor(R.color.emui_color_subbg));
        // view title
        TextView titleLeftView = viewContainer.findViewById(R.id.hwsubheader_title_left);
        View actionRight = viewContainer.findViewById(R.id.hwsubheader_action_right);

        // Accessibility services are told this view is not important, so only the title is offered
        // to them.
        actionRight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        titleLeftView.setText(R.string.title_guardian_children);
        titleLeftView.setTextColor(SafeResource.getColor(getContext(), R.color.text_color_secondary));
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn("RemoteGuardSubtitlePreference", "onBindView --> view is null");
            return;
        }
        // super.onBindView runs first, so the custom title and colors are applied over the default
        // binding.
        super.onBindView(view);
        bindSubtitle(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }
}
