/*
 * Checks and requests Android runtime permissions for notifications, location with Bluetooth,
 * camera and audio, choosing each permission set by SDK level. Requests go through the fragment
 * when one was given and through the activity otherwise, so results arrive at that object's
 * onRequestPermissionsResult with code 17 for camera, 18 for location, 19 for audio and 21 for the
 * pending batch. Permissions can be collected with addPendingPermission and sent in one request by
 * requestPendingPermissions, which then clears them. resolvePermissionResult turns the result
 * arrays into a single code.
 */
package app.input;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

/**
 * 端末権限関連のヘルパー
 */
public final class PermissionHelper {

    /**
     * 端末権限をチェックするアクティビティ
     */
    public Activity activity;

    /**
     * 端末権限をチェックするフラグメント
     */
    public Fragment fragment;

    /**
     * 端末権限の一時保持
     */
    public String[] pendingPermissions = null;

    /**
     * A non-null fragment makes every request method ask through the fragment; permission checks
     * still use the activity.
     */
    public PermissionHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /**
     * 通知の端末権限の許可状態をチェックします。
     *
     * @return true:許可されていない false:許可されている、またはチェック不要
     */
    public boolean needsNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isPermissionDenied(Manifest.permission.POST_NOTIFICATIONS);
        }
        //以降はチェック不要であるためfalse
        return false;
    }

    /**
     * 位置情報が必要な場合、端末権限の許可状態をチェックします。
     *
     * @return true:許可されていない権限がある false:許可されている
     */
    public boolean isLocationPermissionDenied() {
        // From API 31, a denial of any one of the three permissions returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean connectPermissionDenied = isPermissionDenied(Manifest.permission.BLUETOOTH_CONNECT);
            boolean scanPermissionDenied = isPermissionDenied(Manifest.permission.BLUETOOTH_SCAN);
            boolean locationPermissionDenied = isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION);
            return connectPermissionDenied || scanPermissionDenied || locationPermissionDenied;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android12未満の場合はこっちのみ
            return isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // 両方とも許可されていない場合のみtrue
        boolean coarseLocationPermissionDenied = isPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Below API 29, either location permission is enough, so true comes back only when both
        // coarse and fine are denied.
        boolean fineLocationPermissionDenied = isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION);
        return coarseLocationPermissionDenied && fineLocationPermissionDenied;
    }

    /**
     * BLE機器の検索に必要な位置情報の端末権限の許可状態をチェックします。
     *
     * @return true:許可されていない false:許可されている
     */
    public boolean isBlePermissionDenied() {
        // From API 29 BLE scanning needs fine location; below that, coarse location is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return isPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 指定された端末権限の許可状態をチェックします。
     *
     * @param permission 端末権限文字列
     * @return true:許可されていない false:許可されている
     */
    public boolean isPermissionDenied(String permission) {
        // Every check runs against activity, so activity must be non-null even when a fragment is
        // set.
        return PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 権限要求の結果を判定します。
     *
     * @param permissions       要求された権限の配列
     * @param iGrantResultsRaw 権限の付与結果の配列
     * @return 1:先頭の結果が許可 2:拒否 3:拒否され、理由の再表示も不要 0:判定できる結果なし
     */
    public int resolvePermissionResult(String[] permissions, int[] iGrantResultsRaw) {
        // Each result is either GRANTED or DENIED, so in practice index 0 alone decides. Example:
        // {DENIED, GRANTED} gives 2 or 3 from the first entry, and an empty array gives 0.
        for (int i = 0; i < iGrantResultsRaw.length; i++) {
            if (iGrantResultsRaw[i] == PackageManager.PERMISSION_GRANTED) {
                return 1;
            } else if (iGrantResultsRaw[i] == PackageManager.PERMISSION_DENIED && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                return 3;
            } else if (iGrantResultsRaw[i] == PackageManager.PERMISSION_DENIED) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * 内部データに指定された権限の配列の要素を追加します。
     *
     * @param permission 端末権限文字列
     */
    public void addPendingPermission(String permission) {
        // The queue grows by copying into an array one element longer. Duplicates are kept, so
        // adding CAMERA twice gives length 2.
        int i;
        if (null != pendingPermissions) {
            String[] newArray = new String[pendingPermissions.length + 1];
            for (i = 0; i < pendingPermissions.length; i++) {
                newArray[i] = pendingPermissions[i];
            }
            newArray[pendingPermissions.length] = permission;
            pendingPermissions = newArray;
        } else {
            pendingPermissions = new String[]{permission};
        }
    }

    /**
     * 位置情報の権限を申請します。
     */
    public void requestLocationPermissions() {
        // The sets requested per level match what isLocationPermissionDenied checks from API 29
        // upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android12以上
            String[] targetPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
            };
            if (null == fragment) {
                // 許可確認ポップアップ - 3つ
                ActivityCompat.requestPermissions(activity,
                        targetPermissions,
                        18);
            } else {
                // 許可確認ポップアップ - 3つ
                fragment.requestPermissions(targetPermissions,
                        18);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android12未満 Android10以上
            String[] targetPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (null == fragment) {
                // 許可確認ポップアップ - 1つ
                ActivityCompat.requestPermissions(activity,
                        targetPermissions,
                        18);
            } else {
                // 許可確認ポップアップ - 1つ
                fragment.requestPermissions(targetPermissions,
                        18);
            }
        } else {
            // Below API 29 only coarse location is requested, while isLocationPermissionDenied also
            // accepts fine.
            String[] targetPermissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (null == fragment) {
                // 許可確認ポップアップ - 1つ
                ActivityCompat.requestPermissions(activity,
                        targetPermissions,
                        18);
            } else {
                // 許可確認ポップアップ - 1つ
                fragment.requestPermissions(targetPermissions,
                        18);
            }
        }
    }

    /**
     * 保留中の権限があれば申請します。
     */
    public void requestPendingPermissions() {
        // With nothing queued, no request is made, but the queue is still reset.
        if (null != pendingPermissions) {
            if (null == fragment) {
                ActivityCompat.requestPermissions(activity, pendingPermissions, 21);
            } else {
                fragment.requestPermissions(pendingPermissions, 21);
            }
        }
        // Cleared after the request, so a second call does not ask again for the same permissions.
        pendingPermissions = null;
    }

    /**
     * カメラの権限を申請します。
     */
    public void requestCameraPermission() {
        // Requested alone, under code 17.
        String targetPermission = Manifest.permission.CAMERA;
        if (null == fragment) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{targetPermission},
                    17);
        } else {
            fragment.requestPermissions(new String[]{targetPermission},
                    17);
        }
    }

    /**
     * 音声の権限を申請します。
     */
    public void requestAudioPermission() {
        // Requested alone, under code 19.
        String targetPermission = Manifest.permission.RECORD_AUDIO;
        if (null == fragment) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{targetPermission},
                    19);
        } else {
            fragment.requestPermissions(new String[]{targetPermission},
                    19);
        }
    }
}
