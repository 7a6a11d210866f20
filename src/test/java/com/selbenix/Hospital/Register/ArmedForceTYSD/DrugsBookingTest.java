/*
 * Robolectric tests of the chronic-prescription refill flow. open shows
 * DrugsBookingReaderDataInput from the menu, enter fills the ID and the birthday through input
 * dialogs and queries, and the test then follows DrugsBookingList. Refills holds the server's
 * bookings and cut-off, so the tests check what the screen shows and also what Refills stored.
 * Reminders are checked by reading ShadowAlarmManager's scheduled alarms and firing each one by
 * hand through AlarmReceiver and RemindNotification. Expected days come from Host.day, which
 * counts from the day newProcess recorded, so the dates follow the real clock.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dradetor.mobile.register.common.libary.data.SetupItem;
import com.selbenix.Hospital.Register.ArmedForceTYSD.DrugsBooking.DrugsBookingList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.DrugsBooking.DrugsBookingReaderDataInput;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.AlarmReceiver;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import standin.Refills;

/** Chronic-prescription refill: the patient's prescriptions, the allowed days, booking, cancelling, reminders. */
@RunWith(RobolectricTestRunner.class)
public class DrugsBookingTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /** The refill page opened from the menu, its notices loaded. */
    static DrugsBookingReaderDataInput open(MainMenu menu) {
        Host.click(menu, "慢箋預約領藥");
        DrugsBookingReaderDataInput input = Host.follow(DrugsBookingReaderDataInput.class);
        // The memo text is filled only after the notices load, so non-empty text means the page is
        // ready.
        Host.waitFor(() -> text(input, R.id.memo).length() > 0);
        return input;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each Host.enter taps the field, types into the input dialog that opens and presses its
     * positive button; 查詢 then submits the query.
     */
    static void enter(Activity input, String id, String year, String month, String day) {
        Host.enter(input, R.id.idNO, id);
        Host.enter(input, R.id.birthday_Year, year);
        Host.enter(input, R.id.birthday_Month, month);
        Host.enter(input, R.id.birthday_Day, day);
        Host.click(input, "查詢");
    }

    static String shown(String day) {
        // Turns an eight-character yyyyMMdd string into yyyy/MM/dd by slicing 0–4, 4–6 and 6–8. A
        // shorter string throws StringIndexOutOfBoundsException.
        return day.substring(0, 4) + "/" + day.substring(4, 6) + "/" + day.substring(6, 8);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Plays the system: delivers the alarm to the receiver the manifest names, opens what the
     * receiver starts, and returns the notification's text.
     */
    static String fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue,
        // and the next read can only be what the receiver starts.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            continue;
        }
        // Calls the receiver directly with the intent saved in the alarm's PendingIntent, in place
        // of the system delivering it at trigger time.
        new AlarmReceiver().onReceive(Host.app(), shadowOf(alarm.operation).getSavedIntent());
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(RemindNotification.class.getName(), started.getComponent().getClassName());
        // Only onCreate runs. The notification must already be posted by then, because it is read
        // right after.
        Robolectric.buildActivity(RemindNotification.class, started).create();
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 0; "android.text" is the key of Notification.EXTRA_TEXT.
        return shadowOf(manager).getNotification(0).extras.getCharSequence("android.text").toString();
    }

    static long at8(String day) {
        // BASIC_ISO_DATE parses yyyyMMdd, and 08:00 in the default zone is turned into epoch
        // milliseconds, the same unit as triggerAtTime.
        return LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The two reminders set for a refill day, at 08:00 on it and on the day before, each fired and naming it. */
    static void remindersSay(String day) {
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        // Exactly two alarms may exist, so any alarm left over from an earlier booking fails this
        // check.
        assertEquals(2, set.size());
        // Drops one leading zero from the month and from the day: "03" and "05" give "3/5", while
        // "12" and "10" stay as they are.
        String monthDay = day.substring(4, 6).replaceFirst("^0", "") + "/" + day.substring(6).replaceFirst("^0", "");
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            if (alarm.triggerAtTime == at8(day)) {
                assertTrue(fire(alarm).startsWith("提醒您今日(" + monthDay + ")為慢箋預約領藥日"));
            } else {
                // The other alarm must be exactly one INTERVAL_DAY (86,400,000 ms) before 08:00 on
                // the refill day.
                assertEquals(at8(day) - AlarmManager.INTERVAL_DAY, alarm.triggerAtTime);
                assertTrue(fire(alarm).startsWith("提醒您明日(" + monthDay + ")為慢箋預約領藥日"));
            }
        }
    }

    @Test
    public void bookedRefillDayIsStoredShownRemindedCancelledAndRebooked() {
        Refills.setStopTime("2,-1");   // past today's cut-off whatever the time: the first day offered is in 3 days
        DrugsBookingReaderDataInput input = open(Host.menu());
        assertTrue(text(input, R.id.memo).startsWith("注意事項:\n\n本服務提供慢性病連續處方箋"));
        enter(input, "a123456789", "79", "5", "12");
        DrugsBookingList list = Host.follow(DrugsBookingList.class);
        String screen = Host.describe(list);
        assertTrue(screen, screen.contains("心臟內科　李大同 醫師") && screen.contains("新陳代謝科　張文華 醫師"));
        // Before any booking in this test, the seed data already shows a refill day five days out.
        assertTrue(screen, screen.contains("預約領藥日 " + Host.day(5, "yyyy/MM/dd")));

        Host.click(list, "預約領藥");
        String first = Host.day(3, "yyyyMMdd");
        // Picks the first day offered: the cut-off set above makes it three days out.
        Host.choose(shown(first));
        Host.waitFor(() -> Host.describe(list).contains("預約領藥日 " + shown(first)));
        // The server has stored the chosen day for prescription 101.
        assertEquals(first, Refills.booked(101));
        assertTrue(Host.message().startsWith("預約成功"));
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Host.describe(list).contains("已設定領藥提醒"));

        remindersSay(first);

        // Cancelling asks for a confirmation, which the neutral button accepts.
        Host.click(list, "取消預約");
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.waitFor(() -> !Host.describe(list).contains("預約領藥日 " + shown(first)));
        assertNull(Refills.booked(101));
        assertTrue(Host.describe(list).contains("尚未預約"));
        // Cancelling also removes both reminder alarms.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Dismisses the dialog shown after the cancellation before booking again.
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.click(list, "預約領藥");
        String later = Host.day(7, "yyyyMMdd");
        Host.choose(shown(later));
        Host.waitFor(() -> Host.describe(list).contains("預約領藥日 " + shown(later)));
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        // Booking again sets two fresh alarms for the new day, which remindersSay checks as
        // before.
        remindersSay(later);

        Host.click(list, "返回");
        // Leaving through 返回 sets RESULT_OK for the calling screen.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void allowedDaysSkipHolidaysAndStartAfterTheCutOffEachTime() {
        // A saved member with a name and an accepted privacy setting makes the app start as a
        // returning member. The refill page then greets that name and pre-fills the ID.
        StartTest.saveMember("A123456789", "0790512", "abc12345");
        SetupItem saved = new SetupItem().load(Host.app());
        saved.getUserItems().get(0).setName("王小明");
        saved.save();
        StartTest.setPrivacy("1");
        StartTest.start();
        Refills.setStopTime("2,-1");
        DrugsBookingReaderDataInput input = open(Host.follow(MainMenu.class));
        assertTrue(Host.message().contains("王小明"));
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("A123456789", text(input, R.id.idNO));
        Host.click(input, "查詢");
        DrugsBookingList list = Host.follow(DrugsBookingList.class);

        // The chooser is opened twice to check that the allowed days are worked out again and come
        // out the same each time.
        for (int i = 0; i < 2; i++) {
            Host.click(list, "預約領藥");
            List<CharSequence> days = Arrays.asList(shadowOf(Host.dialog()).getItems());
            // Days +3 to +8 are six days; without day +4, five are offered.
            assertEquals(days.toString(), 5, days.size());
            assertTrue(days.get(0).toString().startsWith(Host.day(3, "yyyy/MM/dd")));
            assertTrue(days.get(4).toString().startsWith(Host.day(8, "yyyy/MM/dd")));
            assertFalse(days.toString().contains(Host.day(4, "yyyy/MM/dd")));
            // The negative button closes the chooser without booking.
            Host.press(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void badIdOrBirthdayIsRefusedBeforeAnyQuery() {
        DrugsBookingReaderDataInput input = open(Host.menu());
        // This ID differs from the accepted one only in its last digit and is refused locally.
        enter(input, "A123456788", "79", "5", "12");
        assertEquals("身分證驗證不正確，請檢查後再重新試一次", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        // Clearing empties every field, so the next query fails on the empty birth year first.
        Host.click(input, "清除");
        Host.enter(input, R.id.idNO, "A123456789");
        Host.click(input, "查詢");
        assertTrue(Host.message().startsWith("您所輸入的出生年為空白"));
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.enter(input, R.id.birthday_Year, "79");
        Host.enter(input, R.id.birthday_Month, "13");
        Host.click(input, "查詢");
        // A month of 13 is refused with the entered value repeated in the message.
        assertEquals("您所輸入的月份為13,月份輸入不正確", Host.message());
        // No screen was started, so no result list opened.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void serverRefusalsAreShown() {
        DrugsBookingReaderDataInput input = open(Host.menu());
        for (String unknown : Arrays.asList("B123456780", "AC01234567")) {   // an ID card and a resident permit
            enter(input, unknown, "79", "5", "12");
            // Waits for the server's reply dialog, whose text contains 回覆, before reading its
            // message.
            Host.waitFor(() -> Host.dialogText().contains("回覆"));
            assertTrue(Host.message().startsWith("目前查詢的結果沒有您的慢箋資訊"));
            Host.press(DialogInterface.BUTTON_NEUTRAL);
        }

        Host.enter(input, R.id.idNO, "A123456789");
        Host.click(input, "查詢");
        DrugsBookingList list = Host.follow(DrugsBookingList.class);
        Host.click(list, "預約領藥");
        // The booking at the counter, for day +6, is stored after the chooser opened, so the app's
        // request for day +3 meets an existing booking.
        Refills.bookAtCounter(101, 6);
        Host.choose(Host.day(3, "yyyy/MM/dd"));
        Host.waitFor(() -> Host.describe(list).contains("預約領藥日 " + Host.day(6, "yyyy/MM/dd")));
        assertEquals("此慢箋已預約於 " + Host.day(6, "yyyy/MM/dd") + " 領藥，如需更改請先取消預約",
                Host.message());
        assertEquals(Host.day(6, "yyyyMMdd"), Refills.booked(101));
        // A refused booking sets no reminders.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
