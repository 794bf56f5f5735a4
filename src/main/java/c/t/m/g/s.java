/*
 * Runnable that decides whether to report one event and, if so, builds a string map of event
 * fields and passes it to ad.a(key, success, extras, false, true). When ping is set, the code may
 * be overwritten first: -288 if z.m() is true, otherwise -4 if z.i() is false after z.e(),
 * otherwise -3 if ag.a() is false. A positive status given to the constructor skips the ad.a(key,
 * type, code, extras) check. Every Throwable is caught and discarded, so a failure sends no report
 * and raises nothing.
 */
package c.t.m.g;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

final class s implements Runnable {
    private String a;
    private int b;
    private int c_4;
    private String d;
    private Map e;
    private Map f;
    private boolean g;
    private int h;

    /**
     * r.a posts this only after ad.a(status) returned true, so the stored status is already
     * approved.
     */
    s(String key, int type, int code, String message, Map extras, Map params, boolean ping, int status) {
        a = key;
        b = type;
        c_4 = code;
        d = message;
        e = extras;
        f = params;
        g = ping;
        h = status;
    }

    @Override
    public final void run() {
        // Fields are copied into locals so the ping step changes only the locals.
        String key = this.a;
        int type = this.b;
        int code = this.c_4;
        String message = this.d;
        Map extras = this.e;
        Map params = this.f;
        boolean ping = this.g;
        int status = this.h;
        try {
            if (ping) {    // 如果需要网络探测，则进行
                if (z.m()) {
                    code = -288;
                } else {
                    z.e();
                    if (!z.i()) {
                        code = -4;
                    } else {
                        if (! ag.a()) { // 网络连通性检测
                            code = -3;
                        }
                    }
                }
                // This also fires when the caller passed -3 with ping set; for example, "timeout"
                // becomes "ping failed, timeout".
                if (code == -3) {
                    message = "ping failed, " + message; // 修改message,附加上"ping failed, "
                }
            }
            boolean canReport = false;
            if (status > 0) {
                canReport = true;
            } else {
                status = ad.a(key, type, code, extras);
                canReport = ad.a(status);
            }
            if (canReport) {
                // The caller's params map is changed in place; a non-String value under these keys
                // throws ClassCastException, which ends the run with no report.
                if (params != null) {
                    if (params.containsKey("B44")) {
                        params.put("B44", cr.b((String) params.get("B44")));
                    }
                    if (params.containsKey("B49")) {
                        params.put("B49", cr.b((String) params.get("B49")));
                    }
                    if (params.containsKey("B47")) {
                        params.put("B47", cr.b((String) params.get("B47")));
                    }
                }

                // A caller-supplied extras map is filled in place, and these keys overwrite any
                // entries it already had with the same names.
                if (extras == null) {
                    extras = new HashMap();
                }
                extras.put("B31", status + "");
                extras.put("B7", code + "");
                extras.put("B1", n.f() + "");
                extras.put("B2", n.b + "");
                extras.put("B30", n.d() + "");
                extras.put("B3", type + "");
                String vc = n.g();
                if (!TextUtils.isEmpty(vc)) {
                    extras.put("B4", vc);
                }
                extras.put("B5", cn_2.a() + "");
                String extra_info = z.c();
                if (!TextUtils.isEmpty(extra_info)) {
                    extras.put("B29", extra_info);
                }

                // Detail fields go in only when this lookup returns 1; params is merged after the
                // base fields, so its keys win on a clash.
                int access_report_detail = ad.a("access_report_detail", 0, 1, 1);

                if (access_report_detail == 1) {
                    if (params != null) {
                        extras.putAll(params);
                    }
                    extras.put("B6", z.b() + "");

                    // The message is left out for code -4 or when it is empty.
                    if (code != -4) {
                        if (!TextUtils.isEmpty(message))
                            extras.put("B8", message);
                    }
                }

                // Success is true only for a final code of 0, so a ping that turns 0 into -3 is
                // reported as a failure.
                ad.a(key, code == 0, extras, false, true);
            }
        } catch (Throwable t1) {
            // Nothing to Do
        }
    }
}
