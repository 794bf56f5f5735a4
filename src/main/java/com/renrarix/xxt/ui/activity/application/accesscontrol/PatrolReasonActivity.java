/*
 * Shows a reason text in an edit field and, in add mode, returns the edited text to the caller.
 * The type extra controls whether the confirm button is visible and whether the field can be
 * edited. On confirm, the trimmed text goes back under EXTRA_ENTITY with RESULT_OK.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

/**
 * 巡查原因
 */
public class PatrolReasonActivity extends BaseActivity {
	public static final String EXTRA_REASON_TYPE = "extra_reason_type";
	public static final String EXTRA_ENTITY = "extra_entity";

	/**
	 * Add mode shows confirm and allows editing; see mode hides confirm and disables the field.
	 */
	public static final int PATROL_TYPE_ADD = 1;
	public static final int PATROL_TYPE_SEE = 2;

	private String mContent;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_reason);
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initDatas();
		initViews();
	}

	private void initDatas() {
		mContent = getIntent().getStringExtra(EXTRA_ENTITY);
		// A missing type falls back to add mode.
		mType = getIntent().getIntExtra(EXTRA_REASON_TYPE, PATROL_TYPE_ADD);
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

		View confirm = findViewById(R.id.ib_confirm);
		confirm.setOnClickListener(mOnClickListener);
		confirm.setVisibility(mType == PATROL_TYPE_ADD ? View.VISIBLE : View.GONE);

		EditText et = findViewById(R.id.et_content);
		et.setText(mContent);

		// Only see mode disables editing; any type other than add still hides confirm.
		et.setEnabled(mType != PATROL_TYPE_SEE);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.ib_confirm:
				EditText et = findViewById(R.id.et_content);
				Intent intent = new Intent();
				// The reply uses the same key the text came in on, so a caller can read it back
				// the way it sent it.
				intent.putExtra(EXTRA_ENTITY, et.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};
}
