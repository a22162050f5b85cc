/*
 * Tests the agent's income form: receipt numbering, filling in the amount from a measure, and the
 * checks made on save. openFromHome clicks the home button and builds NewIncome from the intent it
 * started, so each form starts fresh with whatever was seeded before it. Saved rows are read back
 * through the shared IncomeController.
 */
package tz.co.iwachu.icratwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewIncomeTest extends AppTest {

    /** Opens NewIncome from the agent's home button. */
    NewIncome openFromHome() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.addIncomeBtn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertOpens(NewIncome.class, next);
        return Robolectric.buildActivity(NewIncome.class, next).setup().get();
    }

    @Test
    public void twoPaymentsGetRisingReceiptsAndShowOnTheHomeList() throws Exception {
        // One source, a measure of 500 for that source, and a maximum of 5000 are stored before
        // login, so the form has a source and a measure to offer and a limit to check against.
        new SpinnerDBHandler(app).insertSources("Ushuru wa soko", "SK01", "juma");
        new VipimoDBHandler(app).insertVipimo("Ndoo", "500", "K1", "juma", "SK01");
        new MaxController(app).insertMaxAmount(5000.0);
        login("juma", "siri123", "sokokuu");
        // Being offline keeps home from uploading the saved rows between the two forms.
        goOffline();

        NewIncome screen = openFromHome();
        type(screen, R.id.income_amount, "1500");
        screen.findViewById(R.id.saveIncomeBtn).performClick();
        assertOpens(MainActivity.class, shadowOf(screen).getNextStartedActivity());

        screen = openFromHome();
        type(screen, R.id.income_amount, "");
        ((Spinner) screen.findViewById(R.id.kipimo_spinner)).setSelection(0);
        // The spinner's selection reaches the form through the looper, hence the idle before the
        // field is read; the measure's fee appears formatted as the double 500.0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("500.0", ((EditText) screen.findViewById(R.id.income_amount)).getText().toString());
        screen.findViewById(R.id.saveIncomeBtn).performClick();
        assertOpens(MainActivity.class, shadowOf(screen).getNextStartedActivity());

        ListView list = (ListView) home().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The newest row comes first, and the second save got receipt 2, one above the first.
        assertEquals("2", income.getAllRecords(0).get(0).get("receipt"));
        assertEquals("1", income.getAllRecords(0).get(1).get("receipt"));
        assertEquals("Ushuru wa soko", income.getAllRecords(0).get(1).get("fromClient"));
        // The two saves add up to the pending total: 1500 plus 500 gives 2000.
        assertEquals(2000.0, income.getTotalPending(), 0.001);
    }

    @Test
    public void saveRefusesWithoutSourceOrAmountAndPastTheMaximum() throws Exception {
        // The maximum is 1000 and no source is stored, so save is refused first for the missing
        // source.
        new MaxController(app).insertMaxAmount(1000.0);
        login("juma", "siri123", "sokokuu");
        NewIncome screen = openFromHome();
        type(screen, R.id.income_amount, "500");
        screen.findViewById(R.id.saveIncomeBtn).performClick();
        assertEquals("Pakua vyanzo vyako kwanza", ShadowToast.getTextOfLatestToast());

        new SpinnerDBHandler(app).insertSources("Ushuru wa soko", "SK01", "juma");
        screen = openFromHome();
        type(screen, R.id.income_amount, "");
        screen.findViewById(R.id.saveIncomeBtn).performClick();
        assertEquals("Weka kiasi sahihi", ShadowToast.getTextOfLatestToast());

        // 1000.5 is above the 1000 maximum by only a fraction, yet it is still refused and nothing
        // is stored.
        type(screen, R.id.income_amount, "1000.5");
        screen.findViewById(R.id.saveIncomeBtn).performClick();
        assertEquals("Kiasi kimezidi kiwango chako, tuma taarifa zinazosubiri kwanza", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, income.dbSyncCount());
    }

    @Test
    public void officeUserIsRefusedByAddIncome() throws Exception {
        login("asha", "siri123", "ofisi");
        MainActivity home = home();
        // Calling addIncome directly with a null view must show the office user's refusal dialog
        // and start no screen.
        home.addIncome(null);
        assertEquals("Mwamala huu unafanywa na mkusanya mapato tu!", latestDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
