/*
 * Lets a user change their user name after confirming the current password, then sends the new
 * name to the server. onCreate reads the PersonEntity extra and pre-fills the name field. The
 * complete button runs local checks before starting the request, and broadcastHttp closes the
 * screen on success or shows the error.
 */
package com.renrarix.xxt.ui.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.http.request.UpdateUserInfoRequest;
import com.renrarix.xxt.http.response.UpdateUserInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class UserNameActivity extends BaseActivity
{
    /**
     * Same key string as UserInfoActivity.EXTRA_PERSON, which UserInfoActivity uses to launch this
     * screen.
     */
    public static final String EXTRA_PERSON = "extra_person";
    private PersonEntity mPersonEntity;

    
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_complete:
                    updataUserName();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
        initData();
        initViews();
    }

    private void initData()
    {
           mPersonEntity = (PersonEntity) getIntent().getSerializableExtra(EXTRA_PERSON);
    }

    /**
     * Assumes the extra was present and has a non-null user name; the selection call puts the
     * cursor after the last character of the pre-filled name.
     */
    private void initViews()
    {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_complete).setOnClickListener(mOnClickListener);
        EditText etUserName = findViewById(R.id.et_user_name);
        etUserName.setText(mPersonEntity.getUserName());
        etUserName.setSelection(mPersonEntity.getUserName().length());

    }

    /**
     * Checks stop at the first failure with a toast: current password empty, password not equal to
     * the one held in mPersonEntity, new name empty after trimming, or no number or letter found
     * by hasNumOrLetter. The password is compared only here and is not passed to the request.
     */
    private void updataUserName()
    {
        EditText etOld = findViewById(R.id.et_old);
        String old = etOld.getText().toString().trim();
        if (StringUtil.isEmpty(old))
        {
            NormalUtil.showToast(mBaseActivity, R.string.change_passcode_old_hint);
            return;
        }
        if (!old.equals(mPersonEntity.getPassword()))
        {
            NormalUtil.showToast(mBaseActivity, R.string.change_passcode_err2);
            return;
        }
        EditText etUserName = findViewById(R.id.et_user_name);
        String userName = etUserName.getText().toString().trim();
        if (StringUtil.isEmpty(userName))
        {
            NormalUtil.showToast(mBaseActivity, R.string.user_name_empty);
            return;
        }
        if (!StringUtil.hasNumOrLetter(userName))
        {
            NormalUtil.showToast(mBaseActivity, R.string.user_name_error);
            return;
        }
        showLoadingView();
        // The request is built with the stored token, not with the password checked above.
        UpdateUserInfoRequest request = new UpdateUserInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity));
        request.updateUserName(userName);
        UpdateUserInfoResponse response = new UpdateUserInfoResponse();
        // The new name is preset on the response object, so its handler can tell a name change
        // from other updates; UserInfoActivity's broadcastHttp reads it through getUserNmae.
        response.setUserNmae(userName);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        if (response instanceof UpdateUserInfoResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity baseEntity = response.getBaseEntity();
                // Code 0 means success and closes the screen; the loading view is dismissed in
                // every outcome, including task errors.
                if (baseEntity.getCode() == 0)
                {
                    NormalUtil.showToast(mBaseActivity, R.string.user_name_success);
                    finish();
                }
                else
                {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            }
            else
            {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }
}
