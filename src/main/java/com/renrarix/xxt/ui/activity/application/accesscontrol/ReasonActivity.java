/*
 * Lets the user check one preset reason and type free text for an access-control visit, then
 * returns both to the caller. The reason type, the earlier free text and the earlier option id
 * come in through the intent, and the type chooses which server list is loaded. When the list
 * arrives in broadcastHttp, refreshViews builds rows of four check boxes and checks again the
 * option whose id matches mReasonID. Submit reads the checked label and the text field and returns
 * them with setResult.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ReasonEntity;
import com.renrarix.xxt.data.entity.accesscontrol.ReasonListEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetFKReasonListRequest;
import com.renrarix.xxt.http.response.accesscontrol.GetFKReasonListResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ReasonActivity extends BaseActivity {

    /**
     * Each type maps to a list key in requestGetFKReasonList; any other value sends an empty key.
     */
    public static final int REASON_TYPE_STUDENT_IN = 1;
    public static final int REASON_TYPE_STUDENT_OUT = 2;
    public static final int REASON_TYPE_OTHER = 3;


    public static final String EXTRA_REASON_TYPE = "extra_reason_type";
    public static final String EXTRA_OTHER_REASON = "extra_other_reason";
    public static final String EXTRA_REASON_OPTION = "extra_reason_option";


    /**
     * Filled only from a successful list response, right before refreshViews runs, so a non-empty
     * list also means ll has been assigned.
     */
    private List<ReasonEntity> options = new ArrayList<ReasonEntity>();


    private int mType;
    private String mOtherReason = "";
    /**
     * Id of the checked option, or 0 for none; it is returned under EXTRA_REASON_OPTION.
     */
    private long mReasonID = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reason);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initDatas();
        initViews();
        requestGetFKReasonList();
    }

    private void initDatas() {
        // Without a type extra, the student-in list is loaded.
        mType = getIntent().getIntExtra(EXTRA_REASON_TYPE, REASON_TYPE_STUDENT_IN);

        // getStringExtra gives null when the extra is absent, which replaces the empty default.
        mOtherReason = getIntent().getStringExtra(EXTRA_OTHER_REASON);
        mReasonID = getIntent().getLongExtra(EXTRA_REASON_OPTION,0);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_submit).setOnClickListener(mOnClickListener);
    }

    private LinearLayout ll;

    private void refreshViews() {
        ((EditText) findViewById(R.id.et_reason)).setText(mOtherReason);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.size10);
        // Four columns share the width left after five gaps. With a 1080 px screen and a 30 px
        // gap, each box is (1080 - 150) / 4 = 232 px wide.
        int horizontalSpace = (NormalUtil.getScreenWidth(mBaseActivity) - 5 * verticalSpace) / 4;
        ll = findViewById(R.id.ll_option);
        ll.removeAllViews();
        // The row formula below gives 1 even for an empty list, because (0 - 1) / 4 truncates to
        // 0, so an empty list returns here with no rows.
        if(options.size()<=0){
            return;
        }
        // Creates every row first, (size - 1) / 4 + 1 of them, e.g. 5 options give 2. The check
        // listeners walk these rows, so all of them must exist before any box is checked.
        for (int i = 0; i < (options.size() - 1) / 4 + 1; i++) {
            LinearLayout layout = new LinearLayout(mBaseActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = verticalSpace;
            layoutParams.gravity = Gravity.CENTER;
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            ll.addView(layout);
        }

        for (int i = 0; i < options.size(); i++) {
            LinearLayout layout = (LinearLayout) ll.getChildAt(i / 4);
            if (i < options.size()) {
                View container = mLayoutInflater.inflate(R.layout.item_ac_reason_option, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(horizontalSpace, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = verticalSpace;
                layout.addView(container, layoutParams);
                CheckBox cb = container.findViewById(R.id.cb);
                // Captured for each box, so its listener writes back the id of its own option.
                long optionId = options.get(i).getReasonID();
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Clearing the other boxes makes the options single-select. Unchecking the
                        // others runs their listeners, which set mReasonID to 0. The id is
                        // assigned after this loop, so the tapped option's id is what remains.
                        for (int k = 0; k < (options.size() - 1) / 4 + 1; k++) {
                            LinearLayout layout = (LinearLayout) ll.getChildAt(k);
                            for (int l = 0; l < layout.getChildCount(); l++) {
                                CheckBox _cb = layout.getChildAt(l).findViewById(R.id.cb);
                                if (isChecked && _cb != buttonView && _cb.isChecked()) {
                                    _cb.setChecked(false);
                                }
                            }
                        }
                        if (isChecked) {
                            buttonView.setChecked(true);
                            mReasonID = optionId;
                        }else{
                            buttonView.setChecked(false);
                            mReasonID = 0;
                        }
                    }
                });
                // Restores the earlier choice. setChecked fires the listener attached above, which
                // sets mReasonID to this same id again.
                if (options.get(i).getReasonID() == mReasonID) {
                    cb.setChecked(true);
                }
                cb.setText(options.get(i).getKeyText());
            }
        }
    }

    /**
     * 请求原因选项列表
     */
    private void requestGetFKReasonList() {
        // Server key for each reason type; it stays empty when mType matches none of the three
        // constants.
        String key = "";
        if (mType == REASON_TYPE_STUDENT_IN) {
            key = "FKStudentInReason";
        } else if (mType == REASON_TYPE_STUDENT_OUT) {
            key = "FKStudentOutReason";
        } else if (mType == REASON_TYPE_OTHER) {
            key = "FKOtherReason";
        }
        showLoadingView();
        GetFKReasonListRequest request = new GetFKReasonListRequest(ReasonListEntity.class, GlobalManager.getToken(mBaseActivity), key);
        GetFKReasonListResponse mResponse = new GetFKReasonListResponse();
        HttpManager.startRequest(mBaseActivity, request, mResponse);

    }


    /**
     * 点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    String name = "";
                    if (options.size() > 0) {
                        // Walks the same rows as refreshViews; the options size check keeps ll
                        // from being read before the list has loaded.
                        for (int i = 0; i < (options.size() - 1) / 4 + 1; i++) {
                            LinearLayout layout = (LinearLayout) ll.getChildAt(i);
                            for (int j = 0; j < layout.getChildCount(); j++) {
                                CheckBox _cb = layout.getChildAt(j).findViewById(R.id.cb);
                                if (_cb.isChecked()) {
                                    // Joins the labels of checked boxes with no separator; the
                                    // check listener keeps this to the one picked label.
                                    name += _cb.getText().toString().trim();
                                }
                            }
                        }
                    }
                    String kindName = ((EditText) findViewById(R.id.et_reason)).getText().toString().trim();
                    Intent intent = new Intent();
                    // Combines the parts. A label alone gives "Sick", text alone gives "fever",
                    // and both give "Sick;fever"; neither gives an empty string.
                    if(StringUtil.isEmpty(kindName)){
                        intent.putExtra("extra_reason", name);
                    }else if(StringUtil.isEmpty(name)){
                        intent.putExtra("extra_reason", kindName);
                    }else{
                        intent.putExtra("extra_reason", name + ";" + kindName);
                    }
                    intent.putExtra(EXTRA_REASON_OPTION, mReasonID);
                    // Uses the key that initDatas reads, so passing it in again refills the text
                    // field.
                    intent.putExtra(EXTRA_OTHER_REASON, kindName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetFKReasonListResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ReasonListEntity entity = ((ReasonListEntity) response.getBaseEntity());
                // Code 0 means success: the reasons are appended to options and the grid is built.
                // The loading view opened in requestGetFKReasonList is dismissed after every
                // outcome for this response type.
                if (entity.getCode() == 0) {
                    options.addAll(entity.getReasons());
                    refreshViews();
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
