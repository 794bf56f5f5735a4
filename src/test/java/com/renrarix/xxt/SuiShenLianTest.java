/*
 * Robolectric tests drive the practice module end to end. Each test logs a user in through
 * TestSupport and opens the module's home activity, then clicks rows, tabs, pager pages and
 * buttons, building each next screen from the Intent that the previous one started. The helpers
 * find views by id and shown text, not by position, and wait on polled conditions while data
 * loads. When a child screen returns a result, the test passes the child's result Intent back to
 * the caller through receiveResult, so that the caller can update its lists.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 随身练 (app 2): paper lists, taking and submitting a paper, reports, collected and wrong questions. */
@RunWith(RobolectricTestRunner.class)
public class SuiShenLianTest
{
	@Before
	public void setUp() throws Exception
	{
		// Runs before each test, so every test begins with TestSupport.startApp and then logs in
		// on its own through open.
		TestSupport.startApp();
	}

	/** Logs in and opens 随身练 from its home tile; for a student, waits for the first course's papers. */
	private static SuiShenLianActivity open(String user) throws Exception
	{
		// openApp returns the Intent that the home page's tile with this label fires, and the
		// module's activity is built from that Intent.
		Intent intent = TestSupport.openApp(TestSupport.openHomePage(user), "随身练");
		SuiShenLianActivity ssl = Robolectric.buildActivity(SuiShenLianActivity.class, intent).setup().get();
		ListView lv = ssl.findViewById(R.id.lv);
		// Returns only once the list has at least one row, so callers can search rows straight
		// away.
		TestSupport.await(() -> lv.getAdapter().getCount() > 0);
		return ssl;
	}

	private static String text(View parent, int id)
	{
		// A missing id fails with a NullPointerException and a view that is not a TextView fails
		// with a ClassCastException, and either one ends the test.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row of a list (headers counted) whose view with this id shows this text. */
	private static View row(ListView lv, int id, String value)
	{
		// getAdapter on a ListView with headers returns the wrapping adapter, so header rows are
		// counted and searched too. Each row is inflated fresh with a null convertView, so
		// performClick on it reaches only listeners that the adapter set on the row itself, never
		// the list's item-click listener.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			// Rows without this view, such as headers, are skipped, and the first match wins.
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
		// Checks every button whose label matches, and a RadioGroup unchecks the others. An
		// unknown course changes nothing, and the wait below can then pass on the current list.
		for (int i = 0; i < rg.getChildCount(); i++)
		{
			RadioButton rb = (RadioButton) rg.getChildAt(i);
			if (course.equals(rb.getText().toString()))
			{
				rb.setChecked(true);
			}
		}
		ListView lv = ssl.findViewById(R.id.lv);
		// Requiring the progress bar to be hidden keeps the previous course's rows from satisfying
		// the wait while the new course still loads.
		TestSupport.await(() -> ssl.findViewById(R.id.pb).getVisibility() != View.VISIBLE && lv.getAdapter().getCount() > 0);
	}

	/** Opens the paper of this name from the student's list: PaperActivity, or the report once scored. */
	private static <T extends Activity> T openPaper(SuiShenLianActivity ssl, String course, String name, Class<T> screen) throws Exception
	{
		tab(ssl, course);
		row(ssl.findViewById(R.id.lv), R.id.tv_name, name).performClick();
		// The caller names the screen class to build, PaperActivity for an unscored paper or
		// SPReportActivity for a scored one. A wrong class is built from the Intent anyway and
		// does not fail here.
		return Robolectric.buildActivity(screen, TestSupport.awaitStarted(ssl)).setup().get();
	}

	/** The page of a pager that shows this question text. */
	private static View page(ViewGroup pager, String question) throws InterruptedException
	{
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand the found page back.
		View[] page = new View[1];
		TestSupport.await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
			{
				// Every child page must hold tv_question, or text throws. If several pages match,
				// the last one scanned is kept.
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
		// Reads the title from the decor view, so it is found wherever the layout places it. Paged
		// screens show it as position/total, for example "4/5".
		return text(activity.getWindow().getDecorView(), R.id.tv_title);
	}

	/** The texts of the view with this id in each row of a list that has one. */
	private static List<String> column(ListView lv, int id)
	{
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			// Only visible views count, so INVISIBLE or GONE cells are left out and the list size
			// tells how many rows show a value.
			if (row.findViewById(id) != null && row.findViewById(id).getVisibility() == View.VISIBLE)
			{
				texts.add(text(row, id));
			}
		}
		return texts;
	}

	private static <T extends Activity> T build(Class<T> screen, Intent intent)
	{
		// setup() takes the activity through create, start and resume, so its first load begins
		// before this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void teacherGetsOneListOfEveryCourse() throws Exception
	{
		SuiShenLianActivity ssl = open("teacher1");
		ListView lv = ssl.findViewById(R.id.lv);
		// A teacher gets one list with all four papers, each row tagged with its course, and the
		// course tabs stay hidden.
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
		// A student gets one tab per course. The first tab, 语文, is the one open loaded, so its
		// paper is found without switching tabs.
		assertEquals(3, rg.getChildCount());
		assertEquals("语文", ((RadioButton) rg.getChildAt(0)).getText().toString());
		assertEquals("60分", text(row(ssl.findViewById(R.id.lv), R.id.tv_name, "拼音小测"), R.id.tv_score));

		tab(ssl, "数学");
		ListView lv = ssl.findViewById(R.id.lv);
		// An unscored paper keeps its score view INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(lv, R.id.tv_name, "第一单元测试").findViewById(R.id.tv_score).getVisibility());
		assertEquals("5分", text(row(lv, R.id.tv_name, "口算练习"), R.id.tv_score));
	}

	@Test
	public void takingPaperChoosesOptionsPagesAndAnswersGroupAndSubjectiveQuestions() throws Exception
	{
		PaperActivity paper = openPaper(open("student1"), "数学", "第一单元测试", PaperActivity.class);
		TestSupport.await(() -> "1/5".equals(title(paper)));
		ViewGroup vp = paper.findViewById(R.id.vp);
		// Option 1 is B. The earlier page's previous button is hidden on the first page, as
		// asserted next.
		choose(page(vp, "1 + 1 = ?"), 1);
		assertEquals(View.INVISIBLE, paper.findViewById(R.id.ib_pre).getVisibility());
		TestSupport.click(paper, R.id.ib_next);
		View multiple = page(vp, "下面哪些是双数？");
		// Taps C, A, D and then D again. The second tap on D clears it and leaves A and C, which
		// the review shows as "AC".
		for (int option : new int[] {2, 0, 3, 3})
		{
			choose(multiple, option);
		}
		TestSupport.click(paper, R.id.ib_next);
		choose(page(vp, "5比3大。"), 0);
		// Going forward, back and forward again must land on page 4 of 5, not skip or lose a page.
		TestSupport.click(paper, R.id.ib_next);
		TestSupport.click(paper, R.id.ib_pre);
		TestSupport.click(paper, R.id.ib_next);
		assertEquals("4/5", title(paper));

		// The group's questions are answered in the option panel.
		page(vp, "小明有3个苹果，妈妈又给了他4个。");
		TestSupport.click(paper, R.id.ib_answer);
		assertEquals(View.VISIBLE, paper.findViewById(R.id.ll_option_up).getVisibility());
		ListView options = paper.findViewById(R.id.lv_options);
		// The panel lists the group's two sub-questions. They are answered B and 对, which adds two
		// entries to the review.
		assertEquals("小明现在有几个苹果？", text(options.getAdapter().getView(0, null, options), R.id.tv_question));
		choose(options.getAdapter().getView(0, null, options), 1);
		choose(options.getAdapter().getView(1, null, options), 0);
		TestSupport.click(paper, R.id.iv_ssl_option_up);
		assertEquals(View.INVISIBLE, paper.findViewById(R.id.ll_option_up).getVisibility());

		// The subjective question: read the analysis, then judge the own answer.
		TestSupport.click(paper, R.id.ib_next);
		// The next button is hidden on the last page, here page 5.
		assertEquals(View.INVISIBLE, paper.findViewById(R.id.ib_next).getVisibility());
		TestSupport.click(paper, R.id.ib_answer);
		Intent answer = TestSupport.awaitStarted(paper);
		QuestionAnswerActivity subjective = build(QuestionAnswerActivity.class, answer);
		assertEquals("把两个数合在一起，求一共是多少，用加法。看完解析，你答对了吗？", text(subjective.getWindow().getDecorView(), R.id.tv_content));
		RadioGroup judge = subjective.findViewById(R.id.rg);
		assertEquals(2, judge.getChildCount());
		assertEquals("否", ((TextView) judge.getChildAt(1)).getText().toString());
		judge.getChildAt(1).performClick();
		subjective.onBackPressed();
		// onBackPressed sets the judged answer as the result, and the paper receives it under the
		// Intent that started the question screen.
		shadowOf(paper).receiveResult(answer, Activity.RESULT_OK, shadowOf(subjective).getResultIntent());

		// The review lists every answer chosen.
		TestSupport.click(paper, R.id.btn_submit);
		SPReportActivity check = build(SPReportActivity.class, TestSupport.awaitStarted(paper));
		// Five pages give six answers: B, AC and 对 for pages 1 to 3, B and 对 for the group's two
		// sub-questions, and 否 for the self-judged subjective question.
		assertEquals(Arrays.asList("B", "AC", "对", "B", "对", "否"), column(check.findViewById(R.id.lv), R.id.tv_uanswer));
	}

	@Test
	public void reviewedPaperIsSubmittedMarkedAndItsReportOpensAQuestion() throws Exception
	{
		SuiShenLianActivity ssl = open("student1");
		PaperActivity paper = openPaper(ssl, "英语", "Unit 1 小测", PaperActivity.class);
		TestSupport.await(() -> "1/2".equals(title(paper)));
		choose(page(paper.findViewById(R.id.vp), "apple 的意思是？"), 0);
		TestSupport.click(paper, R.id.ib_next);
		choose(page(paper.findViewById(R.id.vp), "cat 的意思是猫。"), 1);
		TestSupport.click(paper, R.id.btn_submit);
		SPReportActivity check = build(SPReportActivity.class, TestSupport.awaitStarted(paper));
		ListView lv = check.findViewById(R.id.lv);
		// Option 0 gives A for the first question and option 1 gives 错 for the true-or-false one,
		// listed before the paper is really submitted.
		assertEquals(Arrays.asList("A", "错"), column(lv, R.id.tv_uanswer));

		// A row of the review reopens its question; the answer changed there comes back.
		row(lv, R.id.tv_index, "2.").performClick();
		Intent reopen = TestSupport.awaitStarted(check);
		PaperActivity again = build(PaperActivity.class, reopen);
		// The reopened paper starts at the row's question, 2 of 2.
		assertEquals("2/2", title(again));
		choose(page(again.findViewById(R.id.vp), "cat 的意思是猫。"), 0);
		again.onBackPressed();
		shadowOf(check).receiveResult(reopen, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		// The same list updates in place after the returned answer changes 错 to 对.
		assertEquals(Arrays.asList("A", "对"), column(lv, R.id.tv_uanswer));

		TestSupport.click(check, R.id.btn_submit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SPReportActivity report = build(SPReportActivity.class, TestSupport.awaitStarted(check));
		ListView reportLv = report.findViewById(R.id.lv);
		TestSupport.await(() -> reportLv.getAdapter() != null);
		assertEquals(Arrays.asList("100"), column(reportLv, R.id.tv_my_score));
		assertEquals(Arrays.asList("正确答案： A", "正确答案： 对"), column(reportLv, R.id.tv_answer));
		// With both answers right the score is 100, and the home list that is still open picks the
		// new score up on its own.
		TestSupport.await(() -> "100分".equals(text(row(ssl.findViewById(R.id.lv), R.id.tv_name, "Unit 1 小测"), R.id.tv_score)));

		row(reportLv, R.id.tv_index, "2.").performClick();
		Intent question = TestSupport.awaitStarted(report);
		assertEquals(CheckPaperActivity.class.getName(), question.getComponent().getClassName());
		// Rows are numbered from 1, so the row "2." opens the question check at paper index 2.
		assertEquals(2, question.getIntExtra(CheckPaperActivity.EXTRA_PAPER_INDEX, 0));
	}

	@Test
	public void reportQuestionsShowAnswersAndAnalysisAndAreCollectedOnce() throws Exception
	{
		// This paper is already scored, so its row opens the report instead of the paper.
		SPReportActivity report = openPaper(open("student1"), "语文", "拼音小测", SPReportActivity.class);
		ListView lv = report.findViewById(R.id.lv);
		TestSupport.await(() -> lv.getAdapter() != null);
		assertEquals(Arrays.asList("60"), column(lv, R.id.tv_my_score));
		assertEquals(Arrays.asList("A", "C", "是"), column(lv, R.id.tv_uanswer));

		row(lv, R.id.tv_index, "3.").performClick();
		CheckPaperActivity check = build(CheckPaperActivity.class, TestSupport.awaitStarted(report));
		// Opening row "3." pages straight to the last of three questions.
		TestSupport.await(() -> "3/3".equals(title(check)));
		View page = page(check.findViewById(R.id.vp), "读一读：天 地 人");
		assertEquals("天tiān 地dì 人rén，读准声调。读对了吗？", text(page, R.id.tv_sub_answer));
		TestSupport.click(check, R.id.ib_pre);
		assertEquals("B", text(page(check.findViewById(R.id.vp), "“地”的韵母是？"), R.id.tv_answer));

		TestSupport.click(check, R.id.btn_save);
		TestSupport.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.click(check, R.id.btn_save);
		// Saving the same question a second time only reports that it is already collected.
		TestSupport.await(() -> "该题已收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void wrongQuestionsOfACourseArePagedAndDeleted() throws Exception
	{
		SuiShenLianActivity ssl = open("student1");
		TestSupport.click(ssl, R.id.btn_more);
		// The more button shows a popup window, and its error entry opens the course chooser
		// titled 我的错题.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_errors).performClick();
		CourseActivity courses = build(CourseActivity.class, TestSupport.awaitStarted(ssl));
		assertEquals("我的错题", title(courses));
		row(courses.findViewById(R.id.lv), R.id.tv_name, "数学").performClick();
		ErrFavActivity errors = build(ErrFavActivity.class, TestSupport.awaitStarted(courses));
		TestSupport.await(() -> "1/11".equals(title(errors)));
		View first = page(errors.findViewById(R.id.vp), "4 + 4 = ?");
		assertEquals("A", text(first, R.id.tv_uanswer));
		assertEquals("B", text(first, R.id.tv_answer));

		for (int i = 0; i < 10; i++)
		{
			TestSupport.click(errors, R.id.ib_next);
		}
		// Ten next clicks move from question 1 to question 11, the last one.
		TestSupport.await(() -> "11/11".equals(title(errors)));
		page(errors.findViewById(R.id.vp), "2 + 7 = ?");
		TestSupport.click(errors, R.id.btn_delete);
		// Deleting the last question drops the total to 10 and leaves the pager on the new last
		// question.
		TestSupport.await(() -> "10/10".equals(title(errors)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void teacherReportsAPaperByClassStudentAndQuestion() throws Exception
	{
		SuiShenLianActivity ssl = open("teacher1");
		row(ssl.findViewById(R.id.lv), R.id.tv_name, "拼音小测").performClick();
		TPReportActivity overall = build(TPReportActivity.class, TestSupport.awaitStarted(ssl));
		View screen = overall.getWindow().getDecorView();
		TestSupport.await(() -> "参考人数：2".equals(text(screen, R.id.tv_test_total_people)));
		assertEquals("70分", text(screen, R.id.tv_avg_score));
		assertEquals("100分", text(screen, R.id.tv_full_marks));
		ListView classes = overall.findViewById(R.id.lv);
		// More than one row is needed because the class panel later picks the second class.
		TestSupport.await(() -> classes.getAdapter().getCount() > 1);
		classes.getAdapter().getView(0, null, classes).findViewById(R.id.rb_class).performClick();

		TPDetailReportActivity detail = build(TPDetailReportActivity.class, TestSupport.awaitStarted(overall));
		View detailScreen = detail.getWindow().getDecorView();
		// The detail screen opens on the class chosen by the first class row.
		TestSupport.await(() -> "60分".equals(text(detailScreen, R.id.tv_high_score)));
		assertEquals("一年级(1)班", text(detailScreen, R.id.tv_name));

		detail.findViewById(R.id.rb_stu_report).performClick();
		ListView students = detail.findViewById(R.id.lv_stu);
		TestSupport.await(() -> column(students, R.id.tv_score).size() == 1);
		assertEquals("60分", text(row(students, R.id.tv_name, "李小明"), R.id.tv_score));
		row(students, R.id.tv_name, "李小明").performClick();
		SPReportActivity report = build(SPReportActivity.class, TestSupport.awaitStarted(detail));
		ListView reportLv = report.findViewById(R.id.lv);
		TestSupport.await(() -> reportLv.getAdapter() != null);
		// A report opened by a teacher shows no visible tv_report cell, yet it lists the student's
		// answers.
		assertTrue(column(reportLv, R.id.tv_report).isEmpty());
		assertEquals(Arrays.asList("A", "C", "是"), column(reportLv, R.id.tv_uanswer));

		detail.findViewById(R.id.rb_question_report).performClick();
		ListView questions = detail.findViewById(R.id.lv_que);
		TestSupport.await(() -> column(questions, R.id.tv_frate).size() == 3);
		assertEquals(Arrays.asList("答错0人，共1人", "答错1人，共1人", "答错0人，共1人"), column(questions, R.id.tv_frate));
		row(questions, R.id.tv_index, "2.").performClick();
		// Question rows are numbered from 1, like the student report, so row "2." sends index 2.
		assertEquals(2, TestSupport.awaitStarted(detail).getIntExtra(CheckPaperActivity.EXTRA_PAPER_INDEX, 0));

		// Choosing the other class in the class panel reloads the open tab with that class's records.
		TestSupport.click(detail, R.id.ib_select_class);
		ListView panel = detail.findViewById(R.id.lv_class);
		panel.getAdapter().getView(1, null, panel).findViewById(R.id.rb_class).performClick();
		assertEquals("一年级(2)班", text(detailScreen, R.id.tv_name));
		// Picking a class renames the screen at once and clears the question list before the new
		// class's records arrive, so the old rates are never shown under the new name.
		assertTrue(column(questions, R.id.tv_frate).isEmpty());
		TestSupport.await(() -> column(questions, R.id.tv_frate).size() == 3);
		assertEquals(Arrays.asList("答错0人，共1人", "答错0人，共1人", "答错1人，共1人"), column(questions, R.id.tv_frate));
	}

	@Test
	public void submittingWithUnansweredQuestionsOnlyTellsHowManyAreLeft() throws Exception
	{
		PaperActivity paper = openPaper(open("student1"), "数学", "第一单元测试", PaperActivity.class);
		TestSupport.await(() -> "1/5".equals(title(paper)));
		choose(page(paper.findViewById(R.id.vp), "1 + 1 = ?"), 1);
		TestSupport.click(paper, R.id.btn_submit);
		SPReportActivity check = build(SPReportActivity.class, TestSupport.awaitStarted(paper));
		TestSupport.click(check, R.id.btn_submit);
		// Only the first of the paper's pages is answered. Submitting from the review shows this
		// toast, formatted with "5".
		assertEquals(check.getString(R.string.suishenlian_submit_prompt2, "5"), ShadowToast.getTextOfLatestToast());
		String confirm = check.getString(R.string.suishenlian_submit_prompt);
		// No dialog with the final confirmation message may appear. Other dialogs are not checked.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof AlertDialog
				&& confirm.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
		// Nothing is started, so no report screen opens for the paper.
		assertNull(shadowOf(check).getNextStartedActivity());
	}
}
