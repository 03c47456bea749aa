/*
 * Collects or verifies a password-recovery question and answer in one of three modes read from the
 * launching intent: set (0), check (1) or modify (2). In set and modify modes, a spinner lists the
 * predefined questions, with a custom question kept at index 0. Its last entry opens a dialog for
 * typing that custom question, and submit stores the pair through FindPasswordHelper. In check
 * mode the stored question is shown as text and submit compares the answer: success opens
 * ChoosePasswordActivity, and failure adds to a TimeKeeper error count. TimeKeeper observer
 * callbacks switch the screen into and out of a lockout state that hides the answer field and
 * shows a tip.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.android.os.BuildEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.FindPasswordHelper;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.utils.TimeUtils;
import com.huawei.timekeeper.TimeKeeper;
import com.huawei.timekeeper.TimeObserver;
import com.huawei.timekeeper.TimeTickInfo;

import huawei.android.widget.ErrorTipTextLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FindPasswordActivity is responsible for question and answer UIs
 * and other related operations
 */
public class FindPasswordActivity extends AutoLockActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, TimeObserver {
    private static final String TAG = "FindPasswordActivity";

    private ArrayAdapter<String> mArrayAdapter;

    /**
     * Backing list for the spinner adapter. updateArrayListData fills it with the predefined
     * questions and may put the custom question at index 0, and onItemSelected treats its last
     * entry as the trigger for the custom-question dialog.
     */
    private List<String> mQuesList = new ArrayList<String>();

    /**
     * Last real spinner choice, restored when the trigger entry is picked so the spinner never
     * rests on that entry.
     */
    private int mSpinnerLastSelectPosition;

    private Spinner mQuesSpinner;

    private TextView mQuesText;

    private Button mPreviousBtn;

    private Button mSubmitBtn;

    private EditText mQuesAnswer;

    private TextView mNotes;

    private TextView mErrorTip;

    private TextView mErrorTipsView;

    /**
     * 0 set, 1 check, 2 modify, as mapped by getOperationMode; most branches on this screen depend
     * on it.
     */
    private int mOperationMode;

    private AlertDialog mAlertDialog;

    private EditText mCustQuesEdit;

    private ErrorTipTextLayout mCustQuesInputLayout;

    /**
     * Counts failed answers and reports lockout progress and its end through onTimeTick and
     * onTimeFinish.
     */
    private TimeKeeper mTimeKeeper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContext(this);
        super.onCreate(savedInstanceState);
        // Must be read before initSetPsw, which branches on it.
        mOperationMode = getOperationMode();
        ReporterUtils.report(getApplication(), 90);
        setContentView(R.layout.set_find_password);
        initSetPsw();
        initActionBar();

        // Registered after initSetPsw has looked up the views, because onTimeTick and onTimeFinish
        // write to them.
        mTimeKeeper = TimeKeeper.getInstance(this, FindPasswordHelper.getFindPswKeeperName(this),
                0);
        mTimeKeeper.registerObserver(this);
    }

    private void initActionBar() {
        getActionBar()
                .setDisplayOptions(4, 4);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the "confident_key" extra: "check_confident_mode" gives 1 and "modify_confident_mode"
     * gives 2. A missing intent, a missing extra or any other value gives 0, the set mode.
     */
    private int getOperationMode() {
        int retVal = 0;
        Intent intent = getIntent();
        if (intent == null) {
            return retVal;
        }
        String actionMode = intent.getStringExtra("confident_key");
        Logger.i(TAG, "getOperationMode ->> action mode is: " + actionMode);
        if ("check_confident_mode".equals(actionMode)) {
            retVal = 1;
        } else if ("modify_confident_mode".equals(actionMode)) {
            retVal = 2;
        }
        return retVal;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int id = getTitleByOperationMode(mOperationMode);
        getActionBar().setTitle(getString(id));
        return super.onCreateOptionsMenu(menu);
    }

    int getTitleByOperationMode(int operateMode) {
        if (1 == operateMode) {
            return R.string.find_password_title_check;
        } else if (2 == operateMode) {
            return R.string.find_password_title_modify;
        } else {
            return R.string.find_password_title_set;
        }
    }

    @Override
    protected void onDestroy() {
        mTimeKeeper.unregisterObserver(this);
        super.onDestroy();
    }

    @Override
    public void onTimeTick(TimeTickInfo info) {
        String errorTips = TimeUtils.getLockOutTips(this, info);
        setLockoutState(true);
        mErrorTipsView.setText(errorTips);
    }

    @Override
    public void onTimeFinish() {
        // Lockout over: shows and re-enables the answer field and the submit button, and hides the
        // lockout tip.
        setLockoutState(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.d(TAG, "hasFocus = " + hasFocus);
        if (!hasFocus) {
            return;
        }

        // Posted so the check runs after pending UI work; the keyboard is hidden only when the
        // answer field is disabled, which setLockoutState does during lockout.
        mQuesAnswer.post(new Runnable() {
            @Override
            public void run() {
                if (mQuesAnswer.isEnabled()) {
                    return;
                }
                CommonUtils.showOrHideKeyboard(FindPasswordActivity.this, mQuesAnswer, false);
            }
        });
    }

    /**
     * initSetPsw is used for init the UIs that user can set question and answer,
     * also can be used for checking and modifying question and answer
     */
    private void initSetPsw() {
        initViews();
        // Modes 0 and 2 show the question spinner; mode 1 shows the stored question as fixed text
        // and hides the notes.
        if (1 != mOperationMode) {
            mQuesSpinner.setVisibility(View.VISIBLE);
            mQuesText.setVisibility(View.GONE);

            String custQues = "";
            // retrieve customer question if it's not modifying
            if (2 != mOperationMode) {
                custQues = FindPasswordHelper.getFindPswCustQues(this);
            } else {
                mPreviousBtn.setText(getString(R.string.find_password_cancel));
            }
            // to update array list data to find the customer question
            updateArrayListData(custQues);
            // The adapter wraps mQuesList itself, so later list changes appear once
            // notifyDataSetChanged is called.
            mArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, mQuesList);
            mArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mQuesSpinner.setAdapter(mArrayAdapter);
            mQuesSpinner.setOnItemSelectedListener(this);
        } else {
            mNotes.setVisibility(View.GONE);
            mQuesText.setText(FindPasswordHelper.getFindPswQues(this));
            mPreviousBtn.setText(getString(R.string.find_password_cancel));
        }

        mPreviousBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        // Submit is enabled only while the answer field holds text.
        mQuesAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSubmitBtn.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initViews() {
        mNotes = (TextView) findViewById(R.id.find_psw_notes);
        mQuesSpinner = (Spinner) findViewById(R.id.find_psw_ques_list);
        mQuesText = (TextView) findViewById(R.id.find_psw_ques);
        mQuesAnswer = (EditText) findViewById(R.id.edit_find_psw_answer);
        mErrorTip = (TextView) findViewById(R.id.error_tip);
        mPreviousBtn = (Button) findViewById(R.id.find_psw_pre);
        mSubmitBtn = (Button) findViewById(R.id.find_psw_submit);
        mErrorTipsView = (TextView) findViewById(R.id.error_tips);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_psw_pre:
                ReporterUtils.report(getApplication(), 91);
                if (1 != mOperationMode) {
                    CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
                }
                finish();
                break;
            case R.id.find_psw_submit:
                ReporterUtils.report(getApplication(), 92);
                // Set and modify modes save here; check mode skips this block and goes to
                // checkAnswer.
                if (1 != mOperationMode) {
                    Logger.i(TAG, "submit find psw question and answer");
                    CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
                    Object item = mQuesSpinner.getSelectedItem();
                    // With nothing selected, nothing is saved and the screen stays open.
                    if (item == null) {
                        Logger.e(TAG, "onClick ->> no item is select, error: ");
                        break;
                    }

                    String question = item.toString();
                    FindPasswordHelper.storeFindPwsInfo(this, question,
                            mQuesAnswer.getText().toString());
                    // Only first-time setting (mode 0) returns RESULT_OK with a flag to the
                    // caller.
                    if (0 == mOperationMode) {
                        Intent data = new Intent();
                        data.putExtra("extra_first_set_password_question", true);
                        setResult(Activity.RESULT_OK, data);
                    }
                    // reports whether the custom question or a predefined one was chosen
                    boolean isCustQues = question.equals(FindPasswordHelper.getFindPswCustQues(this));
                    if (isCustQues) {
                        ReporterUtils.report(this, 109);
                    } else {
                        ReporterUtils.report(this, 110);
                    }
                    finish();
                    break;
                }
                checkAnswer();
                break;
            default:
                break;
        }
    }

    /**
     * On a correct answer, clears the error count and opens ChoosePasswordActivity with a bundle
     * naming the target action and carrying the caller's "forget_answer" flag, then finishes.
     */
    private void checkAnswer() {
        if (FindPasswordHelper.checkFindPasswordAns(this, mQuesAnswer.getText().toString())) {
            mTimeKeeper.resetErrorCount(this);

            Bundle bundle = new Bundle();
            bundle.putString("target_action", "huawei.intent.action.ENTER_PARENT_SETTINGS");
            bundle.putString("label_name", "reset_password");
            if (getIntent() != null) {
                bundle.putBoolean("forget_answer",
                        getIntent().getBooleanExtra("forget_answer", false));
            }
            Intent intent = new Intent(this, ChoosePasswordActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            resetScreenOff();
            finish();
        } else {
            // addErrorCount returns the attempts left; at 0 or below nothing more is done here.
            int chance = mTimeKeeper.addErrorCount();
            if (chance <= 0) {
                return;
            }

            // Example: with 2 attempts left, the plural form for 2 is chosen and the count
            // formatted into it. Submit stays disabled until the answer text changes again.
            mSubmitBtn.setEnabled(false);
            String errTips = getResources().getQuantityString(
                    R.plurals.find_password_failed_notes, chance, chance);
            setError(mQuesAnswer, mErrorTip, errTips);
        }
    }

    /**
     * Builds and shows the custom-question dialog. It must run before initDialog, which reads
     * mCustQuesEdit and the positive button of the shown dialog.
     */
    private void setupCustQuesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.add_ques_dialog, new LinearLayout(this), false);
        mCustQuesInputLayout = (ErrorTipTextLayout) v.findViewById(R.id.cust_quest);
        mCustQuesEdit = mCustQuesInputLayout.getEditText();
        builder.setTitle(R.string.find_passowrd_ques_6)
                .setView(v)
                .setPositiveButton(R.string.find_password_done,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Saves the typed question, puts it at index 0 of the list and
                                // selects it.
                                String custQuestion = mCustQuesEdit.getText().toString();
                                FindPasswordHelper
                                        .setFindPswCustQues(FindPasswordActivity.this, custQuestion);
                                updateArrayListData(custQuestion);
                                mArrayAdapter.notifyDataSetChanged();
                                mQuesSpinner.setSelection(0);
                            }
                        })
                .setNegativeButton(R.string.find_password_cancel, null);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Prefills the saved custom question except in modify mode, focuses the field with the
     * keyboard shown, and starts the positive button enabled only for non-empty text.
     */
    private void initDialog() {
        String custQuet = FindPasswordHelper.getFindPswCustQues(this);
        if (!TextUtils.isEmpty(custQuet) && 2 != mOperationMode) {
            mCustQuesEdit.setText(custQuet);
        }
        mCustQuesEdit.requestFocus();
        CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), true);
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(!TextUtils.isEmpty(mCustQuesEdit.getText()));
        mCustQuesEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The positive button is enabled for 1 to 30 characters.
                mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setEnabled(!TextUtils.isEmpty(s) && s.length() <= 30);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text of 31 or more characters is cut back to the first 31, the cursor is clamped
                // to the new end and the length error is shown. A 40-character paste leaves 31
                // characters with the button disabled.
                if (s.length() >= 30 + 1) {
                    int selectionEnd = Selection.getSelectionEnd(s);
                    s.delete(30 + 1, s.length());
                    int newLen = mCustQuesEdit.getText().length();
                    if (selectionEnd > newLen) {
                        selectionEnd = newLen;
                    }
                    Selection.setSelection(s, selectionEnd);
                    mCustQuesInputLayout.setError(getResources().getString(
                            R.string.custom_ques_length));
                }

            }
        });
    }

    // to update array list data
    private void updateArrayListData(String custQues) {
        // The first call fills the empty list with the predefined questions. With a non-empty
        // custom question, a list still the size of the predefined array gets it inserted at index
        // 0; otherwise index 0 is overwritten. Example: with 5 predefined entries, custom "A"
        // makes 6 entries with "A" first, and a later "B" replaces "A", keeping 6.
        String[] defaultQues = getResources().getStringArray(R.array.ques_array);
        if (mQuesList.size() == 0) {
            mQuesList.addAll(Arrays.asList(defaultQues));
        }
        if (mQuesList.size() == 0 || TextUtils.isEmpty(custQues)) {
            // invalid input, no need to handle
            return;
        }
        if (mQuesList.size() == defaultQues.length) {
            mQuesList.add(0, custQues);
        } else {
            mQuesList.set(0, custQues);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The last entry opens the custom-question dialog. Because the custom question goes in at
        // the front, this entry stays the final predefined one. The spinner is first put back on
        // the previous choice.
        if (position == mQuesList.size() - 1) {
            mQuesSpinner.setSelection(mSpinnerLastSelectPosition);
            setupCustQuesDialog();
            initDialog();
        } else {
            mSpinnerLastSelectPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * true hides the answer field and its error tip, shows the lockout tip, disables input and
     * submit, and hides the keyboard; false reverses the visibility and enabled states.
     */
    private void setLockoutState(boolean isLock) {
        mQuesAnswer.setVisibility(isLock ? View.GONE : View.VISIBLE);
        mErrorTip.setVisibility(isLock ? View.GONE : View.VISIBLE);
        mErrorTipsView.setVisibility(isLock ? View.VISIBLE : View.GONE);
        mQuesAnswer.setEnabled(!isLock);
        mSubmitBtn.setEnabled(!isLock);

        if (isLock) {
            CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.showOrHideKeyboard(this, mQuesAnswer, false);
        CommonUtils.showOrHideKeyboard(this, mCustQuesEdit, false);
    }

    /**
     * Empty messages are ignored. When isAfterEMUI5 is true, the message goes into the separate
     * tip view and the field gets the error background; otherwise the field's own setError shows
     * it.
     */
    private void setError(EditText editText, TextView errorTipView, String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            return;
        }
        if (isAfterEMUI5()) {
            if (errorTipView != null) {
                errorTipView.setText(errorMsg);
                errorTipView.setVisibility(View.VISIBLE);
            }
            if (editText != null) {
                editText.setBackgroundResource(R.drawable.cs_edittext_bg_error);
            }
        } else {
            if (editText != null) {
                editText.setError(errorMsg);
            }
        }
    }

    /**
     * True only when BuildEx.EMUI_VERSION equals one of the two listed strings; any other value
     * gives false.
     */
    private boolean isAfterEMUI5() {
        List<String> versionList = new ArrayList<String>();
        versionList.add("EmotionUI_5.0");
        versionList.add("EmotionUI_5.1");
        return versionList.contains(BuildEx.EMUI_VERSION);
    }
}
