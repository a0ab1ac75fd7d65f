/*
 * Carries out one image share at a time for the share module. share stores the callback in a
 * static field and asks for write-storage permission. On grant it checks the file, builds a share
 * intent and launches it for a result with request code 1. Every failure and the final outcome are
 * reported as a numeric code through the stored callback. On API 28 and below, and on API 29 when
 * RomDetector reports either ROM, it queries all image send targets, wraps each in a ranked
 * LabeledIntent and builds a chooser from them; otherwise it sends one generic chooser intent.
 */
package com.torverex.share;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.torverex.base.IFLogger;
import com.torverex.base.util.PermissionUtils;
import com.torverex.base.util.RomDetector;
import com.torverex.base.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {

    private static ShareHelper instance;

    /**
     * Static, so each new share replaces the target that later results and errors go to.
     */
    private static ShareCallback callback;


    /**
     * A higher rank means nearer the front in the default descending order; packages missing from
     * the map rank 0.
     */
    private static final Map<String,Integer> packageRanks = new HashMap<>();

    static {
        packageRanks.put("com.tencent.mobileqq", 100);
        packageRanks.put("jp.naver.line.android", 101);
        packageRanks.put("com.huawei.welink", 102);
        packageRanks.put("com.alibaba.android.rimet", 103);
        packageRanks.put("com.tencent.wework", 104);
        packageRanks.put("com.tencent.mm", 105);
    }

    private ShareHelper() {
    }

    private boolean checkFileExists(String input) {
        if (StringUtils.isEmpty(input)) {
            // Code 4 is the parameter error; code 2 below is the file-open failure.
            callback.invoke(4);
            return false;
        }

        // A parse or file error is logged and reported as a missing file, so JS still gets a
        // result.
        try {
            Uri uri = Uri.parse(input);
            File file = new File(uri.getPath());
            if (!file.exists()) {
                callback.invoke(2);
                return false;
            }
            return true;
        } catch (Exception e) {
            IFLogger.error("open file cause exception:", e.getMessage());
            callback.invoke(2);
            return false;
        }
    }

    private Intent createShareIntent(Activity activity, String input) {
        Intent shareIntent = null;
        if (useIntentQuery()) {
            // Only the path part of the uri is passed, since each target receives a stream built
            // from a File.
            ArrayList<Intent> intentList = buildShareIntents(activity, Uri.parse(input).getPath());
            if (intentList.size() != 0) {
                shareIntent = createChooserIntent(activity, intentList);
            } else {
                // Code 5 tells JavaScript that no app accepts an image send; the method then
                // returns null and nothing is launched.
                callback.invoke(5);
            }
        } else {
            shareIntent = createSingleShareIntent(activity, input);
        }
        return shareIntent;
    }


    private void startShare(Activity activity, String input) {
        if (checkFileExists(input)) {
            Intent intent = createShareIntent(activity, input);
            if (intent != null) {
                try {
                    // Request code 1 is the one FCTShareManager.onActivityResult filters on to
                    // report the outcome.
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {
                    IFLogger.error("do share cause exception", e.getMessage());
                }
            }
        }
    }

    private static int getPackageRank(LabeledIntent intent) {
        String packageName = intent.getSourcePackage();
        Map<String, Integer> packageRank = ShareHelper.packageRanks;
        if (packageRank.containsKey(packageName)) {
            return packageRank.get(packageName);
        }
        return 0;
    }


    private static Intent createChooserIntent(Activity activity, ArrayList<Intent> intentList) {
        // Removes the lowest-ranked intent as the chooser's base and shows the rest as extra
        // initial targets. Ascending order (1) puts that intent at index 0, descending order puts
        // it at the end. For ranks 1000, 105 and 0, both orders pick the rank-0 target.
        Intent chooserIntent = Intent.createChooser(intentList.remove(getSortOrder() == 1 ? 0 : intentList.size() - 1),
                activity.getResources().getString(ShareResourceIds.chooserTitle));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    private static int getSortOrder() {
        // 1 selects ascending rank order and -1 descending; the chooser code reads the same value
        // to find the lowest rank.
        if (RomDetector.INSTANCE.isEmui()) {
            return 1;
        }
        return -1;
    }

    private static ArrayList<Intent> buildShareIntents(Activity activity, String input) {
        ArrayList<Intent> targetedShareIntents = new ArrayList();
        if (activity == null) {
            return targetedShareIntents;
        }
        PackageManager pm = activity.getPackageManager();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Apps that answer a mailto: or smsto: SENDTO are found here so their image senders can be
        // re-ranked below.
        List<ResolveInfo> emailAppList = pm.queryIntentActivities(emailIntent, 0);
        List<ResolveInfo> messageAppList = pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), 0);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        if (resInfo == null) {
            return targetedShareIntents;
        }
        String authority = activity.getApplicationContext().getPackageName();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            boolean isEmail = hasMatchingActivity(ri.activityInfo.name, emailAppList);
            boolean isMessage = hasMatchingActivity(ri.activityInfo.name, messageAppList);
            // These writes change the shared static map for later shares too; a target that
            // matches both gets 10, since the message write comes last.
            if (isEmail) {
                ShareHelper.packageRanks.put(packageName, 1000);
            }
            if (isMessage) {
                ShareHelper.packageRanks.put(packageName, 10);
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(activity, authority + ".fileprovider", new File(input));
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(input)));
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            // The LabeledIntent keeps the source package, which getPackageRank reads when sorting.
            targetedShareIntents.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }
        return sortByRank(targetedShareIntents, getSortOrder());
    }

    private static Intent createSingleShareIntent(Activity activity, String input) {
        String filePath = Uri.parse(input).getPath();
        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.Media.DATA, filePath);
        Uri uri;
        // From API 30 the file is shared through the FileProvider; earlier versions insert a
        // MediaStore image row pointing at the file path and share that row's uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String authority = activity.getApplicationContext().getPackageName();
            File file = new File(Uri.parse(input).getPath());
            uri = FileProvider.getUriForFile(activity, authority + ".fileprovider", file);
        } else {
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        Intent intent = new Intent();


        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setType("image/*");

        return Intent.createChooser(intent, activity.getResources().getString(ShareResourceIds.chooserTitle));
    }

    private static boolean hasMatchingActivity(String classNameFromShareApp, List<ResolveInfo> specialAppInfoInMobile) {
        // Matches on activity class name only; an empty name or a null list counts as no match.
        if (StringUtils.isEmpty(classNameFromShareApp) || specialAppInfoInMobile == null) {
            return false;
        }
        for (ResolveInfo resolveInfo : specialAppInfoInMobile) {
            if (StringUtils.isEqual(resolveInfo.activityInfo.name, classNameFromShareApp)) {
                return true;
            }
        }
        return false;
    }

    private static boolean useIntentQuery() {
        boolean useIntentQuery = true;
        boolean atMostApi28 = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
        boolean isApi29 = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
        // API 28 gives true, API 29 gives true only when either ROM check passes, and API 30 or
        // later gives false.
        boolean isRomWithoutOwnPermission = isApi29 && (RomDetector.INSTANCE.isEmui() || RomDetector.INSTANCE.isMiui());

        if (!atMostApi28) {
            useIntentQuery = isRomWithoutOwnPermission;
        }

        return useIntentQuery;
    }

    private static ArrayList<Intent> sortByRank(ArrayList<Intent> intentList, final int sortOrder) {
        Collections.sort(intentList, new Comparator<Intent>() {
            @Override
            public int compare(Intent o1, Intent o2) {
                if (sortOrder == 1) {
                    // Subtraction cannot overflow here because the ranks stay between 0 and 1000.
                    return getPackageRank((LabeledIntent) o1) - getPackageRank((LabeledIntent) o2);
                } else {
                    return getPackageRank((LabeledIntent) o2) - getPackageRank((LabeledIntent) o1);
                }
            }
        });
        return intentList;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback != null) {
            // Any result other than RESULT_OK, including a chooser closed with back, is reported
            // as 1, the user-cancel code.
            if (resultCode != Activity.RESULT_OK) {
                callback.invoke(1);
            } else {
                callback.invoke(0);
            }
        }
    }

    public void share(Activity activity, String input, ShareCallback shareCallback) {
        ShareHelper.callback = shareCallback;
        if (activity == null) {
            // The callback is stored before this check, so a null activity still reports code 3 to
            // the same target.
            shareCallback.invoke(3);
            return;
        }

        // The share itself starts only from the granted branch.
        PermissionUtils.requestWriteStorage(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                startShare(activity, input);
            }

            @Override
            public void onDenied(List<String> deniedList) {
                // 检测是否勾选了不再提示
                boolean isAlwaysDenied = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                // Code 6 is sent only when the rationale will no longer be shown; a plain denial
                // sends no event.
                if (isAlwaysDenied) {
                    callback.invoke(6);
                }

            }
        });
    }

}
