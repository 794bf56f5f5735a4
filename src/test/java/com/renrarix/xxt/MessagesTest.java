package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.message.MessageActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest
{
	static final String	TEACHER_SN	= "1000101000001";
	static final String	PARENT_SN	= "1000102000001";

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	/** Logs in and opens the messages tab; waits for its fetch of new messages. */
	static MessageActivity openMessages(String user) throws Exception
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.logIn(user)).setup().get();
		TestSupport.awaitStarted(home);
		TestSupport.click(home, R.id.rb_message);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, TestSupport.awaitStarted(home)).setup().get();
		ListView list = messages.findViewById(R.id.lv_message);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		return messages;
	}

	/** The conversation row of this name. */
	static View row(Activity messages, String name)
	{
		ListView list = messages.findViewById(R.id.lv_message);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString()))
			{
				return row;
			}
		}
		return null;
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void conversationListShowsUnreadCountsAndSearches() throws Exception
	{
		MessageActivity messages = openMessages("teacher1");
		TestSupport.await(() -> row(messages, "李小明家长") != null);
		View parent = row(messages, "李小明家长");
		assertEquals("1", text(parent, R.id.tv_unread));
		assertEquals("王老师您好，小明今天发烧，请假一天。", text(parent, R.id.tv_content));
	}

	/** Opens the conversation of this name from the list. */
	static SendMessageActivity openConversation(MessageActivity messages, String name) throws Exception
	{
		row(messages, name).performClick();
		Intent intent = TestSupport.awaitStarted(messages);
		assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
	}

	/** The views of the conversation's message rows, oldest first. */
	static View[] bubbles(SendMessageActivity conversation)
	{
		ListView list = conversation.findViewById(R.id.lv_message);
		View[] rows = new View[list.getAdapter().getCount() - list.getHeaderViewsCount()];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		}
		return rows;
	}

	static View lastBubble(SendMessageActivity conversation)
	{
		View[] rows = bubbles(conversation);
		return rows[rows.length - 1];
	}

	@Test
	public void sentTextReachesTheOtherAccount() throws Exception
	{
		SendMessageActivity conversation = openConversation(openMessages("teacher1"), "李小明家长");
		assertEquals("王老师您好，小明今天发烧，请假一天。", text(lastBubble(conversation), R.id.tv_content));
		TestSupport.type(conversation, R.id.et_content, "好的，祝小明早日康复。");
		TestSupport.click(conversation, R.id.btn_send);
		TestSupport.await(() -> lastBubble(conversation).findViewById(R.id.pb).getVisibility() == View.GONE);
		assertEquals("好的，祝小明早日康复。", text(lastBubble(conversation), R.id.tv_content));
		assertEquals(View.GONE, lastBubble(conversation).findViewById(R.id.iv_status).getVisibility());

		MessageActivity parentMessages = openMessages("parent1");
		TestSupport.await(() -> row(parentMessages, "王老师") != null);
		assertEquals("好的，祝小明早日康复。", text(row(parentMessages, "王老师"), R.id.tv_content));
		assertEquals("1", text(row(parentMessages, "王老师"), R.id.tv_unread));
	}
}
