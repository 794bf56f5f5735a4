/*
 * Base activity that routes finished HTTP requests to three overridable UI hooks. onCreate
 * registers the activity in HttpCallbackStorage under the subclass's tag, and onDestroy removes
 * it, so tag lookups reach it only while it lives. A completed HttpTask arrives in onHttpComplete
 * and is wrapped in a MSG_HTTP message for the handler built in onCreate. It comes back through
 * handleMessage, where onHttpCompleteForUi picks success, prompt or error. The class also keeps at
 * most one progress dialog and a resume flag that follows onResume and onPause.
 */
package util.baseui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import util.base.HandlerCallback;
import util.base.NormalHandler;
import util.http.HttpCallback;
import util.http.HttpCallbackStorage;
import util.http.HttpResponse;
import util.http.HttpTask;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends Activity implements HttpCallback, HandlerCallback {

    /**
     * handleMessage acts only on this code; any other what value is ignored.
     */
    public static final int MSG_HTTP = 0x65;

    protected boolean resume = false;
    protected LayoutInflater layoutInflater;
    private ProgressDialog progressDialog;
    protected NormalHandler<HandlerCallback> handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only marks the activity to close, so the rest of onCreate still runs and
        // registers the callback; onDestroy removes it again.
        finishNotRoot();
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new NormalHandler<HandlerCallback>(this);
        // Keyed by tag, so two live pages returning the same tag overwrite each other, and the
        // first one destroyed removes the entry for both.
        HttpCallbackStorage.putHttpCallback(this.getHttpCallbackTag(), this);
    }

    // 不是任务栈根且由桌面启动入口打开时，结束自身
    private void finishNotRoot(){
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Closes only a start that has the MAIN action and LAUNCHER category and lands in a
            // task that already has another root activity; other starts into existing tasks are
            // left alone.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpCallbackStorage.removeHttpCallback(this.getHttpCallbackTag());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resume = false;
    }

    public void showLoadingView(String message) {
        // Dismissing any earlier dialog first keeps at most one loading dialog per activity.
        if (progressDialog != null) {
            dismissLoadingView();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showLoadingView(String message, DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog != null) {
            dismissLoadingView();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.show();
    }

    protected void dismissLoadingView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Cleared even if the dialog was not showing, so the next showLoadingView always builds a
        // new one.
        progressDialog = null;
    }

    @Override
    public void onHttpComplete(HttpTask httpTask) {
        HttpResponse httpResponse = httpTask.getHttpResponse();
        Message msg = new Message();
        msg.what = MSG_HTTP;
        msg.obj = httpResponse;
        handler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_HTTP) {
            HttpResponse httpResponse = (HttpResponse) msg.obj;
            onHttpCompleteForUi(httpResponse);
        }
    }

    private void onHttpCompleteForUi(HttpResponse httpResponse) {
        // Transport errors win: a non-NONE task error goes to onHttpError with the mapped message.
        // Otherwise the parsed entity decides; for example, an HTTP 200 whose entity reports
        // isSuccess false goes to onHttpCallbackPrompt with the server's message.
        if (httpResponse.getTaskError() == HttpResponse.TaskError.NONE) {
            if (httpResponse.getBaseEntity().isSuccess()) {
                onHttpSuccess(httpResponse);
            } else {
                onHttpCallbackPrompt(httpResponse, httpResponse.getBaseEntity().getMessage());
            }
        } else {
            onHttpError(httpResponse, httpResponse.getTaskErrorMessage());
        }
    }

    /**
     * httpCallbackTag，请求回调对象的标签
     * 用于在HttpCallbackStorage中注册本页面的回调对象
     * 该标签用来标示该页面网络请求将回调到哪里
     *
     * @return httpCallbackTag，请求回调对象的标签
     */
    protected abstract String getHttpCallbackTag();

    /**
     * 返回Http请求的结果成功，请在该方法里更新UI
     * 该方法在UI线程里执行无需加handler
     *
     * @param httpResponse Http请求的响应内容
     */
    protected void onHttpSuccess(HttpResponse httpResponse) {
    }

    /**
     * 返回Http请求的结果失败，请在该方法里更新UI
     * 该方法在UI线程里执行无需加handler
     *
     * @param httpResponse Http请求的响应内容
     * @param errorMsg     失败信息
     */
    protected void onHttpError(HttpResponse httpResponse, String errorMsg) {

    }

    /**
     * 返回Http请求的结果未成功，请在该方法里提示用户相应信息
     * 该方法在UI线程里执行无需加handler
     *
     * @param httpResponse Http请求的响应内容
     * @param promptMsg    提示信息
     */
    protected void onHttpCallbackPrompt(HttpResponse httpResponse, String promptMsg) {
    }
}
