/*
 * Checks and requests Android runtime permissions by reaching the support library's ContextCompat
 * and ActivityCompat through reflection rather than direct references. Short names such as CAMERA
 * pass through transformPermission to full permission strings before checkPermissions or the
 * single-name requestPermissions uses them, and an unknown name stops both early. The no-argument
 * request variant instead intersects the manifest's declared permissions with a fixed list and
 * asks for every one not yet granted. Every request uses request code 1 and passes the context on
 * as an Activity.
 */
package com.platform.unitils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@SuppressLint("NewApi")
public class BTPermissions {

    /**
     * Returns a status string: "0" when the permission is held or the device is below API 23, "1"
     * when it is denied or transformPermission does not know the name, "2" when any reflective
     * step throws, for example when the support library class is absent. Example: "CAMERA" on API
     * 26, not yet granted, gives "1".
     */
    public static String checkPermissions(Context context, String permissionName) {
        String getPermission = "0";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getPermission = "0";
        } else {
            String curPermission = transformPermission(permissionName);
            if (TextUtils.isEmpty(curPermission)) {
                return "1";
            }

            try {
                Class contextCompat = Class
                        .forName("android.support.v4.content.ContextCompat");
                Method checkPermissionMethod = contextCompat.getMethod(
                        "checkSelfPermission", Context.class, String.class);
                // The first invoke argument is ignored because checkSelfPermission is static; the
                // boxed int result goes back to an int through its string form.
                int checkInt = Integer.parseInt(checkPermissionMethod.invoke(contextCompat, context, curPermission).toString());

                // checkSelfPermission returns PERMISSION_GRANTED when held, so any other value
                // counts as denied.
                if (checkInt != PackageManager.PERMISSION_GRANTED) {
                    getPermission = "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
                getPermission = "2";
            }
        }

        return getPermission;
    }

    /**
     * Asks in one batch for each listed permission that the manifest also declares and that is not
     * yet granted. Unlike the other overload it has no API-level check. The context must be an
     * Activity, otherwise invoke throws IllegalArgumentException.
     */
    public static void requestPermissions(Context context) {
        String[] permissionItem = new String[]{
                Manifest.permission.READ_CALENDAR,// 读取日历
                Manifest.permission.WRITE_CALENDAR,// 写入日历
                Manifest.permission.CAMERA,// 相机
                Manifest.permission.READ_CONTACTS,// 访问联系人
                Manifest.permission.WRITE_CONTACTS,// 写入联系人
                Manifest.permission.GET_ACCOUNTS,// 访问账户列表
                Manifest.permission.ACCESS_FINE_LOCATION,// 精准位置信息
                Manifest.permission.ACCESS_COARSE_LOCATION,// 模糊位置信息
                Manifest.permission.READ_PHONE_STATE,// 电话状态，包括设备号和通话状态
                Manifest.permission.CALL_PHONE,// 直接拨打电话
                Manifest.permission.READ_CALL_LOG,// 读取已拨打电话记录

                Manifest.permission.WRITE_CALL_LOG,// 读写已拨打电话记录
                Manifest.permission.ADD_VOICEMAIL,// 添加语音信箱
                Manifest.permission.USE_SIP,// SIP请求
                Manifest.permission.PROCESS_OUTGOING_CALLS,// 监听已拨打的电话
                Manifest.permission.BODY_SENSORS,// 传感器信息
                Manifest.permission.SEND_SMS,// 发送短信
                Manifest.permission.RECEIVE_SMS,// 接收短信
                Manifest.permission.RECEIVE_WAP_PUSH,// 接收WAP推送信息
                Manifest.permission.RECEIVE_MMS,// 接收彩信
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE// 读写外部存储

        };
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(

                    context.getPackageName(), PackageManager.GET_PERMISSIONS);

            // requestedPermissions is null when the manifest declares none; the log line above
            // still runs and prints "null".
            String[] permissions = packageInfo.requestedPermissions;

            Log.e("permission = ", Arrays.toString(permissions));
            if (permissions == null) {
                return;
            }


            // Both arrays are copied into ArrayLists because retainAll on a fixed-size
            // Arrays.asList view would throw once it had to remove something. Example: a manifest
            // with CAMERA, INTERNET and READ_EXTERNAL_STORAGE keeps CAMERA and
            // READ_EXTERNAL_STORAGE, in manifest order.
            Collection perList = new ArrayList(Arrays.asList(permissions));
            List list = new ArrayList(Arrays.asList(permissionItem));
            perList.retainAll(list);

            Log.e("sensorPermissions:", perList.toString());

            List<String> sensorPermissions = new ArrayList<>(perList);

            List<String> check_permissions = new ArrayList<>();

            Class contextCompat = Class
                    .forName("android.support.v4.content.ContextCompat");
            final Method checkPermissionMethod = contextCompat.getMethod(
                    "checkSelfPermission", Context.class, String.class);

            Class activityCompat = Class
                    .forName("android.support.v4.app.ActivityCompat");
            final Method requestPermissionMethod = activityCompat.getMethod("requestPermissions",
                    Activity.class, String[].class, int.class);

            for (String currentPermission : sensorPermissions) {

                if (Integer.parseInt(checkPermissionMethod.invoke(contextCompat, context, currentPermission).toString()) != PackageManager.PERMISSION_GRANTED) {
                    check_permissions.add(currentPermission);
                }
            }

            // When everything is already granted, no request is made; request code 1 is what the
            // Activity's onRequestPermissionsResult receives.
            if (!check_permissions.isEmpty()) {
                requestPermissionMethod.invoke(activityCompat, context, check_permissions.toArray(new String[check_permissions.size()]), 1);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing below API 23 or for a name transformPermission maps to an empty string;
     * otherwise requests that one permission only if it is missing, with the same Activity
     * requirement as the other overload.
     */
    public static void requestPermissions(Context context, String permissionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String curPermission = transformPermission(permissionName);
            if (TextUtils.isEmpty(curPermission)) {
                return;
            }

            try {
                List<String> sensorPermissions = new ArrayList<>();

                Class contextCompat = Class.forName("android.support.v4.content.ContextCompat");
                Method checkPermissionMethod = contextCompat.getMethod(
                        "checkSelfPermission", Context.class, String.class);
                int checkInt = Integer.parseInt(checkPermissionMethod.invoke(contextCompat, context, curPermission).toString());

                if (checkInt != PackageManager.PERMISSION_GRANTED) {
                    sensorPermissions.add(curPermission);
                }

                Class activityCompat = Class.forName("android.support.v4.app.ActivityCompat");
                Method requestPermissionMethod = activityCompat.getMethod("requestPermissions", Activity.class, String[].class, int.class);
                if (!sensorPermissions.isEmpty()) {
                    requestPermissionMethod.invoke(activityCompat, context, sensorPermissions.toArray(new String[sensorPermissions.size()]), 1);
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only these four exact, case-sensitive names are recognised; any other name gives an empty
     * string, which callers treat as unsupported. A null argument throws NullPointerException.
     */
    public static String transformPermission(String permissionStr) {
        if (permissionStr.equals("RECORD_AUDIO")) {
            return "android.permission.RECORD_AUDIO";
        } else if (permissionStr.equals("WRITE_EXTERNAL_STORAGE")) {
            return "android.permission.WRITE_EXTERNAL_STORAGE";
        } else if (permissionStr.equals("READ_EXTERNAL_STORAGE")) {
            return "android.permission.READ_EXTERNAL_STORAGE";
        } else if (permissionStr.equals("CAMERA")) {
            return "android.permission.CAMERA";
        }else {
            return "";
        }
    }
}
