package com.huawei.parentcontrol.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.timekeeper.TimeKeeper;
import com.huawei.timekeeper.TimeObserver;
import com.huawei.timekeeper.TimeTickInfo;

import huawei.android.widget.ErrorTipTextLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Security question of the PIN password. "confident_key" picks the mode: set (default, after the
 * first password), "modify_confident_mode" or "check_confident_mode" (answer checked before the
 * password is reset in ChoosePswActivity).
 */
public class FindPswActivity extends AutoLockActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, TimeObserver {
    private static final String TAG = "FindPswActivity";

    private static final int SET_MODE = 0;

    private static final int CHECK_MODE = 1;

    private static final int MODIFY_MODE = 2;

    private static final int CUST_QUES_MAX_LENGTH = 30;

    private final List<String> quesList = new ArrayList<>();

    private ArrayAdapter<String> arrayAdapter;

    private int lastSelectPosition;

    private Spinner quesSpinner;

    private EditText answerEdit;

    private TextView errorTip;

    private TextView errorTipsView;

    private Button submitBtn;

    private int operationMode;

    private int controlMode;

    private TimeKeeper timeKeeper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        super.onCreate(savedInstanceState);
        operationMode = getOperationMode();
        controlMode = CommonUtils.getControlModeFromIntent(this, getIntent());
        setContentLayoutId(R.layout.set_find_password);
        if (operationMode == CHECK_MODE) {
            setTitle(R.string.find_password_title_check);
        } else {
            setTitle(operationMode == MODIFY_MODE ? R.string.find_password_title_modify
                : R.string.find_password_title_set);
        }
        initViews();
        timeKeeper = TimeKeeper.getInstance(this, FindPswHelper.getFindPswKeeperName(this), 0);
        timeKeeper.registerObserver(this);
    }

    @Override
    protected void onDestroy() {
        timeKeeper.unregisterObserver(this);
        super.onDestroy();
    }

    private int getOperationMode() {
        String actionMode = SafeIntent.getStringExtra(getIntent(), "confident_key");
        if ("check_confident_mode".equals(actionMode)) {
            return CHECK_MODE;
        }
        return "modify_confident_mode".equals(actionMode) ? MODIFY_MODE : SET_MODE;
    }

    private void initViews() {
        quesSpinner = (Spinner) findViewById(R.id.find_psw_ques_list);
        TextView quesText = (TextView) findViewById(R.id.find_psw_ques);
        answerEdit = (EditText) findViewById(R.id.edit_find_psw_answer);
        errorTip = (TextView) findViewById(R.id.error_tip);
        errorTipsView = (TextView) findViewById(R.id.error_tips);
        Button preBtn = (Button) findViewById(R.id.find_psw_pre);
        submitBtn = (Button) findViewById(R.id.find_psw_submit);
        if (operationMode == CHECK_MODE) {
            findViewById(R.id.find_psw_notes).setVisibility(View.GONE);
            quesText.setText(FindPswHelper.getFindPswQues(this));
        } else {
            quesSpinner.setVisibility(View.VISIBLE);
            quesText.setVisibility(View.GONE);
            updateQuesList(FindPswHelper.getFindPswCustQuesByMode(this, controlMode));
            arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, quesList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            quesSpinner.setAdapter(arrayAdapter);
            quesSpinner.setOnItemSelectedListener(this);
        }
        preBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        submitBtn.setEnabled(false);
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                submitBtn.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The preset questions, with the custom question (if any) first; the last preset entry opens
     * the custom question dialog.
     */
    private void updateQuesList(String custQues) {
        String[] defaultQues = getResources().getStringArray(R.array.ques_array);
        if (quesList.isEmpty()) {
            quesList.addAll(Arrays.asList(defaultQues));
        }
        if (TextUtils.isEmpty(custQues)) {
            return;
        }
        if (quesList.size() == defaultQues.length) {
            quesList.add(0, custQues);
        } else {
            quesList.set(0, custQues);
        }
    }

    @Override
    public void onClick(View view) {
        CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
        if (view.getId() == R.id.find_psw_pre) {
            finish();
            return;
        }
        String answer = answerEdit.getText().toString();
        if (operationMode == CHECK_MODE) {
            checkAnswer(answer);
            return;
        }
        Object item = quesSpinner.getSelectedItem();
        if (item == null) {
            ParentControlLogger.logError(TAG, "onClick -> no question selected");
            return;
        }
        if (operationMode == SET_MODE) {
            FindPswHelper.storeFindPswInfoByMode(this, controlMode, item.toString(), answer);
            Intent data = new Intent();
            data.putExtra("extra_first_set_password_question", true);
            data.putExtra("current_mode_code", controlMode);
            setResult(RESULT_OK, data);
        } else {
            FindPswHelper.storeFindPswQuesAndAns(this, item.toString(), answer);
            setResult(RESULT_OK);
        }
        finish();
    }

    private void checkAnswer(String answer) {
        if (FindPswHelper.verifyFindPsw(this, answer)) {
            timeKeeper.resetErrorCount(this);
            Intent intent = new Intent(this, ChoosePswActivity.class);
            intent.putExtra("label_name", "reset_password");
            intent.putExtra("answer", answer);
            intent.putExtra("forget_answer", SafeIntent.getBooleanExtra(getIntent(), "forget_answer", false));
            startActivity(intent);
            resetScreenOff();
            setResult(RESULT_OK);
            finish();
            return;
        }
        int chance = timeKeeper.addErrorCount();
        if (chance > 0) {
            submitBtn.setEnabled(false);
            errorTip.setText(getResources().getQuantityString(R.plurals.find_password_failed_notes, chance, chance));
            errorTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == quesList.size() - 1) {
            quesSpinner.setSelection(lastSelectPosition);
            showCustQuesDialog();
        } else {
            lastSelectPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void showCustQuesDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_ques_dialog, new LinearLayout(this), false);
        ErrorTipTextLayout inputLayout = (ErrorTipTextLayout) view.findViewById(R.id.cust_quest);
        EditText custEdit = inputLayout.getEditText();
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.find_passowrd_ques_6)
            .setView(view)
            .setPositiveButton(R.string.find_password_done, (DialogInterface dlg, int which) -> {
                String custQues = custEdit.getText().toString();
                FindPswHelper.setFindPswCustQuesByMode(this, custQues, controlMode);
                updateQuesList(custQues);
                arrayAdapter.notifyDataSetChanged();
                quesSpinner.setSelection(0);
            })
            .setNegativeButton(R.string.find_password_cancel, null)
            .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        custEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isValid = !TextUtils.isEmpty(s) && s.length() <= CUST_QUES_MAX_LENGTH;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isValid);
                inputLayout.setError(s.length() > CUST_QUES_MAX_LENGTH
                    ? getString(R.string.custom_ques_length) : null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onTimeTick(TimeTickInfo info) {
        setLockoutState(true);
        errorTipsView.setText(TimeUtils.getLockOutTip(this, info));
    }

    @Override
    public void onTimeFinish() {
        setLockoutState(false);
    }

    private void setLockoutState(boolean isLock) {
        answerEdit.setVisibility(isLock ? View.GONE : View.VISIBLE);
        errorTip.setVisibility(View.GONE);
        errorTipsView.setVisibility(isLock ? View.VISIBLE : View.GONE);
        answerEdit.setEnabled(!isLock);
        submitBtn.setEnabled(!isLock && answerEdit.length() > 0);
    }
}
