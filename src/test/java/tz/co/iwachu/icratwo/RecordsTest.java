package tz.co.iwachu.icratwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordsTest extends AppTest {

    /** Sends what is pending through CRASync, as the home screen's sync does. */
    void syncPending() throws Exception {
        Robolectric.buildService(CRASync.class).create().startCommand(0, 1);
        waitFor(() -> income.dbSyncCount() == 0 && actualIncome.dbSyncCount() == 0);
    }

    /** Fills ViewRecords, asks for the records and waits for RecordsActivity's total. */
    RecordsActivity showRecords(Activity from, String sDate, String eDate) throws Exception {
        ViewRecords view = Robolectric.buildActivity(ViewRecords.class, shadowOf(from).getNextStartedActivity()).setup().get();
        type(view, R.id.start_date, sDate);
        type(view, R.id.end_date, eDate);
        view.findViewById(R.id.showRecordsBtn).performClick();
        Intent next = shadowOf(view).getNextStartedActivity();
        assertOpens(RecordsActivity.class, next);
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, next).setup().get();
        waitForTotal();
        return records;
    }

    /** Waits for RecordsActivity's total, the one dialog with a title. */
    static void waitForTotal() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() != null);
    }

    static int listed(RecordsActivity records) {
        return ((ListView) records.findViewById(R.id.list_records)).getAdapter().getCount();
    }

    static String total() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ": " + latestDialogMessage();
    }

    @Test
    public void agentSeesTheRecordsSyncedInTheRangeWithTheirTotal() throws Exception {
        pendingIncome("1500", "2026-12-10");
        pendingIncome("2500.5", "2026-12-11");
        pendingIncome("700", "2026-11-30");
        login("juma", "siri123", "sokokuu");
        syncPending();
        MainActivity home = home();
        home.findViewById(R.id.viewRecordsBtn).performClick();
        RecordsActivity records = showRecords(home, "2026-12-01", "2026-12-31");
        assertEquals("Jumla Ya Makusanyo: 4,000.50", total());
        assertEquals(2, listed(records));
    }

    @Test
    public void officeSeesEveryAgentsIncomeFromTheMenuAndItsOwnFromTheButton() throws Exception {
        pendingIncome("1500", "2026-12-10");
        pendingActualIncome("90000", "2026-12-12");
        login("asha", "siri123", "ofisi");
        syncPending();
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.view_collections);
        RecordsActivity records = showRecords(home, "2026-12-01", "2026-12-31");
        assertEquals("Jumla Ya Makusanyo: 1,500.00", total());
        assertEquals(1, listed(records));

        home.findViewById(R.id.viewRecordsBtn).performClick();
        records = showRecords(home, "2026-12-01", "2026-12-31");
        assertEquals("Jumla Ya Mapato: 90,000.00", total());
        TextView receipt = (TextView) ((ListView) records.findViewById(R.id.list_records)).getAdapter()
                .getView(0, null, null).findViewById(R.id.recordReceipt);
        assertEquals("R-77", receipt.getText().toString());
    }

    @Test
    public void adminReadsTheServerAndCouncilItGives() throws Exception {
        pendingActualIncome("90000", "2026-12-12");
        login("oadmin", "siri123", "ofisi");
        syncPending();
        String given = Login.base_url.substring("http://".length());
        Login.base_url = "http://127.0.0.1:1/";
        MainActivity home = home();
        home.findViewById(R.id.viewRecordsBtn).performClick();
        ViewRecords view = Robolectric.buildActivity(ViewRecords.class, shadowOf(home).getNextStartedActivity()).setup().get();
        type(view, R.id.start_date, "2026-12-01");
        type(view, R.id.end_date, "2026-12-31");
        view.findViewById(R.id.showRecordsBtn).performClick();
        assertEquals("Weka taarifa zote", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(view).getNextStartedActivity());

        type(view, R.id.url_box, given);
        type(view, R.id.council_code_id, "IWC");
        type(view, R.id.region_code_id, "R01");
        view.findViewById(R.id.showRecordsBtn).performClick();
        Robolectric.buildActivity(RecordsActivity.class, shadowOf(view).getNextStartedActivity()).setup();
        waitForTotal();
        assertEquals("Jumla Ya Mapato: 90,000.00", total());
    }

    @Test
    public void emptyDateIsRefusedAndAServerDownGivesTheDialog() throws Exception {
        login("juma", "siri123", "sokokuu");
        MainActivity home = home();
        home.findViewById(R.id.viewRecordsBtn).performClick();
        Intent toView = shadowOf(home).getNextStartedActivity();
        ViewRecords view = Robolectric.buildActivity(ViewRecords.class, toView).setup().get();
        type(view, R.id.start_date, "2026-12-01");
        view.findViewById(R.id.showRecordsBtn).performClick();
        assertEquals("Weka taarifa zote", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(view).getNextStartedActivity());

        server.stop();
        home.findViewById(R.id.viewRecordsBtn).performClick();
        showRecords(home, "2026-12-01", "2026-12-31");
        assertTrue(latestDialogMessage().startsWith("Kuna tatizo la intaneti, jaribu tena!"));
    }
}
