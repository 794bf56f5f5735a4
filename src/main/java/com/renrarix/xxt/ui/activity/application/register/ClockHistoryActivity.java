/*
 * Lists one month's attendance records. The month string passed under EXTRA_MOUTH is read in
 * onCreate, and a record request for it is sent with the account token. The broadcast response
 * fills the list adapter or shows an error toast. A loading view covers the screen from the
 * request until the response arrives.
 */
package com.renrarix.xxt.ui.activity.application.register;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.register.AttendRecordListEntity;
import com.renrarix.xxt.http.request.register.GetLocationAttendenceRecordRequest;
import com.renrarix.xxt.http.response.register.GetLocationAttendenceRecordResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.AttendHistoryAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class ClockHistoryActivity extends BaseActivity {
    /**
     * Overwritten in initDatas by the intent extra. getStringExtra returns null when the extra is
     * absent.
     */
    private String mMouth = "";
    private AttendHistoryAdapter mAdapter;
    /**
     * Key under which AttendStatisticsActivity puts its month label text.
     */
    public static final String EXTRA_MOUTH = "extra_mouth";
    private ListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clock_history);
        StatusBarUtil.setTopViewPandding(mBaseActivity);

        // initDatas must run first, because initViews sends the request using mMouth.
        initDatas();
        initViews();

    }

    private void initDatas(){
        mMouth = getIntent().getStringExtra(EXTRA_MOUTH);
    }

    private void initViews(){

        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        mListView = findViewById(R.id.lv);
        mAdapter = new AttendHistoryAdapter(mBaseActivity);
        mListView.setAdapter(mAdapter);
        getLocationAttendence(mMouth);
    }

    /**
     * 获取位置考勤签到记录
     */
    private void getLocationAttendence(String month){
        // Dismissed in broadcastHttp once the matching response arrives.
        showLoadingView();
        GetLocationAttendenceRecordRequest request  = new GetLocationAttendenceRecordRequest(AttendRecordListEntity.class, GlobalManager.getToken(mBaseActivity),month);
        GetLocationAttendenceRecordResponse response = new GetLocationAttendenceRecordResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetLocationAttendenceRecordResponse){
            if(response.getTaskError() == AsyncTask.TaskError.NONE){
                AttendRecordListEntity entity = (AttendRecordListEntity) response.getBaseEntity();
                // A code of 0 means success and hands the records to the adapter. Other codes show
                // the server's error reason.
                if(entity.getCode() ==0){
                    mAdapter.setAttends(entity.getAttendRecordEntity());

                }else{
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            }else{
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());

            }
            // Runs for success and both error paths, so the loading view never stays up after a
            // response.
            dismissLoadingView();

        }

    }

}
