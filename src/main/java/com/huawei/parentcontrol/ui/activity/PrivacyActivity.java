/*
 * Shows the privacy statement with agree and disagree buttons. onCreate attaches the layout and
 * action bar, wires the buttons and builds the body text, in which the privacy link text becomes a
 * clickable span that opens ParentControlPrivacyActivity. Agreeing starts the app-type query
 * service, stores the no-more-tips flag and privacy version 1 in the "settings" preferences, and
 * opens HomeActivity with extras that skip this page; disagreeing only finishes. The static
 * preference helpers let other screens read those stored values back.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.huawei.parentcontrol.data.appkindinfo.QueryAppTypeService;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.NetWorkLogic;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

/**
 * Detail privacy policies activity
 */
public class PrivacyActivity extends AutoLockActivity {
    private View mContentLayout;

    private void initActionBar() {
        setActionBar(toolbar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            // Returns true, so the up arrow is consumed here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void jumpToPolicyPage() {
        Intent intent = new Intent(this, ParentControlPrivacyActivity.class);
        // A failed start is only logged, and the user stays on this page.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.e("PrivacyActivity", "startActivity failed:" + e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.report(getApplication(), 84);

        mContentLayout = LayoutInflater.from(this).inflate(R.layout.privacy_activity, null);
        attachContentView(mContentLayout);
        initBtnViews();
        initPrivacyBody();
    }

    @Override
    protected void attachContentView(View contentView) {
        super.attachContentView(contentView);
        initActionBar();
    }

    private void initBtnViews() {
        TextView confirmAgree = (TextView) findViewById(R.id.tv_privacy_confirm_agree);
        confirmAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReporterUtils.report(getApplication(), 86);
                // Sends the report, then runs the agree sequence, which ends by finishing this
                // page.
                processPrivacyAgree();
            }
        });

        TextView confirmDisagree = (TextView) findViewById(R.id.tv_privacy_confirm_disagree);
        confirmDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReporterUtils.report(getApplication(), 85);
                finish();
            }
        });
    }

    private void initPrivacyBody() {
        TextView privacyBody = (TextView) findViewById(R.id.privacy_body);
        String privacy = getResources().getString(R.string.hw_parentcontrol_privacy);
        // The numbers 1 to 5 and the link text fill the string's format arguments, with the link
        // text last.
        String body = getResources().getString(R.string.privacy_content_update_by_rectification,
                1,2,3,4,5, privacy);
        // Takes the last occurrence of the link text; if it is absent, start is -1 and the body is
        // shown without a link.
        int start = body.lastIndexOf(privacy);
        // Example: link text 17 characters long found at index 150 gives the span 150 to 167, with
        // the end exclusive.
        int end = start + privacy.length();
        setClickableSpanForTextView(privacyBody, body, start, end);
    }

    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            jumpToPolicyPage();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Replaces the default link colour and forces an underline.
            ds.setColor(getResources().getColor(R.color.privacy_text_color));
            ds.setUnderlineText(true);
        }
    }

    private void setClickableSpanForTextView(TextView tv, String text, int start, int end) {
        // An out-of-range or empty span falls back to plain text, so setSpan is never called with
        // bad indices.
        if ((start < 0) || (start >= end) || (end > text.length())) {
            tv.setText(text);
            return;
        }

        SpannableString sp = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        sp.setSpan(new PrivacyPolicySpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass touches to the span.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(sp);
    }

    private void processPrivacyAgree() {
        // The flags are stored before HomeActivity starts, so the next screen can read them.
        initQueryService(this);
        setPrivacyNomoreTipsFlag(this);
        setPrivacyVersion(this);
        Intent intent = new Intent(this, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("skip_privacy", true);
        intent.putExtras(bundle);
        // skip_privacy goes in through the bundle and page_step as its own extra; both end up in
        // the same intent extras.
        intent.putExtra("page_step", 2);
        startActivity(intent);
        finish();
    }

    public static void initQueryService(Context context) {
        // A null context is logged and nothing is started.
        if (context == null) {
            Logger.e("PrivacyActivity", "initQueryService -> context is null.");
            return;
        }

        // The flag is stored before the service starts.
        SharedPreferencesUtils.setBooleanValue(context, "has_start_query", true);
        NetWorkLogic.getInstance().init(context);
        // start the query service
        Intent intent = new Intent(context, QueryAppTypeService.class);
        // The service receives need_restriction set to true.
        intent.putExtra("need_restriction", true);
        context.startService(intent);
    }

    public static void setPrivacyNomoreTipsFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("privacy_nomore_tip", true);
        // commit writes synchronously, like the other preference setters here.
        editor.commit();
    }

    public static boolean getNomoreTipsFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        // Stays false until the agree path has written it.
        return settings.getBoolean("privacy_nomore_tip", false);
    }

    /* read the saved privacy policy version */
    public static int getPrivacyVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored.
        return settings.getInt("privacy_version_key", 0);
    }

    public static void setPrivacyVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Always stores 1, the only value checkPrivacyVersion accepts.
        editor.putInt("privacy_version_key", 1);
        editor.commit();
    }

    public static boolean checkPrivacyVersion(Context context) {
        // True only after setPrivacyVersion has run; with nothing stored the read gives 0 and this
        // returns false.
        return getPrivacyVersion(context) == 1 ? true : false;
    }
}
