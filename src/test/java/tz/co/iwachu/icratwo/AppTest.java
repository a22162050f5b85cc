/*
 * Base for the Robolectric tests: before each test a CouncilServer is seeded from a file and
 * started, its address and the region and council codes are saved as the app's settings, and after
 * the test it is stopped. The helpers drive screens the way a user would. waitFor pumps the main
 * looper so that callbacks from network work can land before a test checks its results. Tests
 * usually seed rows, call login, then home, and then act on the screen; the shared controllers
 * read the same app database that the screens write.
 */
package tz.co.iwachu.icratwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.CouncilServer;

/** What the tests share: the server stand-in on a free port, saved as the app's url, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    CouncilServer server;
    /**
     * These controllers work on the app's own database and are shared by subclasses, both to seed
     * pending rows and to read back what the screens stored.
     */
    Application app = RuntimeEnvironment.getApplication();
    IncomeController income = new IncomeController(app);
    ActualIncomeController actualIncome = new ActualIncomeController(app);

    @Before
    public void startServer() throws Exception {
        server = new CouncilServer(Paths.get("stubs/seed.txt"));
        // The port that start returns is read back so that the saved url points at the running
        // server.
        int port = server.start(0);
        // The url is stored with no scheme and with a trailing slash, the same form the settings
        // screen saves in LoginTest.
        new BaseURLController(app).insertUrl("127.0.0.1:" + port + "/", "R01", "IWC", "Halmashauri", "Printa");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the app's callbacks land, until what is asked for is there. */
    static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        // The wait lasts twenty seconds in all; when it expires the test fails instead of hanging.
        long deadline = System.currentTimeMillis() + 20000;
        T value;
        // Both null and Boolean.FALSE count as not ready, so a supplier may return either an
        // object such as an Intent or a boolean condition.
        while ((value = what.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            // idle runs every task queued on the main looper so far, and the short sleep then
            // gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value;
    }

    static String waitForToast(String text) throws InterruptedException {
        // showedToast matches any toast shown so far, not only the latest, so an earlier toast
        // with the same text also ends the wait.
        return waitFor(() -> ShadowToast.showedToast(text) ? text : null);
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown or the dialog has no message, so tests can compare
        // the result directly with an expected string.
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    static Intent waitForStart(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        // This compares the component's class name, so the intent must be explicit; an implicit
        // intent has a null component and would throw here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    void goOffline() {
        // A null active network is what the app's connectivity checks read as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen and returns the screen that it opens. */
    Intent login(String name, String password, String soko) throws InterruptedException {
        // Each call builds a fresh Login screen, so calling login again switches the logged-in
        // user, as MainActivityTest does between the agent and the office user.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_name, name);
        type(login, R.id.login_password, password);
        type(login, R.id.soko, soko);
        login.findViewById(R.id.loginBtn).performClick();
        // An online login opens the next screen only after the server answers, which is why the
        // started intent is waited for.
        return waitForStart(login);
    }

    /** A pending row, as NewIncome stores it. */
    void pendingIncome(String amount, String date) {
        HashMap<String, String> row = new HashMap<>();
        row.put("amount", amount);
        row.put("rdate", date);
        // The receipt is fixed at one and the user is the agent account the tests log in as, so
        // these rows appear in that agent's home list.
        row.put("receipt", "1");
        row.put("fromClient", "Ushuru wa soko");
        row.put("user", "juma");
        row.put("council_code", "IWC");
        income.insertIncome(row);
    }

    /** A pending row, as NewActualIncome stores it. */
    void pendingActualIncome(String amount, String date) {
        HashMap<String, String> row = new HashMap<>();
        row.put("amount", amount);
        row.put("rdate", date);
        row.put("client", "Duka la Amani");
        row.put("rcpt", "R-77");
        row.put("council_code", "IWC");
        actualIncome.insertActualIncome(row);
    }

    /** Opens the home screen as the login left it. */
    MainActivity home() {
        // A new activity is built on each call, so its setup runs again and reads whatever login
        // state Login's static fields hold at that moment.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
