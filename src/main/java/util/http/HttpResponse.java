/*
 * Result holder for one request, filled by HttpTask and then handed to each registered callback in
 * list order. It carries a task error that starts at NONE; setting the error also sets a
 * user-facing message looked up by position in errsMsg. It also holds an entity created from
 * baseEntityClass and parsed from the body. Subclasses supply the messages through setErrsMsg and
 * may override saveDataToDB.
 */
package util.http;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Declaration order matters for getErrMsg: NETWORK_NOT_OPEN through SERVER_DATA_EXCEPTION read
     * errsMsg indices 0 to 4.
     */
    public enum TaskError {
        /**
         * 未出错
         */
        NONE,
        /**
         * 网络未连接
         */
        NETWORK_NOT_OPEN,
        /**
         * 客户端异常
         */
        CLIENT_EXCEPTION,
        /**
         * 服务器没有响应
         */
        SERVER_NO_RESPONSE,
        /**
         * 服务器异常
         */
        SEVER_EXCEPTION,
        /**
         * 服务器数据异常
         */
        SERVER_DATA_EXCEPTION
    }

    private HttpRequest httpRequest;
    /**
     * Needs a public no-argument constructor, since parseResult instantiates it by reflection.
     */
    protected Class<? extends HttpEntity> baseEntityClass;
    private TaskError taskError = TaskError.NONE;
    private String taskErrorMessage = "";
    private HttpEntity baseEntity;
    private List<HttpCallback> httpCallbacks = new ArrayList<HttpCallback>();

    /**
     * getErrMsg reads indices 0 to 4, so the list must hold five entries before any non-NONE error
     * is set, or get throws IndexOutOfBoundsException.
     */
    protected List<String> errsMsg = new ArrayList<String>();

    public HttpResponse(Class<? extends HttpEntity> baseEntityClass) {
        this.baseEntityClass = baseEntityClass;
    }

    public abstract void setErrsMsg();

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    public Class<? extends HttpEntity> getBaseEntityClass() {
        return baseEntityClass;
    }

    public void setBaseEntityClass(Class<? extends HttpEntity> baseEntityClass) {
        this.baseEntityClass = baseEntityClass;
    }

    public TaskError getTaskError() {
        return taskError;
    }

    public void setTaskError(TaskError taskError) {
        this.taskError = taskError;
        // Example: setTaskError(SERVER_NO_RESPONSE) stores that value and sets the message to
        // errsMsg.get(2); setTaskError(NONE) sets it to the empty string.
        this.setTaskErrorMessage(this.getErrMsg(taskError));
    }

    public String getTaskErrorMessage() {
        return taskErrorMessage;
    }

    public void setTaskErrorMessage(String taskErrorMessage) {
        this.taskErrorMessage = taskErrorMessage;
    }

    public HttpEntity getBaseEntity() {
        return baseEntity;
    }

    public void setBaseEntity(HttpEntity baseEntity) {
        this.baseEntity = baseEntity;
    }

    public List<HttpCallback> getHttpCallbacks() {
        return httpCallbacks;
    }

    public void setHttpCallbacks(List<HttpCallback> httpCallbacks) {
        this.httpCallbacks = httpCallbacks;
    }

    public void parseResult(String result) throws Exception {
        // Creates a new entity for each parse; any failure here, from reflection or from parsing,
        // propagates, and HttpTask turns it into SERVER_DATA_EXCEPTION.
        baseEntity = baseEntityClass.newInstance();
        baseEntity.parseResponse(result);
    }

    /**
     * HttpTask calls this only when the task is not interrupted, no error is set and the entity
     * reports success; exceptions thrown here are printed and do not change the error.
     */
    public void saveDataToDB(Context context, HttpTask httpTask) throws Exception {
        // 如果有需要，请重写该方法，在该方法里保存响应内容到db中

    }

    public void callback(HttpTask httpTask) {
        for (HttpCallback httpCallback : httpCallbacks) {
            httpCallback.onHttpComplete(httpTask);
        }
    }

    public String getErrMsg(TaskError taskError) {
        String errMsg = "";
        switch (taskError) {
            case NONE:
                errMsg = "";
                break;
            case NETWORK_NOT_OPEN:
                errMsg = errsMsg.get(0);
                break;
            case CLIENT_EXCEPTION:
                errMsg = errsMsg.get(1);
                break;
            case SERVER_NO_RESPONSE:
                errMsg = errsMsg.get(2);
                break;
            case SEVER_EXCEPTION:
                errMsg = errsMsg.get(3);
                break;
            case SERVER_DATA_EXCEPTION:
                errMsg = errsMsg.get(4);
                break;
            default:
                errMsg = "";
                break;
        }

        return errMsg;
    }
}
