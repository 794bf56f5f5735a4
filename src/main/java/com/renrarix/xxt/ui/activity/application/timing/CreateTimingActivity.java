/*
 * Composes a scheduled message in create mode, or shows an existing one read-only in preview mode,
 * depending on the type extra. In create mode the user picks a date and time through two dialogs
 * and picks recipients in the address book. Recipients are merged into mPersons by SN and shown
 * through the adapter, whose delete callback removes them again. The complete button runs
 * submitTimingMessage, which flattens mPersons into mSendEntity, checks the inputs and starts the
 * HTTP request. broadcastHttp then shows the result and closes the screen when the server returns
 * code 0.
 */
package com.renrarix.xxt.ui.activity.application.timing;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.timing.SubmitTimingMessageRequest;
import com.renrarix.xxt.http.response.timing.SubmitTimingMessageResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.adapter.CteateTimingAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 未来信
 */
public class CreateTimingActivity extends BaseActivity {
    /**
     * Values of EXTRA_TYPE: create shows editable pickers and the complete button, preview shows
     * read-only content, date-time and recipients.
     */
    public static final int TYPE_CREATE = 0;
    public static final int TYPE_PREVIEW = 1;

    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_CONTENT = "extra_content";
    public static final String EXTRA_DATE_TIME = "extra_date_time";
    public static final String EXTRA_PERSONS = "extra_persons";
    /**
     * Key under which the address book returns its selected SendEntity in onActivityResult.
     */
    public static final String EXTRA_SENDS = "extra_sends";
    /**
     * Dialog ids passed to showDialog and matched again in onCreateDialog.
     */
    private static final int DATE_DIALOG = 0;
    private static final int TIME_DIALOG = 1;
    private static final int REQUEST_SELECT_USER = 1;
    // 选择日期的日历
    private Calendar mCalendar = null;
    // 定时信的类型
    private int mType;
    // 定时信的内容
    private String mContent;
    // 定时信的日期时间
    private String mDateTime;
    // 点选要发送消息的人列表
    private List<PersonEntity> mPersons = new ArrayList<PersonEntity>();
    // 收件人列表
    private SendEntity mSendEntity = new SendEntity();
    // 定时信发送的内容
    private EditText mTvContent;
    private TextView mTvTime;
    private TextView mTvDate;

    private CteateTimingAdapter mCteateTimingAdapter;

    /**
     * Removes only the first person whose SN matches the deleted row, comparing by SN rather than
     * by reference, then gives the shortened list back to the adapter.
     */
    private CteateTimingAdapter.DelListener mDelListener = new CteateTimingAdapter.DelListener() {

        @Override
        public void deleteUser(PersonEntity entity) {
            Iterator<PersonEntity> iterator = mPersons.iterator();
            while (iterator.hasNext()) {
                PersonEntity personEntity = iterator.next();
                if (personEntity.getSN().equals(entity.getSN())) {
                    iterator.remove();
                    break;
                }
            }
            mCteateTimingAdapter.setPersons(mPersons);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_complete:
                    submitTimingMessage();
                    break;
                case R.id.rl_choose_user:
                    Intent intent = new Intent(mBaseActivity, AddressBookActivity.class);
                    // This key has the same value as EXTRA_TYPE and asks the address book to run
                    // in its select-user mode.
                    intent.putExtra("extra_type", AddressBookActivity.TYPE_SELECT_USER);
                    startActivityForResult(intent, REQUEST_SELECT_USER);
                    break;
                case R.id.rl_date:
                    showDialog(DATE_DIALOG);
                    break;
                case R.id.rl_time:
                    showDialog(TIME_DIALOG);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_timing);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initDatas();
        initViews();
    }

    @Override
    protected void broadcastHttp(HttpResponse httpResponse) {
        // Reacts only to the submit response; the loading view is dismissed after every outcome,
        // and only code 0 closes the screen.
        if (httpResponse instanceof SubmitTimingMessageResponse) {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = httpResponse.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    NormalUtil.showToast(mBaseActivity, R.string.create_timing_success);
                    finish();
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Missing type falls back to create mode.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_CREATE);
        mContent = getIntent().getStringExtra(EXTRA_CONTENT);
        mDateTime = getIntent().getStringExtra(EXTRA_DATE_TIME);
        // Replaces the initial empty list, so mPersons is null when no persons extra was passed;
        // responseSelectUser and getSends both handle that case.
        mPersons = (List<PersonEntity>) getIntent().getSerializableExtra(EXTRA_PERSONS);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        View completeBtn = findViewById(R.id.btn_complete);
        // INVISIBLE rather than GONE hides the button in preview while keeping its space in the
        // title bar.
        completeBtn.setVisibility(mType == TYPE_CREATE ? View.VISIBLE : View.INVISIBLE);
        completeBtn.setOnClickListener(mOnClickListener);

        // The header is inflated with no parent and added to the list at addHeaderView, so it
        // scrolls together with the recipient rows.
        View headView = mLayoutInflater.inflate(R.layout.item_timing_head, null);
        mTvContent = headView.findViewById(R.id.et_content);
        mTvContent.setEnabled(mType == TYPE_CREATE);
        if (mType == TYPE_PREVIEW) {
            mTvContent.setText(mContent);
        }
        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(mType == TYPE_CREATE ? R.string.create_timing_new_title
                : R.string.create_timing_title);
        TextView tv_date_time = headView.findViewById(R.id.tv_date_time);
        if (!StringUtil.isEmpty(mDateTime)) {
            // Shows the stored value without its last three characters, e.g. "12:30:45" would
            // appear as "12:30".
            tv_date_time.setText(mDateTime.substring(0, mDateTime.length() - 3));
        }
        // Create mode shows the date, time and user pickers; preview mode shows the fixed
        // date-time and recipient rows instead.
        headView.findViewById(R.id.rl_date_time).setVisibility(
                mType == TYPE_CREATE ? View.GONE : View.VISIBLE);
        headView.findViewById(R.id.rl_user).setVisibility(
                mType == TYPE_CREATE ? View.GONE : View.VISIBLE);
        View rlTime = headView.findViewById(R.id.rl_time);
        rlTime.setOnClickListener(mOnClickListener);
        rlTime.setVisibility(mType == TYPE_CREATE ? View.VISIBLE : View.GONE);
        View rlDate = headView.findViewById(R.id.rl_date);
        rlDate.setOnClickListener(mOnClickListener);
        rlDate.setVisibility(mType == TYPE_CREATE ? View.VISIBLE : View.GONE);
        View rlUser = headView.findViewById(R.id.rl_choose_user);
        rlUser.setOnClickListener(mOnClickListener);
        rlUser.setVisibility(mType == TYPE_CREATE ? View.VISIBLE : View.GONE);

        mCteateTimingAdapter = new CteateTimingAdapter(mBaseActivity, mType);
        mCteateTimingAdapter.setDelListener(mDelListener);
        ListView listView = findViewById(R.id.lv);
        listView.addHeaderView(headView);
        // Only preview seeds the adapter; in create mode the list stays empty until
        // responseSelectUser runs.
        if (mType == TYPE_PREVIEW) {
            mCteateTimingAdapter.setPersons(mPersons);
        }
        listView.setAdapter(mCteateTimingAdapter);
        mTvDate = headView.findViewById(R.id.tv_date);
        // The date defaults to today, but the time starts empty, so submitTimingMessage rejects a
        // send until a time is picked.
        mTvDate.setText(TimeUtil.getDateOfToday());
        mTvTime = headView.findViewById(R.id.tv_time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current recipients unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 选择指定的收件人时响应
            case REQUEST_SELECT_USER:
                SendEntity sub_sendEntity = new SendEntity();
                sub_sendEntity = (SendEntity) data.getSerializableExtra(EXTRA_SENDS);
                // The address book returns SNs and names as a SendEntity, which responseSelectUser
                // turns into persons.
                responseSelectUser(sub_sendEntity);
                break;
            default:
                break;
        }
    }

    /**
     * 选取完要发送消息的人，之后响应方法
     * 
     * @param sendEntity
     *            要发送消息的人
     */
    private void responseSelectUser(SendEntity sendEntity) {
        // Collects the newly picked persons whose SN is already in mPersons, so that they are not
        // added twice.
        List<PersonEntity> oldSubPersons = new ArrayList<>();// 选取过的人集合的子集
        List<PersonEntity> subPersons = NormalUtil.getPersonBySends(sendEntity.getSNs(),
                sendEntity.getNames());
        // With no earlier list the new selection is taken as it is; otherwise only new SNs are
        // appended. For example, existing SNs a,b plus picked b,c gives oldSubPersons b and a
        // final list a,b,c.
        if (mPersons == null) {// 如果选取的人集合为空，则将新选取的人集合赋值于选取的人集合
            mPersons = subPersons;
        } else {
            for (PersonEntity subPerson : subPersons) {// 两个集合的差集部分
                for (PersonEntity oldSubPerson : mPersons) {
                    if (subPerson.getSN().equals(oldSubPerson.getSN())) {
                        oldSubPersons.add(subPerson);
                        break;
                    }
                }
            }
            subPersons.removeAll(oldSubPersons);
            for (PersonEntity personEntity : subPersons) {
                mPersons.add(personEntity);
            }
        }
        mCteateTimingAdapter.setPersons(mPersons);
    }

    /**
     * 获取要发送信息人和人ID
     *
     */
    private void getSends() {
        // A null list leaves mSendEntity unchanged, and that is still empty on the first submit,
        // so the recipient check fails.
        if (mPersons == null) {
            return;
        }
        String SNs = "";
        String names = "";
        // Joins SNs and names in the same order, each followed by a comma; e.g. SNs 1 and 2 give
        // "1,2," and then "1,2" after the trim below.
        for (PersonEntity person : mPersons) {
            SNs += person.getSN() + ",";
            names += person.getRealName() + ",";
        }
        // An empty list yields empty strings, which the recipient check in submitTimingMessage
        // rejects.
        if (!SNs.isEmpty()) {
            SNs = SNs.substring(0, SNs.length() - 1);
            names = names.substring(0, names.length() - 1);
        }

        mSendEntity.setSNs(SNs);
        mSendEntity.setNames(names);
    }

    /**
     * 创建定时信
     */
    private void submitTimingMessage() {
        // Runs before the checks, so the recipient check sees the list as it is now, including
        // deletions.
        getSends();

        String time = mTvTime.getText().toString();
        String date = mTvDate.getText().toString();
        // The time text starts with a space from onTimeSet, so date "Y-M-D" and time " 9:05" join
        // to "Y-M-D 9:05".
        String dateAndTime = date + time;
        // Checks content, time, date and recipients in that order and stops at the first failure,
        // with one toast for each case.
        if (StringUtil.isEmpty(mTvContent.getText().toString().trim())) {
            NormalUtil.showToast(mBaseActivity, R.string.create_timing_content_err);
            return;
        }

        if (StringUtil.isEmpty(time)) {
            NormalUtil.showToast(mBaseActivity, R.string.create_timing_time_err);
            return;
        }

        if (StringUtil.isEmpty(date)) {
            NormalUtil.showToast(mBaseActivity, R.string.create_timing_date_err);
            return;
        }

        if (StringUtil.isEmpty(mSendEntity.getSNs())) {
            NormalUtil.showToast(mBaseActivity, R.string.create_timing_person_err);
            return;
        }

        // The loading view stays up until broadcastHttp receives the SubmitTimingMessageResponse.
        showLoadingView();
        SubmitTimingMessageRequest request = new SubmitTimingMessageRequest(BaseEntity.class,
                                                                            GlobalManager
                                                                            .getToken(mBaseActivity),
                                                                            mSendEntity,
                                                                            mTvContent.getText()
                                                                                    .toString()
                                                                                    .trim(),
                                                                            dateAndTime);
        SubmitTimingMessageResponse response = new SubmitTimingMessageResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        TimePickerDialog.OnTimeSetListener listener = null;
        DatePickerDialog.OnDateSetListener date_listener = null;
        switch (id) {

            case TIME_DIALOG:
                listener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Pads the minute to two digits but not the hour; hour 9 and minute 5 give
                        // " 9:05".
                        String minuteStr = Integer.toString(minute);
                        minuteStr = minuteStr.length() == 1 ? "0" + minuteStr : minuteStr;
                        mTvTime.setText(" " + hourOfDay + ":" + minuteStr);
                    }
                };
                mCalendar = Calendar.getInstance();
                dialog = new TimePickerDialog(CreateTimingActivity.this, listener,
                                mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE),
                                false);
                break;
            case DATE_DIALOG:
                date_listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1; nothing is padded, so
                        // month index 2 and day 7 end in "-3-7". This local shadows the field, so
                        // the field mDateTime is left unchanged.
                        String mDateTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        mTvDate.setText(mDateTime);
                    }
                };
                // 获取当前时间
                mCalendar = Calendar.getInstance();
                dialog = new DatePickerDialog(CreateTimingActivity.this, date_listener,
                                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                                mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
        }

        // Any other id returns null.
        return dialog;
    }
}
