/*
 * Edits one control rule chosen by the "index" extra. It loads every stored rule, gives them to a
 * day-and-time fragment and a time-section fragment found in the layout, and routes the toolbar's
 * start and end icons to one shared click listener. The ok icon makes both fragments commit. It
 * then writes every stored rule as one serialized string to OEM info and flags the config as
 * changed. The cancel icon makes both fragments cancel. When the rules are missing or fewer than
 * two, both icons only close the page.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.helper.provider.RulesPoviderHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.ui.fragment.DayAndTimeFragment;
import com.huawei.parentcontrol.ui.fragment.TimeSectionFragment;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;

import huawei.android.widget.ActionBarEx;

import java.util.ArrayList;

/**
 * Activity for edit rules
 *
 */
public class RuleActivity extends AutoLockActivity {
    DayAndTimeFragment mDayAndTimeFragment;
    TimeSectionFragment mTimeSectionFragment;
    View mContentLayout;
    // Set when the stored rules are missing or incomplete; the buttons then only close the page
    private boolean mIsAPRProblem = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i("RuleActivity", "onCreate ->> begin. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        
        // Inflated with no parent; the overridden attachContentView places it and then sets up the
        // action bar.
        mContentLayout = LayoutInflater.from(this).inflate(R.layout.rule_activity, null);
        attachContentView(mContentLayout);

        // Runs after the layout is attached, because it looks up the fragments by id.
        initData();
    }

    @Override
    protected void attachContentView(View contentView) {
        super.attachContentView(contentView);
        initActionBar();
    }
    
    /**
     * The "index" extra is 1-based: index 1 selects rules.get(0) and index 2 selects rules.get(1).
     * An early return leaves the later fragment fields unset.
     */
    private void initData() {
    	Bundle bundle = getIntent().getExtras();
    	if(bundle == null) {
    		Logger.e("RuleActivity", "onFinish ->> get null data.");
    		return;
    	}

        int index = bundle.getInt("index");
        ArrayList<ControlRules> rules = RulesPoviderHelper.getInstance().getRules(this);
        // Fewer than two stored rules counts as a data problem, and the flag then makes either
        // icon just close the page.
        if (rules == null || rules.size() < 2) {
            Logger.e("RuleActivity", "initData -> rules size error, size < 2. or null of rules :"+rules);
            mIsAPRProblem = true;
            return;
        }
    	ControlRules rule = rules.get(index - 1);
        mDayAndTimeFragment = (DayAndTimeFragment) getFragmentManager().findFragmentById(R.id.day_time_fragment);
        if (mDayAndTimeFragment == null) {
            Logger.e("RuleActivity", "get null mDayAndTimeFragment, error: ");
            return;
        }
        // The day-and-time fragment receives the whole list plus the index, while the time-section
        // fragment below receives only the chosen rule.
        mDayAndTimeFragment.setRule(index, rules);

        mTimeSectionFragment = (TimeSectionFragment) getFragmentManager().findFragmentById(R.id.time_section_fragment);
        if (mTimeSectionFragment == null) {
            Logger.e("RuleActivity", "get null mTimeSectionFragment, error: ");
            return;
        }
        mTimeSectionFragment.setRule(index, rule);

    }
    
    /**
     * The start and end icons share one listener, which tells them apart by view id.
     */
    private void initActionBar() {
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        ActionBarEx.setStartIcon(actionBar, toolbar, true, null, onClickListener);
        ActionBarEx.setEndIcon(actionBar, toolbar, true, null, onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The ids are resolved on each click from the "icon2" and "icon1" names in the android
            // package and compared with the clicked view's id.
            int okId = getApplicationContext().getResources().getIdentifier("icon2", "id", "android");
            int cancleId = getApplicationContext().getResources().getIdentifier("icon1", "id", "android");
            if (okId == v.getId()) {
                if(mIsAPRProblem) {
                    finish();
                }else {

                    mDayAndTimeFragment.onOK();
                    mTimeSectionFragment.onOK();
                    // Runs after both fragments' onOK and reads the rules anew from the provider,
                    // so it serializes whatever state the fragments left there.
                    setTimeRulesToOeminfo(RuleActivity.this);
                    CommonUtils.changeConfig(RuleActivity.this, true);

                    finish();
                }
            } else if ( cancleId == v.getId()) {
                if(mIsAPRProblem) {
                    finish();
                }else {
                    mDayAndTimeFragment.onCancel();
                    mTimeSectionFragment.onCancel();
                    finish();
                }

            }
        }

    };

    /**
     * Used to update time limit setting to OEMINFO after changing time limit setting.
     */
	public static void setTimeRulesToOeminfo(Context context) {
		// With a null context it logs and writes nothing.
		if(context==null) {
			Logger.e("RuleActivity", "setTimeRulesToOeminfo -> null context.");
			return;
		}
		ArrayList<ControlRules> rules = RulesPoviderHelper.getInstance().getRules(context);
		// The same two-rule minimum as initData applies here; with fewer rules nothing is written.
		if(rules == null || rules.size()<2) {
			Logger.e("RuleActivity", "setTimeRulesToOeminfo -> rules size error, size < 2. or null of rules :"+rules);
			return;
		}
		
		// Each rule becomes id$name$daySection$totalTime$timeSections followed by ^. For example,
		// a rule with id 1 and name N starts its entry as "1$N$", and the next rule follows
		// straight after the ^.
		StringBuilder timeRules=new StringBuilder();
		for(int i=0,length=rules.size();i<length;i++) {
			ControlRules rule=rules.get(i);
			timeRules.append(rule.getId());
			timeRules.append("$");
			timeRules.append(rule.getName());
			timeRules.append("$");
			timeRules.append(rule.getDaySection());
			timeRules.append("$");
			timeRules.append(rule.getTotalTime());
			timeRules.append("$");
			// The time sections' text goes through addPlaceHolderIfEmpty, so an empty list still
			// fills that field.
			timeRules.append(OemInfoRecoverDataUtils.addPlaceHolderIfEmpty(rule.getTimeSections().toString()));
			timeRules.append("^");
		}
		
		// The whole string for all rules is handed over in a single call.
		OemInfoRecoverDataUtils.setTimeRulesToOeminfo(timeRules.toString());		
	}
}
