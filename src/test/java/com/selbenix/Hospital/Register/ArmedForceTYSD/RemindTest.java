/*
 * Checks visit reminders from the list through setup, alarm and notification to deletion, and the
 * date limits of the setup screen. setup() opens the reminder list from the menu, expects a single
 * row, and taps it to reach RemindDataSetup. The main test walks the three steps, then checks the
 * new row, the stored key and the scheduled alarm. It hands that alarm's intent to AlarmReceiver
 * by hand and follows it to the posted notification. Alarms and notifications are read through
 * Robolectric shadows, so scheduling is inspected directly rather than waited for.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.AlarmReceiver;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindDataList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindDataSetup;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Remind.RemindNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.util.List;

import standin.Reminds;

/** Visit reminders: list, add by date and session, the alarm's notification, delete. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    private static Activity setup() {
        Host.click(Host.menu(), "看診提醒");
        Activity list = Host.follow(RemindDataList.class);
        // With no reminders the list holds one row, and tapping it opens setup; once a reminder
        // exists it takes index 0 and that row moves to index 1.
        assertEquals(1, Host.rows(list).size());
        BookingTest.tapRow(list, 0);
        Activity setup = Host.follow(RemindDataSetup.class);
        // settle lets the setup screen finish loading before its steps are clicked.
        Host.settle();
        return setup;
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void reminderSetByDateAndSessionAlarmsAndIsDeleted() {
        Activity setup = setup();
        setup.findViewById(R.id.step1).performClick();
        // Two days ahead lies inside the accepted window; the second test shows that -1 and 61
        // days are refused.
        BookingTest.pickDate(2);
        setup.findViewById(R.id.step2).performClick();
        Host.choose("家醫科 下午 林志明 醫師");
        setup.findViewById(R.id.step3).performClick();
        // Four presses on registNoUP lead to visit number 5, which both the row and the
        // notification text show.
        for (int i = 0; i < 4; i++) {
            Host.shownDialog().findViewById(R.id.registNoUP).performClick();
        }
        Host.choose("確定");
        setup.findViewById(R.id.sure).performClick();
        Activity list = Host.follow(RemindDataList.class);

        LocalDate day = Host.date(2);
        List<String> rows = Host.rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith(String.format("提醒 1 %d年%d月%d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth())));
        assertTrue(rows.get(0), rows.get(0).endsWith("下午 家醫科 林志明 醫師 看診號碼: 5 提醒號: 1"));
        // The key is the zero-padded eight-digit date, yyyyMMdd, followed by reminder number 1.
        String key = String.format("%04d%02d%02d1", day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        // Stored reminders are polled rather than read once; the owner key "null" is used as it
        // stands.
        Host.waitFor(() -> Reminds.of("null").size() == 1);
        assertEquals(key, Reminds.of("null").get(0).key);

        assertEquals(1, alarms().size());
        // the system's part: the alarm's broadcast reaches the receiver the app named
        new AlarmReceiver().onReceive(Host.app(), shadowOf(alarms().get(0).operation).getSavedIntent());
        // AlarmReceiver starts RemindNotification rather than posting the notification itself;
        // creating that activity with the same intent is what posts the notification checked
        // below.
        Intent shown = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(RemindNotification.class.getName(), shown.getComponent().getClassName());
        Robolectric.buildActivity(RemindNotification.class, shown).create();
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Month and day appear without zero padding, followed by the department, the doctor and
        // visit number 5.
        assertEquals(String.format("提醒您今日(%d/%d)預約掛號的資訊為家醫科林志明醫生，就診號為5", day.getMonthValue(), day.getDayOfMonth()),
                notification.extras.getString(Notification.EXTRA_TEXT));

        BookingTest.tapRow(list, 0);
        // Tapping an existing reminder asks for confirmation; confirming removes its row, cancels
        // its alarm and, after polling, empties the stored reminders.
        assertTrue(Host.dialogText().contains("本功能僅為取消提醒"));
        Host.choose("確定");
        assertEquals(1, Host.rows(list).size());
        assertEquals(0, alarms().size());
        Host.waitFor(() -> Reminds.of("null").isEmpty());
    }

    @Test
    public void pastOrFarDatesAreRefused() {
        Activity setup = setup();
        setup.findViewById(R.id.step1).performClick();
        // -1 is yesterday and 61 days is beyond the allowed range; each gives its own refusal
        // dialog.
        BookingTest.pickDate(-1);
        assertTrue(Host.dialogText().contains("選擇時間已過"));
        Host.choose("確定");
        setup.findViewById(R.id.step1).performClick();
        BookingTest.pickDate(61);
        assertTrue(Host.dialogText().contains("選擇提示時間過久"));
        Host.choose("確定");
        // No date has been accepted, so step 2 refuses to open the session list.
        setup.findViewById(R.id.step2).performClick();
        assertTrue(Host.dialogText().contains("請先選擇看診日期"));
    }
}
