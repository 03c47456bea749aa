package com.huawei.phoneservice.feedback.media.impl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.huawei.phoneservice.feedback.media.impl.MediaHolder;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of the given media full screen; a tap closes it.
 */
public class MediaPreviewActivity extends Activity {
    public static void start(Context context, ArrayList<MediaBean> beans, int position) {
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra("key_preview", beans);
        intent.putExtra("key_position", position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(view -> finish());
        setContentView(imageView);
        Serializable beans = getIntent().getSerializableExtra("key_preview");
        int position = getIntent().getIntExtra("key_position", 0);
        if (beans instanceof List && position >= 0 && position < ((List<?>) beans).size()) {
            MediaBean bean = (MediaBean) ((List<?>) beans).get(position);
            MediaHolder.INSTANCE.imageLoader.loadPreview(bean.getMedia().getPath(), imageView);
        }
    }
}
