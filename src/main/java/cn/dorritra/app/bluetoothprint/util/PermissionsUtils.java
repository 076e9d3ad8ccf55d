/*
 * Requests runtime permission groups for an Activity, with ready-made arrays for camera, storage
 * and location.
 */
package cn.dorritra.app.bluetoothprint.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionsUtils {
    /**
     * Passed as the request code, so the activity's result callback sees 1 for every group.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * 要进行的权限
     * 相机
     */
    public static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    /**
     * 存储
     */
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 定位
     */
    public static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 检查权限是否有授权 没有授权则去请求权限
     */
    public static void verifyPermissions(Activity activity, String[] permissions) {
        try {
            // 检查第一个权限是否已授权
            int permissionState = ActivityCompat.checkSelfPermission(activity, permissions[0]);//权限授权
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                //弹出对话框授权
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
