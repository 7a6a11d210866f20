/*
 * Robolectric tests of a member's health records. records taps the menu entry, which opens Login
 * first, logs in through MemberTest, taps again and follows HealthRecordList. Groups open and
 * close through toggle. HealthRecordCreate's button rows are filled with choose, found by their
 * integer tag, and its typed cells with MemberTest.type. HealthRecords holds the server's records
 * for each member id.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Login;
import com.selbenix.Hospital.Register.ArmedForceTYSD.HealthRecord.HealthRecordCreate;
import com.selbenix.Hospital.Register.ArmedForceTYSD.HealthRecord.HealthRecordList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HealthRecords;

/** The member's health records: the list from the server, and a new record that is listed afterwards. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /** The records screen of A123456789: the menu entry asks for the login first. */
    static Activity records() throws Exception {
        MainMenu menu = Host.menu();
        Host.click(menu, "健康紀錄");
        // Logs in with the ID, the birthday as year, month and day, and the password.
        MemberTest.login(Host.follow(Login.class), "A123456789", 79, 5, 12, "abc12345");
        // Now that the member is logged in, the same entry opens the records list.
        Host.click(menu, "健康紀錄");
        Activity list = Host.follow(HealthRecordList.class);
        Host.settle();
        return list;
    }

    /** Taps a group's title row to open or close it. */
    static void toggle(Activity list, String group) {
        ((View) Host.find(list.getWindow().getDecorView(), group).getParent()).findViewById(R.id.extendButton).performClick();
        // Runs the main looper so the list is drawn again with the group opened or closed.
        Host.idle();
    }

    /** Opens the chooser of a button row and picks an item. */
    static void choose(Activity screen, int row, String item) {
        ((ListView) screen.findViewById(R.id.baseAccount)).findViewWithTag(row).findViewById(R.id.inputButton).performClick();
        Host.idle();
        Host.choose(item);
    }

    @Test
    public void recordsAreListedAndANewOneIsListedAfterSaving() throws Exception {
        Activity list = records();
        String shown = Host.describe(list);
        // Groups start closed, so the two titles are adjacent.
        assertTrue(shown, shown.contains("血糖紀錄\n  血壓、心跳紀錄\n"));
        toggle(list, "血糖紀錄");
        shown = Host.describe(list);
        // Records are listed newest first: yesterday's, then the day before.
        assertTrue(shown, shown.contains("血糖紀錄\n  " + Host.day(-1, "yyyy/MM/dd") + " 09:05 早餐後 血糖 132 mg/dL\n  "
                + Host.day(-2, "yyyy/MM/dd") + " 07:15 早餐前 血糖 96 mg/dL\n  血壓"));

        Host.tap(list, "新增血糖");
        Activity create = Host.follow(HealthRecordCreate.class);
        choose(create, 1, "午餐後");
        MemberTest.type(create, 4, "250");
        // Clearing removes both the chosen period and the typed value.
        Host.tap(create, "清除");
        String form = Host.describe(create);
        assertFalse(form, form.contains("午餐後") || form.contains("250"));
        choose(create, 1, "睡前");
        MemberTest.type(create, 4, "118");
        Host.tap(create, "送出");
        Host.settle();
        assertTrue(create.isFinishing());
        // After saving, the server holds four records for member 1001.
        assertEquals(4, HealthRecords.of(1001).size());

        // Passing the create screen's result back makes the list reload; both groups start closed
        // again, so the adapter has two rows.
        Host.result(create, list);
        ListView rows = list.findViewById(R.id.baseAccount);
        assertEquals(2, rows.getAdapter().getCount());
        toggle(list, "血糖紀錄");
        // Child 1 is the first record under the opened group, and it must be the one just saved.
        String text = ((TextView) rows.getChildAt(1).findViewById(R.id.showTextview)).getText().toString();
        assertTrue(text, text.endsWith(" 睡前 血糖 118 mg/dL"));
    }

    @Test
    public void emptyRequiredCellIsRefusedBeforeSending() throws Exception {
        Activity list = records();
        Host.tap(list, "新增血壓");
        Activity create = Host.follow(HealthRecordCreate.class);
        MemberTest.type(create, 4, "121");
        Host.tap(create, "送出");
        // The measuring-period cell is required; leaving it empty is refused before sending, and
        // the form stays open.
        assertEquals("  健康紀錄\n  量測時段是必填項目，請不要空白\n  好的，我瞭解了\n", Host.dialogText());
        assertFalse(create.isFinishing());
    }
}
