/*
 * Static helpers for a toast with a custom layout and for a frameless alert dialog. Every
 * showToast overload resolves its string resource and the default LENGTH_SHORT duration, then ends
 * in the five-argument version.
 */
package util.baseui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class BaseUiUtil {
    /**
     * One Toast is reused for all calls; each call swaps in a freshly inflated view, so a new
     * message replaces the content of the one already shown.
     */
    private static Toast toast;

    public static void showToast(Context context, int layoutId, int messageTvId, int messageStringId) {
        showToast(context, layoutId, messageTvId, context.getString(messageStringId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int layoutId, int messageTvId, int messageStringId, int duration) {
        showToast(context, layoutId, messageTvId, context.getString(messageStringId), duration);
    }

    public static void showToast(Context context, int layoutId, int messageTvId, String message) {
        showToast(context, layoutId, messageTvId, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int layoutId, int messageTvId, String message, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View layout = (View) inflater.inflate(layoutId, null);
        // messageTvId must name a TextView inside layoutId; the text goes into this new view, not
        // the previous one.
        TextView tv = layout.findViewById(messageTvId);
        // The Toast is built on the application context so the static field holds no activity. Its
        // view is also inflated from the application context on every call.
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
            toast.setView(layout);
            tv.setText(message);
        } else {
            toast.setView(layout);
            tv.setText(message);
        }
        toast.setDuration(duration);
        toast.show();
    }

    public static AlertDialog showAlertDialog(Context context, int layoutId, boolean cancelable, boolean canceledOnTouchOutside) {
        AlertDialog ad = new AlertDialog.Builder(context).create();
        ad.setCancelable(cancelable);
        ad.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // show() runs before the window is set up, so setContentView replaces the content the
        // dialog built, and no title or buttons appear.
        ad.show();

        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0)); // transparent background, removes the default dialog frame
        window.setContentView(layoutId);

        return ad;
    }
}
