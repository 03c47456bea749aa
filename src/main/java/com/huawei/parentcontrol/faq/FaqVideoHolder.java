/*
 * FAQ row whose body is a raw video resource. Each bind loads the video by its raw id, and tapping
 * the video toggles pause and start. Expanding the row shows the video and starts it once one is
 * loaded. Collapsing hides it and stops playback. The playing flag follows the holder's own start,
 * pause and stop calls, and taps decide from it what to do next.
 */
package com.huawei.parentcontrol.faq;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;

public class FaqVideoHolder extends FaqBaseHolder {

    private VideoView videoView;

    /**
     * Set once a video is loaded and never cleared. Only expand events after a load start
     * playback.
     */
    private boolean videoLoaded = false;

    private boolean playing = false;

    public FaqVideoHolder(View itemView) {
        super(itemView);
        if (itemView == null) {
            ParentControlLogger.logWarn("FaqVideoHolder", "itemView is null");
            return;
        }

        videoView = itemView.findViewById(R.id.video);
        setupClickListener();
    }

    private void setupClickListener() {
        if (this.videoView == null) {
            return;
        }
        // The tap listener is set once, when the holder is created, not on each bind.
        videoView.setOnClickListener(view -> togglePlayback(view));
    }

    private void togglePlayback(View view) {
        ParentControlLogger.logWarn("FaqVideoHolder", "onclick:" + playing);
        if (playing) {
            videoView.pause();
            playing = false;
        } else {
            videoView.start();
            playing = true;
        }
    }

    private void loadVideo(int resId) {
        if (videoView == null) {
            return;
        }
        // The URI is built from the package name and the raw resource id. For example, an id of 0
        // still gives a URI, because the id is not checked.
        Uri uri = Uri.parse("android.resource://com.huawei.parentcontrol/" + resId);
        videoView.setVideoURI(uri);
        videoLoaded = true;
    }

    @Override
    protected void bindData(FaqItem item) {
        // On the first bind, the base bind runs onExpandChanged while videoLoaded is still false,
        // so an item that is already expanded is shown but not started.
        super.bindData(item);
        if (item == null) {
            ParentControlLogger.logWarn("FaqVideoHolder", "bindData get null item");
            return;
        }

        loadVideo(item.getVideoRawId());
    }

    @Override
    protected void onExpandChanged(boolean isExpand) {
        if (videoView == null) {
            return;
        }
        videoView.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        // If no video has been loaded yet, only the visibility changes.
        if (!videoLoaded) {
            return;
        }
        if (isExpand) {
            videoView.start();
            playing = true;
            return;
        }
        // Stopping, unlike the pause used on a tap, releases the video. A later expand calls start
        // on it again.
        videoView.stopPlayback();
        playing = false;
    }
}
