/*
 * Drives the family-location entry: its summary line, its card style and the click path that leads
 * to FamilyLocationActivity. initLocationHelper must run first, because it creates the
 * AccountHelper that queryLocationStatus, updateLocationState and requestHwIdLogin use. A click
 * passes a two-second debounce, then student-mode, terms and privacy-update checks, and only then
 * queries the account. A returned account opens the activity, and a supported login code starts
 * loginWithoutAidl. Account results for the summary are posted to MyHandler as message 1000, so
 * updatePreferenceSummary runs on the thread that created the preference. Every layout helper
 * reads the view that was last bound, held in mView.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.helper.MyFamilyHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.ui.activity.FamilyLocationActivity;
import com.huawei.parentcontrol.ui.fragment.PrivacyUpdateDialogFragment;
import com.huawei.parentcontrol.ui.fragment.TermsDialogFragment;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * 查看家人位置
 *
 */
public class FamilyLocationPreferences extends Preference implements
        TermsDialogFragment.TermsDialogListener, PrivacyUpdateDialogFragment.PrivacyUpdateListener {
    private static final String TAG = "FamilyLocationPreferences";
    private static final int TWO_SECOND = 2000;
    /**
     * Static, so every instance shares it; holds the last built logged-in text and is reused when
     * an account has no nickname. It stays null until that text is first built.
     */
    private static String summaryString;
    /**
     * Created when the preference is constructed, so it is bound to that thread's Looper;
     * AccountHelper also receives it in initLocationHelper.
     */
    private Handler mHandler = new MyHandler(this);
    private View mView;
    /**
     * Starting at -1 lets the first click pass the two-second check.
     */
    private long lastClickTime = -1;
    private AccountHelper mLoginHelper;

    /**
     * Holds the preference only weakly, so a queued message does not keep it alive; messages that
     * arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FamilyLocationPreferences> mFragment;

        MyHandler(FamilyLocationPreferences preference) {
            mFragment = new WeakReference<>(preference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FamilyLocationPreferences preferences = mFragment.get();
            if (preferences == null) {
                return;
            }
            // Only code 1000 is handled; an obj that is not an AccountInfo, null included, leads
            // to the login-prompt summary.
            if (msg.what == 1000) {
                if (msg.obj instanceof AccountInfo) {
                    preferences.updatePreferenceSummary((AccountInfo) msg.obj);
                } else {
                    preferences.updatePreferenceSummary(null);
                }
            }
        }
    }

    public FamilyLocationPreferences(Context context) {
        this(context, null);
    }

    public FamilyLocationPreferences(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FamilyLocationPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateSummaryVisibility() {
        // A child in remote guard always sees the summary; anyone else sees it only while location
        // sharing is enabled.
        if (CommonUtils.isChildInRemoteGuard()) {
            setSummaryVisible(true);
            return;
        }
        setSummaryVisible(LocationShareUtils.isLsEnabled(getContext()));
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mView = view;
        updateSummaryVisibility();
        // The card style is only applied when the binding supplied a view.
        if (mView != null) {
            updateCardStyle();
        }
    }

    /**
     * 家人位置条目点击
     */
    public void onPreferenceClick() {
        // Rejected clicks return before any event is reported.
        if (!isClickAllowed()) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        ReporterUtils.reportEvent(302);
        // Both terms checks are read before the student-mode branch, which ignores them.
        boolean needShowTerms = LocationShareUtils.isNeedShowLsTerms(getContext());
        boolean needUpdateTerms = LocationShareUtils.isNeedShowLsPrivacyUpdate(getContext());
        // In student mode no terms dialog is shown: sharing disabled gives a toast, enabled goes
        // straight to the account query.
        if (CommonUtils.isStudentMode(context)) {
            if (!LocationShareUtils.isLsEnabled(context)) {
                ToastUtils.showShortToast(context, R.string.bind_tip_before_location);
            } else {
                queryLocationStatus();
            }
            return;
        }
        if (needShowTerms) {
            ParentControlLogger.logInfo(TAG, "onPreferenceClick: location share need show terms.");
            // A child in remote guard skips the dialog and is treated as having agreed, which
            // enables sharing and queries.
            if (CommonUtils.isChildInRemoteGuard()) {
                onAgree();
                return;
            }
            // Both dialogs need a FragmentActivity; with any other context the click ends with no
            // dialog.
            if (context instanceof FragmentActivity) {
                TermsDialogFragment.show((FragmentActivity) context, this);
            }
            return;
        }
        if (needUpdateTerms) {
            ParentControlLogger.logInfo(TAG,
                "onPreferenceClick: location sharing need show privacy update.");
            if (context instanceof FragmentActivity) {
                PrivacyUpdateDialogFragment.showPrivacyUpdate((FragmentActivity) context, this);
            }
            return;
        }
        // Reached only when neither the terms nor the privacy update need showing.
        queryLocationStatus();
    }

    /**
     * 设置二级页摘要信息
     */
    public void updateLocationState() {
        // Needs mLoginHelper from initLocationHelper; the login result is routed through the
        // handler to updatePreferenceSummary.
        if (LocationShareUtils.isLsEnabled(getContext())) {
            setSummaryVisible(true);
            mLoginHelper.loginWithAidlCallback(
                (accountInfo, result) -> onLocationStatusUpdated(accountInfo, result));
        } else {
            ParentControlLogger.logError(TAG, "update: location share not enabled.");
            setSummaryVisible(false);
        }
    }

    /**
     * Shows the summary first, then replaces its text once the family member list arrives.
     */
    public void refreshSummary() {
        setSummaryVisible(true);
        Context context = getContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "updatePreferenceSummary: null context");
            return;
        }
        loadFamilyMembers(context);
    }

    private boolean isClickAllowed() {
        // Example: with the last accepted click at 10000, a click at 11500 (difference 1500) is
        // rejected and the reference is kept, while one at 12001 (difference 2001) passes and
        // becomes the new reference.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > TWO_SECOND) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    private void queryLocationStatus() {
        // Without a network connection only a long toast is shown and no login is attempted.
        if (NetworkState.getInstance().isNetworkConnected()) {
            mLoginHelper.loginWithAidlCallback((accountInfo, result) ->
                onLocationQueried(accountInfo, result));
        } else {
            Toast.makeText(getContext(),
                getContext().getResources().getString(R.string.network_unavailable),
                Toast.LENGTH_LONG).show();
        }
    }

    private String buildLinkedAccountsText(Context context, String nickName) {
        // Returns an empty string when no bound accounts remain after removing duplicates;
        // updatePreferenceSummary treats that as the cue to use the logged-in text.
        StringBuilder builder = new StringBuilder(0);
        List<AccountInfo> accountInfos = CommonUtils
            .removeDuplicateAccounts(
                BindInfosProviderHelper.getInstance().getBindingInfos(context));
        if (accountInfos.size() > 0) {
            StringBuilder secondBuilder = new StringBuilder(0);
            int listSize = accountInfos.size();
            AccountInfo accountInfo;
            // Display names are joined with a bare comma, so two accounts A and B give "A,B".
            for (int i = 0; i < listSize; i++) {
                accountInfo = accountInfos.get(i);
                String parentString = StringUtils.makeDisplayName(accountInfo.getNickName(),
                    accountInfo.getUserName());
                secondBuilder.append(parentString);
                if (i < listSize - 1) {
                    secondBuilder.append(",");
                }
            }
            // While parent control is active, the text names the user's own nickname and the
            // linked list; otherwise it names only the list.
            if (ControlLogicUtils.isParentControlActive(context)) {
                builder.append(String.format(Locale.ENGLISH,
                    context.getResources()
                        .getString(R.string.account_info_linked_in_account),
                    nickName,
                    secondBuilder.toString()));
            } else {
                builder.append(context.getString(R.string.linked_in_account,
                    secondBuilder.toString()));
            }
        }
        return builder.toString();
    }

    private void loadFamilyMembers(Context context) {
        // The callback runs when the helper delivers its result, and it is what sets the summary
        // text.
        new MyFamilyHelper(context).getAuthorityAndFamilyMembers((list, result) ->
            onFamilyMembersLoaded(context, list, result));
    }

    private void onLocationQueried(AccountInfo accountInfo, int resultCode) {
        if (accountInfo != null) {
            openFamilyLocationActivity();
        } else {
            // A supported code starts an interactive login; any other code is only logged.
            if (AccountHelper.isSupportedLoginCode(resultCode)) {
                requestHwIdLogin();
            } else {
                ParentControlLogger
                    .logWarn(TAG, "onPreferenceClick: result code:" + resultCode);
            }
        }
    }

    private void onFamilyMembersLoaded(Context context, List list, String result) {
        ParentControlLogger.logInfo(TAG, "get member list result : " + result);
        // A null or empty list leaves the current summary unchanged.
        if (list == null || list.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "group member list is null.");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            GetFamilyGroupMemberResp.GroupMember member = (GetFamilyGroupMemberResp.GroupMember) list.get(i);
            // Only members whose role is 0 or 1 are listed.
            if (member.getRole() == 0 || member.getRole() == 1) {
                builder.append(member.getNickName());
                builder.append(", ");
            }
        }
        // Each name is followed by ", ", so cutting at the last comma drops the trailing
        // separator: "Ann, Bob, " becomes "Ann, Bob".
        if (builder.length() > 0) {
            int lastComma = builder.lastIndexOf(",");
            setSummary(context.getString(R.string.linked_in_account, builder.substring(0, lastComma)));
        } else {
            // When no member matched, the summary is hidden rather than left empty.
            setSummaryVisible(false);
        }
    }

    private void onHwIdLoginResult(AccountInfo accountInfo, int resultCode) {
        if (accountInfo != null) {
            openFamilyLocationActivity();
        } else {
            ParentControlLogger.logWarn(TAG, "startHwIdLogin: result code no aidl:" + resultCode);
        }
    }

    private void onLocationStatusUpdated(AccountInfo accountInfo, int result) {
        // The result code is ignored; the account, or null, goes to the handler as message 1000.
        mHandler.sendMessage(Message.obtain(mHandler, 1000, accountInfo));
    }

    private void setContainerHeight(boolean isSummaryVisible) {
        if (mView != null) {
            View containerVew = mView.findViewById(R.id.family_location_container);
            // Two-line height when the summary shows, one-line icon height when it is hidden.
            int sizeId = isSummaryVisible ? R.dimen.two_line_height : R.dimen.one_line_icon_height;
            containerVew.setMinimumHeight(
                getContext().getResources().getDimensionPixelSize(sizeId));
        }
    }

    private void updateTitleLayout(boolean isSummaryVisible) {
        // Called only from setSummaryVisible, which has already checked that mView is not null.
        TextView titleView = (TextView) mView.findViewById(android.R.id.title);
        if (titleView == null) {
            return;
        }
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        // With a summary at normal font scale the title gets a top margin; otherwise it is
        // centered vertically with no margins.
        if (isSummaryVisible && !CommonUtils.isLargeFontScale()) {
            int resMarginVertical =
                R.dimen.androidhwext_attr_elements_margin_vertical_m;
            int marginVertical = getContext().getResources()
                .getDimensionPixelSize(resMarginVertical);
            ((LinearLayout.LayoutParams) params).setMargins(0, marginVertical, 0, 0);
        } else {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
            ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 0);
        }
        // Setting the params again is what makes the changed margins and gravity take effect.
        titleView.setLayoutParams(params);
    }

    private void setSummaryVisible(boolean visible) {
        // Before the first bind there is no view, so the call changes nothing.
        if (mView != null) {
            View summaryView = mView.findViewById(android.R.id.summary);
            if (summaryView != null) {
                summaryView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            updateTitleLayout(visible);
            setContainerHeight(visible);
        }
    }

    private void requestHwIdLogin() {
        // Does nothing if initLocationHelper has not run.
        if (mLoginHelper != null) {
            mLoginHelper.loginWithoutAidl((accountInfo, resultCode) ->
                onHwIdLoginResult(accountInfo, resultCode));
        }
    }

    private void openFamilyLocationActivity() {
        Intent intent = new Intent(getContext(), FamilyLocationActivity.class);
        SafeContext.startActivitySafely(getContext(), intent,
            "FamilyLocationPreferences: FamilyLocationActivity");
    }

    private void updatePreferenceSummary(AccountInfo accountInfo) {
        String summary;
        Context context = getContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "updatePreferenceSummary: null context");
            return;
        }
        int summaryResId;
        // Cases: no nickname reuses summaryString; a nickname uses the linked-accounts text, or
        // the logged-in text, which is also cached in summaryString; a null account shows one of
        // two login prompts, picked by whether this is a child's phone.
        if (accountInfo != null) {
            if (TextUtils.isEmpty(accountInfo.getNickName())) {
                summary = summaryString;
            } else {
                summary = buildLinkedAccountsText(context, accountInfo.getNickName());
                if (TextUtils.isEmpty(summary)) {
                    summary = context.getString(R.string.logged_in_account,
                            accountInfo.getNickName());
                    summaryString = summary;
                }
            }
        } else {
            summaryResId = CommonUtils.isChildsPhone(context)
                    ? R.string.login_huawei_account_3 : R.string.login_huawei_account_4;
            summary = getContext().getString(summaryResId);
        }
        setSummary(summary);
    }

    private void updateCardStyle() {
        // Called only when mView is not null; it returns early if the container or divider is
        // missing or the params are not LinearLayout params.
        LinearLayout widget = mView.findViewById(R.id.family_location_container);
        View divideLine = mView.findViewById(R.id.dividing_line);
        if (widget == null || divideLine == null) {
            ParentControlLogger.logWarn(TAG, "updateStyle failed. widget is null");
            return;
        }
        ViewGroup.LayoutParams params = widget.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            ParentControlLogger.logWarn(TAG, "updateStyle failed. params type error");
            return;
        }
        boolean isChildInRemote = CommonUtils.isChildInRemoteGuard();
        // On an elder's phone or for a child in remote guard, the card is standalone: full card
        // background, top margin and no divider. Otherwise it sits above a divider: bottom-card
        // background and no top margin.
        boolean isBottom = CommonUtils.isEldersPhone(getContext()) || isChildInRemote;
        int newMargin = getContext().getResources()
                .getDimensionPixelSize(R.dimen.emui_dimens_card_end);
        if (isBottom) {
            widget.setBackgroundResource(R.drawable.card_style);
            ((LinearLayout.LayoutParams) params).setMargins(
                    newMargin, newMargin, newMargin, 0);
            divideLine.setVisibility(View.GONE);
        } else {
            widget.setBackgroundResource(R.drawable.card_style_bottom);
            ((LinearLayout.LayoutParams) params).setMargins(
                    newMargin, 0, newMargin, 0);
            divideLine.setVisibility(View.VISIBLE);
        }
    }

    public void initLocationHelper(boolean isInitFamilyLocation) {
        // Must run before clicks or summary updates, because those call mLoginHelper; it uses the
        // application context and the shared handler.
        mLoginHelper = new AccountHelper(MyApplication.getInstance(), mHandler);
        // The location-server login runs only when requested and sharing is enabled; otherwise the
        // helper is still created.
        if (isInitFamilyLocation) {
            if (LocationShareUtils.isLsEnabled(getContext())) {
                mLoginHelper.loginLocationServer();
            } else {
                ParentControlLogger.logError(TAG, "init: location share not enabled.");
            }
        }
    }

    @Override
    public void onAgree() {
        ParentControlLogger.logInfo(TAG, "onAgree: location share agree.");
        // Sharing is opened before the query, so the account check runs with sharing enabled.
        LocationShareUtils.openLocationShare(getContext());
        queryLocationStatus();
    }

    @Override
    public void onDisagree() {
        ParentControlLogger.logInfo(TAG, "onDisagree: location share disagree.");
        // Only closes sharing; no query follows.
        LocationShareUtils.closeLocationShare(getContext());
    }
}
