/*
 * Forwards each non-null Message to a HandlerCallback held only through a WeakReference, so the
 * handler does not keep it reachable; once it is collected, messages are dropped.
 */
package util.normal;

import android.os.Handler;
import android.os.Message;

import com.renrarix.xxt.util.io.HandlerCallback;

import java.lang.ref.WeakReference;

public class NormalHandler<T extends HandlerCallback> extends Handler {

    private WeakReference<T> callObject;

    public NormalHandler(T callObject) {
        this.callObject = new WeakReference<T>(callObject);
    }

    @Override
    public void handleMessage(Message msg) {
        T call = callObject.get();
        if (call != null && msg != null) {
            call.handleMessage(msg);
        }
    }

}
