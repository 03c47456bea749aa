package com.huawei.parentcontrol.ui.fragment;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

/**
 * A preference that shows a red point until it has been clicked.
 */
public class RedPointPreference extends Preference {
    
    /**
     * Every instance uses this one stored key. Clicking any RedPointPreference therefore hides the
     * dot on all of them.
     */
    private static final String HAS_CLICK = "has_click";

    private ImageView mImgRedPoint;
    
    private Context mContext;
    
    /**
     * The constructor of the RedPointPreference.
     * 
     * @param context
     *            the context object of the view displays
     * @param attrs
     *            the attribute of View
     * @param defStyle
     *            the default style of the widget
     */
    public RedPointPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * The constructor of the RedPointPreference.
     * 
     * @param context
     *            the context object of the view displays
     * @param attrs
     *            the attribute of widget set in the xml files
     */
    public RedPointPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The constructor of the RedPointPreference.
     * 
     * @param context
     *            the context object of the view displays
     */
    public RedPointPreference(Context context) {
        super(context);
        mContext = context;
    }
    
    /** 
     * This method is called when the preference view is created. It set the corresponding view 
     * of the preference and return it.
     * @param parent the parent view of the preference view.
     * @return the preference view.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view built by super is discarded, and the custom layout below is returned instead.
        super.onCreateView(parent);
        LayoutInflater inflater =
                (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // set the root view of the preference and the custom view of its right area.
        View layout =
                inflater.inflate(R.layout.preference_for_five_lines_point, parent,
                        false);
        // Looks up the platform "widget_frame" id by name. A result of 0 means it was not found,
        // and then the jump widget is not added.
        int widgetFrameId =
                getContext().getResources().getIdentifier("widget_frame", "id",
                        "android");
        if (widgetFrameId > 0) {
            ViewGroup widgetFrame = (ViewGroup) layout.findViewById(widgetFrameId);
            if (widgetFrame != null) {
                // Inflates the widget straight into widgetFrame, which is why no root is returned
                // here.
                inflater.inflate(R.layout.preference_view_jump, widgetFrame);
            }
        }

        return layout;
    }

    /**
     * Called when the Preference view is bound. Hides the red point if the
     * preference has been clicked before.
     * @param view the view of the preference
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mImgRedPoint = (ImageView) view.findViewById(R.id.red_point);
        boolean hasClick = SharedPreferencesUtils.getBooleanValue(mContext, HAS_CLICK);
        // This only ever hides the dot. While nothing has been stored, the visibility comes from
        // the layout.
        if (hasClick) {
            mImgRedPoint.setVisibility(View.GONE);
        }
        setWidgetLayoutResource(R.layout.preference_view_jump);
    }
    
    /**
     * handle the red point area action when clicked.<br>
     */
    public void handleClick() {
        // Call this only after onBindView has run, because mImgRedPoint is assigned there.
        if (mImgRedPoint.getVisibility() == View.VISIBLE) {
            // The flag is saved first, so the dot stays hidden on the next bind and after a
            // restart.
            SharedPreferencesUtils.setBooleanValue(mContext, HAS_CLICK, true);
            mImgRedPoint.setVisibility(View.GONE);
        }
    }

}
