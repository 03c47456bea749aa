/*
 * Shows the listening statistics in day mode. Before the inherited view is built, it hands the
 * launching intent's "from" extra to the parent and turns day mode on.
 */
package com.huawei.parentcontrol.audiocare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.parentcontrol.utils.intent.SafeIntent;

/**
 * 日模式的听力统计fragment
 */
public class AudioSettingsFragment extends com.huawei.parentcontrol.audiocare.AudioStatFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String from = SafeIntent.getStringExtra(intent, "from");
            setFrom(from);
        }
        // Both setters run before super.onCreateView, so anything the parent reads while building
        // its view already has these values.
        setDayMode(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
