/*
 * Requests Android runtime permissions for groups of device features on behalf of an Activity.
 * Each public chose method builds a fixed permission array and passes it, with its own request
 * code, to getPermission. getPermission returns true when the permissions count as held. Otherwise
 * it returns false, and in most cases it also starts the system request. The result of that
 * request reaches the Activity later, tagged with the request code.
 */
package com.renrarix.xxt.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager
{
    /**
     * Codes 1 to 9 go to ActivityCompat.requestPermissions and come back with the Activity's
     * permission result, so they must stay distinct to tell the groups apart.
     */
    public static final int REQUEST_GET_INITIALIZE_PERMISSION = 1;

    public static final int REQUEST_TAKE_PHOTO_PERMISSION = 2;

    public static final int REQUEST_FILE_READ_WRITE_PERMISSION = 3;

    public static final int REQUEST_RECORD_PERMISSION = 4;

    public static final int REQUEST_LOCATION_PERMISSION = 5;

    public static final int REQUEST_PHONE_STATE_PERMISSION = 6;

    public static final int REQUEST_CALL_PERMISSION = 7;

    public static final int REQUEST_OUTGOING_CALLS_PERMISSION = 8;

    public static final int REQUEST_GET_ACCOUNTS_PERMISSION = 9;

    /**
     * Opens the system dialog under REQUEST_TAKE_PHOTO_PERMISSION when the camera permission is
     * missing; true only when it is already granted or the device is below API 23.
     */
    public static boolean choseCameraCapture(Activity activity)
    {
        String[] permissions = new String[] { Manifest.permission.CAMERA };

        return getPermission(activity, permissions,
                REQUEST_TAKE_PHOTO_PERMISSION, false);
    }

    /**
     * 仅仅检查权限
     */
    public static boolean choseCameraCaptureNeedConfirm(Activity activity)
    {
        String[] permissions = new String[] { Manifest.permission.CAMERA };

        // Passing true makes getPermission report a missing camera permission without opening any
        // dialog.
        return getPermission(activity, permissions,
                REQUEST_TAKE_PHOTO_PERMISSION, true);
    }

    /**
     * 读取存储卡权限
     */
    public static boolean choseFileEdit(Activity activity)
    {
        // getPermission judges only READ_EXTERNAL_STORAGE, the first entry; WRITE_EXTERNAL_STORAGE
        // is requested alongside it but its own grant state does not change the result.
        String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };

        return getPermission(activity, permissions,
                REQUEST_FILE_READ_WRITE_PERMISSION, false);
    }

    /**
     * 录音权限
     */
    public static boolean choseRecord(Activity activity)
    {
        String[] permissions = new String[] { Manifest.permission.RECORD_AUDIO };

        return getPermission(activity, permissions,
                REQUEST_RECORD_PERMISSION, false);
    }

    /**
     * 地理位置权限
     */
    public static boolean choseLocation(Activity activity)
    {
        String[] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION };

        return getPermission(activity, permissions,
                REQUEST_LOCATION_PERMISSION, false);
    }

    /**
     * 电话状态
     */
    public static boolean chosePhoneState(Activity activity)
    {
        String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE };

        return getPermission(activity, permissions,
                REQUEST_PHONE_STATE_PERMISSION, false);
    }

    /**
     * 拨打电话
     */
    public static boolean choseCallPhone(Activity activity)
    {
        String[] permissions = new String[] { Manifest.permission.CALL_PHONE };

        return getPermission(activity, permissions, REQUEST_CALL_PERMISSION,
                false);
    }

    /**
     * 监听电话
     */
    public static boolean choseOutGoingCall(Activity activity)
    {
        String[] permissions = new String[] { Manifest.permission.PROCESS_OUTGOING_CALLS };

        return getPermission(activity, permissions,
                REQUEST_OUTGOING_CALLS_PERMISSION, false);
    }
    
    /**
     * 获取通讯录账户
     */
    public static boolean choseGetAccount(Activity activity)
    {
        String[] permissions = new String[] { Manifest.permission.READ_CONTACTS };

        return getPermission(activity, permissions,
                REQUEST_GET_ACCOUNTS_PERMISSION, false);
    }

    /**
     * 程序初始化需要的权限
     */
    public static boolean choseInitializePermission(Activity activity)
    {
        // All five permissions are requested in one dialog under one code, but only
        // READ_EXTERNAL_STORAGE decides whether true is returned.
        String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.CAMERA };

        return getPermission(activity, permissions,
                REQUEST_GET_INITIALIZE_PERMISSION, false);
    }

    /**
     * Below API 23 permissions are granted at install, so true comes back without any check. From
     * API 23 only permissions[0] is tested, which means an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static boolean getPermission(Activity activity,
            String[] permissions, int requestCode, boolean needConfirm)
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (ContextCompat.checkSelfPermission(activity.getBaseContext(),
                    permissions[0]) != PackageManager.PERMISSION_GRANTED)
            {
                // The request runs asynchronously, so false here means not granted yet; the user's
                // answer arrives through the Activity's onRequestPermissionsResult.
                if (!needConfirm)
                {
                    ActivityCompat.requestPermissions(activity, permissions,
                            requestCode);
                }
                return false;
            }
        }
        return true;
    }
}
