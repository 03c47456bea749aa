/*
 * Shows the listening statistics with day mode turned off. A new instance is created through
 * newInstance. Like the day-mode screen, it passes the launching intent's "from" extra to the
 * parent before the parent builds its view.
 */
package com.huawei.parentcontrol.audiocare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.parentcontrol.utils.intent.SafeIntent;

/**
 * 非日模式的听力统计fragment
 */
public class AudioStatisticFragment extends com.huawei.parentcontrol.audiocare.AudioStatFragment {
    /**
     * 返回一个Fragment实例
     * @return AudioStatisticFragment对象
     */
    public static AudioStatisticFragment newInstance() {
        AudioStatisticFragment audioStatFragment = new AudioStatisticFragment();
        // An empty bundle is attached so that getArguments returns a bundle rather than null.
        audioStatFragment.setArguments(new Bundle());
        return audioStatFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String from = SafeIntent.getStringExtra(intent, "from");
            setFrom(from);
        }
        // The setters run before super.onCreateView, so their values are in place while the parent
        // creates the view.
        setDayMode(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
