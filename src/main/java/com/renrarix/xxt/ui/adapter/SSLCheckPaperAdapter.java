/*
 * Pages through a list of questions. Each page shows the question with its optional group passage,
 * its options, the correct answer or analysis, and, in one mode, the user's own answer.
 * setQuestions sets the list, a title and a mode flag, then redraws. instantiateItem builds each
 * page from scratch and destroyItem detaches it. Each part is shown as text or as an image
 * according to its show-type field. Image parts get a URL from XxtUtil.getImageUrl, are registered
 * with the host activity together with the page's progress bar, and, for the group and question
 * images, open a full-screen viewer on tap. destroyItem unregisters the same four views that
 * instantiateItem may register, so the two methods must stay in step.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.QGroupEntity;
import com.renrarix.xxt.data.entity.ssl.QOptionEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.widget.QuestionsView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.renrarix.xxt.util.ui.widget.DynamicProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SSLCheckPaperAdapter extends PagerAdapter {

	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();
	private LayoutInflater mLayoutInflater;
	private BaseActivity mBaseActivity;
	private String mName;
	/**
	 * Mode 1 uses the errors title, shows the user-answer row and hides tv_order_id. Mode 0 uses
	 * the collections title. Any other value shows mName as the title.
	 */
	private int mType;

	public SSLCheckPaperAdapter(BaseActivity context) {
		mBaseActivity = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setQuestions(List<QuestionEntity> questions, String name,
			int type) {
		mQuestions = questions;
		mName = name;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mQuestions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the page view itself.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);

		// All three images and the progress bar are unregistered whether or not this page
		// registered them.
		DynamicImageView divGroup = (DynamicImageView) view
				.findViewById(R.id.div_group_question);
		mBaseActivity.removeBroadcastView(divGroup);
		DynamicImageView divQuestion = (DynamicImageView) view
				.findViewById(R.id.div_question);
		mBaseActivity.removeBroadcastView(divQuestion);
		DynamicImageView divAnswer = (DynamicImageView) view
				.findViewById(R.id.div_sub_answer);
		mBaseActivity.removeBroadcastView(divAnswer);
		DynamicProgressBar dpb = (DynamicProgressBar) view
				.findViewById(R.id.dpb);
		mBaseActivity.removeBroadcastView(dpb);
	}

	/**
	 * 选项是否为空
	 */
	private boolean optionIsEmpty(QuestionEntity question) {
		// Stays true when the option list is empty or every option text is empty, and stops at the
		// first non-empty one. For example, options "" and "B" give false.
		boolean isEmpty = true;
		for (QOptionEntity option : question.getOptions()) {
			if (!StringUtil.isEmpty(option.getOption())) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final QuestionEntity question = mQuestions.get(position);
		// Inflated without a parent, so the view must be added to the container explicitly before
		// it is returned.
		View view = mLayoutInflater.inflate(R.layout.item_ssl_check_paper,
				null);
		TextView tvName = view.findViewById(R.id.tv_name);
		if (mType == 1) {
			tvName.setText(R.string.suishenlian_errors);
		} else if (mType == 0) {
			tvName.setText(R.string.suishenlian_collections);
		} else {
			tvName.setText(mName);
		}
		RelativeLayout rlGroup = (RelativeLayout) view
				.findViewById(R.id.rl_group_question);
		RelativeLayout rlAnalysis = (RelativeLayout) view
				.findViewById(R.id.rl_sub_answer);
		LinearLayout llAnswer = (LinearLayout) view
				.findViewById(R.id.ll_uanswer);
		llAnswer
				.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);

		TextView tvContent = view.findViewById(R.id.tv_question);
		// 选项内容
		QuestionsView qv = view.findViewById(R.id.qv);
		// The option list is hidden when all options are blank or the question is subjective. It
		// is display-only, so checking is turned off.
		qv.setVisibility(optionIsEmpty(question)
				|| question.getType() == QuestionEntity.TYPE_SUBJECTIVITY ? View.GONE : View.VISIBLE);
		qv.setCanCheck(false);
		qv.setQuestionEntity(question);

		String groupUrl = "";
		String questionUrl = "";
		String analysisUrl = "";
		// A groupId above 0 means there is a group passage. A group showType other than 1 is
		// loaded as an image, and 1 is shown as text. Without a group, the whole group block is
		// GONE.
		if (question.getGroupId() > 0) {// 有大题
			QGroupEntity group = question.getGroup();
			TextView tvGroup = (TextView) view
					.findViewById(R.id.tv_group_question);
			// showType="显示类型： 0-图片    1－文字"
			if (group.getShowType() != 1) {
				groupUrl = XxtUtil.getImageUrl(mBaseActivity,
						group.getGroupId() + "", XxtUtil.TYPE_GET_IMAGE_SSL_GROUP_MOBILE);
			} else {
				tvGroup.setText(group.getContent());
			}
		} else {
			rlGroup.setVisibility(View.GONE);
		}

		// In the text case questionUrl stays empty, which hides the question image view below.
		if (question.getShowType() == 1) {// 文字
			tvContent.setText(question.getContent());
		} else {
			questionUrl = XxtUtil.getImageUrl(mBaseActivity,
					question.getQuestionId() + "", XxtUtil.TYPE_GET_IMAGE_SSL_QUESTION_MOBILE);
		}
		DynamicImageView divGroup = (DynamicImageView) view
				.findViewById(R.id.div_group_question);
		// An empty URL makes the image view INVISIBLE, so it keeps its space instead of
		// collapsing.
		if (!StringUtil.isEmpty(groupUrl)) {
			mBaseActivity.addBroadcastView(divGroup);
			divGroup.setVisibility(View.VISIBLE);
			DynamicProgressBar dpb = (DynamicProgressBar) view
					.findViewById(R.id.dpb);
			mBaseActivity.addBroadcastView(dpb);
			divGroup.setShowType(FileTask.ShowType.BARS);
			divGroup.setImageType(ImageTask.ImageType.FIXWIDTH);
			divGroup.setScaleType(ImageView.ScaleType.MATRIX);
			// Fixed width is the screen width minus the size26 dimension; for example, a 1080 px
			// screen with 52 px padding gives 1028. Thumbnail bounds use the full screen size.
			int padding = mBaseActivity.getResources().getDimensionPixelSize(
					R.dimen.size26);
			divGroup.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity)
					- padding);
			divGroup.setThumbnailWidth(NormalUtil
					.getScreenWidth(mBaseActivity));
			divGroup.setThumbnailHeight(NormalUtil
					.getScreenHeight(mBaseActivity));
			// The same dpb view serves all three image blocks on the page.
			dpb.setImageTag(groupUrl);
			divGroup.requestImage(groupUrl);

			divGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mBaseActivity,
							ViewImageActivity.class);
					// The viewer gets a URL rebuilt from the group id with the same image type
					// used for groupUrl.
					intent.putExtra("extra_urls", XxtUtil.getImageUrl(
							mBaseActivity, question.getGroup().getGroupId()
									+ "", XxtUtil.TYPE_GET_IMAGE_SSL_GROUP_MOBILE));
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
		} else {
			divGroup.setVisibility(View.INVISIBLE);
		}
		DynamicImageView divQuestion = (DynamicImageView) view
				.findViewById(R.id.div_question);
		if (!StringUtil.isEmpty(questionUrl)) {
			mBaseActivity.addBroadcastView(divQuestion);
			divQuestion.setVisibility(View.VISIBLE);
			DynamicProgressBar dpb = (DynamicProgressBar) view
					.findViewById(R.id.dpb);
			mBaseActivity.addBroadcastView(dpb);
			divQuestion.setShowType(FileTask.ShowType.BARS);
			divQuestion.setImageType(ImageTask.ImageType.FIXWIDTH);
			divQuestion.setScaleType(ImageView.ScaleType.MATRIX);
			int padding = mBaseActivity.getResources().getDimensionPixelSize(
					R.dimen.size26);
			divQuestion.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity)
					- padding);
			divQuestion.setThumbnailWidth(NormalUtil
					.getScreenWidth(mBaseActivity));
			divQuestion.setThumbnailHeight(NormalUtil
					.getScreenHeight(mBaseActivity));
			dpb.setImageTag(questionUrl);
			divQuestion.requestImage(questionUrl);

			divQuestion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mBaseActivity,
							ViewImageActivity.class);
					intent.putExtra("extra_urls", XxtUtil.getImageUrl(
							mBaseActivity, question.getQuestionId() + "", XxtUtil.TYPE_GET_IMAGE_SSL_QUESTION_MOBILE));
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
		} else {
			divQuestion.setVisibility(View.INVISIBLE);
		}

		TextView tvUOrderId = view.findViewById(R.id.tv_uorder_id);
		// The order number is shown both here and in tv_order_id below; mode decides which one is
		// visible.
		tvUOrderId.setText(question.getOrderID() + ".");

		TextView tvUAnswer = view.findViewById(R.id.tv_uanswer);
		// Shows the user's answer formatted by question type, or the null-answer string when the
		// answer log is empty.
		tvUAnswer
				.setText(!StringUtil.isEmpty(question.getAnswerLog()) ? XxtUtil
						.getAnswerString(mBaseActivity, question.getType(),
								question.getAnswerLog()) : mBaseActivity
						.getString(R.string.suishenlian_null_answer));

		TextView tvOrderId = view.findViewById(R.id.tv_order_id);
		// In mode 1 the plain order number is hidden but keeps its space.
		tvOrderId.setVisibility(mType == 1 ? View.INVISIBLE : View.VISIBLE);
		tvOrderId.setText(question.getOrderID() + ".");
		TextView tvAnswerTitle = (TextView) view
				.findViewById(R.id.tv_answer_prompt);
		TextView tvAnswer = view.findViewById(R.id.tv_answer);
		TextView tvAnalysis = view.findViewById(R.id.tv_sub_answer);
		// Objective questions hide the analysis block and show the formatted correct answer.
		// Subjective ones hide tvAnswer and show the analysis as text when ShowTypeAn is 1, or as
		// an image otherwise.
		if (question.getType() != QuestionEntity.TYPE_SUBJECTIVITY) {
			rlAnalysis.setVisibility(View.GONE);
			tvAnswer.setText(XxtUtil.getAnswerString(mBaseActivity,
					question.getType(), question.getAnswer()));
		} else {
			tvAnswer.setVisibility(View.INVISIBLE);
			// ShowTypeAn"显示类型 0其它 1文字"
			if (question.getShowTypeAn() == 1) {
				tvAnswerTitle.setText(R.string.suishenlian_analysis);
				tvAnalysis.setText(question.getContentAn());
			} else {
				tvAnswerTitle.setText(R.string.suishenlian_analysis);
				// GONE overrides the INVISIBLE set above, so in the image case the answer text
				// gives up its space.
				tvAnswer.setVisibility(View.GONE);
				analysisUrl = XxtUtil.getImageUrl(mBaseActivity,
						question.getQuestionId() + "", XxtUtil.TYPE_GET_IMAGE_SSL_QUESTION_ANALYSIS_MOBILE);
			}
		}

		DynamicImageView divAnswer = (DynamicImageView) view
				.findViewById(R.id.div_sub_answer);
		// Unlike the group and question images, the analysis image gets no click listener.
		if (!StringUtil.isEmpty(analysisUrl)) {
			mBaseActivity.addBroadcastView(divAnswer);
			divAnswer.setVisibility(View.VISIBLE);
			DynamicProgressBar dpb = (DynamicProgressBar) view
					.findViewById(R.id.dpb);
			mBaseActivity.addBroadcastView(dpb);
			divAnswer.setShowType(FileTask.ShowType.BARS);
			divAnswer.setImageType(ImageTask.ImageType.FIXWIDTH);
			divAnswer.setScaleType(ImageView.ScaleType.MATRIX);
			int padding = mBaseActivity.getResources().getDimensionPixelSize(
					R.dimen.size26);
			divAnswer.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity)
					- padding);
			divAnswer.setThumbnailWidth(NormalUtil
					.getScreenWidth(mBaseActivity));
			divAnswer.setThumbnailHeight(NormalUtil
					.getScreenHeight(mBaseActivity));
			dpb.setImageTag(analysisUrl);
			divAnswer.requestImage(analysisUrl);
		} else {
			divAnswer.setVisibility(View.INVISIBLE);
		}
		// Needed because the view was inflated without a parent; the returned view is the key
		// isViewFromObject compares against.
		container.addView(view);

		return view;
	}
}
