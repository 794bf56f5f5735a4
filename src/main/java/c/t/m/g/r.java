package c.t.m.g;

import android.os.Handler;

import java.util.Map;

public final class r {
    private static Handler a = null;

    static {
        a = n.h();
    }

    public static void a(String apikey, int category, int code, String message, Map<String, String> extraMap, Map<String, String> extraFields, boolean ping) {
        a.post(new t(apikey, category, code, message, extraMap, extraFields, ping));
    }

    public static boolean a(String apikey, int category, int code, String message, Map<String, String> extraMap, Map<String, String> extraFields, boolean ping, int status) {
        boolean success = ad.a(status);
        if (success)
            a.post(new s(apikey, category, code, message, extraMap, extraFields, ping, status));
        return success;
    }
}
