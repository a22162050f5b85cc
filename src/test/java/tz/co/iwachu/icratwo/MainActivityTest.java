/*
 * Tests the home screen: the list of pending rows for each user, the upload it starts when opened,
 * what happens on a blocked answer, and the refresh, internet and logout menu items. Pending rows
 * are seeded with AppTest's helpers before a login sets the user whose rows home shows. goOffline
 * keeps home from uploading the rows before they are counted. listed counts what the home list's
 * adapter holds.
 */
package tz.co.iwachu.icratwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    static int listed(MainActivity home) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // A list without an adapter counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void agentAndOfficeUserEachSeeTheirPendingRows() throws Exception {
        pendingIncome("1500", "2026-12-17");
        pendingIncome("700", "2026-12-17");
        pendingActualIncome("90000", "2026-12-17");
        // Logging in online as the office user and then as the agent caches both users, so the
        // later offline login as the office user succeeds.
        login("asha", "siri123", "ofisi");
        login("juma", "siri123", "sokokuu");
        goOffline();
        // The agent sees the two income rows but not the actual income row, and the toast carries
        // that count followed by a newline.
        assertEquals(2, listed(home()));
        assertEquals("Tuma taarifa hizi(2)\n", ShadowToast.getTextOfLatestToast());

        login("asha", "siri123", "ofisi");
        // The office user sees only the actual income row.
        assertEquals(1, listed(home()));
        assertEquals("Tuma taarifa hizi(1)\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingHomeSyncsThroughCRASyncAndTheNextOpeningDeletesTheSentRows() throws Exception {
        pendingIncome("1500", "2026-12-17");
        pendingActualIncome("90000", "2026-12-17");
        login("juma", "siri123", "sokokuu");
        home();
        // Opening home online with pending rows queues CRASync, which is run here by hand because
        // Robolectric does not run services.
        Intent sync = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(CRASync.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(CRASync.class, sync).create().startCommand(0, 1);
        // Both pending counts are polled until the service's uploads have finished.
        waitFor(() -> income.dbSyncCount() == 0 && actualIncome.dbSyncCount() == 0);
        assertEquals("1500", server.income.get(0).get("amount"));
        assertEquals("R-77", server.actualIncome.get(0).get("rcpt"));
        // A sent row stays in the income table, where checkOld counts it, until home opens again
        // and deletes it.
        assertEquals(1, income.checkOld());

        home();
        assertEquals(0, income.checkOld());
        assertEquals(0, actualIncome.checkOld());
    }

    @Test
    public void blockedAnswerMarksTheAppBlockedSoAddIncomeRefuses() throws Exception {
        pendingIncome("1500", "2026-12-17");
        login("juma", "siri123", "sokokuu");
        // Overriding the static username after login makes the upload from home go out under the
        // user that the server answers as blocked.
        Login.username = "zuberi";
        MainActivity home = home();
        waitForToast("Mfumo umezuiliwa kwa muda");
        assertEquals("Blocked", new StatusDBHandler(app).getStatusValue());
        // With Blocked stored, the add-income button is refused by a dialog.
        home.findViewById(R.id.addIncomeBtn).performClick();
        assertEquals("Mfumo umesitishwa kwa muda, funga mfumo harafu uingie upya kuangalia kama umewezeshwa!",
                latestDialogMessage());
    }

    @Test
    public void refreshSendsTheAgentsRowsOrSaysWhyNot() throws Exception {
        login("juma", "siri123", "sokokuu");
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.refresh);
        // With no pending rows, refresh only shows a dialog.
        assertEquals("Hakuna taarifa za kutumwa kwa sasa", latestDialogMessage());

        pendingIncome("1500", "2026-12-17");
        pendingIncome("300", "2026-12-17");
        shadowOf(home).clickMenuItem(R.id.refresh);
        assertEquals("Taarifa zinatumwa ofisi kuu, Subiri tafadhari..", latestDialogMessage());
        // Refresh sends both agent rows, and the wait ends when the success toast appears.
        waitForToast("Hongera umefanikiwa kutuma taarifa, kumbuka kupeleka fedha!");
        assertEquals(0, income.dbSyncCount());
        assertEquals(2, server.income.size());
        assertEquals("1500", server.income.get(0).get("amount"));
        // the home screen opens again once, not once a row
        assertOpens(MainActivity.class, shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(home).getNextStartedActivity());

        pendingIncome("700", "2026-12-17");
        // Offline with a pending row, refresh is refused by the network dialog.
        goOffline();
        shadowOf(home).clickMenuItem(R.id.refresh);
        assertEquals("Wezesha mtandao wa Intanet!", latestDialogMessage());
    }

    @Test
    public void internetItemsSayWhenTheNetworkIsAlreadyAsAsked() throws Exception {
        login("juma", "siri123", "sokokuu");
        MainActivity home = home();
        // The device starts online, so enabling reports that the network is already on; after
        // goOffline, stopping reports that it is already off.
        shadowOf(home).clickMenuItem(R.id.enable_internet);
        assertEquals("Tayari mtandao wa intanenti umewezeshwa", latestDialogMessage());
        goOffline();
        shadowOf(home).clickMenuItem(R.id.stop_internet);
        assertEquals("Tayari mtandao wa intanenti umesitishwa", latestDialogMessage());
    }

    @Test
    public void logoutClearsTheCredentials() throws Exception {
        login("asha", "siri123", "ofisi");
        // Logging out from the home menu blanks the same three static fields as the exit button on
        // Login.
        shadowOf(home()).clickMenuItem(R.id.logout_me);
        assertEquals("", Login.username);
        assertEquals("", Login.password);
        assertEquals("", Login.slabel);
    }
}
