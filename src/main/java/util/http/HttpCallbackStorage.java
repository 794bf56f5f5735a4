/*
 * Process-wide registry that maps a tag string to the HttpCallback registered under it, reached
 * only through static methods on a lazily created singleton. The base activity and fragment put
 * themselves in when created and remove themselves when destroyed.
 */
package util.http;

import java.util.HashMap;
import java.util.Map;

public class HttpCallbackStorage {
    private static HttpCallbackStorage httpCallbackManager;

    /**
     * One callback per tag: put replaces an existing entry, and get returns null for a tag never
     * put or already removed.
     */
    private Map<String, HttpCallback> httpCallbackMap = new HashMap<String, HttpCallback>();

    public static synchronized HttpCallbackStorage getInstance() {
        if (httpCallbackManager == null) {
            httpCallbackManager = new HttpCallbackStorage();
        }

        return httpCallbackManager;
    }

    /**
     * 注册HttpCallBack
     *
     * @param tag          标签
     * @param httpCallBack httpCallBack对象
     */
    public static void putHttpCallback(String tag, HttpCallback httpCallBack) {
        HttpCallbackStorage.getInstance().httpCallbackMap.put(tag, httpCallBack);
    }

    /**
     * 获取HttpCallBack
     *
     * @param tag 标签
     */
    public static HttpCallback getHttpCallback(String tag) {
        return HttpCallbackStorage.getInstance().httpCallbackMap.get(tag);
    }

    /**
     * 取消注册HttpCallBack
     *
     * @param tag 标签
     */
    public static void removeHttpCallback(String tag) {
        HttpCallbackStorage.getInstance().httpCallbackMap.remove(tag);
    }
}
