/*
 * Checks two things about background services. First, each class in STARTED_BY_THE_APP must
 * resolve through the package manager, meaning the manifest declares it. Then, with a logged-in
 * user and a device, the main page is built and the test collects started services until
 * LogUploadService appears and at least three connections are bound. Last, it creates and binds
 * NettyP2PService itself and opens a socket to the port it reports.
 */
package com.cm.sjy.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The services the app starts in the background are declared, and the main page's P2P file proxy comes up on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /** Every service class the code starts or binds (startService / bindService / MethodUtils.startService). */
    private static final Class<?>[] STARTED_BY_THE_APP = {
            CoreService.class, DeviceSearchService.class, WhiteService.class, ExportFileService.class,
            ImportFileFromUSBService.class, LocalAlbumCheckService.class,
            com.cm.sjy.data.source.local.CMMultiFileObserverService.class, NettyP2PService.class,
            com.cm.sjy.log.core.LogUploadService.class, cc.cume.usb.device.download.OtgDownloadService.class,
            com.cm.sjy.ui.ikj.AudioServiceNew.class, com.cm.sjy.ui.projection.FloatingViewService.class};

    @Test
    public void theMainPageStartsDeclaredServicesAndTheP2PProxyListens() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> type : STARTED_BY_THE_APP) {
            // resolveService gives null for a class the manifest does not declare, and the message
            // names that class.
            assertNotNull(type.getSimpleName() + " is declared", app.getPackageManager().resolveService(new Intent(app, type), 0));
        }

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1");
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> started = new ArrayList<>();
        Session.waitFor(() -> {
            // getNextStartedService takes each intent off the queue, so names are gathered into
            // started across polls; a service seen in an early poll would otherwise be lost.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                started.add(i.getComponent().getClassName());
            }
            return started.contains(com.cm.sjy.log.core.LogUploadService.class.getName())
                    && shadowOf(app).getBoundServiceConnections().size() >= 3;
        });
        assertTrue(started.toString(), started.contains(com.cm.sjy.log.core.LogUploadService.class.getName()));
        assertTrue("CoreService, the P2P proxy and the backup folder watcher are bound",
                shadowOf(app).getBoundServiceConnections().size() >= 3);

        // the system brings the bound P2P proxy up: it serves on a port of 18000-18999 of 127.0.0.1
        ServiceController<NettyP2PService> proxy = Robolectric.buildService(NettyP2PService.class).create().bind();
        // The port reads -1 until the server is listening, so the test waits for its asynchronous
        // start.
        assertTrue(Session.waitFor(() -> NettyP2PService.getNettyHttpServerPort() != -1));
        int port = NettyP2PService.getNettyHttpServerPort();
        // The upper bound is exclusive: port 18000 passes, 19000 fails.
        assertTrue(port >= 18000 && port < 19000);
        try (Socket socket = new Socket("127.0.0.1", port)) {
            assertTrue(socket.isConnected());
        }
        // The service is destroyed at the end; the socket is already closed by try-with-resources.
        proxy.destroy();
    }
}
