/*
 * Shows a paper of question groups, one group per ViewPager page. In testing mode the groups are
 * loaded from the server; in check mode they come from the launching intent. mIndex is the 1-based
 * current page and is kept in step with the pager by the page listener and the arrow buttons;
 * refreshPage redraws the title, arrows and answer button from mIndex and mGroupQs. A bottom
 * options panel lists a group's questions and locks swiping while it is open. Submit sends the
 * paper to SPReportActivity, whose returned paper replaces the local one. Leaving returns the
 * paper to the caller and posts its answers to the server.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.PaperDetailEntity;
import com.renrarix.xxt.data.entity.ssl.QGroupEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.http.request.ssl.GetPaperQuestionRequest;
import com.renrarix.xxt.http.request.ssl.SubmitPaperLogRequest;
import com.renrarix.xxt.http.response.ssl.GetPaperQuestionResponse;
import com.renrarix.xxt.http.response.ssl.SubmitPaperLogResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.SSLOptionAdapter;
import com.renrarix.xxt.ui.adapter.SSLQuestionAdapter;
import com.renrarix.xxt.ui.widget.BanSlidViewPager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PaperActivity extends BaseActivity
{
    /**
     * Keys read by initDatas; the paper itself travels under the literal "extra_paper" key.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_PAPER_ID = "extra_paper_id";
    public static final String EXTRA_NAME = "extra_name";

    /**
     * TYPE_TESTING fetches the questions and shows the submit button; TYPE_CHECK takes the paper
     * from the intent and hides submit.
     */
    public static final int TYPE_TESTING = 0;
    public static final int TYPE_CHECK = 1;

    /**
     * Request codes that onActivityResult uses to tell the returning screens apart.
     */
    private static final int REQUEST_SUBJECTIVITY = 1;
    private static final int REQUEST_CHECK = 2;

    /**
     * Starts empty so refreshPage can run before any paper exists; it is replaced by the paper's
     * list, not filled in place, whenever a paper arrives.
     */
    private List<QGroupEntity> mGroupQs = new ArrayList<QGroupEntity>();
    private PaperDetailEntity mPaper;
    /**
     * 1-based page number; the pager item is mIndex - 1, so mIndex 3 shows pager item 2 and the
     * title "3/N".
     */
    private int mIndex = 1;
    private SSLOptionAdapter mSSLOptionAdapter;
    private long mPaperId;
    private int mType;
    /**
     * Taken when the screen is created and passed on to the report screen.
     */
    private long mStartTime;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssl_paper);
        StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);
        // initDatas must run first, because the later calls read mType, mIndex and mGroupQs, and
        // initViews creates the option adapter.
        initDatas();
        initViews();
        refreshView();
        refreshPage();
        // In testing mode the pager gets its adapter only in broadcastHttp. In check mode it gets
        // one here, and the move is repeated because the move in refreshView ran before any
        // adapter was set.
        if (mType == TYPE_TESTING)
        {
            requestPaperQuestions();
        }
        else
        {
            refreshPageContent();
            moveViewPager(mIndex - 1, false);
        }
    }

    private void initDatas()
    {
        mPaperId = getIntent().getLongExtra(EXTRA_PAPER_ID, 0);
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_TESTING);
        mStartTime = System.currentTimeMillis();
        // Defaults to the first page.
        mIndex = getIntent().getIntExtra(EXTRA_INDEX, 1);
        mName = getIntent().getStringExtra(EXTRA_NAME);
        // Read in both modes; in testing mode broadcastHttp overwrites it with the server's paper.
        mPaper = (PaperDetailEntity) getIntent().getSerializableExtra(
            "extra_paper");
        // Check mode requires this extra to hold a paper, since getGroupQs is called on it
        // directly.
        if (mType == TYPE_CHECK)
        {
            mGroupQs = mPaper.getGroupQs();
        }
    }

    private void initViews()
    {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_submit)
            .setOnClickListener(mOnClickListener);
        findViewById(R.id.ib_pre).setOnClickListener(mOnClickListener);
        findViewById(R.id.ib_next).setOnClickListener(mOnClickListener);
        findViewById(R.id.ib_answer).setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_ssl_option_up)
            .setOnClickListener(mOnClickListener);
        ((ViewPager) findViewById(R.id.vp))
            .setOnPageChangeListener(mOnPageChangeListener);
        ((ListView) findViewById(R.id.lv_options))
            .setAdapter(mSSLOptionAdapter = new SSLOptionAdapter(mBaseActivity));
    }

    private void refreshView()
    {
        Button btnSubmit = findViewById(R.id.btn_submit);
        if (mType == TYPE_TESTING)
        {
            btnSubmit.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE, so the title bar keeps its layout in check mode.
            btnSubmit.setVisibility(View.INVISIBLE);
        }
        moveViewPager(mIndex - 1, false);
    }

    private void requestPaperQuestions()
    {
        // Dismissed in broadcastHttp once the response arrives, whether it succeeds or fails.
        showLoadingView();
        GetPaperQuestionRequest request = new GetPaperQuestionRequest(
            PaperDetailEntity.class, GlobalManager.getToken(mBaseActivity),
            mPaperId);
        GetPaperQuestionResponse response = new GetPaperQuestionResponse();
        // The result comes back asynchronously through broadcastHttp, which matches it by response
        // type.
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestSubmitPaperLog()
    {
        SubmitPaperLogRequest request = new SubmitPaperLogRequest(
            PaperDetailEntity.class, GlobalManager.getToken(mBaseActivity),
            mPaperId, mPaper.getAllAnswer());
        SubmitPaperLogResponse response = new SubmitPaperLogResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void refreshPage()
    {
        Button btnSubmit = findViewById(R.id.btn_submit);
        // Submit stays disabled until the paper has at least one group.
        btnSubmit.setEnabled(mGroupQs.size() != 0);
        ((TextView) findViewById(R.id.tv_title))
            .setText((mGroupQs.size() > 0 ? mIndex : 0) + "/"
                + mGroupQs.size());
        // The arrows hide at the ends: with 5 groups, prev hides at page 1 and next hides at page
        // 5.
        findViewById(R.id.ib_pre).setVisibility(mIndex <= 1 ? View.INVISIBLE
            : View.VISIBLE);
        findViewById(R.id.ib_next)
            .setVisibility(mIndex < mGroupQs.size() ? View.VISIBLE : View.INVISIBLE);
        View ibAnswer = findViewById(R.id.ib_answer);
        if (mGroupQs.size() <= 0)
        {
            ibAnswer.setVisibility(View.INVISIBLE);
        }
        else
        {
            QGroupEntity qGroupEntity = mGroupQs.get(mIndex - 1);
            // A groupId of 0 or less marks a single question; the entry is itself a QuestionEntity
            // and is cast. Only subjective single questions get the view button, which opens
            // QuestionAnswerActivity. Real groups get the answer button, which opens the options
            // panel.
            if (qGroupEntity.getGroupId() <= 0)
            {
                if (((QuestionEntity) qGroupEntity).getType() == QuestionEntity.TYPE_SUBJECTIVITY)
                {
                    ibAnswer.setVisibility(View.VISIBLE);
                    ibAnswer
                        .setBackgroundResource(R.drawable.btn_ssl_view);
                }
                else
                {
                    ibAnswer.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                ibAnswer.setVisibility(View.VISIBLE);
                ibAnswer
                    .setBackgroundResource(R.drawable.btn_ssl_answer);
            }
        }
    }

    private void refreshPageContent()
    {
        ViewPager vp = findViewById(R.id.vp);
        // A new adapter on each refresh makes the pager rebuild its pages from the current
        // mGroupQs.
        SSLQuestionAdapter adapter = new SSLQuestionAdapter(mBaseActivity);
        adapter.setGroupQs(mGroupQs, mName);
        vp.setAdapter(adapter);
    }

    private void moveViewPager(int index, boolean animal)
    {
        ViewPager vp = findViewById(R.id.vp);
        // index is 0-based; callers pass mIndex - 1.
        vp.setCurrentItem(index, animal);
    }

    private void prePage()
    {
        // These guards keep mIndex within 1..size before the pager is moved to match it.
        if (mIndex <= 1)
        {
            return;
        }
        mIndex--;
        refreshPage();
        moveViewPager(mIndex - 1, true);
    }

    private void nextPage()
    {
        if (mIndex >= mGroupQs.size())
        {
            return;
        }
        mIndex++;
        refreshPage();
        moveViewPager(mIndex - 1, true);
    }

    /**
     * Loads the current group's questions into the options list, scrolls the list to the top, then
     * slides the panel up.
     */
    private void optionsUp()
    {
        QGroupEntity qGroupEntity = mGroupQs.get(mIndex - 1);
        List<QuestionEntity> qs = qGroupEntity.getQuestions();
        mSSLOptionAdapter.setQuestions(qs);
        ((ListView) findViewById(R.id.lv_options)).setSelection(0);
        optionsLayout(true, true);
    }

    private void optionsLayout(boolean up, boolean animation)
    {
        ((BanSlidViewPager) findViewById(R.id.vp)).setBanSlid(up);
        findViewById(R.id.iv_height)
            .setVisibility(up ? View.VISIBLE : View.GONE);
        View viewOptions = findViewById(R.id.ll_option_up);
        // back() reads this visibility to decide whether the panel is open.
        viewOptions.setVisibility(up ? View.VISIBLE : View.INVISIBLE);
        if (animation)
        {
            Animation inAanimation = AnimationUtils.loadAnimation(mBaseActivity,
                up ? R.anim.push_bottom_in: R.anim.push_bottom_out);
            viewOptions.startAnimation(inAanimation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK are ignored and local state is kept.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        if (requestCode == REQUEST_SUBJECTIVITY)
        {
            QuestionEntity question = (QuestionEntity) data
                .getSerializableExtra("extra_question");
            // Writes the chosen answer into the entry on the current page, which is the page whose
            // answer button launched the screen.
            QuestionEntity qe = (QuestionEntity) mGroupQs.get(mIndex - 1);
            qe.setAnswerLog(question.getAnswerLog());
        }
        if (requestCode == REQUEST_CHECK)
        {
            // If the report screen returns no data or no paper, this screen closes too.
            if (data == null)
            {
                finish();
                return;
            }
            PaperDetailEntity paper = (PaperDetailEntity) data
                .getSerializableExtra("extra_paper");
            if (paper == null)
            {
                finish();
                return;
            }
            // The report's paper replaces the local one, and the pager is rebuilt and returned to
            // the same page.
            mPaper = paper;
            mGroupQs = mPaper.getGroupQs();
            refreshPageContent();
            moveViewPager(mIndex - 1, false);
        }
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        if (response instanceof GetPaperQuestionResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                PaperDetailEntity paper = (PaperDetailEntity) response.getBaseEntity();
                // A code of 0 means success; any other code shows the server's reason, and the
                // page list stays as it was.
                if (paper.getCode() == 0)
                {
                    mPaper = paper;
                    mGroupQs = mPaper.getGroupQs();
                    refreshPage();
                    refreshPageContent();
                    // After loading, the pager shows the first group.
                    moveViewPager(0, false);
                }
                else
                {
                    NormalUtil.showToast(mBaseActivity, paper.getErrReason());
                }
            }
            else
            {
                NormalUtil.showToast(mBaseActivity,
                    response.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            // Converts the pager's 0-based position to mIndex, so swipes and arrow taps share one
            // counter.
            mIndex = position + 1;
            refreshPage();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                {
                    back();
                    break;
                }
                case R.id.btn_submit:
                {
                    startCheckActivity();
                    break;
                }
                case R.id.ib_pre:
                {
                    prePage();
                    break;
                }
                case R.id.ib_next:
                {
                    nextPage();
                    break;
                }
                case R.id.ib_answer:
                {
                    // Uses the same single-question versus group split as refreshPage.
                    QGroupEntity groupEntity = mGroupQs.get(mIndex - 1);
                    if (groupEntity.getGroupId() <= 0)
                    {
                        Intent intent = new Intent(mBaseActivity,
                            QuestionAnswerActivity.class);
                        intent.putExtra("extra_question", groupEntity);
                        // QuestionAnswerActivity returns the edited question, which is handled
                        // under REQUEST_SUBJECTIVITY.
                        startActivityForResult(intent, REQUEST_SUBJECTIVITY);
                    }
                    else
                    {
                        optionsUp();
                    }
                    break;
                }
                case R.id.iv_ssl_option_up:
                {
                    optionsLayout(false, true);
                    break;
                }
            }
        }
    };

    private void startCheckActivity()
    {
        Intent intent = new Intent(mBaseActivity, SPReportActivity.class);
        // Closes the panel without animation, so it is already down when the report screen
        // returns.
        intent.putExtra("extra_type", SPReportActivity.TYPE_CHECK);
        intent.putExtra("extra_paper", mPaper);
        intent.putExtra("extra_name", mName);
        intent.putExtra("extra_paper_id", mPaperId);
        intent.putExtra("extra_start_time", mStartTime);
        startActivityForResult(intent, REQUEST_CHECK);
        optionsLayout(false, false);
    }

    @Override
    public void onBackPressed()
    {
        back();
    }

    private void back()
    {
        View layoutOptions = findViewById(R.id.ll_option_up);
        // With the options panel open, back only closes it; a second back leaves the screen.
        if (layoutOptions.getVisibility() == View.VISIBLE)
        {
            optionsLayout(false, true);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_paper", mPaper);
        setResult(RESULT_OK, intent);
        // The caller always receives the current paper. The answer log is posted only when a paper
        // exists; in testing mode mPaper stays null until a load succeeds.
        if (mPaper != null)
        {
            requestSubmitPaperLog();
        }
        // finish is not held back for the submission request.
        finish();
    }
}
