/*
 * Lets the user type a term, pick one of three lookup sources from a drop-down popup, and view the
 * result page in an embedded WebView. The chosen source index is read from ShareManager when the
 * screen opens and written back whenever it changes, so the choice carries over between visits.
 * The same index selects the label from R.array.knowledge_search_options for the options button. A
 * search URL-encodes the text, builds a query URL for the current source, shows the progress bar
 * and loads the page; the chrome client hides the bar again once loading reaches 100.
 */
package com.renrarix.xxt.ui.activity.application;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KnowledgeSearchActivity extends BaseActivity {

    /**
     * These values are indexes into R.array.knowledge_search_options and equal the tags (0, 1, 2)
     * set on the popup buttons, so all three must stay in the same order.
     */
    public static final int SEARCH_TYPE_BAIDU = 0;
    public static final int SEARCH_TYPE_YOUDAO = 1;
    public static final int SEARCH_TYPE_HANDIAN = 2;

    private PopupWindow mPopupWindow;
    private ProgressBar mWebProgressBar;
    /**
     * Holds the current source index; it must be set before initViews runs, because the button
     * label is looked up by it.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_knowledge_search);

        StatusBarUtil.setTopViewPandding(mBaseActivity);

        // Order matters here: initViews indexes the options array with mType, so initData has to
        // load it first.
        initData();
        initViews();
    }

    private void initData() {
        mType = ShareManager.getSearchType(mBaseActivity);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.bt_search).setOnClickListener(mOnClickListener);
        mWebProgressBar = findViewById(R.id.webProgressBar);

        Button optionsBtn = findViewById(R.id.bt_search_options);
        optionsBtn.setOnClickListener(mOnClickListener);
        optionsBtn.setText(getResources().getStringArray(R.array.knowledge_search_options)[mType]);

        final WebView wv = findViewById(R.id.wv);
        // Requesting focus on touch lets input fields inside the loaded page get the keyboard;
        // returning false leaves scrolling and taps to the WebView itself.
        wv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                wv.requestFocus();
                return false;
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                mWebProgressBar.setProgress(newProgress);
                // The bar is hidden only at 100; goSearch makes it visible again before each new
                // load.
                if (newProgress == 100)
                    mWebProgressBar.setVisibility(View.GONE);
            }
        });
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page is scrolled back to the top-left corner.
                wv.scrollTo(0, 0);
            }
        });
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(false);
        ws.setBuiltInZoomControls(true);

        mPopupWindow = new PopupWindow(mBaseActivity);

        View itemView = mLayoutInflater.inflate(R.layout.item_knowledge_search_type, null);
        mPopupWindow.setContentView(itemView);
        int w = getResources().getDimensionPixelSize(R.dimen.size65);
        int h = getResources().getDimensionPixelSize(R.dimen.size110);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setWidth(w);
        mPopupWindow.setHeight(h);
        // Focusable together with outside-touchable lets a tap outside the popup close it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        View view = itemView.findViewById(R.id.btn_baidu);
        // The tag carries the source index that onClick parses back into mType.
        view.setTag(0);
        view.setOnClickListener(mOnClickListener);

        view = itemView.findViewById(R.id.btn_youdao);
        view.setTag(1);
        view.setOnClickListener(mOnClickListener);

        view = itemView.findViewById(R.id.btn_handian);
        view.setTag(2);
        view.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.bt_search_options:
                    selectOptionMethod();
                    break;
                case R.id.btn_baidu:
                case R.id.btn_youdao:
                case R.id.btn_handian:
                    EditText et = findViewById(R.id.et_select_content);
                    Button btn = findViewById(R.id.bt_search_options);
                    // The tag is read back as an int; for example, the second button gives 1,
                    // which picks label 1, becomes mType and is saved.
                    int type = Integer.parseInt(v.getTag().toString());
                    btn.setText(getResources().getStringArray(R.array.knowledge_search_options)[type]);
                    mType = type;
                    ShareManager.setSearchType(mBaseActivity, type);
                    mPopupWindow.dismiss();

                    // Switching the source re-runs the search only when the field holds non-blank
                    // text, so changing the source on an empty field shows no toast.
                    if (!StringUtil.isEmpty(et.getText().toString().trim())) {
                        try {
                            goSearch();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.bt_search:
                    try {
                        goSearch();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void selectOptionMethod() {
        View parent = findViewById(R.id.ll_search);
        mPopupWindow.showAsDropDown(parent, 0, 0);
    }

    private void goSearch() throws UnsupportedEncodingException {
        EditText et = findViewById(R.id.et_select_content);
        // The untrimmed text is encoded, so surrounding spaces stay in the query; for example, "a
        // b" becomes "a+b".
        String select = URLEncoder.encode(et.getText().toString(), "UTF-8");

        // The blank check uses the trimmed text: "   " shows the empty-search toast and loads
        // nothing.
        if (StringUtil.isEmpty(et.getText().toString().trim())) {
            NormalUtil.showToast(mBaseActivity, R.string.knowledge_search_empty);
            return;
        }
        mWebProgressBar.setVisibility(View.VISIBLE);
        NormalUtil.hideSoftInput(mBaseActivity, et);
        String url = null;
        switch (mType) {
            case SEARCH_TYPE_BAIDU:
                url = "http://wapbaike.baidu.com/search/word?word="+select+"&pic=1&sug=1";
                // For Chinese input, the same encoded term is appended again, together with the
                // extra encoding parameters.
                if (StringUtil.isChinese(et.getText().toString())) {
                    url += ("&enc=utf8&oq=" + select + "&rsp=%5Bobject+Object%5D");
                }
                break;
            case SEARCH_TYPE_YOUDAO:
                url = "http://m.youdao.com/dict?le=eng&q=" + select;
                break;
            case SEARCH_TYPE_HANDIAN:
                url = "http://www.zdic.net/search/?c=3&q=" + select;
                break;
            default:
                break;
        }
        // Unknown search types load nothing
        if (url != null) {
            loadUrl(url);
        }
    }

    /**
     * Loads the page, then clears the WebView cache including disk files; if a
     * NullPointerException is thrown, the error string is shown as inline HTML instead.
     */
    private void loadUrl(String url) {
        WebView wv = findViewById(R.id.wv);
        try {
            wv.loadUrl(url);
            wv.clearCache(true);
        } catch (NullPointerException e) {
            wv.loadData(getString(R.string.knowledge_search_network_error),
                    "text/html; charset=UTF-8", null);
        }
    }
}
