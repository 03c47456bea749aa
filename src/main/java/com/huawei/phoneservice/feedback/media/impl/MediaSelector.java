/*
 * Process-wide entry point for picking and previewing media. build stores a MediaConfigs here.
 * select records the result listener and opens the selector screen, passing any preselected items
 * converted to MediaBean. preview converts a list and opens the preview screen. getConfigs and
 * getResultListener expose the stored state, and clear drops both.
 */
package com.huawei.phoneservice.feedback.media.impl;

import android.content.Context;
import android.content.Intent;

import com.huawei.phoneservice.feedback.media.api.IMediaSelector;
import com.huawei.phoneservice.feedback.media.api.model.Media;
import com.huawei.phoneservice.feedback.media.api.observe.MediaSelectObserver;
import com.huawei.phoneservice.feedback.media.api.result.MediaResultListener;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaBean;
import com.huawei.phoneservice.feedback.media.impl.ui.MediaPreviewActivity;
import com.huawei.phoneservice.feedback.media.impl.ui.MediaSelectorActivity;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the default logic for media selection operations.
 */
public class MediaSelector implements IMediaSelector {
    /**
     * One instance is shared by getInstance and MediaSelectorBuilder.build, and its state persists
     * until clear is called.
     */
    private static final MediaSelector INSTANCE = new MediaSelector();
    private MediaConfigs configs;
    private MediaResultListener resultListener;

    public MediaSelector() {

    }

    public static MediaSelector getInstance() {
        return INSTANCE;
    }


    /**
     * Click the image preview logic.
     *
     * @param list  selected list.
     * @param value preview position.
     */
    @Override
    public void preview(final Context context, List<Media> list, final int value) {
        // No scheduler is given, so the conversion and the activity start run on the calling
        // thread. A conversion error reaches MediaSelectObserver, which only logs it, and no
        // preview opens.
        Observable.just(list).map(MediaSelector::convertToBeans).subscribe(new MediaSelectObserver<ArrayList<MediaBean>>() {
            @Override
            public void onSuccess(ArrayList<MediaBean> mediaBeans) {
                MediaPreviewActivity.start(context, mediaBeans, value);
            }
        });

    }

    /**
     * Core implementation of media selection.
     *
     * @param list     existing list.
     * @param listener listening result.
     */
    @Override
    public void select(Context context, List<Media> list, MediaResultListener listener) {
        // The listener is stored before the activity starts, and it replaces any earlier listener
        // because only one is kept.
        resultListener = listener;
        Intent intent = new Intent(context, MediaSelectorActivity.class);
        // A null or empty list adds no key_selector extra, rather than an empty one.
        if (list != null && !list.isEmpty()) {
            ArrayList<MediaBean> beans = new ArrayList<>();
            for (Media model : list) {
                MediaBean bean = MediaBean.fromMedia(model);
                beans.add(bean);
            }

            intent.putExtra("key_selector", beans);
        }
        context.startActivity(intent);
    }


    public void setConfigs(MediaConfigs configs) {
        this.configs = configs;
    }

    /**
     * 对象转换
     *
     * @param medias 原ArrayList
     * @return 转换后的list
     * @throws Throwable 异常
     */

    private static ArrayList<MediaBean> convertToBeans(List<Media> medias) throws Throwable {
        ArrayList<MediaBean> mediaBeans = new ArrayList<>();
        for (Media temp : medias) {
            mediaBeans.add(MediaBean.fromMedia(temp));
        }
        return mediaBeans;

    }

    public MediaConfigs getConfigs() {
        return configs;
    }

    public MediaResultListener getResultListener() {
        return resultListener;
    }

    /**
     * After this, getConfigs and getResultListener return null until build and select run again.
     */
    public void clear() {
        configs = null;
        resultListener = null;
    }
}
