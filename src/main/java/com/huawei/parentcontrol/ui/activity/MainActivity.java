/*
 * Hosts the parent-control main screen. onCreate inflates the layout into the base activity, sets
 * up the up-arrow action bar, starts the network helper and a broadcast receiver, and looks up the
 * MainFragment that holds the real UI; onDestroy undoes the network helper and the receiver.
 * Leaving by the up arrow or the back key goes through showRemindDialogAndFinish, which may offer
 * ChoosePasswordActivity instead of simply finishing. Results return through onActivityResult
 * under request codes 1000 (password) and 2000 (settings). A first password turns parent control
 * on and may offer a desktop shortcut once before finishing, while static helpers read and write
 * the guide flag in the "settings" preferences.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.BroadcastHelper;
import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.ui.fragment.MainFragment;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.NetWorkLogic;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.ShortCutHelper;

/**
 * The main activity, layout is contained by {@link MainFragment}.
 */
public class MainActivity extends AutoLockActivity {

    private static final String TAG = "MainActivity";

    /**
     * Created and registered in onCreate, then unregistered and set back to null in onDestroy; the
     * register helpers use its null state to avoid double work.
     */
    private BroadcastHelper mBroadcastHelper;

    private View mContentLayout;

    /**
     * Found by id in the attached layout; onActivityResult asks it to show the shortcut dialog
     * when settings returns OK.
     */
    private MainFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the base class has this activity as its context before
        // its own creation code executes.
        setContext(this);
        Logger.i(TAG, "onCreate ->> begin. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Inflated with no parent and handed to attachContentView, whose override also sets up the
        // action bar.
        mContentLayout = LayoutInflater.from(this).inflate(R.layout.main_activity, null);
        attachContentView(mContentLayout);
        // Paired with uninit in onDestroy.
        NetWorkLogic.getInstance().init(this);
        ReporterUtils.report(this, 129);
        initFlags();
        // Comes after attachContentView, because the fragment is looked up by id in the layout
        // that call just attached.
        initFragment();
        registerBroadcastReceiver();
    }

    private void initActionBar() {
        // The mask limits the change to the home-as-up flag, so other display options keep their
        // current values.
        setActionBar(toolbar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    protected void attachContentView(View contentView) {
        // Overridden only to install the action bar right after the base class attaches the
        // content.
        super.attachContentView(contentView);
        initActionBar();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        int layout = R.id.parent_control_fragment;
        // The fragment is declared in the layout rather than added by a transaction, so this only
        // looks it up.
        mFragment = (MainFragment) fragmentManager.findFragmentById(layout);
    }

    private void initFlags() {
        // Passes false to CommonUtils.changeConfig at creation; showRemindDialogAndFinish later
        // asks CommonUtils.isConfigChanged whether to prompt.
        CommonUtils.changeConfig(this, false);
    }

    @Override
    public void onDestroy() {
        // Undoes the network init and the receiver registration from onCreate before the base
        // teardown runs.
        NetWorkLogic.getInstance().uninit();
        unRegisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow and the back key both go through the password reminder instead of finishing
        // directly.
        if (itemId == android.R.id.home) {
            showRemindDialogAndFinish();
        } else if (itemId == R.id.action_settings) {
            ReporterUtils.report(getBaseContext(), 320);
            Intent intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            // Request code 2000 is matched in onActivityResult, where an OK result makes the
            // fragment offer the shortcut dialog.
            startActivityForResult(intent, 2000);
        }
        // Always falls through to the base handler, even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.password_setting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the mainPageShow flag of SharedPreferences which
     * indicates have showed the mainPage.
     */
    public static void setMainPageShowed(Context context) {
        // commit writes synchronously, so an immediate getMainPageShowed, which reads the same
        // file and key, returns true.
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("guide_notice_status", true);
        editor.commit();
    }

    /**
     * Gets the value of guide notice in shared preference, i.e.,
     *
     * @return true, the guide notice has been showed
     *         false, the guide notice has not been showed
     */
    public static boolean getMainPageShowed(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        return settings.getBoolean("guide_notice_status", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Shows the reminder or finishes, then still passes the key to the base class.
            showRemindDialogAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showRemindDialogAndFinish() {
        // Prompts only when no password is stored and the config is marked changed; for example,
        // with a password already set the activity finishes at once, whatever the config flag
        // says.
        if (!CommonUtils.isHasPasswd(getApplicationContext())
                && CommonUtils.isConfigChanged(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.password_setting_title));
            builder.setNegativeButton(getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel sends a report and finishes without setting a password.
                            ReporterUtils.report(getBaseContext(),
                                    401);
                            finish();
                        }
                    }).setPositiveButton(
                    getString(R.string.passwd_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReporterUtils.report(getBaseContext(),
                                    402);
                            // Request code 1000 pairs with the branch in onActivityResult that may
                            // enable parent mode.
                            Intent intent = new Intent(MainActivity.this,
                                    ChoosePasswordActivity.class);
                            startActivityForResult(intent,
                                    1000);
                        }
                    });
            builder.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result that carries data; cancelling the password screen leaves this
        // activity open.
        if (requestCode == 1000
                && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // A missing extra reads as false, which finishes the activity without enabling parent
            // mode.
            boolean isFirstSetPasswordQuestion = data.getBooleanExtra(
                    "extra_first_set_password_question", false);
            if (isFirstSetPasswordQuestion) {
                // Parent mode is switched on before the shortcut prompt, so control stays on even
                // if the user cancels that dialog.
                enableParentMode();
                popShortCutDialogFinish();
            } else {
                finish();
            }
        } else if (requestCode == 2000
                && resultCode == RESULT_OK) {
            mFragment.popShortCutDialog();
        }
    }

    private void popShortCutDialogFinish() {
        // The dialog appears only when no shortcut exists on the desktop and the stored shown flag
        // is unset; otherwise the activity just finishes.
        boolean hasShortCut = ShortCutHelper.hasShortCutOnDesktop(this);
        boolean hasDialog = SharedPreferencesUtils.getBooleanValue(this,
                "has_show_shortcut_dialog");
        if (!hasShortCut && !hasDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(R.string.shortcut_dialog_msg)
                    .setNegativeButton(R.string.btn_cancel,
                            new OnShortCutNegativeClickListenr())
                    .setPositiveButton(R.string.shortcut_dialog_create,
                            new OnShortCutPositiveClickListenr());
            builder.show();
            // The flag is stored as soon as the dialog shows, so a later pass finishes directly
            // even if no button was chosen.
            SharedPreferencesUtils.setBooleanValue(this,
                    "has_show_shortcut_dialog", true);
        } else {
            finish();
        }
    }

    /**
     * Cancel button of the shortcut dialog: sends a report and finishes without creating a
     * shortcut.
     */
    private class OnShortCutNegativeClickListenr
            implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ReporterUtils.report(getBaseContext(), 403);
            finish();
        }
    }

    /**
     * Create button of the shortcut dialog: sends two reports, adds the shortcut to the desktop,
     * then finishes.
     */
    private class OnShortCutPositiveClickListenr
            implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ReporterUtils.report(MainActivity.this, 309);
            ReporterUtils.report(getBaseContext(), 404);
            ShortCutHelper.createParentControlShortCut(MainActivity.this);
            finish();
        }
    }

    private void enableParentMode() {
        // Status 2 is the temporarily disabled state named in the comment below, and 1 is the
        // value written to turn control on.
        int status = new BaseProviderHelper().getParentControlStatus(this);
        // if parent control is temporarily disabled, do nothing
        if (2 == status) {
            Logger.w(TAG,
                    "enableParentMode ->> try turn on in temp disable status.");
            return;
        }
        // A new helper is created for the write, separate from the one used to read the status.
        boolean ret = new BaseProviderHelper().setParentControlStatus(this,
                1);
        if (!ret) {
            Logger.e(TAG, "enableParentMode ->> disable failed.");
        } else {
            // we always use application context
            Context content = getApplicationContext();
            // The service start and the screen-lock change run only when the status write
            // succeeded.
            Intent it = new Intent(content, ControlService.class);
            startService(it);
            ControlLogicUtils.disableScreenLock(this);
        }
    }

    private void registerBroadcastReceiver() {
        // Guards against registering a second receiver if this runs again.
        if (mBroadcastHelper == null) {
            mBroadcastHelper = new BroadcastHelper(this);
            mBroadcastHelper.register();
        }
    }

    private void unRegisterBroadcastReceiver() {
        if (mBroadcastHelper != null) {
            mBroadcastHelper.unregister();
            // Setting the field to null lets a later register call build a new helper.
            mBroadcastHelper = null;
        }
    }
}
