/*
 * Checks the update prompt WelcomActivity shows when standIn publishes a newer version. Confirming
 * starts UpdataService, which queues a DownloadManager request for the version URL. On the
 * completion broadcast the service starts the package installer and stops itself. Cancelling only
 * goes on to MainActivity, and a forced version downloads at once with a toast. publish adds the
 * version before WelcomActivity is built and set up.
 */
package com.syvera.jspx;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.WelcomActivity;
import com.syvera.jspx.service.UpdataService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest
{
    private static final String URL = "http://203.0.113.30/download/jspx-1.1.apk";

    @Before
    public void newVersionAndDownloadProvider() throws Exception
    {
        startStandIn();
        // Makes the platform download provider package appear installed for every test.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
    }

    private WelcomActivity publish(boolean force) throws Exception
    {
        // Name 1.1 becomes the dialog title 新版本V1.1 seen in the first test; IsForce decides
        // between the prompt and the immediate download.
        standIn.data().getJSONArray("Versions").put(new JSONObject().put("Id", 2).put("Code", 2).put("Name", "1.1")
                .put("IsForce", force).put("UpdateInfo", "修复问题").put("Url", URL).put("ReleaseTime", "2026-12-01 09:00:00"));
        return Robolectric.buildActivity(WelcomActivity.class).setup().get();
    }

    @Test
    public void confirmingTheUpdateDownloadsItAndOpensTheInstaller() throws Exception
    {
        WelcomActivity welcome = publish(false);
        assertEquals("新版本V1.1", dialogTitle(dialog("修复问题")));
        press(dialog("修复问题"), OK);

        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService only records the intent, so the service is built from it by hand
        // below.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), started(welcome).getComponent().getClassName());

        // startCommand(0, 1) passes flags 0 and start id 1 after create, running the service's
        // start handling.
        ServiceController<UpdataService> controller = Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        // No fixed first request id is assumed, so the loop scans up from 0 to the single queued
        // request.
        long id = 0;
        while (shadowDownloads.getRequest(id) == null)
            id++;
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        assertEquals(URL, shadowOf(request).getUri().toString());

        // Marking the request successful before the completion broadcast with its id lets the
        // service find a finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The service stops itself once the installer is started.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void cancellingTheUpdateOnlyEntersTheHomeScreen() throws Exception
    {
        WelcomActivity welcome = publish(false);
        press(dialog("修复问题"), CANCEL);

        assertEquals(MainActivity.class.getName(), started(welcome).getComponent().getClassName());
        // Cancel starts no service, so nothing is recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aForcedUpdateDownloadsAtOnce() throws Exception
    {
        // No button is pressed here: the toast and the service start follow from publishing a
        // forced version alone.
        publish(true);
        waitForToast("正在更新程序...");

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(URL, service.getStringExtra("url"));
    }
}
