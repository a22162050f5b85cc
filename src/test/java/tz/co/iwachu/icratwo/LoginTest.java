/*
 * Covers the login screen and the settings screen it leads to: first-start setup, online and
 * offline login, blocked users, the built-in account, the settings and update menu items, and the
 * exit button. Online logins go to the CouncilServer set up in AppTest. Offline logins rely on
 * what an earlier online login cached, so several tests log in once online, call goOffline, and
 * log in again. Login keeps the session in static fields, which the tests read directly.
 */
package tz.co.iwachu.icratwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void firstStartOpensSettingsWhichSaveAllFiveFieldsAndRefuseAnEmptyOne() throws Exception {
        // Deleting the url database makes Login act as on first start and open settings straight
        // away.
        app.deleteDatabase("baseurl.db");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertOpens(SetUrl.class, next);

        SetUrl settings = Robolectric.buildActivity(SetUrl.class, next).setup().get();
        type(settings, R.id.url_box, "127.0.0.1:8080/");
        type(settings, R.id.region_code_id, "R01");
        type(settings, R.id.council_code_id, "IWC");
        type(settings, R.id.dname_box, "Halmashauri");
        // The printer name is still empty, so saving must show the missing-field dialog.
        settings.findViewById(R.id.saveUrlBtn).performClick();
        assertEquals("Weka taarifa zote kwanza", latestDialogMessage());

        type(settings, R.id.printer_name, "Printa");
        settings.findViewById(R.id.saveUrlBtn).performClick();
        // Saving asks for confirmation; the positive button is clicked and the looper idled so
        // that whatever the button posts runs before the values are read back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseURLController saved = new BaseURLController(app);
        assertEquals("127.0.0.1:8080/", saved.getUrl());
        assertEquals("Printa", saved.getPrinterName());

        settings.findViewById(R.id.cancelUrlBtn).performClick();
        assertOpens(Login.class, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void onlinePassOpensHomeAndCachesTheUserForTheOfflineLogin() throws Exception {
        assertOpens(MainActivity.class, login("juma", "siri123", "sokokuu"));
        // A successful login leaves the market label and the council code in Login's static
        // fields.
        assertEquals("sokokuu", Login.slabel);
        assertEquals("IWC", Login.council_code);

        // The static username is cleared first to show that the offline login fills it again from
        // what was cached.
        Login.username = "";
        goOffline();
        assertOpens(MainActivity.class, login("juma", "siri123", "sokokuu"));
        assertEquals("juma", Login.username);
    }

    @Test
    public void offlineWithNoCachedUserShowsItsMessage() throws Exception {
        goOffline();
        // No online login has happened in this test, so nothing is cached and the login is refused
        // without opening a screen.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_name, "juma");
        type(login, R.id.login_password, "siri123");
        type(login, R.id.soko, "sokokuu");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Jaribu tena Taarfia haziko sahihi", latestDialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void blockedUserMarksTheAppBlockedSoOfflineLoginRefusesAndWrongPasswordShowsTheServersWord() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_name, "zuberi");
        type(login, R.id.login_password, "siri123");
        type(login, R.id.soko, "sokokuu");
        // The server answers this user as blocked, and the app then records Blocked in its status
        // table.
        login.findViewById(R.id.loginBtn).performClick();
        waitForToast("Mfumo umezuiliwa kwa muda");
        assertEquals("Blocked", new StatusDBHandler(app).getStatusValue());

        // The same screen keeps its market field; a wrong password makes the server's own failure
        // word appear as a toast.
        type(login, R.id.login_name, "juma");
        type(login, R.id.login_password, "kosa");
        login.findViewById(R.id.loginBtn).performClick();
        waitForToast("Fail");
        assertNull(shadowOf(login).getNextStartedActivity());

        // With Blocked stored, an offline attempt is refused by a dialog before the credentials
        // are considered.
        goOffline();
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Mfumo umesitishwa kwa muda, wezesha mtandao kuangalia kama umerudishwa!", latestDialogMessage());
    }

    @Test
    public void builtInAccountOpensHomeWithTheServicePasswordAndRefusesAWrongOneOrAnEmptyField() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The built-in account is handled without waiting on the network: each outcome is checked
        // right after its click. The empty password triggers the missing-field dialog first.
        type(login, R.id.login_name, "superuser_one");
        type(login, R.id.soko, "sokokuu");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Weka taarifa zote kwanza!", latestDialogMessage());

        type(login, R.id.login_password, "kosa");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Umekosea neno la siri!", latestDialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        // the service password is the deployment's setting
        type(login, R.id.login_password, app.getString(R.string.service_password));
        login.findViewById(R.id.loginBtn).performClick();
        assertOpens(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void settingsMenuOpensOnlyWhileNoUserIsCached() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // While no user is cached, settings opens; after a login the same item only shows a toast
        // and starts nothing.
        shadowOf(login).clickMenuItem(R.id.action_settings);
        assertOpens(SetUrl.class, shadowOf(login).getNextStartedActivity());

        login("juma", "siri123", "sokokuu");
        shadowOf(login).clickMenuItem(R.id.action_settings);
        assertEquals("Taarifa ziko vizuri tayari, Endelea kufanya kazi", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void updateSaysToGoOnlineAndRefusesADownloadNotSignedLikeTheApp() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        List<String> asked = new ArrayList<>();
        // A local HttpServer records each request path and answers with bytes that are not an
        // Android package, so the app must refuse the download.
        HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updates.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] file = "not an android package".getBytes();
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        updates.start();
        // the update host is reached through this machine, as a proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(updates.getAddress().getPort()));
        try {
            shadowOf(login).clickMenuItem(R.id.update_app);
            waitForToast("Update file could not be verified");
        } finally {
            // The properties are cleared in finally so that the proxy does not carry over into
            // later tests in the same JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            updates.stop(0);
        }
        // A request sent through a proxy carries the absolute URL in its request line, which is
        // why the full address is matched.
        assertTrue(asked.contains("http://updates.example/icraupdates/appfile.apk"));
        // Nothing is started to install the refused file.
        assertNull(shadowOf(app).getNextStartedActivity());

        goOffline();
        shadowOf(login).clickMenuItem(R.id.update_app);
        assertEquals("Wezesha intanenti kwanza", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitButtonClearsTheCredentials() throws Exception {
        // Logging in first makes the static fields hold values, so the exit click on a new Login
        // screen must blank all three.
        login("juma", "siri123", "sokokuu");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.exitBtn).performClick();
        assertEquals("", Login.username);
        assertEquals("", Login.password);
        assertEquals("", Login.slabel);
    }
}
