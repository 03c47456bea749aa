/*
 * Caches every control rule from RulesDbHelper. init registers the observer and loads the rules,
 * each provider change reloads them and sends message 100001 on the shared handler, and getRules
 * hands out clones. Nothing loads in the constructor, so getRules returns an empty list until init
 * has run.
 */
package com.huawei.parentcontrol.data.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;

public class ControlRulesData extends BaseData {
    private static final String TAG = "ControlRulesData";

    private RulesDbHelper mHelper = RulesDbHelper.getInstance();

    /**
     * Replaced as a whole on each reload and never edited in place by this class.
     */
    private ArrayList<ControlRules> mRules;

    public ControlRulesData(Handler handler, Context context) {
        super(handler, context);
    }

    private void initData() {
        // Get all rules
        mRules = mHelper.getControlRules(getContext());
        // A null or empty result is kept as is and only logged; getRules treats null as no rules.
        if (mRules == null || mRules.size() == 0) {
            ParentControlLogger.logWarn(TAG, "get empty rules.");
        }
    }

    @Override
    public void init() {
        super.init();
        initData();
    }

    @Override
    public void onProviderChange(boolean ignored) {
        initData();
        onRulesChanged();
    }

    @Override
    public Uri getUri() {
        return RulesDbHelper.getRulesUri();
    }

    /**
     * Returns clones, so callers can edit rules without touching the cache. Returns an empty
     * list while mRules is null.
     */
    public ArrayList<ControlRules> getRules() {
        ArrayList<ControlRules> controlRules = new ArrayList<>(0);
        // Read once into a local, so a reload that swaps mRules mid-loop does not change the list
        // being copied.
        ArrayList<ControlRules> rules = mRules;
        if (rules == null) {
            return controlRules;
        }
        for (ControlRules rule : rules) {
            Object obj = rule.clone();
            if (obj instanceof ControlRules) {
                controlRules.add((ControlRules) obj);
            }
        }
        return controlRules;
    }

    private void onRulesChanged() {
        Message message = getHandler().obtainMessage(100001);
        getHandler().sendMessage(message);
    }
}
