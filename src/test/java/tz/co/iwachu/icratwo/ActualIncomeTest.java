/*
 * Exercises the office-side screens: client registration, recording money received, and the
 * refusal an agent gets from that form. Each test logs in through AppTest, drives a screen by
 * typing into its fields and clicking its buttons, and then checks the latest toast or dialog text
 * together with what the database handlers and controllers hold.
 */
package tz.co.iwachu.icratwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActualIncomeTest extends AppTest {

    @Test
    public void registerClientStoresItAndRefusesAnEmptyField() throws Exception {
        login("oadmin", "siri123", "ofisi");
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.register_clients);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertOpens(RegisterClients.class, next);
        // The intent captured from the home menu is passed to buildActivity, so the new screen
        // starts with the same intent that home sent.
        RegisterClients screen = Robolectric.buildActivity(RegisterClients.class, next).setup().get();
        type(screen, R.id.c_name, "Duka la Amani");
        type(screen, R.id.council_code, "IWC");
        type(screen, R.id.region_code, "R01");
        // The address field is still empty, so this click must be refused and the client table
        // must stay at zero rows.
        screen.findViewById(R.id.registerBtn).performClick();
        assertEquals("Weka taarifa zote", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new ClientsDBHandler(app).getAllClients().size());

        type(screen, R.id.c_address, "S.L.P 12");
        screen.findViewById(R.id.registerBtn).performClick();
        assertEquals("Umefanikiwa kusajili", ShadowToast.getTextOfLatestToast());
        assertEquals("Duka la Amani", new ClientsDBHandler(app).getAllClients().get(0).getClientName());
    }

    @Test
    public void officeRecordsMoneyReceivedFromTheHomeButtonToTheHomeList() throws Exception {
        // The client and a source owned by the office user exist before login, and the saved row
        // is expected to carry them as its client and branch source.
        new ClientsDBHandler(app).insertClient("Duka la Amani", "S.L.P 12", "IWC", "R01");
        new SpinnerDBHandler(app).insertSources("Leseni ya biashara", "OF01", "asha");
        login("asha", "siri123", "ofisi");
        MainActivity home = home();
        home.findViewById(R.id.addActualIncomeBtn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertOpens(NewActualIncome.class, next);
        NewActualIncome screen = Robolectric.buildActivity(NewActualIncome.class, next).setup().get();
        type(screen, R.id.income_amount, "90000");
        // Only the amount is filled in and the receipt number is missing, so saving is refused.
        screen.findViewById(R.id.saveActualIncomeBtn).performClick();
        assertEquals("Weka kiasi na namba ya stakabadhi", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.rcpt, "R-77");
        type(screen, R.id.chq, "CHQ-1");
        type(screen, R.id.muda, "Januari");
        screen.findViewById(R.id.saveActualIncomeBtn).performClick();
        assertOpens(MainActivity.class, shadowOf(screen).getNextStartedActivity());

        // Home is reopened offline so that it does not start the upload seen in MainActivityTest,
        // which leaves the new row listed.
        goOffline();
        assertEquals(1, ((ListView) home().findViewById(android.R.id.list)).getAdapter().getCount());
        HashMap<String, String> row = actualIncome.getAllRecords(0).get(0);
        assertEquals("Duka la Amani", row.get("client"));
        assertEquals("OF01", row.get("branch_src"));
        assertEquals("R-77", row.get("rcpt"));
        assertEquals("asha", row.get("user"));
    }

    @Test
    public void agentIsRefusedByAddActualIncome() throws Exception {
        login("juma", "siri123", "sokokuu");
        MainActivity home = home();
        // Calling addActualIncome directly with a null view must show the refusal dialog and start
        // no screen.
        home.addActualIncome(null);
        assertEquals("Mwamala huu unafanyika kwa mhasibu wa wilaya tu!", latestDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
