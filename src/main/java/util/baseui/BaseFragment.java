/*
 * Fragment counterpart of the base activity. It registers itself in HttpCallbackStorage by tag in
 * onCreate and unregisters in onDestroy. It turns onHttpComplete into a MSG_HTTP message for its
 * handler, and in handleMessage it splits the response into success, prompt or error hooks. The
 * inflater and progress dialogs come from the host activity through getActivity(), so those steps
 * need the fragment to be attached. There is no launcher check, and the resume flag is private, so
 * subclasses cannot read it.
 */
package util.baseui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import util.base.HandlerCallback;
import util.base.NormalHandler;
import util.http.HttpCallback;
import util.http.HttpCallbackStorage;
import util.http.HttpResponse;
import util.http.HttpTask;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment implements HttpCallback, HandlerCallback {

    public static final int MSG_HTTP = 0x65;

    private boolean resume = false;
    protected LayoutInflater layoutInflater;
    protected NormalHandler<HandlerCallback> handler;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new NormalHandler<HandlerCallback>(this);

        // A later registration under the same tag replaces this one, and onDestroy removes
        // whichever callback is stored under the tag.
        HttpCallbackStorage.putHttpCallback(this.getHttpCallbackTag(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpCallbackStorage.removeHttpCallback(this.getHttpCallbackTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        resume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resume = false;
    }

    public void showLoadingView(String message) {
        // Replaces any current dialog so only one is tracked; dismissLoadingView also nulls the
        // field.
        if (progressDialog != null) {
            dismissLoadingView();
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showLoadingView(String message, DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog != null) {
            dismissLoadingView();
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.show();
    }

    protected void dismissLoadingView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Cleared even if the dialog had already closed, for example after the user cancelled it.
        progressDialog = null;
    }

    @Override
    public void onHttpComplete(HttpTask httpTask) {
        HttpResponse httpResponse = httpTask.getHttpResponse();
        // Only the response travels in the message; the task itself is not kept.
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
        // Example: a task that failed with SERVER_NO_RESPONSE skips the entity check and calls
        // onHttpError with its mapped message; with NONE, isSuccess on the parsed entity picks
        // success or prompt.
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
