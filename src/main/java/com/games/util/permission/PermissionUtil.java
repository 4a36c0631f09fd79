/*
 * Wraps Android runtime permission requests for an Activity and routes the system's answers back
 * to a PermissionCallback. requestPermission asks for one entry of allPermissions, using its index
 * as the request code. requestMultiPermissions and requestSmsPhonePermissions ask for groups under
 * codes 100 and 102. The host activity passes its permission results to onRequestPermissionsResult
 * here, which sends them by request code to the matching handler or, for codes 0 to 15, to the
 * single-permission path. A denial ends in a dialog that either requests again or opens the app's
 * system settings page.
 */
package com.games.util.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtil {
    private final static String tag = "a";
    private static Activity currentActivity = null;
    /**
     * Set by requestPermissions and kept until the next call to it. It is told message(true) when
     * the code-100 group ends fully granted.
     */
    private static RT20181121SDKListener listener = null;
    /**
     * The index is the request code used by requestPermission and onRequestPermissionsResult, so
     * entries must keep their positions. Several permissions sit at two indexes (0 and 6, 1 and
     * 11, 2 and 12, 3 and 13); asking by either index requests the same permission under a
     * different code.
     */
    private static final String[] allPermissions = {
            Manifest.permission.READ_PHONE_STATE,//0
            Manifest.permission.READ_EXTERNAL_STORAGE,//1
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//2
            Manifest.permission.SEND_SMS,//3
            Manifest.permission.RECORD_AUDIO,//4
            Manifest.permission.GET_ACCOUNTS,//5
            Manifest.permission.READ_PHONE_STATE,//6
            Manifest.permission.CALL_PHONE,//7
            Manifest.permission.CAMERA,//8
            Manifest.permission.ACCESS_FINE_LOCATION,//9
            Manifest.permission.ACCESS_COARSE_LOCATION,//10
            Manifest.permission.READ_EXTERNAL_STORAGE,//11
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//12
            Manifest.permission.SEND_SMS,//13
            Manifest.permission.READ_SMS,//14
            Manifest.permission.RECEIVE_SMS,//15
    };

    private static final String[] smsPermissions = {
            Manifest.permission.SEND_SMS,//3
            Manifest.permission.READ_SMS,//14
            Manifest.permission.RECEIVE_SMS,//15
    };

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,//1
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//2
    };

    /**
     * The group that requestSmsPhonePermissions checks and requests under code 102.
     */
    private static final String[] smsAndPhonePermissions = {
            Manifest.permission.SEND_SMS,//3
            Manifest.permission.READ_PHONE_STATE,//6
    };

    private static final String[] phoneAndStoragePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String[] writeStoragePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Rationale texts keyed by request code. showRationaleAndRequest refills it with an entry for
     * code 2 only, and the single-permission result path reads it for the settings dialog text.
     */
    private static HashMap<Integer, String> messages = new HashMap<>();

    /**
     * Receives the request code once the permission or group is granted: the allPermissions index
     * for a single permission, or 100, 102 or 103 for a group.
     */
    public interface PermissionCallback {
        void onGranted(int requestCode);
    }

    /**
     * Keeps only the permissions not yet granted, split by whether the system wants a rationale
     * shown. With shouldNotRationale false it keeps those needing no rationale (never asked, or
     * denied with "don't ask again"); with true it keeps those previously denied. Example: if
     * SEND_SMS was never asked and READ_PHONE_STATE was denied once, false gives [SEND_SMS] and
     * true gives [READ_PHONE_STATE]. Granted permissions appear in neither list.
     */
    public static ArrayList<String> getNotGrantedPermissions(Activity activity, boolean shouldNotRationale, String[] permissions) {
        ArrayList<String> permissionsList = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String p = permissions[i];
            //try check permission
            int rtnCode = 0;
            try {
                rtnCode = ActivityCompat.checkSelfPermission(activity, p);
            } catch (RuntimeException ex) {
                Log.e(tag, "RuntimeException:" +ex.getMessage());
                // A failed check makes the whole result null rather than partial; the two request
                // methods return early on null.
                permissionsList = null;
                break;
            }
            //That the permission is NOT been given
            if (rtnCode != PackageManager.PERMISSION_GRANTED) {
                Log.i(tag, "getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + p);
                //should Show Request Permission Rationale(请求权限被拒绝后是否需要弹窗提示向用户解释为什么需要申请权限)
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    Log.d(tag, "shouldShowRequestPermissionRationale if");
                    if (shouldNotRationale) {
                        permissionsList.add(p);
                    }
                } else {//the permission should not be rationale
                    if (!shouldNotRationale) {
                        permissionsList.add(p);
                    }
                    Log.d(tag, "shouldShowRequestPermissionRationale else");
                }
            }
        }
        return permissionsList;
    }


    /**
     * Request Permission event
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        if (activity == null) return;
        Log.i(tag, "requestPermission requestCode:" + requestCode);
        // requestCode is also the index into allPermissions, so only 0 to 15 are accepted. For
        // example, 8 asks for CAMERA, and its result comes back under 8.
        if (requestCode < 0 || requestCode >= allPermissions.length) {
            Log.w(tag, "requestPermission illegal requestCode:" + requestCode);
            return;
        }
        final String permission = allPermissions[requestCode];
        //API条件
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0 permissions are granted at install time, so the callback fires at
            // once.
            callback.onGranted(requestCode);
            return;
        }
        //try check permission
        int rtnCode;
        try {
            rtnCode = ActivityCompat.checkSelfPermission(activity, permission);
        } catch (RuntimeException ex) {
            Log.e(tag, "RuntimeException:" +ex.getMessage());
            // If the check throws, nothing is requested and the callback is not called.
            return;
        }
        //Permission Not Granted(请求授权结果)
        if (rtnCode != PackageManager.PERMISSION_GRANTED) {
            Log.i(tag, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            //should Show Request Permission Rationale(请求权限被拒绝后是否需要弹窗提示向用户解释为什么需要申请权限)
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Log.i(tag, "requestPermission shouldShowRequestPermissionRationale");

                // The user has denied this before, so an explanation is shown first and the
                // request is sent from its OK button.
                showRationaleAndRequest(activity, requestCode, permission);
            } else {//should not show rationale
                Log.d(tag, "requestCameraPermission else");
                // The answer arrives later in the activity's onRequestPermissionsResult under this
                // same code.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                Log.d(tag, "requestCameraPermission else");
            }
        } else {//Permission Granted(请求授权结果)
            Log.d(tag, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            callback.onGranted(requestCode);
        }
    }

    private static void showRationaleAndRequest(final Activity activity, final int requestCode, final String permission) {
        // Rebuilt on each call, so any earlier entries are dropped.
        messages.clear();
        messages.put(2, activity.getString(R.string.gb_permission_read_external_hint));
        showOkDialog(activity, messages.get(requestCode), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent under the same code, so its result returns through the
                // single-permission path.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                Log.d(tag, "showMessageOKCancel requestPermissions:" + permission);
            }
        });
    }

    /**
     * Handle Request Permission Result
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (activity == null) return;
        Log.d(tag, "requestPermissionsResult requestCode:" + requestCode);

        // Group codes are matched before the range check because 100, 102 and 103 lie outside the
        // 0 to 15 index range.
        if(requestCode == 100){
            handleGrantResult(activity, permissions, grantResults,callback);
            return;
        }

        if(requestCode == 103){
            handleStorageResult(activity, permissions, grantResults,callback);
            return;
        }

        if(requestCode == 102){
            handleSmsPhoneResult(activity, permissions, grantResults,callback);
            return;
        }

        if (requestCode < 0 || requestCode >= allPermissions.length) {
            Log.w(tag, "requestPermissionsResult illegal requestCode:" + requestCode);
            return;
        }
        Log.i(tag, "onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.toString() + ",grantResults:" + grantResults.toString() + ",length:" + grantResults.length);
        // Anything other than exactly one granted result counts as a denial, including the empty
        // array the system returns when the request is interrupted.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i(tag,"onRequestPermissionsResult PERMISSION_GRANTED");
            callback.onGranted(requestCode);
        }else {
            Log.i(tag,"onRequestPermissionsResult PERMISSION NOT GRANTED");
            // Opens the settings dialog with the hint stored for this code in messages, if there
            // is one.
            showSettingsDialog(activity, messages.get(requestCode));
        }
    }


    /**
     * Asks for SEND_SMS and READ_PHONE_STATE under code 102; the results go to
     * handleSmsPhoneResult. Ungranted permissions that need no rationale are requested at once,
     * and only when there are none does the rationale dialog appear for the rest. Example: if
     * SEND_SMS was never asked and READ_PHONE_STATE was denied once, only SEND_SMS is requested
     * now and READ_PHONE_STATE waits for a later call. With both already granted, the callback
     * gets 102 right away.
     */
    public static void requestSmsPhonePermissions(final Activity activity, PermissionCallback callback, DialogInterface.OnClickListener onCancel) {
        final List<String> permissionsList = getNotGrantedPermissions(activity, false, smsAndPhonePermissions);
        final List<String> shouldRationalePermissionsList =
                getNotGrantedPermissions(activity, true, smsAndPhonePermissions);
        // A failed permission check gives null, and the method then does nothing.
        if(permissionsList==null || shouldRationalePermissionsList == null) return;

        Log.d(tag, "requestMultiPermissions permissionsList:" +
                permissionsList.size() + ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), 102);
            Log.d(tag, "showMessageOKCancel requestPermissions");
            return;
        } else {
            //Has shouldRationale permission that not been granted
            if (shouldRationalePermissionsList.size() > 0) {
                //Ask user is he allowd first
                showMessageDialogWithCancel(activity, activity.getString(R.string.gb_permission_allowed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]), 102);
                        Log.d(tag, "showMessageOKCancel requestPermissions");
                    }
                }, onCancel);
                return;
            }
            //Has All permission granted, do callback
            callback.onGranted(102);
        }
    }

    /**
     * One-button dialog whose listener runs on OK. A Builder dialog is cancelable by default, so
     * the back key closes it without running the listener.
     */
    public static void showOkDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        String ok = activity.getString(R.string.gb_permission_ok);
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setPositiveButton(ok, listener)
                .create()
                .show();
    }

    /**
     * OK opens the system's app details screen for this package, where the user can grant
     * permissions by hand; no callback follows from here.
     */
    public static void showSettingsDialog(final Activity activity,String message) {
        showOkDialog(activity,message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(tag, "getPackageName(): " + activity.getPackageName());
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Open a pop up dialog with one OK button
     *
     * @param listener ok button click listener
     */
    public static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        String ok = activity.getString(R.string.gb_permission_ok);
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setPositiveButton(ok, listener)
                .create()
                .show();
    }

    /**
     * Open a pop up dialog with one OK button; the cancel listener is not used
     */
    public static void showMessageDialogWithCancel(Activity activity, String message, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        String ok = activity.getString(R.string.gb_permission_ok);
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setPositiveButton(ok, listener)
                .create()
                .show();
    }

    /**
     * Same two-list logic as requestSmsPhonePermissions, but for any array the caller passes and
     * under code 100, so the results reach handleGrantResult. If everything is already granted, it
     * calls the callback with 100 and then the stored listener with true.
     */
    public static void requestMultiPermissions(final Activity activity, String[] permissions,
                                               PermissionCallback callback) {
        final List<String> permissionsList = getNotGrantedPermissions(activity, false, permissions);
        final List<String> shouldRationalePermissionsList =
                getNotGrantedPermissions(activity, true, permissions);
        if(permissionsList==null || shouldRationalePermissionsList == null) return;

        Log.d(tag, "requestMultiPermissions permissionsList:" +
                permissionsList.size() + ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), 100);
            Log.d(tag, "showMessageOKCancel requestPermissions");
            return;
        } else {
            //Has shouldRationale permission that not been granted
            if (shouldRationalePermissionsList.size() > 0) {
                //Ask user is he allowd first
                showMessageDialog(activity, activity.getString(R.string.gb_permission_allowed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]), 100);
                        Log.d(tag, "showMessageOKCancel requestPermissions");
                    }
                });
                return;
            }
            //Has All permission granted, do callback
            callback.onGranted(100);
            // listener holds whatever requestPermissions stored last, or null if that was never
            // called.
            if (listener != null) {
                listener.message(true);
            }
        }
    }

    /**
     * The listener is stored before the request starts, so a full grant already in place reaches
     * it at once; other results arrive later, through handleGrantResult. Each call replaces the
     * earlier listener.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback, RT20181121SDKListener requestPermissionListener) {
        listener = requestPermissionListener;
        requestMultiPermissions(activity, permissions, callback);
    }

    /**
     * Handles code-100 results. If all are granted, it calls the callback with 100 and then the
     * listener. Otherwise it checks the whole requested set again for permissions that still want
     * a rationale: if there are any, OK requests them again under 100 and the result comes back
     * here; if none, it opens the settings dialog.
     */
    private static void handleGrantResult(final Activity activity, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if(activity == null) return;
        PermissionUtil.currentActivity = activity;
        Log.d(tag, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        List<String> notGrantedList = new ArrayList<>();
        // permissions and grantResults are parallel arrays from the system, with the same length
        // and order.
        for (int i = 0; i < permissions.length; i++) {
            Log.d(tag, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] +",grantResults[i]:"+grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(permissions[i]);
            }
        }
        if (notGrantedList.size() == 0) {
            callback.onGranted(100);
            if(listener != null){
                listener.message(true);
            }
        } else {
            final String allowed = activity.getString(R.string.gb_permission_allowed);
            final List<String> shouldRationalePermissionsList =
                    getNotGrantedPermissions(activity, true, permissions);
            if (shouldRationalePermissionsList.size() > 0) {
                showMessageDialog(activity, allowed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]), 100);
                        Log.d(tag, "showMessageOKCancel requestPermissions");
                    }
                });
            }else{
                showSettingsDialog(activity,allowed);
            }
        }
    }

    /**
     * Code 103 results: a full grant reports 103, and any denial goes straight to the settings
     * dialog with no second request.
     */
    private static void handleStorageResult(final Activity activity, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if(activity == null) return;
        Log.d(tag, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        List<String> notGrantedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            Log.d(tag, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] +",grantResults[i]:"+grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(permissions[i]);
            }
        }
        if (notGrantedList.size() == 0) {
            callback.onGranted(103);
            return;
        }

        final String allowed = activity.getString(R.string.gb_permission_allowed);
        showSettingsDialog(activity,allowed);
    }

    /**
     * Code 102 results, handled like code 103: a full grant reports 102, and any denial opens the
     * settings dialog.
     */
    private static void handleSmsPhoneResult(final Activity activity, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if(activity == null) return;
        Log.d(tag, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        List<String> notGrantedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            Log.d(tag, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] +",grantResults[i]:"+grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(permissions[i]);
            }
        }
        if (notGrantedList.size() == 0) {
            callback.onGranted(102);
            return;
        }

        final String allowed = activity.getString(R.string.gb_permission_allowed);
        showSettingsDialog(activity,allowed);
    }

    /**
     * Consumes the first back-key event (repeat count 0), so a dialog this is attached to does not
     * close on back; every other key passes through.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				return true;
			}else{
				return false;
			}
		}
	};

}
