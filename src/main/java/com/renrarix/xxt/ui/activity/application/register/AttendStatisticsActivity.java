/*
 * Shows the current account's attendance statistics for one month. On create it fills the avatar
 * and name, then requests the list of months that have records. When that list arrives in
 * broadcastHttp, the first month is marked checked, shown in the month label and used to request
 * that month's summary. The summary response fills mAttendMap with six category lists keyed "0" to
 * "5" and rebuilds the collapsible category rows. Picking a month in the dialog repeats the
 * summary request for it, and the history button passes the label's month text to
 * ClockHistoryActivity.
 */
package com.renrarix.xxt.ui.activity.application.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.register.AttendRecordEntity;
import com.renrarix.xxt.data.entity.register.AttendRecordListEntity;
import com.renrarix.xxt.data.entity.register.AttendSummaryEntity;
import com.renrarix.xxt.http.request.register.GetAttendRecordMonthRequest;
import com.renrarix.xxt.http.request.register.GetMonthLocationAttendSummaryRequest;
import com.renrarix.xxt.http.response.register.GetAttendRecordMonthResponse;
import com.renrarix.xxt.http.response.register.GetMonthLocationAttendSummaryResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.adapter.AttendMonthAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到统计
 */
public class AttendStatisticsActivity extends BaseActivity {
    /**
     * 接口签到数据
     */
    private Map<String,List<AttendRecordEntity>> mAttendMap = new HashMap<>();
    /**
     * Months from the month-list response. It is the same list given to the adapter, so an index
     * chosen in the dialog picks the matching month here.
     */
    private List<AttendRecordEntity> mAttends = new ArrayList<>();
    /**
     * Replaced on each showListDialog call. The month listener dismisses it, so the listener
     * relies on a dialog having been shown first.
     */
    private AlertDialog dialog;
    /**
     * Created once in initViews and reused by every month dialog; the month-list response writes
     * its data here.
     */
    private AttendMonthAdapter mAttendMonthAdapter;
    /**
     * Holds the six category rows. It is looked up again and emptied on every summary refresh.
     */
    private LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attend_statistics);

        StatusBarUtil.setTopViewPandding(mBaseActivity);

        // initViews creates the adapter that the month-list response writes into, so it runs
        // before the request starts.
        initViews();
        getAttendMonth();

    }

    private void initViews(){
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_mouth).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_brush_history).setOnClickListener(mOnClickListener);

        DynamicImageView divAvatar = findViewById(R.id.div_avatar);
        // The default image depends on whether the account is a kindergarten one. It shows until
        // the requested avatar loads.
        divAvatar.setDefaultSrcResId(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big_kid : R.drawable.bg_avatar_big);
        String url = XxtUtil.getAvatarUrl(AttendStatisticsActivity.this, GlobalManager.getSN(mBaseActivity), true);
        addBroadcastView(divAvatar);
        divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
        divAvatar.requestImage(url);

        TextView tv_title = findViewById(R.id.tv_name);
        tv_title.setText(GlobalManager.getAccount(this).getRealName());

        mAttendMonthAdapter = new AttendMonthAdapter(mBaseActivity);

    }

    /**
     * Writes the month label. The history button later reads this same text and passes it on as
     * the month.
     */
    private void refreshDateView(String mouth){

        TextView tv_mouth = findViewById(R.id.tv_mouth);
        tv_mouth.setText(mouth);

    }

    /**
     * 刷新
     */
    private void refrshAttendView(){
        // Fixed pixel height given to every record row added below.
        int size = getResources().getDimensionPixelSize(R.dimen.size70);
        // Index i serves both as a label here and as a mAttendMap key, so the array order must
        // follow the key order set in broadcastHttp: late, leave early, no leave, absence, work
        // outside, abnormal.
        String[] stateList = getResources().getStringArray(R.array.register_attend_state_list);
        ll = findViewById(R.id.ll);
        // Clearing first keeps rows from an earlier month from stacking up when another month is
        // loaded.
        ll.removeAllViews();
        for (int i = 0; i < 6 ; i++){
            View itemView = mLayoutInflater.inflate(R.layout.item_attend_title,null);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tv_name = itemView.findViewById(R.id.tv_name);
            TextView tv_count = itemView.findViewById(R.id.tv_count);
            tv_name.setText(stateList[i]);
            // The count is the size of the list under key i, so all six keys must have been put
            // before this runs.
            tv_count.setText(getString(R.string.register_statistics_count, String.valueOf(mAttendMap.get(""+i).size())));
            RelativeLayout rl = itemView.findViewById(R.id.rl);
            LinearLayout llAttend = itemView.findViewById(R.id.ll_item);
            final CheckBox cb = itemView.findViewById(R.id.cb_state);
            // Tapping the header flips the checkbox by hand, swaps the arrow icon and shows or
            // hides that category's record rows.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = cb.isChecked();
                    cb.setChecked(!checked);
                    cb.setBackgroundResource(cb.isChecked() ? R.drawable.ic_nor_arrow_up : R.drawable.ic_arrow_down);
                    llAttend.setVisibility(cb.isChecked() ? View.VISIBLE : View.GONE);
                }
            });
            ll.addView(itemView, lparams);

        }

        //添加某天签到的数据
        for (int i = 0 ; i < 6 ; i++){
            RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
            // Child i is the header added for category i in the first loop, since exactly six rows
            // were added in order.
            View mTitleView = ll.getChildAt(i);
            LinearLayout llAttend = mTitleView.findViewById(R.id.ll_item);
            //先看接口返回每种情况下数据是否为有
            for (int j = 0; j < mAttendMap.get(""+i).size() ; j ++){
                View aView = mLayoutInflater.inflate(R.layout.item_attend_info,null);
                TextView tv_date = aView.findViewById(R.id.tv_date);
                TextView tv_memo = aView.findViewById(R.id.tv_memo);

                String attendTime = mAttendMap.get(""+i).get(j).getAttendTime();
                // A value with a space gives date, weekday and time, for example a date part and a
                // time part. A value without one gives only the date and its weekday.
                String[] str = attendTime.split(" ");
                tv_date.setText(str.length < 2 ? str[0] + TimeUtil.getSpecialWeek(str[0]) : str[0] + TimeUtil.getSpecialWeek(str[0]) + str[1]);
                String lateMinute = mAttendMap.get(""+i).get(j).getLateMinute();

                // "0" shows the category label. "-10" gives register_late_early with "10", and
                // "10" gives register_late with "10"; only the sign picks the string.
                if(lateMinute.equals("0")){
                    tv_memo.setText(stateList[i]);
                }else{

                    if(Integer.parseInt(lateMinute) < 0){ //-10 表时  早退 10分钟 ，迟到 10分钟 传递的是绝对值
                        tv_memo.setText(getString(R.string.register_late_early, "" + Math.abs(Integer.parseInt(lateMinute))));
                    }else{
                        tv_memo.setText(getString(R.string.register_late,  "" + Math.abs(Integer.parseInt(lateMinute))));
                    }

                }
                llAttend.addView(aView, rlps);

            }


        }


    }


    /**
     * 获取签到月份内容
     */
    private void getAttendMonth(){
        // Carries only the token. The result comes back through broadcastHttp, not as a return
        // value.
        GetAttendRecordMonthRequest request  = new GetAttendRecordMonthRequest(AttendRecordListEntity.class, GlobalManager.getToken(mBaseActivity));
        GetAttendRecordMonthResponse response = new GetAttendRecordMonthResponse();
        HttpManager.startRequest(mBaseActivity, request, response);

    }

    /**
     * 签到统计
     */
    private void getAttendenceSummary(String month){
        // The loading view shown here is dismissed in the summary branch of broadcastHttp, whether
        // the request succeeds or fails.
        showLoadingView();
        GetMonthLocationAttendSummaryRequest request  = new GetMonthLocationAttendSummaryRequest(AttendSummaryEntity.class, GlobalManager.getToken(mBaseActivity),month);
        GetMonthLocationAttendSummaryResponse response = new GetMonthLocationAttendSummaryResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 点击月份弹出框
     */
    private void showListDialog(){

        // A new dialog is built each time, and the shared adapter and listener are attached to it
        // again.
        dialog = new AlertDialog.Builder(mBaseActivity).create();

        ListView lv = new ListView(mBaseActivity);
        dialog.setView(lv);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // setContentView replaces the placeholder ListView, so the list is looked up again from
        // the new layout before the adapter is set.
        window.setContentView(R.layout.item_listview_dialog);
        lv = window.findViewById(R.id.lv);
        lv.setAdapter(mAttendMonthAdapter);
        TextView tv_title = window.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.register_select_month));
        mAttendMonthAdapter.setOnPopReportTypeListener(mOnPopReportTypeListener);

    }



    /**
     * 再次点击选择月份
     */
    private AttendMonthAdapter.OnPopReportTypeListener mOnPopReportTypeListener = new AttendMonthAdapter.OnPopReportTypeListener() {
        @Override
        public void OnPopReportType(int i) {
            // The index comes from the adapter, whose list is mAttends. The label is updated at
            // once, while the rows change only when the summary response arrives.
            dialog.dismiss();
            refreshDateView(mAttends.get(i).getMonth());
            getAttendenceSummary(mAttends.get(i).getMonth());

        }
    };

    /**
     * <默认点击>
     * 跳转二级签到
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id){
                case R.id.tv_mouth://某月某日
                    // The dialog opens only when the text of the view with id tv_title is
                    // non-empty after trimming.
                    String mouth = ((TextView)findViewById(R.id.tv_title)).getText().toString().trim();
                    if(StringUtil.isEmpty(mouth)){
                        return;
                    }
                    showListDialog();

                    break;
                case R.id.btn_brush_history://二级调转
                    TextView tv_mouth = findViewById(R.id.tv_mouth);
                    Intent i = new Intent(mBaseActivity, ClockHistoryActivity.class);
                    // The trimmed label text is passed as the month to request history for.
                    i.putExtra(ClockHistoryActivity.EXTRA_MOUTH,tv_mouth.getText().toString().trim());
                    startActivity(i);

                    break;
                case R.id.btn_back://返回
                    finish();
                    break;
            }

        }
    };

    /**
     * 接收广播
     */
    @Override
    protected void broadcastHttp(HttpResponse response) {
        // The method handles two response types: the month list, then the summary of one month.
        if (response instanceof GetAttendRecordMonthResponse){
            if (response.getTaskError() == AsyncTask.TaskError.NONE){
                AttendRecordListEntity     entity = (AttendRecordListEntity) response.getBaseEntity();
                // A code of 0 means success. Any other code shows the server's error reason.
                if(entity.getCode() == 0){
                    mAttendMonthAdapter.setAttends(entity.getAttendRecordEntity());
                    // An empty month list still goes to the adapter, but it leaves mAttends, the
                    // label and the summary untouched.
                    if(entity.getAttendRecordEntity().size() > 0){
                        mAttends = entity.getAttendRecordEntity(); //用于切换月份时拿取数据
                        // Marks the first month as the checked one in the dialog, to match the
                        // month requested below.
                        mAttends.get(0).setCheck(true); //为true时 是对号的显示
                        getAttendenceSummary(entity.getAttendRecordEntity().get(0).getMonth());
                        refreshDateView(entity.getAttendRecordEntity().get(0).getMonth());
                    }
                }else{
                    NormalUtil.showToast(mBaseActivity,entity.getErrReason());
                }
            }else{
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

        }else if(response instanceof GetMonthLocationAttendSummaryResponse){

            if (response.getTaskError() == AsyncTask.TaskError.NONE){
                AttendSummaryEntity entity = (AttendSummaryEntity) response.getBaseEntity();
                if(entity.getCode() == 0){
                    // Cleared and refilled as a whole, so the six keys always come from one
                    // response. The key order must match the state label array.
                    mAttendMap.clear();
                    mAttendMap.put("0", entity.getLateInfo());
                    mAttendMap.put("1", entity.getLeaveEarlyInfo());
                    mAttendMap.put("2", entity.getNoLeaveInfo());
                    mAttendMap.put("3", entity.getAbsenceInfo());
                    mAttendMap.put("4", entity.getWorkOutsideInfo());
                    mAttendMap.put("5", entity.getAbnormalInfo());

                    refrshAttendView();

                }else{
                    NormalUtil.showToast(mBaseActivity,entity.getErrReason());
                }
            }else{
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Dismisses in every outcome, matching the showLoadingView call in
            // getAttendenceSummary.
            dismissLoadingView();

        }
    }
}
