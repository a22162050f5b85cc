/*
 * Checks the menu items that download sources, measures and the maximum amount into local tables,
 * the single-source sync screen, the district name request, and the stopping of the download
 * services. Robolectric does not run started services by itself, so runStartedServices takes each
 * queued start intent and builds and starts that service. waitFor then polls the database until
 * the background work has written the expected rows.
 */
package tz.co.iwachu.icratwo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends AppTest {

    /**
     * These handlers read back the sources and measures that the downloads store.
     */
    SpinnerDBHandler sources = new SpinnerDBHandler(app);
    VipimoDBHandler vipimo = new VipimoDBHandler(app);

    /** Runs, as Android would, each service that the app has asked to start, and names them. */
    List<String> runStartedServices() throws Exception {
        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so the loop drains the queue
        // and ends at null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Only the simple class name is kept, so the tests compare against names such as
            // MaxAmount.
            started.add(name.substring(name.lastIndexOf('.') + 1));
            // Class.forName loads the service from the intent's class name; create followed by
            // startCommand with flags 0 and start id 1 matches a single start by the system.
            Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
        return started;
    }

    @Test
    public void officeDownloadStoresTheCouncilsSources() throws Exception {
        login("asha", "siri123", "ofisi");
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.start_service);
        assertEquals("Vyanzo Vinapakuliwa", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("SourcesCRASync"), runStartedServices());
        waitFor(() -> sources.getAllSources("asha").size() == 3);
    }

    @Test
    public void agentDownloadStoresSourcesVipimoAndMaximumAndDropsAGoneKipimo() throws Exception {
        // A measure with kid K9 is stored before login; after the download it is expected to be
        // gone.
        vipimo.insertVipimo("Debe", "300", "K9", "juma", "SK01");
        login("juma", "siri123", "sokokuu");
        MainActivity home = home();
        // Close-guard errors are reset here so that only cursors left open from this point on are
        // counted below.
        ShadowCloseGuard.reset();
        shadowOf(home).clickMenuItem(R.id.start_service);
        assertEquals("Inapakua taarifa za vyanzo vyako", ShadowToast.getTextOfLatestToast());
        // The list keeps the order in which the app queued the starts.
        assertEquals(List.of("MaxAmount", "WakalaSourcesSync", "WakalaSourcesVipimo"), runStartedServices());
        MaxController max = new MaxController(app);
        // All four conditions are polled together because the three services write independently
        // and may finish in any order.
        waitFor(() -> sources.getAllSources("juma").size() == 2 && max.getMaxNumber() == 50000.0
                && vipimo.getKipimoCountKid("K9") == 0 && vipimo.getAllVipimo("juma").size() == 2);
        assertEquals(2000.0, vipimo.getKipimoTozo("Gunia"), 0.001);
        // each lookup that the download makes closes its cursor
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(e -> e.getMessage().contains("Cursor")).count());

        goOffline();
        shadowOf(home).clickMenuItem(R.id.start_service);
        assertEquals("Hakuna mtandao wa intaneti!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncSourceFindsOneSourceByNumber() throws Exception {
        login("juma", "siri123", "sokokuu");
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.sync_single);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertOpens(SyncSource.class, next);
        SyncSource screen = Robolectric.buildActivity(SyncSource.class, next).setup().get();
        screen.findViewById(R.id.syncSourceBtn).performClick();
        assertEquals("Weka namba ya chanzo/mlipa kodi kwanza", ShadowToast.getTextOfLatestToast());

        // The first click stores the source for this number. A second click for the same number
        // reports that it is already stored, and an unknown number stores nothing, which leaves
        // one source.
        type(screen, R.id.srcNumberId, "1002");
        screen.findViewById(R.id.syncSourceBtn).performClick();
        waitForToast("Umefanikiwa kupakua");
        assertEquals("Ada ya maegesho", sources.getAllSources("juma").get(0).getSourceName());
        screen.findViewById(R.id.syncSourceBtn).performClick();
        waitForToast("Taarifa hii imeshapakuliwa tayari");

        type(screen, R.id.srcNumberId, "2001");
        screen.findViewById(R.id.syncSourceBtn).performClick();
        waitForToast("Hakuna taarifa iliyopatikana!");
        assertEquals(1, sources.getAllSources("juma").size());
    }

    @Test
    public void districtNameIsNotStoredFromAFailedRequest() throws Exception {
        // Binding a socket and then closing it gives a port with nothing listening, so the request
        // fails with a refused connection.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Login.base_url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        Login.council_code = "IWC";
        // get blocks the test thread until the task's background work ends; idle then runs the
        // task's main-thread completion, where any result would be stored.
        new RemoteDName(app, "sokokuu").execute("sokokuu").get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new DNameController(app).getDname());
    }

    @Test
    public void stopServiceStopsTheDownloadsFromLoginAndHome() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // With no one logged in, stopping from Login sends a stop to all four download services,
        // in this order.
        shadowOf(login).clickMenuItem(R.id.stop_service);
        assertEquals("Kupakua kumesitishwa!", ShadowToast.getTextOfLatestToast());
        List<String> stopped = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getShortClassName());
        }
        assertEquals(List.of(".SourcesCRASync", ".MaxAmount", ".WakalaSourcesSync", ".WakalaSourcesVipimo"), stopped);

        login("juma", "siri123", "sokokuu");
        shadowOf(home()).clickMenuItem(R.id.stop_service);
        // From home after an agent login, the first three stops come in this order.
        assertEquals(".MaxAmount", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
        assertEquals(".WakalaSourcesVipimo", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
        assertEquals(".WakalaSourcesSync", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
    }
}
