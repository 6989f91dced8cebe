/*
 * Checks whether a newer build of the app is offered and walks the user through updating it.
 * onStart spawns a thread that sends the version request with handler attached. handler passes a
 * successful reply to handleJsonData, which compares the installed version name with the offered
 * one. A newer offer opens a dialog that starts a download task, and that task reports back
 * through downApkHandler. downApkHandler opens an install dialog, which checks the downloaded
 * archive's signature before handing it to the system installer. Errors and refusals end in
 * stopSelf.
 */
package com.calrator.wader.struct.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dorrarex.LogicMain;
import com.dorrarex.bean.ApkBean;
import com.dorrarex.bean.ApkBeanJson;
import com.dorrarex.task.TerminalDownLoadTask;
import com.calrator.wader.struct.ProjectInfo;
import com.calrator.wader.struct.diyclasses.FusionCode;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.VersionUtil;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

public class CheckNewVersionService extends Service {
    
    private final String TAG = "CheckNewVersionService";

    private Request request;
    private ApkBeanJson apkBeanJson;
    private ApkBean apkBean;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    public void onCreate() {
        super.onCreate();
        Log.i("Service", "onCreate");
    }
    
    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("Service", "onStart");
        
        // Each start launches a separate check, so two starts in a row give two requests and
        // possibly two update dialogs.
        new Thread() {
            public void run() {
                checkNewVersion();
            }
        }.start();
    }

    private void checkNewVersion() {
        // The handler passed here is the field below: its REQUEST_SUCCESS case receives the reply
        // object in msg.obj, and any other code stops the service.
        request = new Request("http://api.example/version.php?app=hslj_apk", handler);
        request.setBean(ApkBeanJson.class);
        request.sendRequest(CheckNewVersionService.this);
    }

    /**
     * Handed to the download task started from the update dialog. Only message code 1 is acted on,
     * opening the install dialog over whatever LogicMain.currentActivity holds at that moment.
     */
    private Handler downApkHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showInstallDialog(LogicMain.currentActivity);
            }
        }
    };
    
    private void handleJsonData(Object jsonBean) {
        if (jsonBean != null) {
            apkBeanJson = (ApkBeanJson) jsonBean;
            apkBean = apkBeanJson.getData();
            String currentVersionName = String.valueOf(VersionUtil
                    .getCurrentVersionName(ProjectInfo.PACKAGE_NAME, this));
            Log.d(TAG, "current version name: " + currentVersionName);
            Log.d(TAG, "newest version name: " + apkBean.getCode());
            // A negative result means the installed version is older. Equal or newer versions show
            // nothing and leave the service running.
            if (compareVersions(currentVersionName, apkBean.getCode()) < 0) {
                // getSize must parse as an int, and only a positive size makes showUpdateDialog
                // show anything.
                showUpdateDialog(LogicMain.currentActivity, Integer.valueOf(apkBean.getSize()),
                        apkBean.getDown());
            }
        } else {
            stopSelf();
        }
    }
    
    /** Compares dotted versions part by part, numeric parts by value: 1.9 is older than 1.10. */
    private static int compareVersions(String current, String newest) {
        String[] currentParts = current.split("\\."), newestParts = newest.split("\\.");
        // Only the common prefix of parts is compared: for 2.0 against 2.0.3 both parts match, so
        // the length difference 2 - 3 = -1 decides and the update is offered. A mixed pair such as
        // 2 against 2b falls back to string order.
        for (int i = 0; i < currentParts.length && i < newestParts.length; i++) {
            String currentPart = currentParts[i], newestPart = newestParts[i];
            int order = currentPart.matches("\\d+") && newestPart.matches("\\d+")
                    ? new BigInteger(currentPart).compareTo(new BigInteger(newestPart))
                    : currentPart.compareTo(newestPart);
            if (order != 0) {
                return order;
            }
        }
        return currentParts.length - newestParts.length;
    }

    /**
     * Built with the no-argument Handler constructor while the service is created, so messages are
     * handled on the main looper, where the dialogs must be shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FusionCode.REQUEST_SUCCESS: {
                    Log.d(TAG, "task success, start hanlde json data");
                    handleJsonData(msg.obj);
                }
                    break;
                default: {
                    stopSelf();
                }
                    break;
            }
        }
    };
    
    private void showUpdateDialog(Context context, final int versionParamSize, final String apkUrl) {
        // A size of zero or less shows nothing and does not stop the service.
        if (versionParamSize > 0) {
            AlertDialog.Builder updateDialog = new AlertDialog.Builder(
                    context);
            updateDialog.setCancelable(false);
            updateDialog
                    .setTitle("程序更新")
                    .setMessage("检测到新版本")
                    .setPositiveButton("立即更新",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The size, current activity and URL go to the download task,
                                    // and downApkHandler is how it reports back.
                                    new TerminalDownLoadTask(versionParamSize,
                                            LogicMain.currentActivity,
                                            downApkHandler, apkUrl).execute();
                                }
                            })
                    .setNegativeButton("以后再说",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    stopSelf();
                                }
                            }).create().show();
        }
    }

    private void showInstallDialog(final Context context) {
        AlertDialog.Builder updateDialog = new AlertDialog.Builder(context);
        updateDialog.setCancelable(false);
        updateDialog.setTitle("安装程序")
                .setMessage("新版本下载完成，是否安装？")
                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        installAPK(context);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopSelf();
                    }
                })
                .show();
    }
    
    private void installAPK(Context context) {
        // The same fixed path feeds both the signature check and the installer.
        File apkFile = new File("/sdcard/DorraRexLunJian.apk");
        // A file whose signatures differ from the installed package, or that cannot be read as an
        // archive, is deleted and never offered to the installer.
        if (!hasMatchingSignature(context, apkFile)) {
            Log.d(TAG, "downloaded apk signature does not match installed package");
            apkFile.delete();
            stopSelf();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        // Ends the whole process right after launching the installer.
        System.exit(0);
    }

    private boolean hasMatchingSignature(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            // Null info covers a missing or unparsable file, and an archive without signatures
            // also counts as a mismatch.
            if (archiveInfo == null || archiveInfo.signatures == null
                    || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element and in order, so a different count or
            // order of signatures does not match.
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
