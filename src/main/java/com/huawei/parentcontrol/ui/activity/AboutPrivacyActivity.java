/*
 * Shows the about-and-privacy screen: onCreate inflates the layout and hands it to
 * attachContentView, which also installs the toolbar with an up arrow, and then builds the body
 * text. The notice string is spliced into the body, and that stretch of text becomes a link that
 * opens ParentControlPrivacyActivity. The up arrow simply finishes the screen.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ReporterUtils;

/**
 * 关于儿童应用及隐私声明
 */
public class AboutPrivacyActivity extends AutoLockActivity {

    private View mContentLayout;

    private void initActionBar() {
        setActionBar(toolbar);
        // Shows the home-as-up arrow; a tap on it arrives in onOptionsItemSelected as
        // android.R.id.home.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachContentView(View view) {
        super.attachContentView(view);
        initActionBar();
    }

    /**
     * Style and action for the notice text inside the body: drawn in the privacy color and
     * underlined, and a tap opens the privacy policy page.
     */
    private class PrivacyPolicySpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            jumpToPolicyPage();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.privacy_text_color));
            ds.setUnderlineText(true);
        }
    }

    private void jumpToPolicyPage() {
        Intent intent = new Intent(this, ParentControlPrivacyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.report(getApplication(), 84);
        mContentLayout = LayoutInflater.from(this).inflate(R.layout.privacy_about_activity, null);
        attachContentView(mContentLayout);
        initPrivacyBody();
    }

    private void initPrivacyBody() {
        TextView privacyBody = (TextView) mContentLayout.findViewById(R.id.privacy_body);
        String privacy = getResources().getString(R.string.about_application_notice);
        // The integers 1 to 5 and the notice text fill the format's placeholders, so the notice
        // appears inside the body.
        String body = getResources().getString(R.string.privacy_content_update_by_rectification_about, 1, 2, 3, 4, 5, privacy);
        // lastIndexOf links the final occurrence of the notice; if the format leaves it out, start
        // is -1 and the body is shown without a link.
        int start = body.lastIndexOf(privacy);
        int end = start + privacy.length();
        setClickableSpanForTextView(privacyBody, body, start, end);
    }

    private void setClickableSpanForTextView(TextView tv, String text, int start, int end) {
        // If the notice text is not found (start is -1), is empty, or would run past the end
        // of the body, the body is shown as plain text with no link.
        if (start < 0 || start >= end || end > text.length()) {
            tv.setText(text);
            return;
        }
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new PrivacyPolicySpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
        // Without LinkMovementMethod the TextView would not pass taps on to the span.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
