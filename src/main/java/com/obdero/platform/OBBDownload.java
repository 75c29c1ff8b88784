/*
 * Downloads the game's OBB expansion file through the expansion downloader library and shows its
 * progress in a dialog. The OK button of the dialog built by getAlertDialog checks write-storage
 * permission. When the permission is already held, downloadOBB starts the service; otherwise the
 * permission result with request code 101 calls downloadOBB. downloadOBB creates the client stub,
 * and onResume and onStop connect and disconnect it while isDownloading holds. Once connected, the
 * service reports through onServiceConnected, onDownloadProgress and onDownloadStateChanged, which
 * all write to the one progress dialog, and completion starts the app's launch activity again.
 */
package com.obdero.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.obdero.platform.api.Module;
import com.obdero.platform.obbutils.Utils;
import com.google.android.vending.MyDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

public class OBBDownload extends Module implements IDownloaderClient {
    /**
     * Request code for the storage permission; onRequestPermissionsResult reacts only to results
     * carrying this code.
     */
    private static final int DOWNLOADER_REQUEST_CODE = 101;
    /**
     * Created by downloadOBB; the progress and state callbacks write into it and expect it to
     * exist.
     */
    private ProgressDialog progressDialog;
    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;
    /**
     * Starts true and is true again only for STATE_DOWNLOADING, so the percentage is shown only
     * then; other states leave their own message in the dialog.
     */
    private boolean downloadingState = true;
    /**
     * Static, so it is shared by all instances. It is set when a download starts and cleared only
     * on completion, and it decides whether onResume and onStop touch the stub.
     */
    private static boolean isDownloading = false;

    public static Module getModule( ) {
        return new OBBDownload();
    }
    @Override
    public void init(Activity activity) {
        super.init(activity);
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, matching the single permission requested with
        // this code.
        if(requestCode == DOWNLOADER_REQUEST_CODE) {
            if ( grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                downloadOBB();
            } else {
                // tips is 1 when the system would show a rationale and 2 otherwise; it goes to
                // Utils.showMessageDilog together with the same request code.
                int tips = 2;
                if( Utils.shouldShowRequestPermissionRationale(mActivity,Utils.permissionWriteExternalStorage) ) {
                    tips = 1;
                }
                Utils.showMessageDilog(mActivity
                        ,mActivity.getString(mActivity.getResources()
                                .getIdentifier("eg_string_user_permission_tips",
                                        "string", mActivity.getPackageName()))
                        ,mActivity.getString(mActivity.getResources()
                                .getIdentifier("eg_string_user_permission_tips_content",
                                        "string", mActivity.getPackageName()))
                        ,Utils.permissionWriteExternalStorage
                        ,requestCode
                        ,tips);
            }
        }
    }
    /**
     * Returns true only if write-storage permission is already held. Otherwise it shows the
     * rationale dialog or asks the system directly, both with request code 101, and returns false;
     * the grant then arrives in onRequestPermissionsResult, which starts the download.
     */
    private boolean requestPermission(){
        if( !Utils.hasSelfPermissions(mActivity,Utils.permissionWriteExternalStorage) ) {
            if ( Utils.shouldShowRequestPermissionRationale(mActivity,Utils.permissionWriteExternalStorage) ) {
                Utils.showMessageDilog(mActivity
                        ,mActivity.getString(mActivity.getResources()
                                .getIdentifier("eg_string_user_permission_tips",
                                        "string", mActivity.getPackageName()))
                        ,mActivity.getString(mActivity.getResources()
                                .getIdentifier("eg_string_user_permission_tips_content",
                                        "string", mActivity.getPackageName()))
                        ,Utils.permissionWriteExternalStorage
                        ,DOWNLOADER_REQUEST_CODE
                        ,1);
            } else {
                Utils.requestPermission(mActivity
                        ,Utils.permissionWriteExternalStorage
                        ,DOWNLOADER_REQUEST_CODE);
            }
            return false;
        }
        return true;
    }

    /**
     * True only when external storage is mounted, the main OBB for the current version code is a
     * file in the OBB dir, and its MD5 matches the obb_md5 meta-data value, ignoring case. If the
     * hashes differ or either one is empty, the file is deleted. An exception such as a null
     * meta-data bundle is swallowed and yields false without deleting anything.
     */
    private boolean obbFileExist() {
        String obbState = Environment.getExternalStorageState();
        if ( obbState.equals(Environment.MEDIA_MOUNTED) ) {
            // true asks Helpers for the main expansion file name built from the app's version
            // code; the name is then placed under getObbDir.
            String obbfilename = Helpers.getExpansionAPKFileName(mActivity,true,Utils.getVersionCode(mActivity));
            obbfilename = mActivity.getObbDir() + "/" + obbfilename;
            File file = new File(obbfilename);
            if ( file.isFile() ) {
                try
                {
                    ApplicationInfo appInfo = mActivity.getPackageManager().
                            getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
                    String checkmd5 = String.valueOf(appInfo.metaData.get("obb_md5"));

                    String md5 = Utils.getFileMD5(file);
                    if ( !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(checkmd5) && md5.equalsIgnoreCase(checkmd5)) {
                        return true;
                    } else {
                        file.delete();
                    }
                }
                catch (Exception e){
                }
            }
        }
        return false;
    }

    private void downloadOBB() {
        try{
            // The result is NO_DOWNLOAD_REQUIRED when the expansion files are already in place;
            // only other results create the stub and show the progress dialog.
            int ret = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    mActivity,
                    pendingIntent(),
                    MyDownloaderService.class);
            if (ret  != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

                isDownloading = true;

                // The stub is created here but not connected; the OK handler or onResume connects
                // it.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MyDownloaderService.class);

                String title = mActivity.getString(mActivity.getResources().getIdentifier("obb_download_progresss_title", "string", mActivity.getPackageName()));
                String message = mActivity.getString(mActivity.getResources().getIdentifier("obb_download_progresss_message", "string", mActivity.getPackageName()));
                // Indeterminate and not cancelable, so the user cannot dismiss it while the
                // download runs; STATE_COMPLETED dismisses it.
                progressDialog = ProgressDialog.show(mActivity, title, message,true, false);
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * Intent handed to the downloader service that brings back this activity's class. NEW_TASK
     * with CLEAR_TOP reuses an existing instance, and request code 0 with FLAG_UPDATE_CURRENT
     * keeps a single PendingIntent whose extras are refreshed.
     */
    private PendingIntent pendingIntent() {
        Intent intent = new Intent(mActivity, mActivity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the non-cancelable prompt that starts the download. Its strings and dialog theme are
     * looked up by name in the app package, so those resources must exist there.
     */
    private AlertDialog getAlertDialog() {
        String title = mActivity.getString(mActivity.getResources().getIdentifier("obb_download_dialog_title", "string", mActivity.getPackageName()));
        String message = mActivity.getString(mActivity.getResources().getIdentifier("obb_download_dialog_message", "string", mActivity.getPackageName()));
        String ok = mActivity.getString(mActivity.getResources().getIdentifier("obb_download_dialog_ok", "string", mActivity.getPackageName()));
        String cancel = mActivity.getString(mActivity.getResources().getIdentifier("obb_download_dialog_cancel", "string", mActivity.getPackageName()));

        int styleId = mActivity.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", mActivity.getPackageName());
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, styleId);
        return builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When permission is missing, nothing starts here; the download begins
                        // later from onRequestPermissionsResult.
                        if ( requestPermission() ){
                            downloadOBB();
                            // the activity is already resumed, so onResume will not connect the new stub
                            if (isDownloading && null != mDownloaderClientStub) {
                                mDownloaderClientStub.connect(mActivity);
                            }
                        }
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining the download finishes the activity.
                        mActivity.finish();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back finishes the activity unless the event is an auto-repeat; returning
                        // false leaves the key to the dialog's own handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            mActivity.finish();
                        }
                        return false;
                    }
                })
                .create();
    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        // Wraps the service messenger in a proxy, allows downloading over mobile data, then gives
        // the service the stub's messenger so it can send progress and state back. The stub must
        // already exist from downloadOBB.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Integer percentage of overall progress, which needs a nonzero mOverallTotal: progress 50
        // of 200 gives 50*100/200 = 25, shown as 25%.
        String progressStr = Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%";
        // Outside the downloading state, the status text set by onDownloadStateChanged stays in
        // place.
        if (downloadingState) {
            String message = mActivity.getString(mActivity.getResources().getIdentifier("obb_download_progresss_message", "string", mActivity.getPackageName()));
            progressDialog.setMessage(message + "\n" + progressStr);
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        String tag = "";
        // Each non-downloading state clears downloadingState and picks a string resource name, and
        // several states share one name; for example, all four failure states use
        // state_failed_unlicensed.
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                downloadingState = false;
                tag = "state_idle";
                break;

            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
                downloadingState = false;
                tag = "state_fetching_url";
                break;

            // Leaves tag empty; the next onDownloadProgress replaces whatever message is set below
            // with the percentage.
            case IDownloaderClient.STATE_DOWNLOADING:
                downloadingState = true;
                tag = "";
                break;

            case IDownloaderClient.STATE_COMPLETED:
                isDownloading = false;
                progressDialog.dismiss();
                // Restarts the app's launch activity with CLEAR_TOP, and the return skips the
                // message update below because the dialog is already dismissed.
                Intent LaunchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(LaunchIntent);
                return;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                downloadingState = false;
                tag = "state_paused_wifi_disabled";
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                downloadingState = false;
                tag = "state_paused_sdcard_unavailable";
                break;

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                downloadingState = false;
                tag = "state_failed_unlicensed";
                break;

            default:
                break;
        }

        // States without their own text fall back to the network message
        if ("".equals(tag)){
            tag = "state_paused_network_unavailable";
        }

        // The tag is resolved as a string resource in the app package, so every name used above
        // must exist there.
        int resId = mActivity.getResources().getIdentifier(tag, "string", mActivity.getPackageName());
        progressDialog.setMessage(mActivity.getString(resId));
    }
    @Override
    public void onResume() {
        super.onResume();

        // Reconnects the stub when the activity returns, pairing with the disconnect in onStop.
        if (isDownloading&&null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(mActivity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

         // The stub stays connected only between resume and stop, and only while a download is
         // running.
         if (isDownloading&&null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(mActivity);
         }
    }
}
