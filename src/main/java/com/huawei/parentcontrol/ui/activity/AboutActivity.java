package com.huawei.parentcontrol.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class AboutActivity extends BaseActivity {
    private void updateAgreementPrivacy() {
        TextView agreementPrivacy = (TextView) findViewById(R.id.group_agreement_privacy);
        // If the view is absent, nothing is changed.
        if (agreementPrivacy == null) {
            return;
        }
        if (!CommonUtils.isOptbEnabled()) {
            agreementPrivacy.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder agreeSpanBuilder = buildAgreementSpannable();
        agreementPrivacy.setVisibility(View.VISIBLE);
        agreementPrivacy.setText(agreeSpanBuilder);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight color keeps a pressed link from being shaded.
        agreementPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        agreementPrivacy.setHighlightColor(Color.TRANSPARENT);
        // Exact float comparison: the text is resized only at a font scale of precisely 3.2, not
        // at other large scales.
        if (CommonUtils.getFontScale() == 3.2f) {
            CommonUtils.setTextSizeByFontScale(agreementPrivacy, 12.0f, 2f);
        }
    }

    private SpannableStringBuilder buildAgreementSpannable() {
        String sourceStr = getString(R.string.parent_control_agreement_and_privacy_template);

        SpannableStringBuilder builder = new SpannableStringBuilder(sourceStr);
        String mServiceAgreementStr = getString(StringUtils.toTabletResId(R.string.remote_guard_use_protocol_link));
        // Placeholders are replaced in the order %1$s, %2$s, %3$s. Each call searches the already
        // modified text, so offsets shifted by earlier replacements do not matter.
        addClickableLink(builder, mServiceAgreementStr, "%1$s", UserAgreementActivity.class);

        String mPrivacyStr = getString(StringUtils.toTabletResId(R.string.privacy_statement_remote_guarding));
        addClickableLink(builder, mPrivacyStr, "%2$s", ParentControlPrivacyActivity.class);

        // The feedback string is chosen by IS_TABLET, then passed through
        // StringUtils.toTabletResId like the other two.
        String mFeedBackStr = getString(StringUtils.toTabletResId(CommonUtils.IS_TABLET ?
                R.string.privacy_parent_control_feedback_tablet : R.string.privacy_parent_control_feedback));
        addClickableLink(builder, mFeedBackStr, "%3$s", FeedbackPrivacyActivity.class);
        return builder;
    }

    private void applyLayout() {
        // Checked on every call, so a rotation handled by onConfigurationChanged switches between
        // the scrolling and plain layouts.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScrollView scrollView = new ScrollView(this);
            scrollView.setVerticalScrollBarEnabled(false);
            ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(contentLayoutParams);
            LayoutInflater inflater = LayoutInflater.from(this);
            scrollView.addView(inflater.inflate(R.layout.activity_about, null, false));
            attachContentView(scrollView);
        } else {
            setContentLayoutId(R.layout.activity_about);
        }
    }

    private void updateVersionInfo() {
        // These lookups have no null checks, so activity_about must contain app_version,
        // layout_version and app_copyright.
        TextView version = (TextView) findViewById(R.id.app_version);
        String versionName = CommonUtils.getAppVersionName();
        version.setText(versionName);
        LinearLayout versionLayout = (LinearLayout) findViewById(R.id.layout_version);
        versionLayout.setContentDescription(SafeResource.getString(this, R.string.about_version_string)
                + "," + versionName);
        updateAgreementPrivacy();
        TextView appCopyright = (TextView) findViewById(R.id.app_copyright);
        appCopyright.setText(getString(StringUtils.toTabletResId(R.string.hw_parent_control_copyright),
                Integer.valueOf(2011), Integer.valueOf(2023)));
        if (CommonUtils.getFontScale() == 3.2f) {
            CommonUtils.setTextSizeByFontScale(appCopyright, 12.0f, 2f);
        }
    }

    private void addClickableLink(SpannableStringBuilder stringBuilder, String privacyText,
            String pSrc, Class<?> target) {
        String tmpStr = stringBuilder.toString();
        // Only the first occurrence of the placeholder is used; if it is absent, the builder is
        // left unchanged and no link is added.
        int currenIndexHead = tmpStr.indexOf(pSrc);
        if (currenIndexHead == -1) {
            return;
        }
        // Example: in "Read %1$s now" the placeholder starts at 5 and spans 4 characters.
        // Replacing it with "Terms" makes both spans cover 5 to 10, exclusive at both ends, so
        // text inserted at either edge is not styled.
        stringBuilder.replace(currenIndexHead, currenIndexHead + pSrc.length(), privacyText);
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.emui_color_subbg)),
                currenIndexHead, currenIndexHead + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the target screen through SafeContext, passing the class's simple name
                // along with the intent.
                Intent intent = new Intent(AboutActivity.this, target);
                SafeContext.startActivitySafely(AboutActivity.this, intent, target.getSimpleName());
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                if (textPaint == null) {
                    ParentControlLogger.logWarn("AboutActivity", "updateDrawState -> get null params");
                    return;
                }
                // Sets the link's color and typeface and turns off the underline that
                // ClickableSpan draws by default.
                textPaint.setColor(SafeResource.getColor(AboutActivity.this, R.color.emui_activated_start));
                textPaint.setTypeface(
                        Typeface.create("HwChinese-medium", Typeface.NORMAL));
                textPaint.setUnderlineText(false);
            }
        }, currenIndexHead, currenIndexHead + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each configuration change rebuilds the layout with fresh views, so all view content must
        // be set again afterwards.
        applyLayout();
        updateVersionInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReporterUtils.reportEvent(1110);

        applyLayout();
        updateVersionInfo();
    }
}
