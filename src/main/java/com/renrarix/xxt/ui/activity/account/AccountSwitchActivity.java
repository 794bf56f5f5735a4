/*
 * Lists the stored accounts and lets the user add one through a footer row or switch to an edit
 * mode; network responses then carry out a switch to another account. broadcastHttp drives the
 * switch in steps. A switch-type school server info response starts a login with the stored
 * credentials and no verification code. A successful login that returns a token reloads the
 * account list, stops MessageService, broadcasts the guard login action and opens the matching
 * home screen. A successful login without a token opens a dialog that collects a phone number and
 * code and sends the login again. The adapter shares mAccounts, which initDatas refills after each
 * completed switch.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.HHAccountSet;
import com.renrarix.xxt.data.entity.HHAccountEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.VerificationCodeEntity;
import com.renrarix.xxt.http.request.LoginRequest;
import com.renrarix.xxt.http.request.ReacquireCheckCodeRequest;
import com.renrarix.xxt.http.response.GetSchoolServerInfoResponse;
import com.renrarix.xxt.http.response.LoginResponse;
import com.renrarix.xxt.http.response.ReacquireCheckCodeResponse;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.ui.adapter.AccountSwitchAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.CountDownTimerButton;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AccountSwitchActivity
 * @Description: 账号切换界面
 */
public class AccountSwitchActivity extends BaseActivity {
    /**
     * Footer row that opens AddAccountActivity; it is kept in a field so the edit toggle can
     * detach and re-attach it.
     */
    private View mFoot;
    /**
     * Replaced by whatever HHAccountSet.getAccounts returns; the empty list only holds until
     * initDatas runs.
     */
    private List<HHAccountEntity> mAccounts = new ArrayList<HHAccountEntity>();
    private AccountSwitchAdapter mAccountSwitchAdapter;
    /* (non-Javadoc)
     * @see com.renrarix.xxt.util.ui.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_switch);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        // initDatas must run first, because initViews hands mAccounts to the adapter.
        initDatas();
        initViews();
    }

    private void initDatas() {
        mAccounts = HHAccountSet.getAccounts(mBaseActivity);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        CheckBox cbEdit = findViewById(R.id.cb_edit);
        cbEdit.setOnCheckedChangeListener(mOnCheckedChangeListener);
        ListView lv = findViewById(R.id.lv);
        mFoot = mLayoutInflater.inflate(R.layout.item_account_foot, null);
        mFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseActivity, AddAccountActivity.class);
                startActivity(intent);
            }
        });
        // The footer is added before setAdapter; on older platform versions a footer could only be
        // added before the adapter was set.
        lv.addFooterView(mFoot);
        mAccountSwitchAdapter = new AccountSwitchAdapter(mBaseActivity);
        lv.setAdapter(mAccountSwitchAdapter);
        mAccountSwitchAdapter.setAccounts(mAccounts);
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            // Checked means edit mode: the label changes to "complete" and the adapter switches to
            // editing.
            CheckBox cb = findViewById(R.id.cb_edit);
            cb.setText(checked ? R.string.complete : R.string.edit);
            mAccountSwitchAdapter.setEdit(checked);
            ListView lv = findViewById(R.id.lv);
            // Removing the footer first keeps it from being added twice; it comes back only when
            // edit mode ends, so accounts cannot be added while editing.
            lv.removeFooterView(mFoot);
            if (!checked) {
                lv.addFooterView(mFoot);
            }
        }

    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the back button uses this listener.
            if (id == R.id.btn_back) {
                finish();
            }
        }
    };

    /* (non-Javadoc)
     * @see com.renrarix.xxt.util.ui.activity.BaseActivity#broadcastHttp(com.renrarix.xxt.util.network.http.HttpResponse)
     */
    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof LoginResponse) {
            LoginResponse loginResponse = (LoginResponse) response;

            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                PersonEntity entity = (PersonEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // Code 0 with an empty token means a verification code is needed. The school
                    // code, user name and password come from the LoginResponse built for the
                    // request, and the mobile comes from the entity.
                    if (StringUtil.isEmpty(entity.getToken())) {
                        // 输入验证码
                        showCheckCodeDialog(loginResponse.getSchoolCode(), loginResponse.getUserName(), loginResponse.getPassWord(), entity.getMobile());
                    } else {
                        // With a token the switch is complete: MessageService is stopped, the home
                        // avatar is flagged for refresh, and the list is reloaded so the adapter
                        // shows the new current account.
                        Intent intent = new Intent(mBaseActivity, MessageService.class);
                        mBaseActivity.stopService(intent);
                        ShareManager.setRefreshHomeAvatar(this, true);
                        initDatas();
                        mAccountSwitchAdapter.setAccounts(mAccounts);
                        // 重新刷新账号
                        Intent sent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_GUARD_LOGIN));
                        mBaseActivity.sendBroadcast(sent);
                        // Guard accounts open GuardHomeActivity and all others HomeActivity; this
                        // activity is not finished.
                        if (XxtUtil.isGuardAccount(mBaseActivity)) {
                            Intent jumpIntent = new Intent(mBaseActivity, GuardHomeActivity.class);
                            startActivity(jumpIntent);
                        } else {
                            Intent j = new Intent(mBaseActivity, HomeActivity.class);
                            startActivity(j);
                        }
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Dismissed on every LoginResponse path, including the one that opens the verification
            // dialog.
            dismissLoadingView();
        } else if (response instanceof GetSchoolServerInfoResponse) {
            GetSchoolServerInfoResponse getSchoolServerInfoResponse = (GetSchoolServerInfoResponse) response;
            // Other response types are ignored, so server info requests made for other purposes
            // start no login.
            if (getSchoolServerInfoResponse.getType() != GetSchoolServerInfoResponse.TYPY_SWITCH) {
                return;
            }

            // GetSchoolServerInfo 响应成功后再去进行账号登录
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();

                if (entity.getCode() == 0) {
                    // The two empty strings are the phone and verification code, left blank on the
                    // first attempt; the loading view stays up until the login response dismisses
                    // it.
                    LoginRequest request = new LoginRequest(PersonEntity.class, getSchoolServerInfoResponse.getSchoolCode(), getSchoolServerInfoResponse.getUserName(), getSchoolServerInfoResponse.getPasscode(), "", "");
                    LoginResponse response2 = new LoginResponse(getSchoolServerInfoResponse.getSchoolCode(), getSchoolServerInfoResponse.getUserName(), getSchoolServerInfoResponse.getPasscode());
                    HttpManager.startRequest(mBaseActivity, request, response2);
                } else {
                    // An error code or a failed request ends the switch here with a toast.
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                    dismissLoadingView();
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                dismissLoadingView();
            }
        } else if (response instanceof ReacquireCheckCodeResponse) {
            // 重新获取验证码
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                VerificationCodeEntity entity = (VerificationCodeEntity) response.getBaseEntity();
                // Only reports whether a code was sent; the dialog stays open so the user can type
                // it in.
                if (entity.getCode() == 0) {
                    NormalUtil.showToast(mBaseActivity, R.string.activate_code_successed);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }

    /**
     * orgcode, name and psw are sent again unchanged, together with the entered phone and code,
     * when the user confirms.
     */
    private void showCheckCodeDialog(final String orgcode, final String name, final String psw, final String mobile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        final AlertDialog dialog = builder.create();
        // Not cancelable, so only the confirm or cancel button closes it.
        dialog.setCancelable(false);
        EditText editText = new EditText(mBaseActivity);
        // Setting an EditText as the view before show lets the dialog window take the soft
        // keyboard; the real layout then replaces the content through the window's setContentView.
        dialog.setView(editText);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setContentView(R.layout.util_check_code_dialog);
        final EditText etPhone = window.findViewById(R.id.et_phone);
        final EditText etCode = window.findViewById(R.id.et_code);
        // 手机号为空时才能编辑
        etPhone.setEnabled(StringUtil.isEmpty(mobile));
        // The phone field can be edited only when the server returned no mobile; a known mobile is
        // filled in and locked.
        if (!StringUtil.isEmpty(mobile)) {
            etPhone.setText(mobile);
        }
        CountDownTimerButton btnGetCode = window.findViewById(R.id.btn_code);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read again on each click; an empty phone shows a toast instead of
                // sending a request.
                String phone = ((EditText) window.findViewById(R.id.et_phone)).getText().toString().trim();
                if (!StringUtil.isEmpty(phone)) {
                    showLoadingView();
                    ReacquireCheckCodeRequest request = new ReacquireCheckCodeRequest(VerificationCodeEntity.class, phone);
                    ReacquireCheckCodeResponse response = new ReacquireCheckCodeResponse();
                    HttpManager.startRequest(mBaseActivity, request, response);
                } else {
                    NormalUtil.showToast(mBaseActivity, R.string.login_phone_empty);
                }
            }
        });
        Button btnConfirm = window.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                // Both fields must be non-empty. The dialog closes before the request, and the new
                // LoginResponse carries the same credentials, so another empty-token reply opens
                // the dialog again.
                if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(code)) {
                    dialog.dismiss();
                    showLoadingView();
                    LoginRequest request = new LoginRequest(PersonEntity.class, orgcode, name, psw, phone, code);
                    LoginResponse response = new LoginResponse(orgcode, name, psw);
                    HttpManager.startRequest(mBaseActivity, request, response);
                } else {
                    NormalUtil.showToast(mBaseActivity, R.string.login_phone_and_code_empty);
                }
            }
        });
        Button btnCancel = window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the loading view was already dismissed when the
                // dialog opened.
                dialog.dismiss();
            }
        });
    }
}
