/*
 * Shows the analysis for one page, passed in through the intent, either as text or as a downloaded
 * image. Which one is shown depends on the page's show type, and the text size comes from the
 * stored preference. onCreate calls initDatas before initViews because initViews reads both fields
 * that initDatas fills.
 */
package com.renrarix.xxt.ui.activity.application.suishixue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.PageEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.renrarix.xxt.util.ui.widget.DynamicProgressBar;

public class ContentAnalysisActivity extends BaseActivity {

    public static final String EXTRA_PAGELIST = "extra_pagelist";

    /**
     * Text size preference level. SuiShiXueActivity stores 0, 1 or 2 for it.
     */
    private int mTextSize;

    /**
     * Page read from the intent. It must be present, since initViews calls it without a null
     * check.
     */
    private PageEntity mPageEntity;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssx_content_analysis);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initDatas();
        initViews();
    }

    private void initDatas() {
        Intent intent = getIntent();
        mPageEntity = (PageEntity) intent.getSerializableExtra(EXTRA_PAGELIST);
        mTextSize = ShareManager.getTextSize(mBaseActivity);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        TextView tvContent = findViewById(R.id.tv_content);
        // Levels 0/1/2 map to 20/23/26 sp. Any other value leaves the size from the layout.
        if (mTextSize == 0) {
            tvContent.setTextSize(20);
        } else if (mTextSize == 1) {
            tvContent.setTextSize(23);
        } else if (mTextSize == 2) {
            tvContent.setTextSize(26);
        }
        // Show type 1 shows the text and show type 2 shows the image. Any other value hides both
        // views, but the else branch below still sets the text.
        tvContent.setVisibility(mPageEntity.getShowTypeAn() == 1 ? View.VISIBLE : View.INVISIBLE);
        DynamicImageView divQuestion = findViewById(R.id.div_question);
        divQuestion.setVisibility(mPageEntity.getShowTypeAn() == 2 ? View.VISIBLE : View.INVISIBLE);
        addBroadcastView(divQuestion);

        DynamicProgressBar dpb = findViewById(R.id.dpb);
        addBroadcastView(dpb);
        // For an image page, the page ID becomes the record ID for the image URL.
        if (mPageEntity.getShowTypeAn() == 2) {
            String recordId = "" + mPageEntity.getPageId();
            final String url = XxtUtil.getImageUrl(mBaseActivity, recordId, 12);
            divQuestion.setImageType(ImageTask.ImageType.FIXWIDTH);
            divQuestion.setScaleType(ImageView.ScaleType.MATRIX);
            divQuestion.setShowType(FileTask.ShowType.BARS);
            int padding = getResources().getDimensionPixelSize(R.dimen.size26);
            // The image is fitted to the screen width minus the size26 padding. For example, a
            // 1080px screen with 52px of padding gives a fixed width of 1028px.
            divQuestion.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - padding);
            divQuestion.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
            divQuestion.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
            // The progress bar is tagged with the same URL that the image view requests, so both
            // carry one key.
            dpb.setImageTag(url);
            divQuestion.requestImage(url);
            // A tap opens the image in ViewImageActivity, passing the URL and a fallback drawable
            // as extras.
            divQuestion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
                    intent.putExtra("extra_urls", url);
                    intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                    mBaseActivity.startActivity(intent);
                }

            });
        } else {
            tvContent.setText(mPageEntity.getContentAn());
        }
    }

}
