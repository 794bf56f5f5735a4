/*
 * Shows the latest messages read from LastMessageSet and filters them as the user types in the
 * search field. Reloads, deletions and text changes each post a delayed MSG_SEARCH_TEXT_CHANGED to
 * mHandler. handleMessage then rebuilds what the adapter shows from mMessages and the
 * mSearchResult cache. onResume starts a server request; a successful NoFollowResponse or a
 * last-message broadcast reloads the list. Touch listeners on the field and the list give and take
 * away the field's focus and hide the soft keyboard.
 */
package com.renrarix.xxt.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.MessageListEntity;
import com.renrarix.xxt.http.request.MessageRequest;
import com.renrarix.xxt.http.response.MessageResponse;
import com.renrarix.xxt.http.response.sp.NoFollowResponse;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.adapter.MessageAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息
 * 
 */
public class MessageActivity extends BaseActivity {
	private static final int MSG_SEARCH_TEXT_CHANGED = 1;
	private static final int MSG_MOVE_TO_FIRST = 2;

	private ListView mLvMessage;

	private MessageAdapter mMessageAdapter;

	private List<MessageEntity> mMessages = new ArrayList<>();

	/**
	 * Cache of filtered lists, keyed by the trimmed search text; it is cleared whenever mMessages
	 * changes, since its lists were built from the old contents.
	 */
	private Map<String, List<MessageEntity>> mSearchResult = new HashMap<>();

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Removing any pending message before reposting keeps only the latest change, so the
			// filter runs once, 200 ms after the last keystroke of a burst.
			mHandler.removeMessages(MSG_SEARCH_TEXT_CHANGED);
			mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TEXT_CHANGED, 200);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field hides the clear button, and the search is posted again so the
			// unfiltered mMessages list is shown.
			if (StringUtil.isEmpty(s.toString())) {
				findViewById(R.id.ib_search_clear).setVisibility(View.INVISIBLE);
				mHandler.removeMessages(MSG_SEARCH_TEXT_CHANGED);
				mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TEXT_CHANGED, 200);
			}

			if (!StringUtil.isEmpty(s.toString())) {
				findViewById(R.id.ib_search_clear).setVisibility(View.VISIBLE);
			}
		}

	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Touching the field makes it focusable again, undoing what the list's touch listener
			// does; returning false lets the field still handle the touch itself.
			if (v.getId() == R.id.et_search) {
				EditText et = findViewById(R.id.et_search);
				et.setFocusableInTouchMode(true);
				et.setFocusable(true);
			}

			return false;
		}
	};

	private MessageAdapter.OnMessageOpertionListener mOnMessageOpertionListener = new MessageAdapter.OnMessageOpertionListener() {

		@Override
		public void onMessageDeleteSingle(MessageEntity entity) {
			// 单个消息删除时
			mSearchResult.clear();
			mMessages.remove(entity);
		}

		@Override
		public void onMessageDeleteAll(List<MessageEntity> messages) {
			// 消息全部删除时，并不直接请求，而是将mMessages中messages的消息都给从列表中移除
			mSearchResult.clear();

			// The removals are done on a copy that then replaces mMessages, so the old list object
			// is left as it was.
			List<MessageEntity> newList = new ArrayList<>();
			newList.addAll(mMessages);

			for (MessageEntity entity : messages) {
				newList.remove(entity);
			}

			mMessages = newList;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击事件
			int vId = v.getId();

			if(vId == R.id.ib_search_clear){
				clearSearch();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_message);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initViews();
		refreshView();
	}

	private void initViews() {
		mLvMessage = findViewById(R.id.lv_message);

		View emptyView = findViewById(R.id.sms_iv_empty);
		mLvMessage.setEmptyView(emptyView);

		mMessageAdapter = new MessageAdapter(mBaseActivity);
		mMessageAdapter.setOnMessageOpertionListener(mOnMessageOpertionListener);
		mLvMessage.setAdapter(mMessageAdapter);
		// Touching the list hides the keyboard and makes the search field unfocusable; returning
		// false lets the list's own touch handling still run.
		mLvMessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText et = findViewById(R.id.et_search);
				NormalUtil.hideSoftInput(mBaseActivity, et);
				et.setFocusableInTouchMode(false);
				et.setFocusable(false);
				return false;
			}
		});

		View ivSearchClear = findViewById(R.id.ib_search_clear);
		ivSearchClear.setOnClickListener(mOnClickListener);
		ivSearchClear.setVisibility(View.INVISIBLE);

		EditText etSearch = findViewById(R.id.et_search);
		etSearch.addTextChangedListener(mTextWatcher);
		etSearch.setOnTouchListener(mOnTouchListener);
	}

	private void refreshView() {
		// Reloads from LastMessageSet, then drops cached results and reposts the search so text
		// still in the field is applied to the new list.
		mMessages = LastMessageSet.getMessageEntitys(mBaseActivity);
		mMessageAdapter.setMessages(mMessages);

		// 搜索结果也进行删除
		mSearchResult.clear();
		mHandler.removeMessages(MSG_SEARCH_TEXT_CHANGED);
		mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TEXT_CHANGED, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 每次启动都进行请求一次
		requestMessage();
	}
	
	@Override
	public void onBackPressed() {
		// 返回时回到桌面
		Intent home = new Intent();
		// Opens the home screen instead of calling super, so the back key does not finish this
		// activity.
		home.setAction(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		// Only a NoFollowResponse reloads the list here; other responses reaching this method are
		// ignored.
		if (response instanceof NoFollowResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				if (response.getBaseEntity().getCode() == 0) {
					refreshView();
				}
			}
		}
	}

	private void requestMessage() {

		MessageService.mMsgRequesting = true;
		HttpManager.startRequest(this, new MessageRequest(MessageListEntity.class, this), new MessageResponse());
	}

	@Override
	protected void broadcastLastMessageChanged(boolean isMoveFirst) {
		refreshView();
		// Posted after refreshView's search message with the same 200 ms delay, so the scroll to
		// the top runs after the adapter has the reloaded list.
		if (isMoveFirst) {
			mHandler.removeMessages(MSG_MOVE_TO_FIRST);
			mHandler.sendEmptyMessageDelayed(MSG_MOVE_TO_FIRST, 200);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SEARCH_TEXT_CHANGED:
			// snString, the text passed through getPatterString, decides whether filtering happens
			// at all, while the raw trimmed text is the cache key.
			String snString = StringUtil.getPatterString(getSearchString());
			List<MessageEntity> entitys;

			if (!StringUtil.isEmpty(snString)) {
				entitys = mSearchResult.get(getSearchString());

				if (entitys == null) {
					// On a cache miss the filter starts from the cached result for the text
					// without its last two characters, if there is one, instead of all messages;
					// for example "abcde" filters the list cached for "abc".
					List<MessageEntity> preEntitys = mSearchResult.get(getPreSearchString());
					if (preEntitys != null) {
						entitys = XxtUtil.filterMessages(preEntitys, snString);
					} else {
						entitys = XxtUtil.filterMessages(mMessages, snString);
					}

					if (entitys != null) {
						mSearchResult.put(getSearchString(), entitys);
					}
				}
			} else {
				entitys = mMessages;
			}

			mMessageAdapter.setMessages(entitys);

			break;
		case MSG_MOVE_TO_FIRST:
			mLvMessage.setSelection(0);
			break;
		default:
			break;
		}
	}

	private String getSearchString() {
		return ((EditText) findViewById(R.id.et_search)).getText().toString().trim();
	}

	private String getPreSearchString() {
		String preText = getSearchString();
		// Drops the last two characters: "abcd" gives "ab", and text of two characters or fewer
		// gives an empty string.
		if (preText.length() > 2) {
			preText = preText.subSequence(0, preText.length() - 2).toString();
		} else {
			preText = "";
		}
		return preText;
	}

	private void clearSearch() {
		EditText et = findViewById(R.id.et_search);
		et.setText("");
		// After clearing, the keyboard is shown for the field and the search is posted again so
		// the full list comes back.
		NormalUtil.showSoftInput(mBaseActivity, et);
		mHandler.removeMessages(MSG_SEARCH_TEXT_CHANGED);
		mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TEXT_CHANGED, 200);
	}

}
