// Stand-in for the feedback SDK's media selector interface (not available from any registry).
package com.huawei.phoneservice.feedback.media.api;

import android.content.Context;

import com.huawei.phoneservice.feedback.media.api.model.Media;
import com.huawei.phoneservice.feedback.media.api.result.MediaResultListener;

import java.util.List;

public interface IMediaSelector {
    void preview(Context context, List<Media> list, int position);

    void select(Context context, List<Media> list, MediaResultListener listener);
}
