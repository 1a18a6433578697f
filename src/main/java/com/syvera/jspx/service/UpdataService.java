/*
 * Started service that downloads an installer file with the system DownloadManager. onCreate
 * registers for download-complete broadcasts, and onStartCommand enqueues the URL from the "url"
 * extra and records its id. When that id completes, the receiver opens the package installer view
 * and stops the service, and onDestroy then unregisters the receiver.
 */
package com.syvera.jspx.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.syvera.jspx.R;

/**
 * 更新服务：用系统下载管理器下载 extra "url" 的安装包，下载完成后打开安装界面，然后停止自己
 */
public class UpdataService extends Service
{
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private DownloadManager downloadManager;
    /**
     * Stays -1 until a download is enqueued. A later start replaces it, so only the newest
     * download's completion is acted on.
     */
    private long downloadId = -1;

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                return;
            // A null URI means the download produced no file, so the service stops without opening
            // the installer.
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            if (uri != null)
            {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, APK_TYPE);
                // NEW_TASK is required to start an activity from a service, and the read grant
                // lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }
            stopSelf();
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(intent.getStringExtra("url")));
        request.setTitle(getString(R.string.app_name));
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        downloadId = downloadManager.enqueue(request);
        // The service is not restarted after being killed, so onStartCommand never receives a null
        // intent from a restart.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
