/*
 * Shows the details of one parcel passed in through the launching Intent and lets the user record
 * who collected it. onCreate reads the extras first and then fills the views, because the view
 * setup depends on both the parcel entity and the recipient type. If the teacher has not read the
 * parcel yet, opening the screen sends a read request. The pickup buttons send a confirmation
 * request, and broadcastHttp handles its reply by showing a toast and closing the screen on
 * success.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.xxt.http.request.accesscontrol.ExpressConfirmRequest;
import com.renrarix.xxt.http.request.accesscontrol.TeacherExpressIsReadRequest;
import com.renrarix.xxt.http.response.accesscontrol.ExpressConfirmResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherExpressIsReadResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

/**
 * Description：教师信件信息
 */
public class MailInfoActivity extends BaseActivity {

    /**
     * Recipient type from EXTRA_EXPRESS_TYPE. The value 1 takes the guardian branches for the memo
     * text and the pickup type, and any other value takes the teacher branches.
     */
    private int expressType;

    public static final String EXTRA_ENTITY = "extra_entity";
    public static final String EXTRA_EXPRESS_TYPE = "extra_express_type";//监护人还是教师

    /**
     * Set from EXTRA_ENTITY in initDatas and read by every later method, so the caller must always
     * put a serialized ExpressEntity in the Intent.
     */
    private ExpressEntity mExpress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mail_info);
        StatusBarUtil.setTopViewPandding(mBaseActivity);

        // initDatas has to run before initViews, because initViews dereferences mExpress and
        // branches on expressType.
        initDatas();
        initViews();
    }

    /**
     * 初始化变量
     */
    private void initDatas() {
        mExpress = new ExpressEntity();

        Intent intent = getIntent();

        // If the caller leaves this extra out, it defaults to 1, so the screen acts as the
        // guardian view.
        expressType = intent.getIntExtra(EXTRA_EXPRESS_TYPE, 1);
        mExpress = (ExpressEntity) intent.getSerializableExtra(EXTRA_ENTITY);

        // A TeacherIsRead value of 0 starts a read request on every opening. broadcastHttp only
        // checks for ExpressConfirmResponse, so the reply to this request gets no handling here.
        if (mExpress.getTeacherIsRead() == 0) {
            //处理老师已读邮件
            requestTeacherExpressIsRead();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_get).setOnClickListener(mOnClickListener); //家长，和老师

        View btnGetOther = findViewById(R.id.btn_get_other);
        // The other-collector button gets its click listener only when the account is a guard
        // account. For any other account its visibility stays as the layout sets it, and it has no
        // listener.
        if (XxtUtil.isGuardAccount(mBaseActivity)) {
            btnGetOther.setVisibility(View.VISIBLE);
            btnGetOther.setOnClickListener(mOnClickListener);
        }

        TextView tvDate = findViewById(R.id.tv_date);
        tvDate.setText(getString(R.string.ac_express_create_date, mExpress.getCreateDate()));

        TextView tvMemo = findViewById(R.id.tv_memo);

        // An uncollected parcel shows a waiting message worded for the recipient type and the
        // pickup button area. A collected parcel instead shows the confirmation time and who
        // collected it.
        if (mExpress.getExpressState() == ExpressEntity.EXPRESS_TYPE_UN_GET) {//0为待领取
            if (expressType == 1) {
                tvMemo.setText(R.string.ac_express_un_get);//家长
            } else {
                tvMemo.setText(R.string.ac_teacher_express_un_get);//老师
            }
            findViewById(R.id.ll_express).setVisibility(View.VISIBLE);
        } else {
            TextView tvConfirm = findViewById(R.id.tv_confirm_time);
            tvConfirm.setVisibility(View.VISIBLE);
            tvConfirm.setText(getString(R.string.ac_express_get_date, mExpress.getConfirmedTime()));
            // getExpressType returns a String that is parsed here, so a non-numeric value throws
            // NumberFormatException while the views are being built.
            if (Integer.parseInt(mExpress.getExpressType()) == ExpressEntity.EXPRESS_TYPE_GET_TEACHER) {
                tvMemo.setText(R.string.ac_express_get_teacher);
            } else if (Integer.parseInt(mExpress.getExpressType()) == ExpressEntity.EXPRESS_TYPE_GET_GUARD) {
                tvMemo.setText(R.string.ac_express_get_guard);
            } else {
                // Any collector type other than teacher or guardian shows the generic label, a
                // full-width colon, and the free-text memo entered when the parcel was confirmed.
                tvMemo.setText(getString(R.string.ac_express_get_other) + "：" + mExpress.getMemo());
            }
        }

        DynamicImageView divPhoto = findViewById(R.id.div_photo);
        // Width and height both use the screen width, so the thumbnail is requested as a square.
        divPhoto.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
        divPhoto.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
        divPhoto.setOnClickListener(mOnClickListener);
        divPhoto.setBackgroundResource(R.drawable.bg_album);
        divPhoto.setImageType(ImageTask.ImageType.ROUND);
        mBaseActivity.addBroadcastView(divPhoto);
        // The click handler for div_photo builds the same URL again with the same arguments, so
        // the full-screen viewer opens the same image as the thumbnail.
        String url = XxtUtil.getGZImageUrl(mBaseActivity, mExpress.getPhotoPaths(), 33, false);
        divPhoto.requestImage(url);
    }

    /**
     * 提交申请
     */
    private void requestExpressConfirm(int confirmedType, String comment) {
        // The loading view shown here is dismissed only in broadcastHttp, after success, a server
        // error code, or a task error.
        showLoadingView();
        String token = GlobalManager.getToken(mBaseActivity);
        ExpressConfirmRequest request = new ExpressConfirmRequest(BaseEntity.class, token, mExpress.getExpressID(),
                confirmedType, comment);
        ExpressConfirmResponse response = new ExpressConfirmResponse();
        // The reply comes back through broadcastHttp as an ExpressConfirmResponse, not as a return
        // value.
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    //请求老师快递是否已读
    private void requestTeacherExpressIsRead() {
        String token = GlobalManager.getToken(mBaseActivity);
        int expressID = mExpress.getExpressID();
        TeacherExpressIsReadRequest request = new TeacherExpressIsReadRequest(BaseEntity.class, token, expressID);
        TeacherExpressIsReadResponse response = new TeacherExpressIsReadResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof ExpressConfirmResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                // A code of 0 means the server accepted the pickup. Any other code shows the
                // server's error reason and keeps the screen open, so the user can try again.
                if (entity.getCode() == 0) {
                    NormalUtil.showToast(mBaseActivity, R.string.ac_apply_treated_successed);
                    finish();
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // dismissLoadingView also runs after finish(), because finish() does not stop the rest
            // of this method from running.
            dismissLoadingView();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_get:
                    // The same button records a guardian pickup when expressType is 1 and a
                    // teacher pickup otherwise, matching the memo text chosen in initViews.
                    if (expressType == 1) {//家长领取
                        requestExpressConfirm(ExpressEntity.EXPRESS_TYPE_GET_GUARD, "");
                    } else {//老师领取
                        requestExpressConfirm(ExpressEntity.EXPRESS_TYPE_GET_TEACHER, "");
                    }
                    break;
                case R.id.btn_get_other:
                    AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
                    // Because the dialog is not cancelable, back presses and outside taps do not
                    // close it, so only the confirm and cancel buttons dismiss it.
                    dialog.setCancelable(false);
                    EditText editText = new EditText(mBaseActivity);
                    dialog.setView(editText);

                    // The dialog must be shown before its window is used. setContentView then
                    // replaces the dialog's content, including the EditText added with setView,
                    // with the custom prompt layout.
                    dialog.show();

                    final Window dialogWindow = dialog.getWindow();
                    dialogWindow.setBackgroundDrawableResource(R.color.transparent);
                    dialogWindow.setContentView(R.layout.util_prompt_alert_dialog);
                    TextView ppwTitle = dialogWindow.findViewById(R.id.tv_title);
                    ppwTitle.setText(R.string.prompt);

                    // The comment text is read from this field in the custom layout, not from the
                    // EditText passed to setView.
                    final EditText et = dialogWindow.findViewById(R.id.et_message);
                    et.setHint(R.string.ac_express_get_other_hint);

                    Button btnConfirm = dialogWindow.findViewById(R.id.btn_confirm);
                    btnConfirm.setText(R.string.confirm);

                    btnConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // The trimmed text is sent as the comment. A blank entry still
                            // submits, with an empty string.
                            requestExpressConfirm(ExpressEntity.EXPRESS_TYPE_GET_OTHER, et.getText().toString().trim());
                        }
                    });

                    Button btnCancel = dialogWindow.findViewById(R.id.btn_cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
                    break;
                case R.id.div_photo:
                    String imgUrl = XxtUtil.getGZImageUrl(mBaseActivity, mExpress.getPhotoPaths(), 33, false);
                    Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
                    // The viewer receives the photo URL and a fallback drawable resource through
                    // these two string keys.
                    intent.putExtra("extra_urls", imgUrl);
                    intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                    mBaseActivity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
