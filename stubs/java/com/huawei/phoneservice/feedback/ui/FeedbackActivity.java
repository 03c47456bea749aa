// Stand-in for the feedback SDK's problem-feedback screen (not available from any registry); keeps tickets in an on-device outbox.
package com.huawei.phoneservice.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.phoneservice.faq.base.util.FaqSdk;
import com.huawei.phoneservice.feedback.media.api.exception.ApiException2;
import com.huawei.phoneservice.feedback.media.api.model.Media;
import com.huawei.phoneservice.feedback.media.api.result.MediaResultListener;
import com.huawei.phoneservice.feedback.media.impl.MediaSelectorBuilder;
import com.huawei.phoneservice.feedbackcommon.entity.FeedbackSubmitRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends Activity {
    private static final String TAG = "FeedbackActivity";
    private static final int MAX_PICTURES = 3;
    private final List<Media> mPicked = new ArrayList<>();
    private EditText mDesc;
    private TextView mAttachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mDesc = new EditText(this);
        mDesc.setHint("Describe the problem");
        mDesc.setMinLines(4);
        Button add = new Button(this);
        add.setText("Add pictures");
        add.setOnClickListener(v -> pickPictures());
        mAttachments = new TextView(this);
        mAttachments.setOnClickListener(v -> {
            if (!mPicked.isEmpty()) {
                new MediaSelectorBuilder().build().preview(this, mPicked, 0);
            }
        });
        Button submit = new Button(this);
        submit.setText("Submit");
        submit.setOnClickListener(v -> submit());
        root.addView(mDesc);
        root.addView(add);
        root.addView(mAttachments);
        root.addView(submit);
        setContentView(root);
    }

    private void pickPictures() {
        new MediaSelectorBuilder().setMaxSelectNum(MAX_PICTURES).build().select(this, mPicked, new MediaResultListener() {
            @Override
            public void onSuccess(List<Media> data) {
                mPicked.clear();
                mPicked.addAll(data);
                StringBuilder names = new StringBuilder();
                for (Media media : data) {
                    names.append(media.getName()).append('\n');
                }
                mAttachments.setText(names);
            }

            @Override
            public void onError(ApiException2 e) {
                Log.e(TAG, "pick pictures failed: " + e.getMessage());
            }
        });
    }

    private void submit() {
        String desc = mDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            mDesc.setError("Required");
            return;
        }
        FaqSdk sdk = FaqSdk.getSdk();
        FeedbackSubmitRequest request = new FeedbackSubmitRequest();
        request.setProblemDesc(desc);
        request.setProblemSourceCode(sdk.getSdk("channel"));
        request.setCountryCode(sdk.getSdk("country"));
        request.setLanguageCode(sdk.getSdk("language"));
        request.setAppVersion(sdk.getSdk("appVersion"));
        request.setSoftversion(sdk.getSdk("romVersion"));
        request.setModel(sdk.getSdk("model"));
        request.setSn(sdk.getSdk("shaSN"));
        request.setParentProblemId(getIntent().getStringExtra("parentProblemId"));
        List<String> attachs = new ArrayList<>();
        for (Media media : mPicked) {
            attachs.add(media.getPath());
        }
        request.setAttachs(attachs);
        File dir = new File(getFilesDir(), "feedback_outbox");
        dir.mkdirs();
        File ticket = new File(dir, "ticket_" + System.currentTimeMillis() + ".json");
        try (FileOutputStream out = new FileOutputStream(ticket)) {
            out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "submit failed: " + e.getMessage());
            Toast.makeText(this, "Submit failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "Feedback submitted", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
