/*
 * Shows one access-control request, either an application the teacher handles (type 0) or an
 * outside visitor's visit (type 1), and lets the teacher agree, refuse or acknowledge it. onCreate
 * asks for call-phone permission and sets the layout. initDatas then reads the entity and type
 * from the intent and marks unread items as read, and initViews sets the avatar, which sections
 * are visible for the state, and the click handlers, then calls refreshViews to fill the texts.
 * Click handlers check input and start HTTP requests, whose results come back through
 * broadcastHttp. mType and mApplyInfo are shared by nearly every method, so initDatas must run
 * before initViews.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.http.request.accesscontrol.ApplyIsConfirmedRequest;
import com.renrarix.xxt.http.request.accesscontrol.ConfirmApplyTimeRequest;
import com.renrarix.xxt.http.request.accesscontrol.ConfirmOtherInRequest;
import com.renrarix.xxt.http.request.accesscontrol.TeacherApplyIsReadRequest;
import com.renrarix.xxt.http.request.accesscontrol.TeacherOtherIsConfirmedRequest;
import com.renrarix.xxt.http.request.accesscontrol.TeacherOtherIsReadRequest;
import com.renrarix.xxt.http.response.accesscontrol.ApplyIsConfirmedResponse;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmApplyTimeResponse;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmOtherInResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherApplyIsReadResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherOtherIsConfirmedResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherOtherIsReadResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DateTimePickDialogUtil;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen that both displays an application and submits the teacher's decision on it; it closes
 * itself once a decision or acknowledgement succeeds.
 */
public class OrderDetailActiviry extends BaseActivity {

    /**
     * Intent key for the serialized ApplyInfoEntity; initDatas casts the extra to that type, so
     * callers must put an ApplyInfoEntity under this key.
     */
    public

    static final String EXTRA_ENTITY = "extra_entity"; // 申请实体类
    /**
     * When the extra is absent, getIntExtra falls back to 0, so the screen behaves as the teacher
     * type.
     */
    public static final String EXTRA_TYPE = "extra_type"; // 代表教师还是外来访客  0代表教师,1代表访客
    /**
     * Only 0 and 1 have branches; any other value skips all type-specific setup, actions and
     * texts.
     */
    private int mType; // 类型

    /**
     * Replaced by the intent extra in initDatas; the initial empty entity is only a placeholder
     * until onCreate runs.
     */
    private ApplyInfoEntity mApplyInfo = new ApplyInfoEntity();

    /**
     * One listener shared by every clickable view on the screen, dispatching on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.tv_start_time:// 到访起始时间
                    // The picker writes the chosen time back into this same TextView, which later
                    // supplies the start time sent on agree.
                    TextView startTranstime = findViewById(R.id.tv_start_time);
                    selectTime(startTranstime);
                    break;
                case R.id.tv_end_time:// 到访结束时间
                    TextView endTranstime = findViewById(R.id.tv_end_time);
                    selectTime(endTranstime);
                    break;
                case R.id.ib_agree: // 同意
                    if (mType == 0) { // 教师
                        TextView startTime = findViewById(R.id.tv_start_time);
                        String startTimes = startTime.getText().toString().trim();
                        TextView endTime = findViewById(R.id.tv_end_time);
                        String endTimes = endTime.getText().toString().trim();
                        TextView stuDate = findViewById(R.id.tv_stu_date);
                        String stuDates = stuDate.getText().toString().trim();
                        // The date label reads "label：date", so splitting on the full-width colon
                        // and removing slashes leaves only digits, e.g. year/3/5 becomes year35.
                        String applyDate = stuDates.split("：")[1].replace("/", "");
                        // Today's date is rebuilt the same way, with leading zeros removed from
                        // month and day, so "03" and "05" become "3" and "5" and the two strings
                        // can match.
                        if (applyDate.equals(TimeUtil.getDateOfToday().split("-")[0] + TimeUtil.getDateOfToday().split("-")[1].replaceFirst("^0", "") + TimeUtil.getDateOfToday().split("-")[2].replaceFirst("^0", ""))) {
                            // Removing the colon turns "08:30" into 830, which compares with the
                            // current time read as HHmm; at 09:15 (915), 830 < 915, so a same-day
                            // start in the past is rejected.
                            if (Integer.parseInt(startTimes.replace(":", "")) < Integer.parseInt(TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "HHmm"))) { // 当天且起始时间小于当前时间
                                showPromptDialog(true);
                            } else if (Integer.parseInt(endTimes.replace(":", "")) < Integer.parseInt(startTimes.replace(":", ""))) { // 结束时间不能小于起始时间
                                // End earlier than start, e.g. start 1400 and end 1330, shows the
                                // order error instead of submitting.
                                showPromptDialog(false);
                            } else {
                                // State 1 means agree; requestConfirmApplyTime then sends the
                                // start and end times shown on screen.
                                requestConfirmApplyTime(1, "");
                            }
                        } else {
                            // For any day other than today only the start/end order is checked,
                            // not the current time.
                            if (Integer.parseInt(endTimes.replace(":", "")) < Integer.parseInt(startTimes.replace(":", ""))) { // 结束时间不能小于起始时间
                                showPromptDialog(false);
                            } else {
                                requestConfirmApplyTime(1, "");
                            }
                        }
                    } else if (mType == 1) { //外来访客
                        // Giving the dialog an EditText view lets its window accept keyboard input
                        // for the custom layout's field; setContentView is called after show() so
                        // the custom layout replaces the default dialog content.
                        final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
                        dialog.setCancelable(false);
                        dialog.setView(new EditText(mBaseActivity));
                        dialog.show();
                        Window window = dialog.getWindow();
                        window.setBackgroundDrawableResource(R.color.transparent);
                        window.setContentView(R.layout.util_prompt_alert_dialog);
                        TextView tv_title = window.findViewById(R.id.tv_title);
                        tv_title.setText(R.string.ac_reserve_agree);
                        final EditText et = window.findViewById(R.id.et_message);
                        et.setHint(R.string.ac_order_hint);
                        Button btn_confirm = window.findViewById(R.id.btn_confirm);
                        btn_confirm.setText(R.string.ac_reserve_agree);
                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The note is optional for agreeing: an empty text is sent as is,
                                // unlike refusing, which requires a reason.
                                requestConfirmOtherIn(1, et.getText().toString().trim());
                            }
                        });
                        Button btn_cancle = window.findViewById(R.id.btn_cancel);
                        btn_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                case R.id.ib_refuse: // 拒绝
                    // The same refuse dialog serves both types; which request is sent depends on
                    // mType once a reason is given.
                    final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
                    dialog.setCancelable(false);
                    dialog.setView(new EditText(mBaseActivity));
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawableResource(R.color.transparent);
                    window.setContentView(R.layout.util_prompt_alert_dialog);
                    TextView tv_title = window.findViewById(R.id.tv_title);
                    tv_title.setText(R.string.ac_reserve_refuse);
                    final EditText et_message = window.findViewById(R.id.et_message);
                    Button btn_confirm = window.findViewById(R.id.btn_confirm);
                    btn_confirm.setOnClickListener(new View.OnClickListener() { // 提交
                        @Override
                        public void onClick(View v) {
                            String msg = et_message.getText().toString().trim();
                            // An empty reason only shows a toast, and the dialog stays open so the
                            // teacher can type one.
                            if (StringUtil.isEmpty(msg)) {
                                NormalUtil.showToast(mBaseActivity, R.string.ac_teacher_reason_err);
                            } else {
                                dialog.dismiss();
                                if (mType == 0) {
                                    // State 2 means refuse; the time fields are sent blank and
                                    // only the reason is passed.
                                    requestConfirmApplyTime(2, et_message.getText().toString().trim());
                                } else if (mType == 1) {
                                    requestConfirmOtherIn(2, et_message.getText().toString().trim());
                                }
                            }
                        }
                    });
                    Button btn_cancle = window.findViewById(R.id.btn_cancel);
                    btn_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    break;
                // Acknowledge button, shown only for states initViews makes it visible for;
                // success closes the screen through broadcastHttp.
                case R.id.ib_know: // 知道了
                    if (mType == 0) { // 教师
                        requestApplyIsConfirmed();
                    } else if (mType == 1) {
                        requestVisitorConfirmed();
                    }

                    break;
                case R.id.iv_stu_phone: // 拔打电话
                    TextView stuPhone = findViewById(R.id.tv_stu_phone);
                    String phoneNo = "";
                    // The number is read back from the displayed phone text only when the entity
                    // holds a parent or visitor mobile; otherwise nothing is dialed.
                    if (!StringUtil.isEmpty(mApplyInfo.getParentMobile()) || !StringUtil.isEmpty(mApplyInfo.getMobile())) {
                        // The label reads "label：numbers", so index 1 is the comma-joined list;
                        // the dialer then gets only the first number, e.g. "n1,n2" dials n1.
                        phoneNo = stuPhone.getText().toString().trim().split("：", -1)[1];
                    }
                    if (!StringUtil.isEmpty(phoneNo)) {
                        ComponentInteractive.launchPhone(mBaseActivity, phoneNo.split(",")[0]);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 打电话时动态申请权限
        PermissionManager.choseCallPhone(this);

        setContentView(R.layout.activity_order_detail);

        // Pads the top view to allow for the status bar of this activity.
        StatusBarUtil.setTopViewPandding(mBaseActivity);

        // Must precede initViews, which branches on mType and reads mApplyInfo.
        initDatas();

        initViews();
    }

    private void initDatas() {
        // Overwrites the placeholder entity; a missing extra would leave mApplyInfo null and fail
        // at the next line.
        mApplyInfo = (ApplyInfoEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // Read marking is sent only for unread items (TeacherIsRead 0), with a different endpoint
        // per type; broadcastHttp does not handle these responses, so their result is ignored.
        if (mApplyInfo.getTeacherIsRead() == 0) {
            if (mType == 0) { // 教师申请通知
                requestTeacherApplyIsRead();
            } else if (mType == 1) { // 外来访客
                requestTeacherIsRead();
            }
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);    //返回按钮
        findViewById(R.id.ib_know).setOnClickListener(mOnClickListener);     //知道了按钮
        findViewById(R.id.iv_stu_phone).setOnClickListener(mOnClickListener); //拔打电话按钮

        if (mType == 0) { //教师
            // The default avatar is set as background and stays visible until requestImage loads
            // the circular photo over it.
            int resid = XxtUtil.getDefaultAvatarResid(mBaseActivity, mApplyInfo.getPersonSN());
            DynamicImageView dynamicImageView = findViewById(R.id.div_avatar);
            dynamicImageView.setBackgroundResource(resid);

            String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, mApplyInfo.getPersonSN(), true);
            addBroadcastView(dynamicImageView);
            dynamicImageView.setImageType(ImageTask.ImageType.CIRCLE);
            dynamicImageView.requestImage(avatarUrl);

            // Chooses which sections to show for the state: untreated shows the editable time
            // pickers and agree/refuse bar, while agreed, arrived, left and cancelled show the
            // confirmed time section.
            switch (mApplyInfo.getApplyState()) {
                case ApplyInfoEntity.STATE_APPLY_UNTREATED: // 未处理
                    findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
                    break;
                case ApplyInfoEntity.STATE_APPLY_AGREE:// 同意
                    findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);
                    break;
                case ApplyInfoEntity.STATE_APPLY_REFUSE:// 拒绝
                    break;
                case ApplyInfoEntity.STATE_APPLY_ENTER:// 到校
                    findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);
                    // The acknowledge button is hidden once TeacherState is 1, so an item can be
                    // acknowledged only once.
                    findViewById(R.id.ib_know).setVisibility(mApplyInfo.getTeacherState() == 1 ? View.GONE : View.VISIBLE);
                    break;
                case ApplyInfoEntity.STATE_APPLY_OUT:// 离校
                    findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);
                    findViewById(R.id.ib_know).setVisibility(mApplyInfo.getTeacherState() == 1 ? View.GONE : View.VISIBLE);
                    break;
                case ApplyInfoEntity.STATE_APPLY_CANCEL:// 取消
                    // A cancelled application shows the confirmed time only if a confirmed begin
                    // time was ever set.
                    findViewById(R.id.ll_time2).setVisibility(StringUtil.isEmpty(mApplyInfo.getConfirmedBeginTime()) ? View.GONE : View.VISIBLE);
                    findViewById(R.id.ib_know).setVisibility(mApplyInfo.getTeacherState() == 1 ? View.GONE : View.VISIBLE);
                    break;
            }
        } else if (mType == 1) { //外来访客
            DynamicImageView dynamicImageView = findViewById(R.id.div_avatar);

            int resid = XxtUtil.getDefaultAvatarResid(mBaseActivity, mApplyInfo.getPersonSN());
            dynamicImageView.setBackgroundResource(resid);

            // Unlike the teacher type, the visitor's photo comes from the entity's image URL
            // rather than from the person SN.
            String avatarUrl = XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getPersonImgUrl(), 33, true);
            addBroadcastView(dynamicImageView);
            dynamicImageView.setImageType(ImageTask.ImageType.CIRCLE);
            dynamicImageView.requestImage(avatarUrl);

            // Visitors have no class, and their visit time is always shown in the confirmed time
            // section.
            findViewById(R.id.tv_class).setVisibility(View.GONE);
            findViewById(R.id.ll_time2).setVisibility(View.VISIBLE);
            // Visitor states are raw numbers: 0 shows the agree/refuse bar, 3 and 4 allow
            // acknowledging.
            if (mApplyInfo.getApplyState() == 0) {
                findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
            } else if (mApplyInfo.getApplyState() == 3 || mApplyInfo.getApplyState() == 4) {
                findViewById(R.id.ib_know).setVisibility(mApplyInfo.getTeacherState() == 1 ? View.GONE : View.VISIBLE);
            }
        }

        // Attached for every state, but these buttons can only be pressed when the bottom bar is
        // visible.
        findViewById(R.id.ib_agree).setOnClickListener(mOnClickListener);    //同意按钮
        findViewById(R.id.ib_refuse).setOnClickListener(mOnClickListener);   //拒绝按钮
        findViewById(R.id.tv_start_time).setOnClickListener(mOnClickListener);  //选择起始时间
        findViewById(R.id.tv_end_time).setOnClickListener(mOnClickListener);  //选择结束时间

        // Texts are filled last, after visibility is set, so every type and state uses the same
        // views.
        refreshViews();
    }

    private void refreshViews() {
        ((TextView) findViewById(R.id.tv_name)).setText(mApplyInfo.getPersonName());
        ((TextView) findViewById(R.id.tv_class)).setText(getString(R.string.ac_apply_class, mApplyInfo.getGrade()));
        ((TextView) findViewById(R.id.tv_stu_note)).setText(getString(R.string.ac_apply_note, (!StringUtil.isEmpty(mApplyInfo.getReason()) && !StringUtil.isEmpty(mApplyInfo.getOtherReason())) ? (mApplyInfo.getReason() + ";" + mApplyInfo.getOtherReason()) : (!StringUtil.isEmpty(mApplyInfo.getOtherReason())) ? mApplyInfo.getOtherReason() : mApplyInfo.getReason()));

        // The note text joins Reason and OtherReason with ";" when both exist, otherwise uses
        // whichever one is present.
        TextView phoneView = findViewById(R.id.tv_stu_phone);
        TextView stateView = findViewById(R.id.tv_state);
        if (mType == 0) { //教师
            ((TextView) findViewById(R.id.tv_stu_date)).setText(getString(R.string.ac_apply_date, mApplyInfo.getApplyDate().split(" ")[0]));
            // ParentMobile holds ";"-separated entries whose first comma field is the number, so
            // "n1,x;n2,y" is shown as "n1,n2", the list the call button later splits.
            String[] phone = mApplyInfo.getParentMobile().split(";");
            String ph = "";
            for (int i = 0; i < phone.length; i++) {
                if (i == phone.length - 1) {
                    ph = ph + phone[i].split(",")[0];
                } else {
                    ph = ph + phone[i].split(",")[0] + ",";
                }
            }
            phoneView.setText(getString(R.string.ac_apply_phone, ph));
            // Untreated fills the pickers with the requested times, while handled states show the
            // confirmed begin-end range in one label.
            switch (mApplyInfo.getApplyState()) {
                case ApplyInfoEntity.STATE_APPLY_UNTREATED: // 未处理
                    stateView.setText(R.string.ac_t_apply_untreated);
                    ((TextView) findViewById(R.id.tv_start_time)).setText(mApplyInfo.getBeginTime());
                    ((TextView) findViewById(R.id.tv_end_time)).setText(mApplyInfo.getEndTime());
                    break;
                case ApplyInfoEntity.STATE_APPLY_AGREE:// 同意
                    stateView.setText(R.string.ac_t_apply_agree);
                    ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.ac_apply_time, mApplyInfo.getConfirmedBeginTime() + "-" + mApplyInfo.getConfirmedEndTime()));
                    break;
                case ApplyInfoEntity.STATE_APPLY_REFUSE:// 拒绝
                    stateView.setText(R.string.ac_t_apply_refuse);
                    break;
                case ApplyInfoEntity.STATE_APPLY_ENTER:// 到访
                    stateView.setText(R.string.ac_apply_enter);
                    ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.ac_apply_time, mApplyInfo.getConfirmedBeginTime() + "-" + mApplyInfo.getConfirmedEndTime()));
                    break;
                case ApplyInfoEntity.STATE_APPLY_OUT: // 离校
                    stateView.setText(R.string.ac_apply_out);
                    ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.ac_apply_time, mApplyInfo.getConfirmedBeginTime() + "-" + mApplyInfo.getConfirmedEndTime()));
                    break;
                case ApplyInfoEntity.STATE_APPLY_CANCEL: // 取消
                    stateView.setText(R.string.ac_apply_cancel);
                    ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.ac_apply_time, mApplyInfo.getConfirmedBeginTime() + "-" + mApplyInfo.getConfirmedEndTime()));
                    break;
            }
        } else if (mType == 1) { // 外来访客
            ((TextView) findViewById(R.id.tv_stu_date)).setText(getString(R.string.ac_apply_date, mApplyInfo.getEnterTime().split(" ")[0]));
            // Visitors show their own mobile instead of parent numbers.
            phoneView.setText(getString(R.string.ac_apply_phone, mApplyInfo.getMobile()));
            ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.ac_apply_time, mApplyInfo.getEnterTime().split(" ")[1]));
            // State 0 shows the same text as a teacher-type arrival; states other than 0 to 3
            // leave the state text unchanged.
            switch (mApplyInfo.getApplyState()) {
                case 0:
                    stateView.setText(R.string.ac_apply_enter);
                    break;
                case 1:// 同意
                    stateView.setText(R.string.ac_visitor_agree);
                    break;
                case 2:// 拒绝
                    stateView.setText(R.string.ac_visitor_refuse);
                    break;
                case 3:// 离校
                    stateView.setText(R.string.ac_apply_out);
                    break;
            }
        }
    }

    /**
     * 选择时间
     */
    private void selectTime(TextView transtime) {
        // An empty field starts the picker at the current time as HH:mm, otherwise at the time
        // already shown.
        String time ;
        if (transtime.getText().toString().equals("")) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date curDate = new Date();
            time = format.format(curDate);
        } else {
            time = transtime.getText().toString();
        }
        // The dialog writes the picked time into the given TextView.
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(OrderDetailActiviry.this, time);
        dateTimePicKDialog.dateTimePicKDialog(transtime);
    }


    /**
     * 老师端已读接口
     */
    private void requestTeacherIsRead() {
        // Visitor read marking: sends only the token and application id, and the response is not
        // handled in broadcastHttp.
        TeacherOtherIsReadRequest request = new TeacherOtherIsReadRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID());
        TeacherOtherIsReadResponse response = new TeacherOtherIsReadResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 老师端已读接口
     */
    private void requestTeacherApplyIsRead() {
        // Teacher-application read marking, same form as the visitor one but on its own request
        // type.
        TeacherApplyIsReadRequest request = new TeacherApplyIsReadRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID());
        TeacherApplyIsReadResponse response = new TeacherApplyIsReadResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 教师端同意/拒绝
     */
    private void requestConfirmApplyTime(int state, String msg) {
        // Times are read from the pickers at send time, so they reflect any change the teacher
        // made.
        TextView startTime = findViewById(R.id.tv_start_time);
        String startTimes = startTime.getText().toString().trim();
        TextView endTime = findViewById(R.id.tv_end_time);
        String endTimes = endTime.getText().toString().trim();

        ConfirmApplyTimeRequest request = null;
        // Agree sends the picked times with a blank message; refuse sends blank times with the
        // reason.
        if (state == 1) {
            request = new ConfirmApplyTimeRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID(), startTimes, endTimes, state, "");
        } else if (state == 2) {
            request = new ConfirmApplyTimeRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID(), "", "", state, msg);
        }

        ConfirmApplyTimeResponse response = new ConfirmApplyTimeResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 外来访客同意/拒绝
     */
    private void requestConfirmOtherIn(int state, String msg) {
        // The loading view shown here is dismissed in broadcastHttp when the response arrives.
        showLoadingView();
        ConfirmOtherInRequest request = new ConfirmOtherInRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID(), state, msg);
        ConfirmOtherInResponse response = new ConfirmOtherInResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 教师端知道了
     */
    private void requestApplyIsConfirmed() {
        // Acknowledges a teacher-type application; success closes the screen.
        showLoadingView();
        ApplyIsConfirmedRequest request = new ApplyIsConfirmedRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID());
        ApplyIsConfirmedResponse response = new ApplyIsConfirmedResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 访客知道了
     */
    private void requestVisitorConfirmed() {
        // Acknowledges a visitor visit through its own endpoint, handled like the teacher one in
        // broadcastHttp.
        showLoadingView();
        TeacherOtherIsConfirmedRequest request = new TeacherOtherIsConfirmedRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID());
        TeacherOtherIsConfirmedResponse response = new TeacherOtherIsConfirmedResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 显示时间错误提示
     */
    private void showPromptDialog(boolean type) {
        // true reports a start time earlier than now on the current day, and false reports an end
        // time before the start time.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.msg_alert_title);
        if (type) { // 小于当前时间
            dialog.setMessage(R.string.ac_apply_time_err2);
        } else { // 结束小于起始
            dialog.setMessage(R.string.ac_apply_time_err);
        }
        // A null listener means the button only closes the dialog; the teacher then corrects the
        // times.
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.create().show();
    }

    @Override
    protected void broadcastHttp(HttpResponse httpResponse) {
        // Only the four submit requests are handled; read-marking responses fall through
        // untouched.
        if (httpResponse instanceof ConfirmApplyTimeResponse
                || httpResponse instanceof ApplyIsConfirmedResponse
                || httpResponse instanceof ConfirmOtherInResponse
                || httpResponse instanceof TeacherOtherIsConfirmedResponse) {
            // A task error such as a network failure shows its message; otherwise the server code
            // decides the outcome.
            if ((AsyncTask.TaskError.NONE == httpResponse.getTaskError())) {
                BaseEntity baseEntity = httpResponse.getBaseEntity();
                // Code 0 means success: the screen closes and a success toast is shown; any other
                // code shows the server's reason and keeps the screen open.
                if (baseEntity.getCode() == 0) {
                    finish();
                    NormalUtil.showToast(mBaseActivity, R.string.ac_apply_treated_successed);
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            // Runs for every handled response, success or failure, so the loading view never stays
            // on screen.
            dismissLoadingView();
        }
    }
}
