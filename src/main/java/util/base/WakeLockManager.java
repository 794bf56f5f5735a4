/*
 * Holds one process-wide PowerManager wake lock behind a lazily created singleton. Acquire creates
 * the lock on first use, with either the caller's flags or a dim-screen default, and acquires it
 * only if it is not already held. Release lets it go and drops the reference, so the next acquire
 * builds a new one.
 */
package util.base;

import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒锁管理器
 */
public class WakeLockManager {
    private static WakeLockManager instance;
    /**
     * Non-null from the first acquire until a release; while it exists, flags passed to later
     * acquires are ignored.
     */
    private PowerManager.WakeLock wakeLock;

    private WakeLockManager() {
    }

    public static synchronized WakeLockManager getInstance() {
        if (instance == null) {
            instance = new WakeLockManager();
        }

        return instance;
    }

    public static void acquireWakeLock(Context context, int flag) {
        // Called only to make sure the singleton exists before instance is dereferenced.
        WakeLockManager.getInstance();
        if (WakeLockManager.instance.wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            WakeLockManager.instance.wakeLock = pm.newWakeLock(flag,
                    "My Lock");
        }
        // Skipping acquire when the lock is already held means repeated calls never stack, so one
        // release is enough.
        if (!WakeLockManager.instance.wakeLock.isHeld()) {
            LogUtil.e("wakelock", "acquire");
            WakeLockManager.instance.wakeLock.acquire();
        }
    }

    public static void acquireWakeLock(Context context) {
        WakeLockManager.getInstance();
        if (WakeLockManager.instance.wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            WakeLockManager.instance.wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "My Lock");
        }
        if (!WakeLockManager.instance.wakeLock.isHeld()) {
            LogUtil.e("wakelock", "acquire");
            WakeLockManager.instance.wakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        WakeLockManager.getInstance();
        if (WakeLockManager.instance.wakeLock != null
                && WakeLockManager.instance.wakeLock.isHeld()) {
            LogUtil.e("wakelock", "release");
            WakeLockManager.instance.wakeLock.release();
            WakeLockManager.instance.wakeLock = null;
        }
    }

}
