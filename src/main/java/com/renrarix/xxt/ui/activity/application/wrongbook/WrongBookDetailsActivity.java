/*
 * Shows wrong-book entries one image per page in a swipeable pager, loads more entries from the
 * server when the user drags past either end, and lets the user add or remove a bookmark on the
 * current entry. onCreate reads the intent extras and requests the first batch. broadcastHttp
 * passes each reply to updateWrongBook, which merges the entries into mWrongBooks, splits them
 * into one record per image in mNewWrongBooks, rebuilds the adapter and picks a page. Selecting a
 * page sets mPos, and refreshView redraws the labels and the bookmark button from the record at
 * mPos. The isLeft flag is set before each edge request and decides whether the reply is prepended
 * or appended.
 */
package com.renrarix.xxt.ui.activity.application.wrongbook;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookListEntity;
import com.renrarix.xxt.http.request.wrongbook.GetWrongBookRrequest;
import com.renrarix.xxt.http.request.wrongbook.UpdateBookIdRequest;
import com.renrarix.xxt.http.response.wrongbook.GetWrongBookResponse;
import com.renrarix.xxt.http.response.wrongbook.UpdateBookIdResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.adapter.WrongBookDetailsAdapter;
import com.renrarix.xxt.ui.widget.MyViewPager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WrongBookDetailsActivity extends BaseActivity {
    public static final String EXTRA_WRONG_BOOK_ID = "extra_wrong_book_id";
    public static final String EXTRA_CUR = "extra_cur";
    public static final String EXTRA_POS = "extra_pos";
    public static final String EXTRA_DEFAULT_RESID = "extra_default_resid";
    private int mDefaultResid; //默认图片
    private MyViewPager mViewPager;
    /**
     * Index into the per-image list mNewWrongBooks, not into mWrongBooks; refreshView and
     * requestUpdateBookId both read the record at this position.
     */
    private int mPos;
    /**
     * Entries in display order, grown by every load and cleared only when a reply answers a
     * request made with wrong-book id 0.
     */
    private List<WrongBookEntity> mWrongBooks = new ArrayList<>();
    /**
     * One record per image, rebuilt from mWrongBooks on every load; pager positions map one to one
     * onto this list.
     */
    private List<WrongBookEntity> mNewWrongBooks = new ArrayList<>();
    /**
     * Its length marks the last pager position in pagerMove.
     */
    private String[] mUrls;
    private int mCourseId = 0;
    /**
     * Stays 0 when the extra is empty; a non-numeric extra makes Integer.parseInt throw.
     */
    private int mWrongBookId = 0;
    private int mTotal;  //总题目数
    /**
     * Copied from the current record's bookIndex in refreshView; prePage and nextPage compare it
     * with mTotal and 1 to stop loading at either end.
     */
    private int mIndex = 1; //第几道题
    /**
     * Sent as the isBook argument of the first request only; defaults to 1 when the extra is
     * absent.
     */
    private int mCur;
    private int mImageIndex = 0;  //当前图片下标
    private boolean isLeft = false;  //是否向左滑动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wrong_book_details);

        StatusBarUtil.setStatusBarDarkTheme(mBaseActivity, false);
        StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);

        initDatas();
        initViews();
    }

    private void initDatas() {
        mCourseId = ShareManager.getWrongBookCourseId(mBaseActivity);
        if (!StringUtil.isEmpty(getIntent().getStringExtra(EXTRA_WRONG_BOOK_ID))) {
            mWrongBookId = Integer.parseInt(getIntent().getStringExtra(EXTRA_WRONG_BOOK_ID));
        }
        mPos = getIntent().getIntExtra(EXTRA_POS, 0);
        mDefaultResid = getIntent().getIntExtra(EXTRA_DEFAULT_RESID, R.drawable.ic_default_big_img);
        mCur = getIntent().getIntExtra(EXTRA_CUR, 1);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_bookmark).setOnClickListener(mOnClickListener);
        mViewPager = findViewById(R.id.vp);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setOnPagerMoveListener(mOnPagerMoveListener);

        // The empty image id sends the reply down the branch that selects the page given by mPos.
        getWrongBook(true, mWrongBookId, 0, "", mCur);
    }

    /**
     * The response object is tagged type 2 and keeps wrongId and imageId, so broadcastHttp can
     * route the reply and updateWrongBook knows which image the request was anchored on.
     */
    private void getWrongBook(boolean isClick, int wrongId, int cur, String imageId, int isBook) {
        showLoadingView();
        GetWrongBookRrequest httpRequest = new GetWrongBookRrequest(WrongBookListEntity.class, GlobalManager.getToken(mBaseActivity), mCourseId, wrongId, "", cur, isBook);
        GetWrongBookResponse httpResponse = new GetWrongBookResponse(wrongId, imageId, 2);
        HttpManager.startRequest(mBaseActivity, httpRequest, httpResponse);
    }

    /**
     * Uses the entry id of the record on screen; true sends state 1 (add) and false sends 0
     * (remove), and the response keeps both for the reply handler.
     */
    private void requestUpdateBookId(boolean isBook) {
        showLoadingView();
        UpdateBookIdRequest httpRequest = new UpdateBookIdRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mCourseId, Long.parseLong(mNewWrongBooks.get(mPos).getId()), isBook ? 1 : 0);
        UpdateBookIdResponse httpResponse = new UpdateBookIdResponse(isBook ? 1 : 0, mNewWrongBooks.get(mPos).getId());
        HttpManager.startRequest(mBaseActivity, httpRequest, httpResponse);
    }

    /**
     * A reply for wrong-book id 0 restarts the list. A left load puts the new batch in front of
     * the old entries by appending the old ones to the returned list; a right load appends the
     * batch.
     */
    private void updateWrongBook(WrongBookListEntity wrongBookListEntity, GetWrongBookResponse getWrongBookResponse) {

        List<WrongBookEntity> wrongBooks = wrongBookListEntity.getWrongBooks();
        if (getWrongBookResponse.getWrongBookId() == 0) {
            mWrongBooks.clear();
            mTotal = wrongBookListEntity.getTotal();
        }
        if (isLeft) {
            // 向左滑动
            wrongBooks.addAll(mWrongBooks);
            mWrongBooks = wrongBooks;
        } else {
            mWrongBooks.addAll(wrongBooks);
        }

        mTotal = wrongBookListEntity.getTotal();

        // When appending, this count is the position of the first new image.
        int oldCount = mNewWrongBooks.size();
        mNewWrongBooks.clear();
        // 每张图片拆成一条记录
        for (WrongBookEntity wrongBookEntity : mWrongBooks) {
            for (int i = 0; i < wrongBookEntity.getImageIds().size(); i++) {
                WrongBookEntity books = new WrongBookEntity();
                books.setUrls(XxtUtil.getGZImageUrl(mBaseActivity, wrongBookEntity.getImageIds().get(i), 28, false));
                books.setContent(wrongBookEntity.getContent());
                books.setId(wrongBookEntity.getId());
                books.setImageId(wrongBookEntity.getImageIds().get(i));
                books.setBookIndex(wrongBookEntity.getBookIndex());
                books.setIndex((i + 1) + "/" + wrongBookEntity.getImageIds().size());
                books.setMark(wrongBookEntity.isMark());
                mNewWrongBooks.add(books);
            }
        }

        String strUrls = "";
        for (WrongBookEntity bookEntity : mNewWrongBooks) {
            strUrls += bookEntity.getUrls() + ",";
        }
        // String.split drops trailing empty strings, so "a,b," gives two URLs and the array
        // matches the record count.
        mUrls = strUrls.split("\\,");
        // A new adapter resets the pager, so the page is chosen again below.
        mViewPager.setAdapter(new WrongBookDetailsAdapter(mBaseActivity, mUrls, mDefaultResid));

        // After a left load the anchor image (the old first record) is found and the page just
        // before it is shown, which is the last image of the new batch. For example, two new
        // records put the anchor at 2 and select 1. The loop does not break, so the last match
        // wins; with no match mImageIndex keeps its old value.
        if (isLeft) {
            for (int j = 0; j < mNewWrongBooks.size(); j++) {
                if (mNewWrongBooks.get(j).getImageId().equals(getWrongBookResponse.getImageId())) {
                    mImageIndex = j - 1;
                }
            }
        } else if (!StringUtil.isEmpty(getWrongBookResponse.getImageId())) {
            // After a right load this is the first new image; with no anchor image (first load)
            // the position from the intent is used.
            mImageIndex = oldCount;
        } else {
            mImageIndex = mPos;
        }
        mViewPager.setCurrentItem(mImageIndex);
    }

    /**
     * The title shows bookIndex over mTotal, for example "3/10". The button's selected state
     * mirrors the mark, and the click handler reads it to choose between add and remove.
     */
    private void refreshView() {
        if (mNewWrongBooks.isEmpty()) {
            return;
        }
        ((TextView) findViewById(R.id.tv_number)).setText(mNewWrongBooks.get(mPos).getIndex());
        ((TextView) findViewById(R.id.tv_content)).setText(mNewWrongBooks.get(mPos).getContent());
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.wrong_book_title, mNewWrongBooks.get(mPos).getBookIndex() + "/" + mTotal));

        Button button = findViewById(R.id.btn_bookmark);
        button.setVisibility(View.VISIBLE);
        button.setSelected(mNewWrongBooks.get(mPos).isMark());
        button.setText(mNewWrongBooks.get(mPos).isMark() ? R.string.wrong_book_mark_del : R.string.wrong_book_mark_add);

        mIndex = mNewWrongBooks.get(mPos).getBookIndex();
    }

    // 左滑
    private void prePage() {
        if (mIndex >= mTotal) {
            return;
        }
        // Left loads are anchored on the first record's id and image, with cur 1.
        isLeft = true;
        getWrongBook(true, Integer.parseInt(mNewWrongBooks.get(0).getId()), 1, mNewWrongBooks.get(0).getImageId(), 0);
    }

    // 右滑
    private void nextPage() {
        // Stops once the current question is number 1 or lower; otherwise it loads relative to the
        // last record, with cur 0.
        if (mIndex <= 1) {
            return;
        }
        isLeft = false;
        getWrongBook(true, Integer.parseInt(mNewWrongBooks.get(mNewWrongBooks.size() - 1).getId()), 0, mNewWrongBooks.get(mNewWrongBooks.size() - 1).getImageId(), 0);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Set before refreshView because refreshView reads the record at mPos.
            mPos = arg0;
            refreshView();
        }

    };

    private MyViewPager.OnPagerMoveListener mOnPagerMoveListener = new MyViewPager.OnPagerMoveListener() {

        @Override
        public void pagerMove(boolean toPre) {
            // A load starts only when the drag happens on the first page (toward earlier pages) or
            // on the last page (toward later ones).
            if (toPre) {
                if (mViewPager.getCurrentItem() <= 0) {
                    prePage();
                }
            } else {
                if (mViewPager.getCurrentItem() >= mUrls.length - 1) {
                    nextPage();
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_bookmark:
                    Button button = findViewById(R.id.btn_bookmark);
                    // Selected means the entry is marked now, so a click sends the opposite state.
                    requestUpdateBookId(!button.isSelected());
                    break;

            }
        }
    };

    @Override
    protected void broadcastHttp(HttpResponse httpResponse) {
        if (httpResponse instanceof GetWrongBookResponse) {
            GetWrongBookResponse getWrongBookResponse = ((GetWrongBookResponse) httpResponse);
            // Only type 2 replies belong to this screen. An empty batch changes nothing, and the
            // loading view is dismissed on every path.
            switch (getWrongBookResponse.getType()) {
                case 2:
                    if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                        BaseEntity baseEntity = httpResponse.getBaseEntity();
                        if (baseEntity.getCode() == 0) {
                            WrongBookListEntity wrongBookListEntity = (WrongBookListEntity) httpResponse.getBaseEntity();
                            if (!wrongBookListEntity.getWrongBooks().isEmpty()) {
                                updateWrongBook(wrongBookListEntity, getWrongBookResponse);
                                refreshView();
                            }
                        } else {
                            NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
                    }
                    dismissLoadingView();
                    break;
            }
        } else if (httpResponse instanceof UpdateBookIdResponse) {
            UpdateBookIdResponse updateBookIdResponse = ((UpdateBookIdResponse) httpResponse);
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = httpResponse.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    // On add, every record is unmarked and only records with the returned id are
                    // marked, so this screen shows at most one bookmarked entry. On removal, only
                    // the matching records are cleared.
                    if (updateBookIdResponse.getState() == 1) {
                        NormalUtil.showToast(mBaseActivity, R.string.wrong_book_mark_add_success);
                        for (WrongBookEntity wrongBookEntity : mNewWrongBooks) {
                            wrongBookEntity.setMark(false);
                            if (wrongBookEntity.getId().equals(updateBookIdResponse.getWrongBookId())) {
                                wrongBookEntity.setMark(true);
                            }
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, R.string.gradezone_del_success);
                        for (WrongBookEntity wrongBookEntity : mNewWrongBooks) {
                            if (wrongBookEntity.getId().equals(updateBookIdResponse.getWrongBookId())) {
                                wrongBookEntity.setMark(false);
                            }
                        }
                    }
                    refreshView();
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }
}
