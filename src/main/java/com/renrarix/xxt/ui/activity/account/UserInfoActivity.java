/*
 * Shows a user's profile from a PersonEntity passed in the launching Intent: avatar, user name,
 * bound phone numbers and signature. It also opens the screens that change these. onCreate reads
 * the entity, wires the rows and fills the text once, and each click hands the same entity on to
 * the editing screen. Results arrive through broadcastHttp. A user-info update patches
 * mPersonEntity in place, refreshes one row and stores the server's entity as the global account.
 * An avatar upload started from onActivityResult either reloads the picture or shows the error.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.entity.MainPageInfoEntity;
import com.renrarix.xxt.data.entity.MainPageInfoListEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.http.request.UpdateUserLogoRequest;
import com.renrarix.xxt.http.response.UpdateUserInfoResponse;
import com.renrarix.xxt.http.response.UpdateUserLogoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.FamilyPicActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolTwoCodeActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;

import org.json.JSONException;

public class UserInfoActivity extends BaseActivity
{
    /**
     * Intent key for the PersonEntity this screen shows; it is the same string as the literal
     * "extra_person" used when launching the editing screens.
     */
    public static final String  EXTRA_PERSON        = "extra_person";
    /**
     * Request code for SelectPicActivity; onActivityResult uploads only when it sees this code
     * together with RESULT_OK.
     */
    public static final int     REQUEST_SELECT_PHOTO = 1;
    
    /**
     * Profile being shown, null when the launching Intent carried no such extra; broadcastHttp
     * mutates this object in place rather than replacing it.
     */
    private PersonEntity        mPersonEntity;
    
    /**
     * One listener serves every clickable row and dispatches on the view id; ids without a case
     * are ignored.
     */
    private View.OnClickListener mOnClickListener   = new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                            switch (v.getId())
                                                            {                                              
                                                                case R.id.btn_back:
                                                                    finish();
                                                                    break;
                                                                case R.id.rl_select_pic:
                                                                    // The picked photo is not read from the result
                                                                    // Intent; onActivityResult takes its path from
                                                                    // ShareManager instead.
                                                                    Intent intent = new Intent(mBaseActivity,SelectPicActivity.class);
                                                                    startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                                                                    break;
                                                               case R.id.div_select_pic:
                                                                   // Same avatar source as refreshUserHead, but with
                                                                   // false as the last argument where refreshUserHead
                                                                   // passes true; the viewer receives the URL, the
                                                                   // default avatar resource and a reload flag as
                                                                   // extras.
                                                                   String url = XxtUtil.getAvatarUrl(mBaseActivity, GlobalManager.getSN(mBaseActivity), false);
                                                                   int resid = XxtUtil.getDefaultAvatarResid(mBaseActivity, GlobalManager.getSN(mBaseActivity));
                                                                   Intent intent1 = new Intent(mBaseActivity, ViewImageActivity.class);
                                                                   intent1.putExtra("extra_urls", url);
                                                                    intent1.putExtra("extra_default_resid", resid);
                                                                    intent1.putExtra("extra_reload", true);
                                                                    mBaseActivity.startActivity(intent1);
                                                                  break;
                                                                case R.id.ll_family_info:
                                                                    Intent intent2 = new Intent(mBaseActivity, FamilyPicActivity.class);
                                                                    startActivity(intent2);
                                                                    break;
                                                                // Only reachable for teacher accounts, because
                                                                // initViews hides this row for every other account.
                                                                case R.id.rl_bind_phone_teacher:
                                                                    Intent intent3 = new Intent(mBaseActivity, ChangeBindPhoneActivity.class);
                                                                    intent3.putExtra("extra_person", mPersonEntity);
                                                                    startActivity(intent3);
                                                                    break;
                                                                case R.id.rl_passcode:
                                                                    Intent intent4 = new Intent(mBaseActivity, ChangePasscodeActivity.class);
                                                                    intent4.putExtra("extra_person", mPersonEntity);
                                                                    startActivity(intent4);
                                                                    break;
                                                                case R.id.rl_sign:
                                                                    Intent intent5 = new Intent(mBaseActivity, SignActivity.class);
                                                                    intent5.putExtra("extra_person", mPersonEntity);
                                                                    startActivity(intent5);
                                                                    break;
                                                                case R.id.rl_code:
                                                                    Intent intent6 = new Intent(mBaseActivity, PatrolTwoCodeActivity.class);
                                                                    // The QR payload is the base URL followed by a fixed
                                                                    // query string whose QrValue is the account SN, so
                                                                    // each account gets its own code.
                                                                    intent6.putExtra("extra_entity", Constants.QR_CODE_URL + "QrType=6&QrValue="+ GlobalManager.getSN(mBaseActivity));
                                                                    intent6.putExtra("extra_title_name", getString(R.string.userinfo_code_title));
                                                                    startActivity(intent6);
                                                                    break;
                                                                case R.id.rl_user_name:
                                                                    Intent intent7 = new Intent(mBaseActivity, UserNameActivity.class);
                                                                    // Keyed by UserNameActivity's own constant, which
                                                                    // also holds "extra_person".
                                                                    intent7.putExtra(UserNameActivity.EXTRA_PERSON,
                                                                            mPersonEntity);
                                                                    startActivity(intent7);
                                                                    break;
                                                            }
                                                        }
                                                    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        // initData must run before initViews and refreshViews, since both read mPersonEntity.
        initData();
        initViews();
        refreshViews();

    }

    private void initData()
    {
        mPersonEntity = (PersonEntity) getIntent().getSerializableExtra(EXTRA_PERSON);
    }

	private void initViews()
    {
        // Without a person nothing is wired, not even the back button, and every row keeps the
        // visibility set in the layout.
        if (mPersonEntity == null)
        {
            return;
        }
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        View rlTeacher = findViewById(R.id.rl_bind_phone_teacher);
        rlTeacher.setOnClickListener(mOnClickListener);
        View rlbindphoneStudent = findViewById(R.id.rl_bind_phone_student);
        View rlbindphoneStudent1 = findViewById(R.id.rl_bind_phone_student_1);
        View rlbindphoneStudent2 = findViewById(R.id.rl_bind_phone_student_2);
        // Teachers get the single clickable bind-phone row; the three student rows only display
        // numbers and never get a listener.
        if (XxtUtil.isTeacherAccount(mBaseActivity))
        {
            rlTeacher.setVisibility(View.VISIBLE);
            rlbindphoneStudent.setVisibility(View.GONE);
            rlbindphoneStudent1.setVisibility(View.GONE);
            rlbindphoneStudent2.setVisibility(View.GONE);
        }
        else
        {
            rlTeacher.setVisibility(View.GONE);
            // For other accounts the trimmed mobile length picks the layout: up to 11 characters
            // shows one student row, more shows two; an empty mobile leaves the student rows as
            // the layout declares them.
            if(!StringUtil.isEmpty(mPersonEntity.getMobile())){
            	if(mPersonEntity.getMobile().trim().length()<=11){
            		rlbindphoneStudent.setVisibility(View.VISIBLE);
            		rlbindphoneStudent1.setVisibility(View.GONE);
            		rlbindphoneStudent2.setVisibility(View.GONE);
            	}else{
            		rlbindphoneStudent.setVisibility(View.GONE);
                    rlbindphoneStudent1.setVisibility(View.VISIBLE);
            		rlbindphoneStudent2.setVisibility(View.VISIBLE);
            	}
            }
        }
        findViewById(R.id.rl_passcode).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_select_pic).setOnClickListener(mOnClickListener);
        findViewById(R.id.div_select_pic).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_sign).setOnClickListener(mOnClickListener);
        View llfamilyinfo = findViewById(R.id.ll_family_info);
       
        // Family info is made visible and clickable only for non-teacher accounts; for teachers it
        // keeps its layout visibility and has no listener.
        if(!XxtUtil.isTeacherAccount(mBaseActivity)){
        	llfamilyinfo.setVisibility(View.VISIBLE);
        	llfamilyinfo.setOnClickListener(mOnClickListener);
        }
        findViewById(R.id.rl_code).setOnClickListener(mOnClickListener);
        
       // The name row is clickable only for non-teacher accounts, and iv_name is shown in exactly
       // the same case, so it appears only where the name can be edited.
       View rlUserName = findViewById(R.id.rl_user_name);
       if(!XxtUtil.isTeacherAccount(mBaseActivity))
       {
           rlUserName.setOnClickListener(mOnClickListener);
       }
       View imname = findViewById(R.id.iv_name);
       imname.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity)?View.GONE:View.VISIBLE);
        //需要刷新用户头像
        ShareManager.setRefreshHomeAvatar(this,true);
    }

    /**
     * refreshUserHead runs even without a person because the avatar comes from the account SN; the
     * other three return early on a null entity.
     */
    private void refreshViews()
    {
        refreshUserHead();
        refreshUserName();
        refreshBindPhone();
        refreshSign();
    }

    private void refreshUserHead()
    {        
        DynamicImageView div = findViewById(R.id.div_select_pic);
        // The default avatar is set as the background, so it sits behind whatever image the
        // request below delivers.
        div.setBackgroundResource(XxtUtil.getDefaultAvatarResid(mBaseActivity, GlobalManager.getSN(mBaseActivity)));
        String url = XxtUtil.getAvatarUrl(this, GlobalManager.getSN(mBaseActivity), true);
        // This method runs again after a successful upload, so every call re-requests the URL with
        // reload enabled and the circle crop applied.
        div.setReload(true);
        div.setImageType(ImageTask.ImageType.CIRCLE);
        div.requestImage(url);
        addBroadcastView(div);
    }

    private void refreshBindPhone()
    {
        if (mPersonEntity == null)
        {
            return;
        }
        TextView tvPhone = findViewById(R.id.tv_bind_phone_teacher);
        // The teacher row gets the whole masked mobile whatever its length; it is filled for every
        // account, even when the row is hidden.
        tvPhone.setText(XxtUtil.getHidePhoneNumber(mPersonEntity.getMobile()));
        // An 11-character value fills the single student row, while a 23-character value fills row
        // 1 with characters 0–10 and row 2 with 12–22, skipping index 11.
        String phone = mPersonEntity.getMobile().trim();
        // A longer value holds two 11-digit numbers with one separator between them
        if(phone.length()<=11){
        	 tvPhone = findViewById(R.id.tv_bind_phone_student);
             tvPhone.setText(XxtUtil.getHidePhoneNumber(phone));
        }else{
        	 tvPhone = findViewById(R.id.tv_bind_phone_student_1);
             tvPhone.setText(XxtUtil.getHidePhoneNumber(phone.substring(0,11)));
             tvPhone = findViewById(R.id.tv_bind_phone_student_2);
             // Values 12 to 22 characters long leave the second row empty instead of masking a
             // partial number; for example, 17 characters give row 1 the first 11 and row 2 an
             // empty string.
             tvPhone.setText(phone.length() >= 23 ? XxtUtil.getHidePhoneNumber(phone.substring(12, 23)) : "");
        }
       
    }
    
    private void refreshSign()
    {
        if (mPersonEntity == null)
        {
            return;
        }
        TextView tvSign = findViewById(R.id.tv_sign);
        tvSign.setText(mPersonEntity.getWebSign());
    }
    
    private void refreshUserName()
    {
        if (mPersonEntity == null)
        {
            return;
        }
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(mPersonEntity.getUserName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing, whatever the request code.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        if (requestCode == REQUEST_SELECT_PHOTO)
        {
            // The path is read from ShareManager; the data Intent passed in is never used.
            String photoPath = ShareManager.getCameraPhotoPath(mBaseActivity);
            String length = Integer.toString(photoPath.length());
            // The loading view shown here is dismissed when the UpdateUserLogoResponse reaches
            // broadcastHttp, whether or not the upload succeeded.
            showLoadingView();
            UpdateUserLogoRequest request = new UpdateUserLogoRequest(BaseEntity.class, mBaseActivity, photoPath, length);
            UpdateUserLogoResponse response = new UpdateUserLogoResponse();
            HttpManager.startRequest(mBaseActivity, request, response);
            
        }
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        // Handles the response type that UserNameActivity starts; any response other than the two
        // types checked here is ignored.
        if (response instanceof UpdateUserInfoResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                // The server's reply is read as a PersonEntity; this object, not mPersonEntity, is
                // the one later stored as the global account.
                PersonEntity personEntity = (PersonEntity) response.getBaseEntity();
                UpdateUserInfoResponse updateUserInfoResponse = (UpdateUserInfoResponse) response;
                if (personEntity.getCode() == 0)
                {
                	// person is the same object as mPersonEntity, so the setters below change the
                	// shown profile in place and the reassignments leave the field unchanged.
                	PersonEntity person = mPersonEntity;
                    // Exactly one field is applied, checked in this order: bound phone, passcode,
                    // user name, and otherwise the signature; a response carrying both a phone and
                    // a name updates only the phone.
                    if (!StringUtil.isEmpty(updateUserInfoResponse.getBindPhone()))
                    {
                    	 person.setMobile(updateUserInfoResponse.getBindPhone());
                         mPersonEntity = person;
                         refreshBindPhone();
                    }
                    else if (!StringUtil.isEmpty(updateUserInfoResponse.getPasscode()))
                    {
                    	person.setPassword(updateUserInfoResponse.getPasscode());
                        mPersonEntity = person;
                    }
                    else if(!StringUtil.isEmpty(updateUserInfoResponse.getUserNmae())){
                    	 person.setUserName(updateUserInfoResponse.getUserNmae());
                    	 // The new name is also copied onto the server entity, so the account
                    	 // stored below carries it.
                    	 personEntity.setUserName(updateUserInfoResponse.getUserNmae());
                     	 mPersonEntity = person;
                     	 refreshUserName();
                     	
                    }
                    else
                    {
                        
                        // Reached whenever the other three fields are empty, so the signature is
                        // overwritten with whatever getSign returns, even an empty value.
                        person.setWebSign(updateUserInfoResponse.getSign());
                        mPersonEntity = person;
                        refreshSign();
                    }
                    //app里面mainpagesoninfo数据里面的数据也需要更改
                    MainPageInfoListEntity infoListEntity = new MainPageInfoListEntity();
                    // A JSONException here is only printed, and execution continues to read the
                    // first parsed entry.
                    try
                    {
                        infoListEntity.parseEntity(personEntity.getMainPageUserInfo());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    ArrayList<MainPageInfoEntity> entities = new ArrayList<MainPageInfoEntity>();
                    MainPageInfoEntity infoEntity = infoListEntity.getMainPageInfoEntity().get(0);
                    // The first main-page entry supplies the real name written onto the server
                    // entity before it is saved.
                    personEntity.setRealName(infoEntity.getRealName());
                    GlobalManager.setAccount(mBaseActivity, personEntity);
                }
            }
        }
        else if(response instanceof UpdateUserLogoResponse)
        {
	        // Avatar upload result: success reloads the avatar, a non-zero code shows the server's
	        // reason, a task error shows its message, and the loading view is dismissed in all
	        // three cases.
	        if(response.getTaskError() == AsyncTask.TaskError.NONE)
	        {
	        	BaseEntity baseEntity = response.getBaseEntity();
	        	if(baseEntity.getCode() == 0)
	        	{
	        		refreshUserHead();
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
