/*
 * Home screen for access control. It shows either the student section or the teacher section,
 * depending on whether the signed-in account is a teacher, and each button opens a further screen.
 * ACTeacherInfoList serves three buttons, each with its own extra_reserve_type value, while the
 * mail button opens ExpressListActivity in its teacher mode.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class ACHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ac_home);

        StatusBarUtil.setTopViewPandding(mBaseActivity);

        initViews();
    }

    private void initViews() {

        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        // Both lines ask isTeacherAccount, so exactly one of ll_student and ll_teacher is visible
        // at a time.
        findViewById(R.id.ll_student).setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_teacher).setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.GONE);
        // Listeners are attached to every button whatever the account type; a button inside the
        // hidden section simply cannot be tapped.
        findViewById(R.id.btn_order_teacher).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_order_history).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_reserve_info).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_mail_info).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_temporary).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_student_info).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case creates its own intent, and back is the only case that creates none.
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_order_teacher: // 预约老师
                    intent = new Intent(mBaseActivity, ReserveTeacherActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_order_history: //预约老师记录
                    intent = new Intent(mBaseActivity, ReserveHistoryActivity.class);
                    startActivity(intent);
                    break;
                // The reserve-info, temporary-booking and student-info buttons share
                // ACTeacherInfoList and differ only in the extra, so the "extra_reserve_type" key
                // must be spelled identically in all three cases.
                case R.id.btn_reserve_info: //预约信息
                    intent = new Intent(mBaseActivity, ACTeacherInfoList.class);
                    intent.putExtra("extra_reserve_type", ACTeacherInfoList.TYPE_RESERVE_PERSON);
                    startActivity(intent);
                    break;
                case R.id.btn_mail_info: //邮寄信息
                    intent = new Intent(mBaseActivity, ExpressListActivity.class);
                    // The mail entry passes the teacher express type, which matches this
                    // teacher-only section.
                    intent.putExtra("extra_express_type", ExpressListActivity.TYPE_EXPRESS_TEACHER);
                    startActivity(intent);
                    break;
                case R.id.btn_temporary: //临时预约
                    intent = new Intent(mBaseActivity, ACTeacherInfoList.class);
                    intent.putExtra("extra_reserve_type", ACTeacherInfoList.TYPE_RESERVE_VISITOR);
                    startActivity(intent);
                    break;
                case R.id.btn_student_info: //学生信息
                    intent = new Intent(mBaseActivity, ACTeacherInfoList.class);
                    intent.putExtra("extra_reserve_type", ACTeacherInfoList.TYPE_RESERVE_STUDENT);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
