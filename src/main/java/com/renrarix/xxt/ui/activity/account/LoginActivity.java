/*
 * Runs the login screen: it restores the saved school code and user ID, checks the three input
 * fields, and signs in through a two-step network exchange. login() first sends a school server
 * lookup whose response object carries the typed credentials. broadcastHttp receives every HTTP
 * result, and on a successful lookup it sends the actual login request. A login reply without a
 * token opens a phone verification dialog, whose confirm button repeats the login with a phone
 * number and code. One click listener serves both the screen and the privacy consent dialog, which
 * is shown at start until the user agrees.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.ServerInfoEntity;
import com.renrarix.xxt.data.entity.VerificationCodeEntity;
import com.renrarix.xxt.http.request.GetSchoolServerInfoRequest;
import com.renrarix.xxt.http.request.LoginRequest;
import com.renrarix.xxt.http.request.ReacquireCheckCodeRequest;
import com.renrarix.xxt.http.response.GetSchoolServerInfoResponse;
import com.renrarix.xxt.http.response.LoginResponse;
import com.renrarix.xxt.http.response.ReacquireCheckCodeResponse;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.CountDownTimerButton;

/**
 * Each request started here reports back through broadcastHttp, so the loading view shown before a
 * request must be dismissed in whichever branch ends that request chain.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code for SchoolCodeActivity; onActivityResult handles only this code and ignores any
     * other.
     */
    private static final int REQUEST_SCHOOL_CODE = 1;

    /**
     * Intent extra key under which onActivityResult reads the school code returned by
     * SchoolCodeActivity.
     */
    public static final String EXTRA_SCHOOL_CODE = "extra_school_code";

    /**
     * Intent extra key for an image URL. When it is present, the URL is passed on to HomeActivity
     * after login, and a back press shows a share-cancelled toast.
     */
    public static String SHARE_IMAGE_URL = "share_image_url";
    /**
     * Set from the launching intent in initDatas; every use checks it with StringUtil.isEmpty
     * before acting on it.
     */
    private String shareImageUrl = "";

    /**
     * Privacy consent dialog, assigned only when Privacy() runs; the agree and refuse branches of
     * mOnClickListener dismiss it.
     */
    private Dialog mPrivacyOne;

    /**
     * Read from the launching intent, defaulting to 0 when absent, and passed unchanged to
     * HomeActivity after a successful non-guard login.
     */
    private int mAppSkipType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAppSkipType = getIntent().getIntExtra("extra_app_skip_type", 0);

        initDatas();
        initViews();
        // The toast appears only when both checks fail, meaning no network is available and the
        // device is not on Wi-Fi.
        if (!SystemInfoUtil.isNetworkAvailable(mBaseActivity)) {
            if (!SystemInfoUtil.isWifiNetWork(mBaseActivity)) {
                NormalUtil.showToast(mBaseActivity, R.string.network_error);
            }
        }
        // The flag stays set until the user taps agree in the dialog, so the consent dialog
        // reappears on each launch until then.
        if(ShareManager.isPrivacyStart(mBaseActivity)){
            Privacy();
        }
    }

    /**
     * Builds a consent dialog that cannot be cancelled, so back presses and outside taps cannot
     * close it. It ends only through agree, which clears the flag, or refuse, which closes the
     * activity.
     */
    private void Privacy(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity);
        View view = mLayoutInflater.inflate(R.layout.item_privacy_info, null);
        Button btnAgree = view.findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(mOnClickListener);
        Button btnRefuse = view.findViewById(R.id.btn_refuse);
        btnRefuse.setOnClickListener(mOnClickListener);
        TextView tvInfo = view.findViewById(R.id.tv_info);
        StringBuilder sb = new StringBuilder();
        sb.append("欢迎您使用示例教育产品!<br>");
        sb.append("我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，请您在使用我们的产品前，认真阅读并充分理解《服务条款》和《隐私协议》，以便我们更好的为您提供服务。<br>");
        sb.append("您点击“同意”，即表示您已阅读并同意");
        sb.append("<a href='https://web.vendor.example/userAgreement.html'>《服务条款》</a>");
        sb.append("和");
        sb.append("<a href='https://web.vendor.example/privacyAgreement.html'>《隐私协议》</a>");
        sb.append("条款。");
        String html = sb.toString();
        // LinkMovementMethod makes the anchor tags in the HTML respond to taps; without it the
        // links would render but do nothing when tapped.
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
        tvInfo.setText(Html.fromHtml(html));
        alertDialog.setCancelable(false);

        mPrivacyOne = alertDialog.create();
        // The window's size and content are changed after show(), and setContentView replaces the
        // layout the builder produced with the inflated consent view.
        mPrivacyOne.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = mPrivacyOne.getWindow().getAttributes();
        // Width is three quarters of the display width; for example, a 1080 px wide display gives
        // 810 px. The height wraps the content.
        params.width = (int) (display.getWidth() * 0.75);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mPrivacyOne.getWindow().setAttributes(params);
        mPrivacyOne.getWindow().setContentView(view);
    }

    private void initDatas() {
        shareImageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);
    }

    private void initViews() {
        findViewById(R.id.btn_help).setOnClickListener(mOnClickListener);
        View btnActivate = findViewById(R.id.btn_activate);
        // Today's date with the dashes removed is parsed as an integer and compared with a fixed
        // number, so the activate button is visible only after that point.
        String date = TimeUtil.getDateOfToday().replace("-", "");
        if (Integer.parseInt(date) > 20231010) {
            btnActivate.setVisibility( View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            btnActivate.setVisibility(View.INVISIBLE);
        }

        btnActivate.setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_school_code).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_username).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_passcode).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_register).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_server).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_privacy).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_school_code_search).setOnClickListener(mOnClickListener);
        findViewById(R.id.ib_login).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_clear1).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_clear2).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_clear3).setOnClickListener(mOnClickListener);
        EditText etSchoolCode = findViewById(R.id.et_school_code);
        etSchoolCode.setText(ShareManager.getUserSchoolCode(mBaseActivity));
        // Only the school code field gets the length warning on losing focus, which is what the
        // second argument, true, selects.
        etSchoolCode.setOnFocusChangeListener(new LoginOnFocusChangeListener(R.id.button_clear1, true));
        etSchoolCode.addTextChangedListener(new LoginTextWatcher(R.id.button_clear1));

        EditText etUsername = findViewById(R.id.et_username);
        etUsername.setText(ShareManager.getUserId(mBaseActivity));
        etUsername.setOnFocusChangeListener(new LoginOnFocusChangeListener(R.id.button_clear2, false));
        etUsername.addTextChangedListener(new LoginTextWatcher(R.id.button_clear2));

        EditText editText = findViewById(R.id.et_passcode);

        // When both a saved user ID and a saved school code exist, focus goes straight to the
        // passcode field, the only field that is not prefilled.
        if (!StringUtil.isEmpty(ShareManager.getUserId(mBaseActivity)) && !StringUtil.isEmpty(ShareManager.getUserSchoolCode(mBaseActivity))) {
            editText.requestFocus();
        }
        editText.setOnFocusChangeListener(new LoginOnFocusChangeListener(R.id.button_clear3, false));
        editText.addTextChangedListener(new LoginTextWatcher(R.id.button_clear3));

        TextView tvVer = findViewById(R.id.tv_ver);
        // The version name is formatted into the login_ver string resource.
        tvVer.setText(getString(R.string.login_ver, AppInfoUtil.getVersionName(mBaseActivity)));
    }

    /**
     * Dispatches by view ID for the screen's buttons and rows, and also for the consent dialog's
     * agree and refuse buttons, which Privacy() wires to this same listener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_help:
                    Intent intent = new Intent(mBaseActivity, WebActivity.class);
                    intent.putExtra("extra_title", getString(R.string.login_help));
                    intent.putExtra("extra_url", Constants.HELP_URL);
                    startActivity(intent);
                    break;
                case R.id.btn_activate:
                    Intent intent0 = new Intent(mBaseActivity, ActivateUser_1.class);
                    startActivity(intent0);
                    break;
                case R.id.tv_register:
                    Intent intent3 = new Intent(mBaseActivity, WebActivity.class);
                    intent3.putExtra("extra_title", getString(R.string.login_register_title));
                    intent3.putExtra("extra_url", Constants.HELP_REGISTER);
                    startActivity(intent3);
                    break;
                case R.id.tv_server:
                    Intent intent4 = new Intent(mBaseActivity, WebActivity.class);
                    intent4.putExtra("extra_title", "服务条款");
                    intent4.putExtra("extra_url", "https://web.vendor.example/userAgreement.html");
                    startActivity(intent4);
                    break;
                case R.id.tv_privacy:
                    Intent intent5 = new Intent(mBaseActivity, WebActivity.class);
                    intent5.putExtra("extra_title", "隐私协议");
                    intent5.putExtra("extra_url", "https://web.vendor.example/privacyAgreement.html");
                    startActivity(intent5);
                    break;
                // Each row container passes its taps to its text field, making the field focusable
                // first so that requestFocus can take effect.
                case R.id.rl_school_code: {
                    EditText editText = findViewById(R.id.et_school_code);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                }
                break;
                case R.id.rl_username: {
                    EditText editText = findViewById(R.id.et_username);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                }
                break;
                case R.id.rl_passcode: {
                    EditText editText = findViewById(R.id.et_passcode);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                }
                break;
                case R.id.btn_school_code_search: {
                    Intent intent2 = new Intent(mBaseActivity, SchoolCodeActivity.class);
                    // The chosen school code comes back through onActivityResult under
                    // REQUEST_SCHOOL_CODE.
                    startActivityForResult(intent2, REQUEST_SCHOOL_CODE);
                    break;
                }
                case R.id.ib_login:
                    // Login goes ahead only when the agreement checkbox is ticked; otherwise the
                    // tap just shows a toast.
                    CheckBox checkBox = findViewById(R.id.cb_check);
                    if (!checkBox.isChecked()) {
                        NormalUtil.showToast(mBaseActivity, R.string.privacy_err);
                    } else {
                        login();
                    }
                    break;
                case R.id.button_clear1:
                    clear(R.id.et_school_code);
                    break;
                case R.id.button_clear2:
                    clear(R.id.et_username);
                    break;
                case R.id.button_clear3:
                    clear(R.id.et_passcode);
                    break;
                case R.id.btn_refuse:
                    // Refusing closes the login screen without clearing the privacy flag, so the
                    // dialog shows again on the next launch.
                    mPrivacyOne.dismiss();
                    finish();
                    break;
                case R.id.btn_agree:
                    mPrivacyOne.dismiss();
                    // Agreeing clears the flag, so onCreate skips the dialog on later launches.
                    ShareManager.setPrivacyStart(mBaseActivity, false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (!StringUtil.isEmpty(shareImageUrl)) {
            NormalUtil.showToast(this, R.string.umeng_share_cancle);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the form unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SCHOOL_CODE:
                // A newly picked school makes the old credentials stale, so the username and
                // passcode are cleared and focus moves to the username field.
                String schoolCode = data.getStringExtra(EXTRA_SCHOOL_CODE);
                EditText editText = findViewById(R.id.et_school_code);
                editText.setText(schoolCode);
                EditText usernameText = findViewById(R.id.et_username);
                usernameText.setText("");
                usernameText.requestFocus();

                EditText passcodeText = findViewById(R.id.et_passcode);
                passcodeText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast, all after trimming.
     * For example, school code "1234" fails the minimum of 5 characters, and passcode "abc12", at
     * 5 characters, fails the minimum of 6.
     */
    private void login() {
        EditText schoolCodeText = findViewById(R.id.et_school_code);
        String schoolCode = schoolCodeText.getText().toString().trim();
        if (StringUtil.isEmpty(schoolCode)) {
            NormalUtil.showToast(mBaseActivity, R.string.login_school_code_empty);
            return;
        } else {
            if (schoolCode.length() < 5) {
                NormalUtil.showToast(mBaseActivity, R.string.login_school_code_error);
                return;
            }
        }
        EditText usernameText = findViewById(R.id.et_username);
        String username = usernameText.getText().toString().trim();
        if (StringUtil.isEmpty(username)) {
            NormalUtil.showToast(mBaseActivity, R.string.login_username_empty);
            return;
        }
        EditText passcodeText = findViewById(R.id.et_passcode);
        String passcode = passcodeText.getText().toString().trim();
        if (StringUtil.isEmpty(passcode) || passcode.length() < 6) {
            NormalUtil.showToast(mBaseActivity, R.string.login_passcode_empty);
            return;
        }
        // The loading view stays up across both the server lookup and the login request that
        // follows; broadcastHttp dismisses it when the chain ends.
        showLoadingView();
        GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(ServerInfoEntity.class, schoolCode);
        GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
        // Marking the response as a login lookup lets broadcastHttp ignore server info responses
        // of other types. The credentials ride along on the response so the second request can be
        // built from it.
        response.setType(GetSchoolServerInfoResponse.TYPY_LOGIN);
        response.setSchoolCode(schoolCode);
        response.setUserName(username);
        response.setPasscode(passcode);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Emptying the text triggers LoginTextWatcher, which hides the field's clear button.
     */
    public void clear(int viewID) {
        EditText editText = findViewById(viewID);
        editText.setText("");
        editText.requestFocus();
    }

    /**
     * Shows the verification dialog used when a login reply has no token. The credentials are
     * captured as final so that the confirm button can resend the login together with the phone
     * number and code.
     */
    private void showCheckCodeDialog(final String orgcode, final String name, final String psw, String mobile) {
        final AlertDialog mdalog = new AlertDialog.Builder(mBaseActivity).create();
        mdalog.setCancelable(false);
        // An EditText is set as the dialog view before show() so that the AlertDialog window
        // allows the soft keyboard. The fields of the layout that setContentView later puts in its
        // place need that keyboard.
        mdalog.setView(new EditText(mBaseActivity));
        mdalog.show();
        final Window window = mdalog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setContentView(R.layout.util_check_code_dialog);
        final EditText etPhone = window.findViewById(R.id.et_phone);
        final EditText etCode = window.findViewById(R.id.et_code);
        // A mobile number supplied by the server is shown in a field that cannot be edited; when
        // none is supplied, the user must type one.
        etPhone.setEnabled(StringUtil.isEmpty(mobile));
        if (!StringUtil.isEmpty(mobile)) {
            etPhone.setText(mobile);
        }
        CountDownTimerButton btnCode = window.findViewById(R.id.btn_code);
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read at click time, so a number typed after the dialog
                // opened is used. The result arrives in broadcastHttp as a
                // ReacquireCheckCodeResponse.
                EditText phoneText = window.findViewById(R.id.et_phone);
                String phone = phoneText.getText().toString().trim();
                if (StringUtil.isEmpty(phone)) {
                    NormalUtil.showToast(mBaseActivity, R.string.login_phone_empty);
                    return;
                }
                showLoadingView();
                ReacquireCheckCodeRequest request = new ReacquireCheckCodeRequest(VerificationCodeEntity.class, phone);
                ReacquireCheckCodeResponse response = new ReacquireCheckCodeResponse();
                HttpManager.startRequest(mBaseActivity, request, response);
            }
        });
        Button btnConfirm = window.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                // Both the phone number and the code must be non-empty before the dialog closes
                // and the login is retried.
                if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(code)) {
                    NormalUtil.showToast(mBaseActivity, R.string.login_phone_and_code_empty);
                    return;
                }
                mdalog.dismiss();
                showLoadingView();
                LoginRequest request = new LoginRequest(PersonEntity.class, orgcode, name, psw, phone, code);
                // The LoginResponse keeps the credentials, so another reply without a token can
                // reopen this dialog from broadcastHttp.
                LoginResponse response = new LoginResponse(orgcode, name, psw);
                HttpManager.startRequest(mBaseActivity, request, response);
            }
        });
        Button btnCancel = window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdalog.dismiss();
            }
        });
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof LoginResponse) {
            LoginResponse lresponse = (LoginResponse) response;
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                PersonEntity entity = (PersonEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // A successful reply without a token means further verification is required,
                    // which the check code dialog handles.
                    if (!StringUtil.isEmpty(entity.getToken())) {
                        // Guard accounts go to GuardHomeActivity without the share image and skip
                        // type extras; all other accounts go to HomeActivity with them.
                        if (XxtUtil.isGuardAccount(mBaseActivity)) {
                            Intent intent = new Intent(mBaseActivity, GuardHomeActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mBaseActivity, HomeActivity.class);
                            if (!StringUtil.isEmpty(shareImageUrl)) {
                                intent.putExtra(HomeActivity.SHARE_IMAGE_URL, shareImageUrl);
                            }
                            intent.putExtra("extra_app_skip_type", mAppSkipType);
                            startActivity(intent);
                        }
                        // Finishing removes the login screen from the back stack, so pressing back
                        // on the home screen does not return here.
                        finish();
                    } else {
                        showCheckCodeDialog(lresponse.getSchoolCode(), lresponse.getUserName(), lresponse.getPassWord(), entity.getMobile());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Runs for every LoginResponse outcome, including the one where the check code dialog
            // has just opened.
            dismissLoadingView();
        } else if (response instanceof GetSchoolServerInfoResponse) {
            GetSchoolServerInfoResponse tempResponse = (GetSchoolServerInfoResponse) response;
            // Lookups started with another type are ignored here, leaving their loading state
            // untouched.
            if (tempResponse.getType() != GetSchoolServerInfoResponse.TYPY_LOGIN) {
                return;
            }
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // Phone number and code are empty on this first attempt; only the check code
                    // dialog supplies them.
                    LoginRequest request = new LoginRequest(PersonEntity.class, tempResponse.getSchoolCode(), tempResponse.getUserName(), tempResponse.getPasscode(), "", "");
                    LoginResponse response1 = new LoginResponse(tempResponse.getSchoolCode(), tempResponse.getUserName(), tempResponse.getPasscode());
                    HttpManager.startRequest(mBaseActivity, request, response1);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                    dismissLoadingView();
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                dismissLoadingView();
            }
        } else if (response instanceof ReacquireCheckCodeResponse) {
            // Only reports whether sending the code succeeded; the verification dialog stays open
            // in either case.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                VerificationCodeEntity entity = (VerificationCodeEntity) response.getBaseEntity();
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
     * Shows a field's clear button only while the field has focus and contains text, and hides it
     * otherwise.
     */
    public class LoginOnFocusChangeListener implements View.OnFocusChangeListener {

        private int mClearBtnId;
        private boolean mShowToast;

        public LoginOnFocusChangeListener(int clearBtnId, boolean showToast) {
            mClearBtnId = clearBtnId;
            mShowToast = showToast;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Button button = findViewById(mClearBtnId);
            EditText editText = (EditText) view;

            if (hasFocus && !StringUtil.isEmpty(editText.getText().toString())) {
                button.setVisibility(View.VISIBLE);
            } else {
                // Applies only when mShowToast is set, which is the school code field, and only as
                // focus leaves. For example, "1234" or "123456" shows the school code error toast,
                // "12345" does not, and an empty field also shows it.
                if (mShowToast && !hasFocus) {
                    if (editText.getText().toString().length() != 5) {
                        NormalUtil.showToast(mBaseActivity, R.string.login_school_code_error);
                    }
                }
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Keeps a clear button's visibility in step with whether its field has text. It ignores focus,
     * so typing can reveal the button even if the focus listener had hidden it.
     */
    public class LoginTextWatcher implements TextWatcher {

        private int mClearBtnId;

        public LoginTextWatcher(int clearBtnId) {
            mClearBtnId = clearBtnId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            View button = findViewById(mClearBtnId);
            if (!StringUtil.isEmpty(charSequence.toString())) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable charSequence) {

        }
    }

    @Override
    protected void broadcastActivateExit(String schoolCode) {
        if (!StringUtil.isEmpty(schoolCode)) {
            EditText schoolCodeText = findViewById(R.id.et_school_code);
            schoolCodeText.setText(schoolCode);
            EditText usernameText = findViewById(R.id.et_username);
            usernameText.requestFocus();
        }
    }
}
