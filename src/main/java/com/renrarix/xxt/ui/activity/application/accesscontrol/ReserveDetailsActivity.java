/*
 * Shows one access-control appointment, passed in as a serializable ApplyInfoEntity, and lets the
 * user cancel it. initViews picks the state icon, the status text and the time range from the
 * apply state. Refused requests also show the memo, and agreed ones show a QR code for the apply
 * id. Cancel asks for confirmation, then sends a cancel request; broadcastHttp receives the reply
 * and closes the screen on success.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.http.request.accesscontrol.CancleApplyRequest;
import com.renrarix.xxt.http.response.accesscontrol.CancleApplyResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;

public class ReserveDetailsActivity extends BaseActivity {
    public static final String EXTRA_ENTITY = "extra_entity";

    /**
     * initDatas replaces this placeholder with the intent extra, so initViews must run after it.
     */
    private ApplyInfoEntity mApplyInfo = new ApplyInfoEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_reserve_details);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initDatas();
        initViews();
    }

    private void initDatas() {
        mApplyInfo = (ApplyInfoEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

        View cancelBtn = findViewById(R.id.btn_cancel);
        // Cancel is shown only while the request is untreated or agreed; refused and cancelled
        // requests hide it.
        cancelBtn.setVisibility((mApplyInfo.getApplyState() == ApplyInfoEntity.STATE_APPLY_UNTREATED || mApplyInfo.getApplyState() == ApplyInfoEntity.STATE_APPLY_AGREE) ? View.VISIBLE : View.GONE);
        cancelBtn.setOnClickListener(mOnClickListener);

        ((TextView) findViewById(R.id.tv_teacher_name)).setText(getString(R.string.ac_apply_teacher_name, mApplyInfo.getTeacherName()));
        ((TextView) findViewById(R.id.tv_stu_note)).setText(getString(R.string.ac_apply_note, mApplyInfo.getReason()));
        ((TextView) findViewById(R.id.tv_stu_date)).setText(getString(R.string.ac_apply_date, mApplyInfo.getApplyDate().split(" ")[0]));

        TextView timeTv = findViewById(R.id.tv_time);
        ImageView stateIv = findViewById(R.id.iv_state);
        TextView accountTv = findViewById(R.id.tv_account);
        // Untreated, refused and cancelled requests show the requested begin-end range. The last
        // branch covers agreed requests and any other state, and shows the confirmed range
        // instead.
        if (mApplyInfo.getApplyState() == ApplyInfoEntity.STATE_APPLY_UNTREATED) {
            stateIv.setBackgroundResource(R.drawable.ic_ac_reserve_wait);
            accountTv.setText(getString(R.string.ac_apply_untreated, mApplyInfo.getTeacherName()));
            timeTv.setText(getString(R.string.ac_apply_time, mApplyInfo.getBeginTime() + "-" + mApplyInfo.getEndTime()));
        } else if (mApplyInfo.getApplyState() == ApplyInfoEntity.STATE_APPLY_REFUSE) {
            stateIv.setBackgroundResource(R.drawable.ic_ac_reserve_fail);
            accountTv.setText(getString(R.string.ac_apply_refuse, mApplyInfo.getTeacherName()));
            timeTv.setText(getString(R.string.ac_apply_time, mApplyInfo.getBeginTime() + "-" + mApplyInfo.getEndTime()));

            TextView reasonTv = findViewById(R.id.tv_reason);
            reasonTv.setVisibility(View.VISIBLE);
            // Only the refused state makes the memo line visible here.
            reasonTv.setText(getString(R.string.ac_apply_note2, mApplyInfo.getAppleMemo()));
        } else if (mApplyInfo.getApplyState() == ApplyInfoEntity.STATE_APPLY_CANCEL) {
            stateIv.setBackgroundResource(R.drawable.ic_ac_reserve_cancel);
            accountTv.setText(R.string.ac_apply_cancel);
            timeTv.setText(getString(R.string.ac_apply_time, mApplyInfo.getBeginTime() + "-" + mApplyInfo.getEndTime()));
        } else {
            stateIv.setBackgroundResource(R.drawable.ic_ac_reserve_success);
            accountTv.setText(getString(R.string.ac_apply_agree, mApplyInfo.getTeacherName()));
            timeTv.setText(getString(R.string.ac_apply_time, mApplyInfo.getConfirmedBeginTime() + "-" + mApplyInfo.getConfirmedEndTime()));

            // The code block is made visible only in this branch.
            findViewById(R.id.rl_code).setVisibility(View.VISIBLE);
            // The code image is square, with both sides set to the size150 dimension.
            int width = getResources().getDimensionPixelSize(R.dimen.size150);
            int height = width;
            Bitmap bitmap = null;
            try {
                // The code content is "002;" followed by the apply id, e.g. "002;42" for id 42. If
                // encoding throws, bitmap stays null and the image view is left without an image.
                bitmap = ScanUtil.buildBitmap("002;" + mApplyInfo.getApplyID(), HmsScan.QRCODE_SCAN_TYPE, width, height, new HmsBuildBitmapOption.Creator().create());
            } catch (WriterException e) {
                e.printStackTrace();
            }
            ((ImageView) findViewById(R.id.iv_code)).setImageBitmap(bitmap);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_cancel:
                    // The request is sent only from the dialog's confirm button; the negative
                    // button just closes the dialog.
                    DialogInterface.OnClickListener mOKListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCancleApply(mApplyInfo.getApplyID());
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
                    builder.setTitle(R.string.msg_alert_title);
                    builder.setMessage(R.string.ac_apply_cancel_note);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.confirm, mOKListener);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * 取消预约
     *
     * @param applyID
     */
    private void requestCancleApply(long applyID) {
        showLoadingView();
        // BaseEntity is the expected result type, since only the code and the error text are read
        // from the reply.
        CancleApplyRequest mRequest = new CancleApplyRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), applyID);
        CancleApplyResponse mResponse = new CancleApplyResponse();
        HttpManager.startRequest(mBaseActivity, mRequest, mResponse);

    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof CancleApplyResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                // Code 0 closes the screen and shows a success toast. Any other code shows the
                // server's error text and keeps the screen open. The loading view from
                // requestCancleApply is dismissed after every outcome for this response type.
                if (entity.getCode() == 0) {
                    finish();
                    NormalUtil.showToast(mBaseActivity, R.string.ac_cancle_apply_successed);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }
}
