package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.xxt.ui.activity.application.suishenlian.CheckPaperActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.CourseActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.ErrFavActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.PaperActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.QuestionAnswerActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.SPReportActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.SuiShenLianActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.TPDetailReportActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.TPReportActivity;
import com.renrarix.xxt.ui.widget.QuestionsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 随身练 (app 2): paper lists, taking and submitting a paper, reports, collected and wrong questions. */
@RunWith(RobolectricTestRunner.class)
public class SuiShenLianTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	/** Logs in and opens 随身练 from its home tile; for a student, waits for the first course's papers. */
	private static SuiShenLianActivity open(String user) throws Exception
	{
		Intent intent = TestSupport.openApp(TestSupport.openHomePage(user), "随身练");
		SuiShenLianActivity ssl = Robolectric.buildActivity(SuiShenLianActivity.class, intent).setup().get();
		ListView lv = ssl.findViewById(R.id.lv);
		TestSupport.await(() -> lv.getAdapter().getCount() > 0);
		return ssl;
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row of a list (headers counted) whose view with this id shows this text. */
	private static View row(ListView lv, int id, String value)
	{
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			if (row.findViewById(id) != null && value.equals(text(row, id)))
			{
				return row;
			}
		}
		throw new AssertionError("no row " + value);
	}

	/** Checks the course tab of this name, then waits for that course's papers. */
	private static void tab(SuiShenLianActivity ssl, String course) throws InterruptedException
	{
		RadioGroup rg = ssl.findViewById(R.id.rg_courses);
		for (int i = 0; i < rg.getChildCount(); i++)
		{
			RadioButton rb = (RadioButton) rg.getChildAt(i);
			if (course.equals(rb.getText().toString()))
			{
				rb.setChecked(true);
			}
		}
		ListView lv = ssl.findViewById(R.id.lv);
		TestSupport.await(() -> ssl.findViewById(R.id.pb).getVisibility() != View.VISIBLE && lv.getAdapter().getCount() > 0);
	}

	/** Opens the paper of this name from the student's list: PaperActivity, or the report once scored. */
	private static <T extends Activity> T openPaper(SuiShenLianActivity ssl, String course, String name, Class<T> screen) throws Exception
	{
		tab(ssl, course);
		row(ssl.findViewById(R.id.lv), R.id.tv_name, name).performClick();
		return Robolectric.buildActivity(screen, TestSupport.awaitStarted(ssl)).setup().get();
	}

	/** The page of a pager that shows this question text. */
	private static View page(ViewGroup pager, String question) throws InterruptedException
	{
		View[] page = new View[1];
		TestSupport.await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
			{
				if (question.equals(text(pager.getChildAt(i), R.id.tv_question)))
				{
					page[0] = pager.getChildAt(i);
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** Taps the option with this index (0 = A) of a question view. */
	private static void choose(View parent, int option)
	{
		((QuestionsView) parent.findViewById(R.id.qv)).getChildAt(option).performClick();
	}

	private static String title(Activity activity)
	{
		return text(activity.getWindow().getDecorView(), R.id.tv_title);
	}

	@Test
	public void teacherGetsOneListOfEveryCourse() throws Exception
	{
		SuiShenLianActivity ssl = open("teacher1");
		ListView lv = ssl.findViewById(R.id.lv);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("[数学]", text(row(lv, R.id.tv_name, "第一单元测试"), R.id.tv_course));
		assertEquals("[语文]", text(row(lv, R.id.tv_name, "拼音小测"), R.id.tv_course));
		assertEquals(View.GONE, ssl.findViewById(R.id.rg_courses).getVisibility());
	}

	@Test
	public void studentGetsOneTabPerCourseWithScores() throws Exception
	{
		SuiShenLianActivity ssl = open("student1");
		RadioGroup rg = ssl.findViewById(R.id.rg_courses);
		assertEquals(3, rg.getChildCount());
		assertEquals("语文", ((RadioButton) rg.getChildAt(0)).getText().toString());
		assertEquals("60分", text(row(ssl.findViewById(R.id.lv), R.id.tv_name, "拼音小测"), R.id.tv_score));

		tab(ssl, "数学");
		ListView lv = ssl.findViewById(R.id.lv);
		assertEquals(View.INVISIBLE, row(lv, R.id.tv_name, "第一单元测试").findViewById(R.id.tv_score).getVisibility());
		assertEquals("5分", text(row(lv, R.id.tv_name, "口算练习"), R.id.tv_score));
	}
}
