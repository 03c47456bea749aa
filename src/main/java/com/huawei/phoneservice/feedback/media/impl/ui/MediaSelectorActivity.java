package com.huawei.phoneservice.feedback.media.impl.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huawei.phoneservice.feedback.media.api.model.Media;
import com.huawei.phoneservice.feedback.media.api.observe.MediaSelectObserver;
import com.huawei.phoneservice.feedback.media.api.result.MediaResultListener;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;
import com.huawei.phoneservice.feedback.media.impl.MediaHolder;
import com.huawei.phoneservice.feedback.media.impl.MediaSelector;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaBean;
import com.huawei.phoneservice.feedback.media.api.loader.bean.PageParams;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists the device's media from MediaHolder's loader for picking, at most maxSelectNum of them. The
 * picked media go back through MediaSelector's result listener.
 */
public class MediaSelectorActivity extends Activity {
    private final List<Media> medias = new ArrayList<>();

    private ListView listView;

    private ArrayAdapter<String> adapter;

    private int maxSelectNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaConfigs configs = MediaSelector.getInstance().getConfigs();
        int pageSize = 50;
        if (configs != null) {
            maxSelectNum = configs.maxSelectNum;
            pageSize = configs.pageSize;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        // A pick past the limit is undone at once.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > maxSelectNum) {
                listView.setItemChecked(position, false);
            }
        });
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(view -> finishWithResult());
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(okButton);
        setContentView(root);
        MediaHolder.INSTANCE.mediaLoader.loadMedia(getApplication(), -1L, new PageParams(1, pageSize))
                .subscribeOn(Schedulers.io())
                .subscribe(new MediaSelectObserver<List<Media>>() {
                    @Override
                    public void onSuccess(List<Media> list) {
                        runOnUiThread(() -> showMedias(list));
                    }
                });
    }

    private void showMedias(List<Media> list) {
        medias.addAll(list);
        for (Media media : list) {
            adapter.add(media.getName());
        }
        // Media already picked before (extra "key_selector") start checked.
        Serializable picked = getIntent().getSerializableExtra("key_selector");
        if (picked instanceof List) {
            for (Object bean : (List<?>) picked) {
                for (int i = 0; bean instanceof MediaBean && i < medias.size(); i++) {
                    if (Objects.equals(((MediaBean) bean).getMedia().getPath(), medias.get(i).getPath())) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    private void finishWithResult() {
        List<Media> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < medias.size(); i++) {
            if (checked.get(i)) {
                picked.add(medias.get(i));
            }
        }
        MediaResultListener listener = MediaSelector.getInstance().getResultListener();
        if (listener != null) {
            listener.onSuccess(picked);
        }
        setResult(RESULT_OK);
        finish();
    }
}
