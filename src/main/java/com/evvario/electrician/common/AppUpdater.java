/*
 * Asks a version endpoint whether a newer build exists, offers it in an upgrade dialog, downloads
 * the package, verifies it and starts installation. requestUpdate posts the OS name and current
 * version name to ApiUrls.versionUrl, keeps a positive answer in the static latestResult and, when
 * given a FragmentManager, passes it to checkUpdateOrPrompt, which chooses between an install
 * prompt, an upgrade prompt or a silent Wi‑Fi download. Each AppUpdater instance runs one
 * FileDownloader download and mirrors its percent into a notification and, optionally, an attached
 * dialog. Files are saved in the Downloads directory as hash(url) + ".apk", so findValidApk can
 * find an earlier download of the same URL and check it by MD5 or by package name and signatures
 * before reuse.
 */
package com.evvario.electrician.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;

import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.util.AppUtils;
import com.lc.baselib.util.HashUtils;
import com.lc.baselib.util.InstallUtils;
import com.lc.baselib.util.StorageUtils;
import com.lc.baselib.util.WifiUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.LoadingResult;
import com.evvario.electrician.common.dialog.UPVersionDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.FileDownloader;
import com.evvario.electrician.common.dictionary.SessionManager;
import com.evvario.electrician.common.dictionary.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 安装包下载、安装
 */
public class AppUpdater {
    //0：自动检查时允许在WiFi下后台下载
    public static int autoCheckState = 0;
    //1：md5校验  0：无校验
    public static int md5CheckEnabled = 1;
    //新的版本信息-弹窗
    public static LoadingResult latestResult;
    /**
     * Button captions handed to the dialog: install when a verified package is already on disk,
     * upgrade when it must be downloaded, retry after a failed download.
     */
    private static String installLabel = "立即安装";
    private static String upgradeLabel = "立即升级";
    private static String retryLabel = "重新下载";

    /**
     * Expected MD5 in hex, checked against the finished file by findValidApk; it only counts when
     * it is exactly 32 characters.
     */
    private final String expectedMd5;
    private String apkUrl;
    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private UPVersionDialog versionDialog;
    private ProgressDialog progressDialog;
    /**
     * False for a background download: updateProgress then does nothing, and the download
     * callbacks show no toasts, update no dialog and start no install, leaving the file for the
     * next check.
     */
    private boolean showingUi = false;
    /**
     * Records the URL of the most recent download started by this instance.
     */
    String lastUrl;

    public AppUpdater(Context context, String apkUrl, String expectedMd5) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context, "app_media");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(context.getString(R.string.version_download));
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
        notificationBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_LIGHTS);
        notificationBuilder.setOnlyAlertOnce(true);
        // Indeterminate bar until the first onProgress call gives a real percentage.
        notificationBuilder.setProgress(0, 0, true);
        notification = notificationBuilder.build();

        this.apkUrl = apkUrl;
        this.expectedMd5 = expectedMd5;

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("doing..");
        progressDialog.setCancelable(false);

    }

    public static AppUpdater create(Context context, String apkUrl, String expectedMd5) {
        return new AppUpdater(context, apkUrl, expectedMd5);
    }

    /**
     * Like every entry point below, ends in setShowProgress, which starts a new download on each
     * call.
     */
    public void show() {
        setShowProgress(true);
    }

    /**
     * The dialog only receives progress while it stays visible; updateProgress drops it otherwise.
     */
    public void attachDialog(UPVersionDialog dialog) {
        this.versionDialog = dialog;
        show();
    }

    /**
     * Must be called before the download starts, because the callbacks read showingUi to decide
     * whether to show anything.
     */
    public void setShowProgress(boolean show) {
        showingUi = show;
        // Visible mode posts a 0% notification at once; background mode clears any notification
        // left under the shared id.
        if (show)
            updateProgress(0);
        else
            cancelNotification();

        downloadApk(apkUrl);
    }

    private void updateProgress(int progress) {
        if (showingUi) {
            notificationBuilder.setContentTitle(context.getString(R.string.version_download) + " " + progress + "%");
            notificationBuilder.setProgress(100, progress, false);
            // Every instance uses the id R.string.app_name, so concurrent downloads share one
            // notification and cancelNotification from any of them removes it.
            notificationManager.notify(R.string.app_name, notificationBuilder.build());

            // Once the dialog has been dismissed its reference is dropped, and later progress goes
            // only to the notification.
            if (versionDialog != null && versionDialog.isVisible()) {
                versionDialog.showProgress(progress);
            } else {
                versionDialog = null;
            }
        }
    }

    public void cancelNotification() {
        notificationManager.cancel(R.string.app_name);
        versionDialog = null;
    }

    private void downloadApk(final String url) {
        lastUrl = url;
        final String savePath = StorageUtils.getDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (savePath == null) {
            return;
        }
        final File externalDir = new File(savePath);
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }
        // The name depends only on the URL, matching the path rebuilt in findValidApk and in the
        // dialog callbacks, which is how an earlier download is recognised.
        String downloadFile = HashUtils.hash(url) + ".apk";
        final String filePath = savePath + "/" + downloadFile;
        try {
            FileDownloader.getInstance().download(url, filePath, new FileDownloader.DownloadListener() {

                @Override
                public void onProgress(long bytesRead, long totalBytes) {
                    // Multiplies in long before dividing, so large sizes keep precision: 5,242,880
                    // of 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50.
                    int percent = (int) (bytesRead * 100 / totalBytes);
                    updateProgress(percent);
                }

                @Override
                public void onSuccess(File downloadedFile) {

                    if (downloadedFile != null && showingUi) {
                        //验证安装包
                        File file = findValidApk(context, url, expectedMd5);
                        if (file == null || !file.exists()) {
                            if (versionDialog != null && versionDialog.isVisible()) {
                                versionDialog.hideProgress();
                                versionDialog.showOkButton(upgradeLabel);
                            }

                            ToastUtil.showToast("安装包校验失败");
                        } else {
                            if (versionDialog != null && versionDialog.isVisible()) {
                                versionDialog.hideProgress();
                                versionDialog.showOkButton(installLabel);
                            }
                            ToastUtil.showToast(context.getString(R.string.download_success));
                            InstallUtils.installApk(context, downloadedFile.getAbsolutePath());
                        }
                    } else if (showingUi) {
                        if (versionDialog != null && versionDialog.isVisible()) {
                            versionDialog.hideProgress();
                            versionDialog.showOkButton(upgradeLabel);
                        }
                        ToastUtil.showToast(context.getString(R.string.download_fail, "unknown"));
                    }
                    // Runs in every case, including background downloads, so no notification
                    // outlives the download.
                    cancelNotification();
                }

                @Override
                public void onFailure(Throwable t) {
                    if (showingUi) {
                        if (versionDialog != null && versionDialog.isVisible()) {
                            versionDialog.showDownloadFailed();
                            versionDialog.showOkButton(retryLabel);
                        }
                        ToastUtil.showToast("下载失败，请查看网络情况");
                    }
                    //Http code: 416
                    if (null != t && t instanceof IOException) {
                        String message = t.getMessage();
                        if (message != null) {
                            if (message.contains("code=416")) {
                                File pFile = new File(StorageUtils.getDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), HashUtils.hash(url) + ".p");
                                if (pFile.exists()) {
                                    pFile.delete();
                                }
                            }
                        }
                    }


                    cancelNotification();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param autoCheck       是否是自动检查
     */
    public static void checkUpdateOrPrompt(final Activity context, final FragmentManager fragmentManager, boolean autoCheck) {
        // Defaults keep the method a no-op when no result is stored. md5 stays empty, so
        // findValidApk skips the digest and relies on the package and signature check.
        String url = "";
        String message = "";
        int isForced = 0;
        String md5 = "";
        if (latestResult != null) {
            url = latestResult.downloadUrl;
            message = latestResult.message;
            // isUp 2 becomes forced mode 1; every other value is normal mode 0.
            isForced = (latestResult.isUp == 2 ? 1 : 0);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Forced updates always show the dialog, with install or upgrade depending on whether a
        // verified file is already present.
        if (isForced == 1) {
            String buttonText = "";
            //check if the apk file was downloaded but not installed, and prompt to install
            if (TextUtils.isEmpty(buttonText)) {
                File file = findValidApk(context, url, md5);
                if (file != null && file.exists()) {
                    buttonText = installLabel;
                } else {
                    buttonText = upgradeLabel;
                }
            }
            showVersionDialog(context, fragmentManager, url, buttonText, message, isForced, md5);
        } else {
            File file = findValidApk(context, url, md5);
            if (file != null && file.exists()) {
                showVersionDialog(context, fragmentManager, url, installLabel, message, isForced, md5);
            } else {
                //检测
                if (autoCheck && autoCheckState == 0) {
                    if (WifiUtils.getNetworkType(context) == WifiUtils.NetworkType.wifi) {
                        create(context, url, md5).setShowProgress(false);
                    }
                    latestResult = null;
                } else {
                    showVersionDialog(context, fragmentManager, url, upgradeLabel, message, isForced, md5);
                }
            }
        }
    }

    /**
     * Manual check: never takes the silent path, so a normal update always gets a dialog.
     */
    public static void checkUpdate(final Activity context, final FragmentManager fragmentManager) {
        checkUpdateOrPrompt(context, fragmentManager, false);
    }

    /**
     * Returns the downloaded package for this URL or null. A usable 32-character MD5 decides
     * alone: a match returns the file, a mismatch deletes it. Without one, or if hashing throws,
     * the package must have this app's name and the same signing certificates as the installed
     * app, otherwise it is deleted.
     */
    private static File findValidApk(Context context, String url, String md5) {
        File file = new File(StorageUtils.getDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), HashUtils.hash(url) + ".apk");
        if (!file.exists()) {
            return null;
        }

        //md5值校验
        if (md5CheckEnabled == 1 && !TextUtils.isEmpty(md5) && md5.length() == 32) {
            try {
                String fileMd5 = computeMd5(file);
                // The expected value is lowercased to match computeMd5's output, so "AB12…" and
                // "ab12…" both match.
                if (!md5.toLowerCase().equals(fileMd5)) {
                    file.delete();
                    return null;
                } else {
                    return file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (file.exists()) {
            if (isSamePackage(context, file)) {
                return file;
            }
            file.delete();
            return null;
        }
        return null;
    }

    /**
     * Streams the file in 1 KB chunks into an MD5 digest and returns 32 lowercase hex characters,
     * or null for a missing file.
     */
    public static String computeMd5(File f) throws NoSuchAlgorithmException, IOException {
        if (f == null || !f.exists()) return null;

        InputStream in = new FileInputStream(f);
        int size = 1024;
        byte[] buff = new byte[size];
        StringBuffer md5 = new StringBuffer();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int bytesRead = 0;
        try {
            while ((bytesRead = in.read(buff)) != -1) {
                digest.update(buff, 0, bytesRead);
            }
        } finally {
            in.close();
        }
        byte[] mdByte = digest.digest();
        for (int i = 0; i < mdByte.length; i++) {
            // Adding 0x100 forces three hex digits, and dropping the first keeps a leading zero:
            // byte 0x0a becomes 0x10a, "10a", then "0a".
            String temp = Integer.toString((mdByte[i] & 0xff) + 0x100, 16).substring(1);
            md5.append(temp);
        }
        return md5.toString().toLowerCase();
    }

    private static boolean isSamePackage(Context context, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as a package, which is treated as invalid.
        PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        if (info == null) {
            return false;
        } else if (info.packageName.equals(AppUtils.getPackageName(context))) {
            return hasSameSignatures(pm, info);
        }
        return false;
    }

    /**
     * Compares signatures as sets, so order does not matter; an empty or missing set, or an app
     * that is not installed, yields false.
     */
    private static boolean hasSameSignatures(PackageManager pm, PackageInfo archiveInfo) {
        try {
            PackageInfo installed = pm.getPackageInfo(archiveInfo.packageName, PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archiveInfo.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * mode 1 is a forced update and 0 a normal one. Does nothing once latestResult has been
     * cleared, so an already handled result never shows a second dialog.
     */
    public static void showVersionDialog(final Activity activity, final FragmentManager fragmentManager, final String downloadUrl, final String buttonText, final String versionInfoText, final int mode, final String expectedMd5) {
        if (AppUpdater.latestResult == null) {
            return;
        }

        final UPVersionDialog dialog = UPVersionDialog.newInstance(versionInfoText, buttonText, mode, new UpVersionListener() {
            @Override
            public void onButtonClick(final DialogFragment dialog, int buttonState) {
                // State 1 downloads or installs; state 2 closes the dialog.
                if (buttonState == 1) {
                    File file = findValidApk(activity, downloadUrl, expectedMd5);
                    if (file == null || !file.exists()) {
                        // Forced mode keeps the dialog open to show progress; normal mode
                        // dismisses it and downloads in the background, since attachDialog then
                        // finds the dialog not visible.
                        if (mode == 1) {
                            ((UPVersionDialog) dialog).showProgress(0);
                        } else {
                            //普通模式，后台下载
                            dialog.dismissDialog();
                        }
                        //file does not exist, so download it
                        AppUpdater.create(activity, downloadUrl, expectedMd5).attachDialog((UPVersionDialog) dialog);
                        if (WifiUtils.isNetworkConnected(activity)) {
                            ToastUtil.showToast("正在更新");
                        }

                    } else {//file exists, so install it
                        // In forced mode the dialog stays on screen while the installer launches.
                        if (mode == 0) {
                            dialog.dismissDialog();
                        }

                        latestResult = null;
                        InstallUtils.installApk(activity, file.getAbsolutePath());
                    }
                } else if (buttonState == 2) {
                    dialog.dismissDialog();
                    // Closing a forced update on Wi‑Fi still starts a silent download when no file
                    // exists, then logs out and restarts through SessionManager.
                    if (mode == 1) {
                        //如果是在WiFi情况下，即使关闭安装也会下载
                        if (WifiUtils.getNetworkType(activity) == WifiUtils.NetworkType.wifi) {
                            // Checks only that the file exists, not that it is valid.
                            File file = new File(StorageUtils.getDir(activity, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), HashUtils.hash(downloadUrl) + ".apk");
                            if (!file.exists()) {
                                create(activity, downloadUrl, expectedMd5).setShowProgress(false);
                            }
                        }
                        SessionManager.getInstance().logoutAndRestart(activity, true);
                    }

                }
                // Any button press consumes the stored result.
                latestResult = null;
            }
        });
        if (dialog == null) {
            return;
        }
        // Cancelling the dialog follows the same rules as the close button: the result is cleared
        // and a forced update triggers the Wi‑Fi download and restart.
        dialog.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                latestResult = null;
                if (mode == 1) {
                    //如果是在WiFi情况下，即使关闭安装也会下载
                    if (WifiUtils.getNetworkType(activity) == WifiUtils.NetworkType.wifi) {
                        File file = new File(StorageUtils.getDir(activity, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), HashUtils.hash(downloadUrl) + ".apk");
                        if (!file.exists()) {
                            create(activity, downloadUrl, expectedMd5).setShowProgress(false);
                        }
                    }
                    SessionManager.getInstance().logoutAndRestart(activity, true);
                }
            }
        });

        dialog.showDialog(fragmentManager, "normal_version");
    }

    /**
     * showFailMsg also controls the "already newest" and failure toasts. Without a FragmentManager
     * the result is only stored in latestResult for a later checkUpdate.
     */
    public static void requestUpdate(final Context context, final FragmentManager fragmentManager, final boolean showFailMsg) {
        if (TextUtils.isEmpty(ApiUrls.versionUrl)) {
            return;
        }
        // The loading dialog is shown only for an AppBaseAct but hidden for any BaseFragAct.
        if (fragmentManager != null && context instanceof AppBaseAct) {
            ((AppBaseAct) context).showLoading(BaseFragAct.LOADING_DIALOG);
        }
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.addParam("os", "android");
        request.addParam("version", AppUtils.getVersionName(context));
        request.targetUrl = ApiUrls.versionUrl;
        if (showFailMsg) {
            request.showFailMsg = true;
        } else {
            request.showFailMsg = false;
        }
        HttpClient.getInstance().request(context, request, new HttpCallback<LoadingResult>() {
            @Override
            public void onSuccess(LoadingResult result) {
                if (fragmentManager != null && context instanceof BaseFragAct) {
                    ((BaseFragAct) context).hideLoading();
                }
                if (result == null) {
                    return;
                }
                // isUp 0 or a missing URL means the installed version is current.
                if (result.isUp == 0 || TextUtils.isEmpty(result.downloadUrl)) {
                    if (showFailMsg)
                        ToastUtil.showToast(R.string.the_version_is_newest);
                } else {
                    latestResult = result;
                    if (fragmentManager != null) {
                        // The cast requires context to be an Activity whenever a FragmentManager
                        // is supplied.
                        checkUpdate((Activity) context, fragmentManager);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Object errorMsgObject) {
                // The loading dialog is hidden on failure as well, so it never stays up after the
                // request ends.
                if (showFailMsg)
                    ToastUtil.showToast(R.string.the_version_update_fail);
                if (fragmentManager != null && context instanceof BaseFragAct) {
                    ((BaseFragAct) context).hideLoading();
                }
            }
        });
    }
}
