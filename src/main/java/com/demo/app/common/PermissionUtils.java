/*
 * Asks the user at run time for dangerous permissions on Android 6.0 and later. On older versions
 * both methods do nothing, since those permissions are granted at install time.
 * requestCameraPermissions checks writing and camera separately and asks for the fixed
 * storagePermissions set each time. requestAllPermissions checks a wider list and asks only for
 * those not yet granted. Answers arrive in the activity's onRequestPermissionsResult under request
 * codes 1, 2 and 123.
 */
package com.demo.app.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 动态请求权限辅助类
 */
public final class PermissionUtils {
    /**
     * 等待请求的权限列表
     */
    private static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * 请求存储和摄像头权限
     * <p>
     * 仅限Android 6 及以上
     *
     * @param activity
     */
    public static void requestCameraPermissions(Activity activity) {
        // SDK_INT above LOLLIPOP_MR1, API 22, means API 23 (Android 6.0) or later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {// Android 6.0 以上代码
            try {
                // Missing write access requests all three permissions, camera included, under code
                // 1.
                int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // 获取写入的权限
                // 获取SD卡的写入权限
                if (writePermission != PackageManager.PERMISSION_GRANTED) {
                    //如果当前没有权限的话，申请权限
                    ActivityCompat.requestPermissions(activity, storagePermissions, 1);
                }

                int cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                //获取照相机的开启权限
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    // When both checks fail, two requests are made, codes 1 and 2, each listing
                    // the same three permissions.
                    ActivityCompat.requestPermissions(activity, storagePermissions, 2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 请求用户确定以下权限
     * <p>
     * .SDCARD .WRITE_EXTERNAL_STORAGE
     * .SDCARD .READ_EXTERNAL_STORAGE
     * .CAMERA
     * .PhoneStatus .READ_PHONE_STATE
     * .RECORD_AUDIO .ACCESS_COARSE_LOCATION .ACCESS_FINE_LOCATION
     * <p>
     * 仅限Android 6 及以上
     *
     * @param activity 请求权限的上下文（Activity)
     */
    public static void requestAllPermissions(Activity activity) {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> deniedList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Collects every permission in the list that is not yet granted.
                int checkpermission = ContextCompat.checkSelfPermission(activity,
                        permission);
                if (checkpermission != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission);
                }
            }

            // The array is sized to the list, so toArray fills it directly.
            String[] deniedPermissions = new String[deniedList.size()];
            if (!deniedList.isEmpty()) {//未授予的权限为空，表示都授予了
                // Requests only the permissions still missing, under code 123; nothing is shown
                // when all are granted.
                ActivityCompat.requestPermissions(activity, deniedList.toArray(deniedPermissions), 123);
            }
        }
    }

}
