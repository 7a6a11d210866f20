/*
 * Robolectric tests of the bus screens, driven through Host. Each test starts a fresh process with
 * the Buses clock fixed, opens BusMenu from the main menu, taps a row and follows the activity
 * that row starts, then reads the list rows back as text. busMenu returns once the menu list has
 * data or the load-failure dialog has appeared, so each caller can handle either outcome.
 * Buses.withdraw removes a line on the server side during a test, and that is how the refresh path
 * and the error paths are reached.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.selbenix.Hospital.Register.ArmedForceTYSD.bus.BusMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.bus.FromHospital;
import com.selbenix.Hospital.Register.ArmedForceTYSD.bus.ToHospital;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalTime;

import standin.Buses;

/** Buses at the hospital stop and along each line, from the traffic host via GetBusList. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // A fixed clock at 08:05 keeps the expected minutes and clock times, such as "約 4 分到院" or
        // "08:19", the same on every run.
        Buses.setTime(LocalTime.of(8, 5));
    }

    static BusMenu busMenu(MainMenu menu) {
        Host.click(menu, "公車動態");
        BusMenu bus = Host.follow(BusMenu.class);
        // Both outcomes end the wait: the adapter is set once data arrives, or the failure dialog
        // is shown instead. Without the second case, a menu whose load fails would hit Host's 15
        // second timeout.
        Host.waitFor(() -> ((ListView) bus.findViewById(R.id.baseAccount)).getAdapter() != null || shown("無法取得公車資訊") > 0);
        return bus;
    }

    static <T extends Activity> T tap(BusMenu bus, String row, Class<T> type) {
        Host.click(bus, row);
        return Host.follow(type);
    }

    /** The texts of one list row, e.g. "國軍桃園總醫院 4 分". */
    static String row(Activity screen, int list, int index, int... ids) {
        // getChildAt counts only the rows that are laid out, not adapter positions, so index must
        // be a row that is on screen.
        View row = ((ListView) screen.findViewById(list)).getChildAt(index);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // A space goes in only once the builder holds text, so an empty first field adds no
            // leading space, and trim drops any space left at the end.
            text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString().trim();
    }

    static long shown(String message) {
        // Counts every alert dialog in Robolectric's shown list, dismissed ones too, whose message
        // equals the text exactly. A count of 1 therefore means the message was shown once in the
        // whole test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    @Test
    public void menuListsTheLinesAndTheOverviewShowsTheBusesDue() {
        BusMenu bus = busMenu(Host.menu());
        // Three laid-out rows: the due-buses row plus the two line rows that the describe check
        // below names.
        assertEquals(3, ((ListView) bus.findViewById(R.id.baseAccount)).getChildCount());
        assertTrue(Host.describe(bus).contains("5053 公車動態\n(往中壢)\n  712 公車動態\n(龍潭環線)"));

        FromHospital due = tap(bus, "最新經本院公車動態", FromHospital.class);
        Host.settle();   // a refresh due at once (second 30) ends here, not in the next test
        int[] ids = {R.id.tv_routerDesc, R.id.tv_est, R.id.tv_arriveTime, R.id.tv_arrived};
        assertEquals("5053 往中壢 約 4 分到院", row(due, R.id.baseAccount, 0, ids));
        assertEquals("5053 往龍潭 約 08:19 到站", row(due, R.id.baseAccount, 1, ids));
        assertEquals("712 龍潭環線 約 3 分到院", row(due, R.id.baseAccount, 2, ids));

        // A minute later the refresh comes back a line short; rows drawn before it is shown stay whole.
        Buses.withdraw("712");
        // Moves the main looper's clock on one minute, which runs the periodic refresh that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Waits for the worker thread to shrink Databall's shared list to 2 without running the
        // main queue, so the adapter has not yet been told about the change.
        Host.waitWithoutIdle(() -> Databall.Share().getBusList.getAllBusStopArray().size() == 2);
        ListView list = due.findViewById(R.id.baseAccount);
        // Asks the adapter directly for position 2 while the shared list already holds two lines;
        // the row must still show the withdrawn 712.
        assertEquals("712 龍潭環線", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_routerDesc)).getText());
        // Running the main queue now delivers the update, and the list drops to two rows.
        Host.settle();
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void lineShowsItsStopsPerDirection() {
        BusMenu bus = busMenu(Host.menu());
        // Host.click matches a view's whole text, so the newline inside the row label is part of
        // the key.
        ToHospital line = tap(bus, "5053 公車動態\n(往中壢)", ToHospital.class);
        assertEquals("5053 公車動態", ((TextView) line.findViewById(R.id.functionNameTextView)).getText().toString());
        int[] ids = {R.id.tv_busStopName, R.id.tv_arriveTime};
        assertEquals("龍潭 08:20", row(line, R.id.base, 0, ids));
        assertEquals("中興路口 1 分", row(line, R.id.base, 2, ids));
        assertEquals("國軍桃園總醫院 4 分", row(line, R.id.base, 3, ids));

        // Switching direction reloads the stops in the same activity; stop 0 becomes the other
        // terminus.
        Host.click(line, "往龍潭");
        assertEquals("中壢 08:10", row(line, R.id.base, 0, ids));
        assertEquals("國軍桃園總醫院 08:19", row(line, R.id.base, 3, ids));

        ToHospital loop = tap(bus, "712 公車動態\n(龍潭環線)", ToHospital.class);
        // On the loop line the direction switch area is hidden.
        assertEquals(View.GONE, loop.findViewById(R.id.functionArea).getVisibility());
        assertEquals("國軍桃園總醫院 3 分", row(loop, R.id.base, 2, ids));
    }

    @Test
    public void failedRequestsShowTheirErrorOnce() {
        MainMenu menu = Host.menu();
        BusMenu bus = busMenu(menu);
        // 712 is withdrawn after the menu has loaded, so the menu still lists it, but tapping it
        // gets an error and no screen starts.
        Buses.withdraw("712");
        Host.click(bus, "712 公車動態\n(龍潭環線)");
        Host.waitFor(() -> shown("目前沒有該路線的公車動態資訊。") > 0);
        assertNull(shadowOf(bus).getNextStartedActivity());
        Host.press(DialogInterface.BUTTON_POSITIVE);

        // With 5053 withdrawn as well, a second menu's load fails and shows the failure dialog.
        Buses.withdraw("5053");
        BusMenu empty = busMenu(menu);
        Host.waitFor(() -> shown("無法取得公車資訊") > 0);
        // The extra idle gives a second failure dialog the chance to appear, so that the count of
        // 1 below proves it did not.
        Host.idle();
        assertEquals(1, shown("無法取得公車資訊"));
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the failure dialog finishes the empty menu screen.
        assertTrue(empty.isFinishing());
        // The earlier line error is not shown again by the later failure.
        assertEquals(1, shown("目前沒有該路線的公車動態資訊。"));
    }
}
