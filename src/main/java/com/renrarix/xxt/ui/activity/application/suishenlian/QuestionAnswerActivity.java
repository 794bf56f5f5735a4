/*
 * Shows the answer analysis for one subjective question and lets the user pick an answer in a
 * radio group. The pick is stored as the answer log of the question received in the intent. The
 * back button and system back both return that question with RESULT_OK, and PaperActivity copies
 * its answer log into its own entry.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.renrarix.xxt.util.ui.widget.DynamicProgressBar;

public class QuestionAnswerActivity extends BaseActivity
{
    /**
     * Used both to read the question and to return it.
     */
    public static final String EXTRA_QUESTION = "extra_question";

    private QuestionEntity mQuestionEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssl_question_answer);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        mQuestionEntity = (QuestionEntity) getIntent()
            .getSerializableExtra("extra_question");
        initViews();
    }

    private void initViews()
    {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        RadioGroup rg = findViewById(R.id.rg);
        // Pre-checks the button for an answer that was already saved. The listener is attached
        // afterwards, so this preset does not write the answer again.
        if (!StringUtil.isEmpty(mQuestionEntity.getAnswerLog()))
        {
            int index = XxtUtil.getAnswerIndex(mBaseActivity,
                mQuestionEntity.getAnswerLog());
            ((RadioButton) rg.getChildAt(index)).setChecked(true);
        }
        rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
        ((TextView) findViewById(R.id.tv_content))
            .setText(mQuestionEntity.getContentAn());
        DynamicImageView div_question = findViewById(
            R.id.div_question);
        // The analysis image is shown only when getShowTypeAn() is 2; otherwise the view is hidden
        // but keeps its space.
        div_question.setVisibility(
            mQuestionEntity.getShowTypeAn() == 2 ? View.VISIBLE : View.INVISIBLE);
        if (mQuestionEntity.getShowTypeAn() == 2)
        {
            // Registers the image view and the progress bar with the base activity's broadcast
            // views; setImageTag ties the bar to the same URL.
            addBroadcastView(div_question);
            DynamicProgressBar dpb = findViewById(
                R.id.dpb);
            addBroadcastView(dpb);
            String url = XxtUtil.getImageUrl(mBaseActivity,
                mQuestionEntity.getQuestionId() + "", XxtUtil.TYPE_GET_IMAGE_SSL_QUESTION_ANALYSIS_MOBILE);
            div_question
                .setImageType(ImageTask.ImageType.FIXWIDTH);
            div_question.setScaleType(ImageView.ScaleType.MATRIX);
            div_question.setShowType(FileTask.ShowType.BARS);
            // The image is fixed to the screen width minus the size26 padding, and the thumbnail
            // is bounded by the full screen size.
            int padding = getResources()
                .getDimensionPixelSize(R.dimen.size26);
            div_question.setFixWidth(
                NormalUtil.getScreenWidth(mBaseActivity) - padding);
            div_question
                .setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
            div_question
                .setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
            dpb.setImageTag(url);
            div_question.requestImage(url);
        }
    }

    public void back()
    {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_QUESTION, mQuestionEntity);
        // Returns RESULT_OK even when nothing was chosen, in which case the answer log is
        // unchanged.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        back();
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Finds the checked button's position among the group's children; XxtUtil turns that
            // position, not the view id, into the answer string.
            for (int i = 0; i < group.getChildCount(); i++)
            {
                if (group.getChildAt(i).getId() == checkedId)
                {
                    String answer = XxtUtil.getAnswerString(mBaseActivity, i);
                    mQuestionEntity.setAnswerLog(answer);
                }
            }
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
            }
        }
    };
}
