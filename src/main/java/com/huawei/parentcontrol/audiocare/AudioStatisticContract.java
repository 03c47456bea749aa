package com.huawei.parentcontrol.audiocare;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI of the audio statistic table.
 */
public class AudioStatisticContract implements BaseColumns {
    /**
     * Both the queries and the inserts in AudioStatisticProvider go through this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.huawei.parentcontrol/audio_statistic");
}
