/*
 * Abstract base screen for lists whose items can be commented on, with one shared comment bar.
 * `setContentView` places the subclass layout inside a shared layout that holds the bar.
 * `doComment` records which blog, SN, category and list position the comment targets, then shows
 * the bar and the keyboard. While the keyboard is up, the bar is visible and the subclass's list
 * is scrolled to keep the target row above the bar. The send button posts the typed text with
 * those recorded values. Subclasses supply the list through `getListView`.
 */
package com.renrarix.xxt.ui.activity.application.gradezone;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.gradezone.GZCommentEntity;
import com.renrarix.xxt.http.request.gradezone.AddBlogCommentRequest;
import com.renrarix.xxt.http.response.gradezone.AddBlogCommentResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.EditTextStringLengthFilter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.KeyboardMonitorLayout;

public abstract class GZCommentActivity extends BaseActivity {

	private int mBlogId;
	private String mReceivedMsgSN = "";
	private int mCategory;
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {

		// The shared layout becomes the root whatever id is passed. The subclass layout is added
		// into `rl_content_base`, filling it, so `initViews` can then find the bar's views.
		super.setContentView(R.layout.activity_gz_comment);

		RelativeLayout baseLayout = findViewById(R.id.rl_content_base);

		baseLayout.addView(mLayoutInflater.inflate(layoutResID, null), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		initViews();

		// 1. 设置最外层视图
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		// 2. 设置状态栏透明
		StatusBarUtil.setTranslucentStatus(this);
		// 3. 一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
		// 所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格, 否则你可以选择性注释掉这个if内容

		if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
			// 如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
			// 这样半透明+白=灰, 状态栏的文字能看得清
			StatusBarUtil.setStatusBarColor(this, 0x55000000);
		}
	}

	private void initViews() {

		EditText commentEditText = findViewById(R.id.et_comment);
		// Input is capped at 140 by the project's length filter.
		InputFilter[] filters = {
				new EditTextStringLengthFilter(mBaseActivity, 140)
		};

		commentEditText.setFilters(filters);

		KeyboardMonitorLayout keyboardMonitorLayout = findViewById(R.id.rl_docomment);

		keyboardMonitorLayout.setOnKeyboardChangedListener(new KeyboardMonitorLayout.OnKeyboardChangedListener() {

			@Override
			public void onKeyboardChanged(final boolean showing) {

				// The visibility and scroll changes run in a later message on this thread's looper
				// rather than inside the keyboard callback itself.
				Handler handler = new Handler();

				handler.post(new Runnable() {

					@Override
					public void run() {

						findViewById(R.id.rl_docomment).setVisibility(showing ? View.VISIBLE : View.INVISIBLE);

						if (showing) {
							ListView listView = getListView();

							if (listView != null) {
								// The target row is placed this far from the list top: the comment
								// bar's top minus the `size45` dimension.
								int offset = findViewById(R.id.rl_comment).getTop()
										- getResources().getDimensionPixelSize(R.dimen.size45);

								// The row index adds the header count and one to the stored
								// position, so position 2 with one header selects row 4.
								listView.setSelectionFromTop(mPosition + listView.getHeaderViewsCount() + 1,
										offset);
							}
						}
					}
				});
			}
		});

		keyboardMonitorLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				hideComment();

				// Returning true consumes the touch, so any touch on this layout only closes the
				// keyboard and is not passed on.
				return true;
			}
		});

		findViewById(R.id.btn_docomment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText commentEditText = findViewById(R.id.et_comment);
				String comment = commentEditText.getText().toString().trim();

				if (StringUtil.isEmpty(comment)) {
					NormalUtil.showToast(mBaseActivity, R.string.gradezone_comment_err);
					return;
				}

				// The bar is hidden before the request is sent, whatever its outcome.
				findViewById(R.id.rl_docomment).setVisibility(View.INVISIBLE);

				AddBlogCommentRequest request = new AddBlogCommentRequest(GZCommentEntity.class,
						GlobalManager.getToken(mBaseActivity), mBlogId, comment, mReceivedMsgSN, mCategory);
				// The response object is given the same blog id, text and category that the
				// request carries.
				AddBlogCommentResponse response = new AddBlogCommentResponse(mBlogId, comment, mCategory);

				HttpManager.startRequest(mBaseActivity, request, response);

				hideComment();
			}
		});
	}

	protected abstract ListView getListView();

	/**
	 * Must run before the send button is used. Until then the blog id is 0 and the SN is empty,
	 * and these stored values are what a send posts.
	 */
	protected void doComment(String text, int blogId, String sn, int category, int position) {

		mBlogId = blogId;
		mReceivedMsgSN = sn;
		mCategory = category;
		mPosition = position;

		findViewById(R.id.rl_docomment).setVisibility(View.VISIBLE);

		EditText commentEditText = findViewById(R.id.et_comment);

		commentEditText.setHint(text);
		commentEditText.requestFocus();

		Handler handler = new Handler();

		// The keyboard is requested 100 ms after the field asks for focus, not at once.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				EditText commentEditText = findViewById(R.id.et_comment);

				NormalUtil.showSoftInput(mBaseActivity, commentEditText);
			}
		}, 100);
	}

	/**
	 * Only drops focus and closes the keyboard; the bar's visibility is set by the keyboard
	 * listener and by the send button.
	 */
	protected void hideComment() {

		EditText commentEditText = findViewById(R.id.et_comment);

		commentEditText.clearFocus();
		NormalUtil.hideSoftInput(mBaseActivity, commentEditText);
	}

	protected void clearComment() {

		EditText commentEditText = findViewById(R.id.et_comment);

		// Empties only the typed text; the hint set by `doComment` stays.
		commentEditText.setText("");
	}
}
