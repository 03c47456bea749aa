/*
 * Shows the parent account's name and round avatar. When given an access token, it first runs the
 * OAuth steps that fetch and save that account. With a token and a sid, requestAuth asks for token
 * info. onTokenReceived then stores the parent uid and asks for user info. onUserInfoReceived
 * saves the name and avatar URL and posts message 101, whose handler hides the progress view and
 * displays them. Failures post 102, which shows the error view. In the password finder flow, a
 * parent uid equal to the local account is rejected, and outcome codes are written to the host
 * activity with setResult.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.ParentProtectAccountHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.account2.AccountPswFinder;
import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.account2.AccountSingleton;
import com.huawei.parentcontrol.account2.FinderDbHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.image.ImageHelper;
import com.huawei.parentcontrol.utils.ui.ToastUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.oauth.OAuthApi;
import com.huawei.parentcontrol.oauth.OAuthCallback;
import com.huawei.parentcontrol.oauth.OpenUserInfo;
import com.huawei.parentcontrol.oauth.UserTokenInfo;

/**
 * Shows the parent account info
 */
public class AccountDisplayFragment extends Fragment implements OAuthCallback {
    /**
     * Set in onTokenReceived, then used and cleared in onUserInfoReceived, so user info must
     * arrive after the token for the uid to be saved.
     */
    private String uid = null;

    private String accountName;

    private String headerUrl;

    private View rootView;

    private TextView usernameText;

    private LinearLayout contentLayout;

    private View errorView;

    private ProgressBar progressBar;

    private ImageView headerImage;

    private OAuthApi loginPresenter;

    private OnFragmentCallback callback;

    private String accessToken;

    /**
     * With a token but no sid, initViews goes straight to the error view. With a sid, the retry
     * button can ask for auth again.
     */
    private boolean hasSid;

    /**
     * Only the value "HwAccountPswFinder" has an effect. It turns on the same-account check,
     * finder data saving and the setResult codes.
     */
    private String fromLogic;

    /**
     * Built without a Looper argument, so messages run on the thread that created the fragment.
     * The OAuth callbacks post 101 and 102 here, and the view changes happen in the handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ParentControlLogger.info("AccountDisplayFragment", "handleMessage() get msg:" + message.what);
            switch (message.what) {
                // header image loaded
                case 1000: {
                    // Case 1000 takes its bitmap from message obj, and this handler is the one
                    // loadAccountInfo passes to ImageHelper.loadImage. A non-Bitmap obj leaves
                    // bitmap null, and it is still passed to the round-drawable helper.
                    Bitmap bitmap = null;
                    if (message.obj instanceof Bitmap) {
                        bitmap = (Bitmap) message.obj;
                    }
                    Activity activity = getActivity();
                    if (activity == null) {
                        ParentControlLogger.error("AccountDisplayFragment", "get null activity");
                        return;
                    }
                    if (activity.getResources() == null) {
                        ParentControlLogger.error("AccountDisplayFragment", "get null resource");
                        return;
                    }
                    Drawable roundDrawable = CommonUtils.bitmapToRoundDrawable(activity, activity.getResources(),
                            bitmap);
                    headerImage.setImageDrawable(roundDrawable);
                    break;
                }
                // user info saved
                case 101: {
                    // Runs after onUserInfoReceived has stored the new name and URL in the fields,
                    // so loadAccountInfo displays the fetched values.
                    OemInfoRecoverDataUtils.saveAllSettings(getActivity());
                    ReporterUtils.reportEvent(431);
                    showProgress(false);
                    loadAccountInfo();
                    break;
                }
                // request failed
                case 102: {
                    // In the finder flow, result 6 reports the failed request to the caller. The
                    // WebView cookies are then removed so the next attempt starts without them.
                    if (isFromHwAccountPswFinder() && getActivity() != null) {
                        getActivity().setResult(6);
                    }
                    showProgress(false);
                    showErrorView(true);
                    CookieManager.getInstance().removeAllCookie();
                    break;
                }
                default: ParentControlLogger.warn("AccountDisplayFragment", "handleMessage get unkown msg, do nothing");
                    break;
            }
        }
    };

    /**
     * Set when the token uid matches the local account. onRetryClick then hands the retry to the
     * host instead of asking for token info again.
     */
    private boolean isSameAccount = false;

    /**
     * The error view and the content are shown one at a time, and progress is always hidden.
     * showProgress is the matching switch between progress and content.
     */
    private void showErrorView(boolean show) {
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress(boolean show) {
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Used for a preset account as well as after a fetch. An empty URL skips the image request, so
     * the header image keeps whatever the layout gave it.
     */
    private void loadAccountInfo() {
        if (!TextUtils.isEmpty(accountName)) {
            if (CommonUtils.isRtlLayout()) {
                StringBuilder builder = new StringBuilder(accountName);
                usernameText.setText(builder.toString());
            }
            usernameText.setText(accountName);
        }
        if (!TextUtils.isEmpty(headerUrl)) {
            Activity activity = getActivity();
            if (activity == null) {
                ParentControlLogger.error("AccountDisplayFragment", "get null activity");
                return;
            }
            ImageHelper.loadImage(activity, headerUrl, "parent_header_image.png", handler);
        }
    }

    /**
     * Called from onCreate, before onCreateView runs initViews, which reads these fields. Without
     * arguments they all stay null or false, so the content shows with nothing filled in.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            ParentControlLogger.error("AccountDisplayFragment", "initData -> args is null");
            return;
        }
        accessToken = args.getString("key_access_token");
        accountName = args.getString("key_account_name");
        headerUrl = args.getString("key_account_header_url");
        hasSid = args.getBoolean("key_has_sid");
        fromLogic = args.getString("extra_from_logic");
    }

    private void initViews() {
        errorView = rootView.findViewById(R.id.account_display_error);
        usernameText = (TextView) rootView.findViewById(R.id.username_text);
        TextView spanAnnoucement = (TextView) rootView.findViewById(R.id.tv_protection_tips);
        AccountPswFinder finder = AccountPswFinderImpl.getInstance(getActivity());
        if (spanAnnoucement != null) {
            // The finder's contact message replaces the standard protection tip only when the
            // finder both needs an alert and is set.
            if (finder.isNeedAlert() && finder.isFinderSet()) {
                spanAnnoucement.setText(StringUtils.toTabletResId(R.string.account_psw_finder_message_child_contact));
            } else {
                spanAnnoucement.setText(StringUtils.toTabletResId(R.string.new_parent_protection_tips));
            }
        }
        headerImage = rootView.findViewById(R.id.header_image);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.account_display_content);
        progressBar = rootView.findViewById(R.id.account_progress_bar);
        Button exitButton = (Button) rootView.findViewById(R.id.exit_button);
        exitButton.setOnClickListener(view -> onExitClick(view));
        Button retryButton = (Button) rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(view -> onRetryClick(view));
        // There are three start states. With no token, the preset account shows at once. With a
        // token and a sid, progress shows and auth starts. With a token and no sid, the error view
        // shows and any saved parent account is cleared.
        boolean hasAccessToken = !TextUtils.isEmpty(accessToken);
        showProgress(hasAccessToken);
        if (!hasAccessToken) {
            loadAccountInfo();
            return;
        }
        if (hasSid) {
            requestAuth();
        } else {
            showErrorView(true);
            ParentProtectAccountHelper.clearParentAccount(getActivity());
        }
    }

    /**
     * Static and holding only the activity, so the dialog button keeps no reference to the
     * fragment.
     */
    private static class ExitDialogClickListener implements DialogInterface.OnClickListener {
        private Activity activity;

        ExitDialogClickListener(Activity context) {
            activity = context;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (activity == null) {
                ParentControlLogger.error("AccountDisplayFragment", "click exit dialog, null context.");
                return;
            }
            ReporterUtils.reportEvent(433);
            // With a lock password set, exit waits for the confirm screen. It is started from the
            // activity with request code 10001, so the activity receives its result. Without a
            // password, the parent account is cleared and the activity finishes at once.
            if (CommonUtils.isHasPasswd(activity)) {
                Intent confirmPswIntent = new Intent(activity,
                        ConfirmPasswordActivity.ConfirmPasswordFullScreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("target_activity_theme", "activity_theme");
                bundle.putString("label_name", "exit_parent_protect");
                confirmPswIntent.putExtras(bundle);
                activity.startActivityForResult(confirmPswIntent, 10001);
            } else {
                ParentProtectAccountHelper.clearParentAccount(activity);
                ReporterUtils.reportEventWithUser(2829);
                activity.finish();
            }
        }
    }

    private boolean isFromHwAccountPswFinder() {
        return "HwAccountPswFinder".equals(fromLogic);
    }

    /**
     * Returns true only in the finder flow, when a local user id exists and equals the token uid.
     * Otherwise every uid counts as different.
     */
    private boolean isSameAsLocalAccount(String currentUserId) {
        if (!isFromHwAccountPswFinder()) {
            return false;
        }
        String localUid = AccountSingleton.getInstance().getUserId();
        if (TextUtils.isEmpty(localUid)) {
            return false;
        }
        return localUid.equals(currentUserId);
    }

    private void onExitClick(View view) {
        ReporterUtils.reportEvent(432);
        showExitDialog();
    }

    /**
     * Token info is requested again only when a sid exists and the last token was not the local
     * account. Otherwise the host's onRetry decides, and nothing happens if no callback is set.
     */
    private void onRetryClick(View view) {
        if (hasSid && !isSameAccount) {
            showProgress(true);
            requestAuth();
        } else {
            if (callback != null) {
                callback.onRetry();
            }
        }
    }

    /**
     * Shows the mismatch toast and removes the WebView cookies before handing control to the
     * host's retry.
     */
    private void onAccountMismatch() {
        ToastUtils.showLongToast(getActivity(), R.string.psw_account_not_same);
        CookieManager.getInstance().removeAllCookie();
        if (callback != null) {
            callback.onRetry();
        }
    }

    /**
     * For Create this fragment with only account info
     *
     * @param account preset account name
     * @param url     preset account header url
     * @return this fragment instance
     */
    public static AccountDisplayFragment newInstanceWithAccount(String account, String url) {
        AccountDisplayFragment fragment = new AccountDisplayFragment();
        Bundle args = new Bundle();
        args.putString("key_account_name", account);
        args.putString("key_account_header_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For Create this fragment with accessToken to do auth action
     *
     * @param accessToken Token for auth action
     * @param hasSid      if current user with a accountId
     * @return this fragment instance
     */
    public static AccountDisplayFragment newInstanceWithToken(String accessToken, boolean hasSid) {
        AccountDisplayFragment fragment = new AccountDisplayFragment();
        Bundle args = new Bundle();
        args.putString("key_access_token", accessToken);
        args.putBoolean("key_has_sid", hasSid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Result code 14 marks the same-account case for the host activity. The toast and retry are
     * posted to the root view so they run on the UI thread.
     */
    private void onSameAccount() {
        ParentControlLogger.warn("AccountDisplayFragment", "saveUserTokenInfo parent uid is same as local uid");
        getActivity().setResult(14);
        rootView.post(() -> onAccountMismatch());
    }

    @Override
    public void onTokenReceived(UserTokenInfo token) {
        if (token == null) {
            ParentControlLogger.error("AccountDisplayFragment", "saveUserTokenInfo -> no uid info");
            handler.sendMessage(Message.obtain(handler, 102));
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            ParentControlLogger.error("AccountDisplayFragment", "get null activity");
            return;
        }
        String tokenUid = token.getUid();

        // Reset on each token so a later different account re-enables the auth retry path.
        isSameAccount = false;
        if (isSameAsLocalAccount(tokenUid)) {
            isSameAccount = true;
            onSameAccount();
        } else {
            // Stores the parent uid, then mirrors a non-empty uid to OEM info and asks for the
            // profile with the same access token.
            CeSpDataHelper.setParentUserId(activity, tokenUid);
            if (TextUtils.isEmpty(tokenUid)) {
                ParentControlLogger.error("AccountDisplayFragment", "uid is null");
                return;
            }
            uid = tokenUid;
            OemInfoRecoverDataUtils.setParentUidToOeminfo(tokenUid);
            loginPresenter.requestUserInfo(accessToken);
            TrackHelper.recordTrack(getContext(), "ACTION_01", String.valueOf(R.string.text_parent_protect), null);
        }
    }

    @Override
    public void onUserInfoReceived(OpenUserInfo userInfo) {
        if (userInfo == null) {
            ParentControlLogger.error("AccountDisplayFragment", "saveOpenUserInfo -> no open user info");
            handler.sendMessage(Message.obtain(handler, 102));
            return;
        }
        // Name and URL are each saved only when non-empty. Message 101 is posted whether or not
        // either was present.
        accountName = userInfo.getDisplayName();
        headerUrl = userInfo.getHeadPictureUrl();
        Activity activity = getActivity();
        if (!TextUtils.isEmpty(accountName)) {
            if (activity == null) {
                ParentControlLogger.error("AccountDisplayFragment", "get null activity");
                return;
            }
            CeSpDataHelper.setParentDisplayName(activity, accountName);
            OemInfoRecoverDataUtils.setParentAccountToOeminfo(accountName);
            OemInfoRecoverDataUtils.setParentLoggedIn(true);
        }
        if (!TextUtils.isEmpty(headerUrl)) {
            if (activity == null) {
                ParentControlLogger.error("AccountDisplayFragment", "get null activity");
                return;
            }
            CeSpDataHelper.setParentDisplayUrl(activity, headerUrl);
        }
        handler.sendMessage(Message.obtain(handler, 101));
        // uid comes from onTokenReceived and goes to the provider settings and the finder data. It
        // is then cleared, so a second user-info callback without a new token passes null.
        new ProviderSettingsHelper().setParentProtectionUserid(getContext(), uid);
        saveAccountFinderData(activity, uid);
        uid = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.error("AccountDisplayFragment", "onCreateView -> inflater is null");
            return null;
        }
        rootView = inflater.inflate(R.layout.activity_display_account, container, false);
        initViews();
        return rootView;
    }

    /**
     * The OAuth client is created once and reused, with this fragment as the callback for both
     * token and user info.
     */
    private void requestAuth() {
        if (loginPresenter == null) {
            loginPresenter = new OAuthApi(this);
        }
        loginPresenter.requestTokenInfo(accessToken);
    }

    private void saveAccountFinderData(Activity activity, String parentUid) {
        if (activity == null) {
            ParentControlLogger.error("AccountDisplayFragment", "savePswAccountFinderData get null activity");
            return;
        }
        if (!isFromHwAccountPswFinder()) {
            ParentControlLogger.warn("AccountDisplayFragment", "login logic not from hw account finder, do not save data");
            return;
        }
        // Result OK when the finder record is saved, 7 when saving fails. The activity finishes in
        // both cases.
        if (FinderDbHelper.saveData(activity, parentUid, true)) {
            ParentControlLogger.warn("AccountDisplayFragment", "savePswAccountFinderData success");
            activity.setResult(Activity.RESULT_OK);
            AccountPswFinderImpl.getInstance(activity).refreshData(activity);
        } else {
            // save failed
            activity.setResult(7);
        }
        activity.finish();
    }

    private void showExitDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.exit_parent_protect_title)
                .setMessage(StringUtils.toTabletResId(R.string.new_parent_protection_exit_alert))
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> ReporterUtils.reportEvent(434))
                .setPositiveButton(R.string.btn_exit, new ExitDialogClickListener(getActivity())).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages, such as a late image load or a 101 or 102, so none reach views
        // after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    public void setCallback(OnFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Handle callback of parent begins auth and finishes saving data
     */
    public interface OnFragmentCallback {
        /**
         * do when user retry auth action
         */
        void onRetry();
    }
}
