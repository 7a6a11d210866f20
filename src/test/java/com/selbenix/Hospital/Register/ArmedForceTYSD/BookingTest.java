/*
 * Drives the booking flows through the menu on Robolectric, using the Host helpers for taps,
 * dialogs and following started screens. Each test checks both what the screens show and what
 * His.bookings() recorded. The static helpers chain together: timetable opens a department's
 * schedule from the menu, toPatientData walks from there through the confirm dialogs to the
 * patient data screen, and enterPatient fills in the ID and birthday fields. Every test begins
 * from Host.newProcess.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Booking.OnLineBookingList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Booking.OnLineBookingReaderDataInput;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Booking.OnLineBookingSetup;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Booking.OnLineBookingSetupDataInput;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.OnLineClinicHourList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

import standin.His;
import standin.Reminds;

/** Clinic timetable, the booking wizard, patient data and booking, query and cancel. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, and the booking numbers asserted below assume no booking is left
        // over from another test.
        Host.newProcess();
    }

    static void waitDialog(String text) {
        // Polls instead of asserting at once, since replies arrive after background work. It
        // matches any dialog whose text contains the given string.
        Host.waitFor(() -> Host.dialogText().contains(text));
    }

    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.base);
        // Builds the row view from the adapter and passes the position as both position and id, as
        // a real item click would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    static int rowWith(Activity activity, String text) {
        List<String> rows = Host.rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        // The failure lists every row's text, so a mismatch shows what the screen actually
        // displayed.
        throw new AssertionError("no row shows " + text + ": " + rows);
    }

    static void enterPatient(Activity activity, String id, String year, String month, String day) {
        // The ID field is addressed by the string "1001", while the birthday fields use resource
        // IDs.
        Host.enter(activity, "1001", id);
        Host.enter(activity, R.id.birthday_Year, year);
        Host.enter(activity, R.id.birthday_Month, month);
        Host.enter(activity, R.id.birthday_Day, day);
    }

    static void pickDate(int daysFromToday) {
        LocalDate day = Host.date(daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) Host.shownDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1. An offset of 2 picks
        // the date two days after today.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    static Activity timetable(String dept) {
        Host.click(Host.menu(), "門診時刻表");
        waitDialog(dept);
        Host.choose(dept);
        return Host.follow(OnLineClinicHourList.class);
    }

    /** From the timetable of dept, days after today, the doctor's first session to the patient data screen. */
    static Activity toPatientData(String dept, int days, String doctor) {
        Activity list = timetable(dept);
        for (int i = 0; i < days; i++) {
            list.findViewById(R.id.rightButton).performClick();
        }
        // The row is found by the doctor's text, not by a fixed index, then the session confirm
        // and the number reply are accepted in turn.
        tapRow(list, rowWith(list, doctor));
        Host.choose("確定");
        waitDialog("掛號回覆");
        Host.choose("確定掛號");
        return Host.follow(OnLineBookingSetupDataInput.class);
    }

    static String number(Activity patientData) {
        return ((TextView) patientData.findViewById(R.id.registerNOTextView)).getText().toString();
    }

    @Test
    public void timetableShowsTheDepartmentsSessionsAndGoesOnToPatientData() {
        Activity list = timetable("內科");
        assertEquals(14 * 2, ((ViewGroup) list.findViewById(R.id.functionLayout)).getChildCount());
        List<String> rows = Host.rows(list);
        assertTrue(rows.toString(), rows.get(1).startsWith("張家豪 內科\n201診"));
        assertTrue(rows.get(3).startsWith("黃雅婷 內科\n202診"));
        // This is the same notice text the wizard test expects in memoArea.
        assertEquals("初診病患請攜帶健保卡及身分證件，於看診前三十分鐘報到。", rows.get(rows.size() - 1));

        // Row 1 is a session on today's date and is refused. Row 0, tapped next, opens no dialog
        // at all.
        tapRow(list, 1);
        assertTrue(Host.dialogText().contains("不接受當日門診掛號"));
        Host.choose("確定");
        tapRow(list, 0);
        assertTrue(Host.dialogText().isEmpty());

        // One day forward, the same doctor's session is accepted and receives number 1.
        list.findViewById(R.id.rightButton).performClick();
        tapRow(list, rowWith(list, "張家豪"));
        assertTrue(Host.dialogText().contains("上午張家豪醫師門診?"));
        Host.choose("確定");
        waitDialog("目前最新預約診號為 1 號");
        Host.choose("確定掛號");
        assertEquals("1", number(Host.follow(OnLineBookingSetupDataInput.class)));
    }

    @Test
    public void wizardByDateBooksTheChosenSession() {
        Host.click(Host.menu(), "網路掛號");
        Activity wizard = Host.follow(OnLineBookingSetup.class);
        waitDialog("網路掛號須知");
        Host.choose("確定");
        assertEquals("初診病患請攜帶健保卡及身分證件，於看診前三十分鐘報到。",
                ((TextView) wizard.findViewById(R.id.memoArea)).getText().toString().trim());

        wizard.findViewById(R.id.step1).performClick();
        // Offset 0 is today and is refused, so step1 is tapped again and offset 2 is chosen.
        pickDate(0);
        assertTrue(Host.dialogText().contains("不接受當日門診掛號"));
        Host.choose("確定");
        wizard.findViewById(R.id.step1).performClick();
        pickDate(2);
        wizard.findViewById(R.id.step2).performClick();
        assertTrue(Host.dialogText(), !Host.dialogText().contains("骨科"));
        Host.choose("家醫科 上午 101診 林志明 醫師");
        wizard.findViewById(R.id.sure).performClick();
        Host.choose("確定");
        waitDialog("目前最新預約診號為 5 號");
        Host.choose("確定掛號");
        assertEquals("5", number(Host.follow(OnLineBookingSetupDataInput.class)));
    }

    @Test
    public void wizardByDoctorOffersOnlyOpenSessions() {
        Host.click(Host.menu(), "網路掛號");
        Activity wizard = Host.follow(OnLineBookingSetup.class);
        waitDialog("網路掛號須知");
        Host.choose("確定");
        wizard.findViewById(R.id.about02).performClick();

        wizard.findViewById(R.id.step1).performClick();
        Host.choose("骨科 陳建宏 醫師");
        assertTrue(Host.dialogText().contains("該時段無醫生門診資訊"));
        Host.choose("確定");
        wizard.findViewById(R.id.step1).performClick();
        Host.choose("內科 黃雅婷 醫師");
        wizard.findViewById(R.id.step2).performClick();
        LocalDate tomorrow = Host.date(1);
        // Dates here use the ROC year, which is the Gregorian year minus 1911, with month and day
        // unpadded.
        String first = String.format("%d/%d/%d", tomorrow.getYear() - 1911, tomorrow.getMonthValue(), tomorrow.getDayOfMonth());
        assertTrue(Host.dialogText().contains(first));
        Host.choose("晚上");
        wizard.findViewById(R.id.sure).performClick();
        assertTrue(Host.dialogText().contains("晚上黃雅婷醫師門診?"));
    }

    @Test
    public void knownPatientIsBookedAndReminded() {
        Activity patientData = toPatientData("內科", 1, "張家豪");
        enterPatient(patientData, "a123456789", "79", "5", "12");
        Host.click(patientData, "確定掛號");
        waitDialog("預約成功，您所預約的號碼為1");
        Host.choose("確定");
        assertTrue(patientData.isFinishing());

        // The newest booking is this one. The ID is stored upper-cased, and the ROC birthday
        // 79/5/12 becomes 1990-05-12.
        His.Booking booked = His.bookings().get(His.bookings().size() - 1);
        assertEquals("A123456789", booked.IDno);
        assertEquals("1990-05-12", booked.Birth);
        assertEquals(Host.day(1, "yyyy-MM-dd"), booked.date);
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // Exactly one scheduled alarm shows that booking set a reminder. The stored reminder is
        // then polled for, because it appears later.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Host.waitFor(() -> Reminds.of("null").size() == 1);
        assertEquals("張家豪", Reminds.of("null").get(0).doctor);
    }

    @Test
    public void unknownPatientBooksAFirstVisitWithAName() {
        Activity patientData = toPatientData("小兒科", 3, "李淑芬");
        // Birth year 105 maps to 2016, which is checked on the stored booking at the end.
        enterPatient(patientData, "H223456788", "105", "3", "1");
        Host.click(patientData, "確定掛號");
        waitDialog("在本院查無資料，請問是否為初診掛號？");
        Host.choose("我要初診掛號");
        // Confirming without a name is refused. The flow is then retried and the name typed into
        // the prompt.
        Host.choose("確定");
        assertTrue(Host.dialogText().contains("姓名不可空白"));
        Host.choose("確定");

        Host.click(patientData, "確定掛號");
        waitDialog("在本院查無資料");
        Host.choose("我要初診掛號");
        Host.enter("王小華");
        waitDialog("預約成功，您所預約的號碼為1");
        assertEquals("2016-03-01", His.bookings().get(His.bookings().size() - 1).Birth);
    }

    @Test
    public void badPatientDataIsRefusedBeforeAskingTheServer() {
        Activity patientData = toPatientData("家醫科", 1, "林志明");
        // Only the last digit differs from the valid ID entered next, so the refusal comes from
        // the ID check before any server call.
        enterPatient(patientData, "A123456780", "79", "5", "12");
        Host.click(patientData, "確定掛號");
        assertTrue(Host.dialogText().contains("身分證驗證不正確"));
        Host.choose("確定");

        Host.enter(patientData, "1001", "A123456789");
        // With the ID now valid, month 13 is the only bad field and is refused on its own.
        Host.enter(patientData, R.id.birthday_Month, "13");
        Host.click(patientData, "確定掛號");
        assertTrue(Host.dialogText().contains("月份輸入不正確"));
    }

    @Test
    public void serverRefusesASecondBookingOfTheSameSession() {
        Activity patientData = toPatientData("家醫科", 2, "林志明");
        // The session's next number is 5, as in the wizard test. The server then rejects this
        // patient as already booked, and the screen stays open.
        assertEquals("5", number(patientData));
        enterPatient(patientData, "F228173915", "68", "8", "23");
        Host.click(patientData, "確定掛號");
        waitDialog("您已預約本診，請勿重複掛號");
        assertTrue(!patientData.isFinishing());
    }

    @Test
    public void storedBookingsAreListedAndCancelled() {
        Host.click(Host.menu(), "查詢／取消掛號");
        Activity query = Host.follow(OnLineBookingReaderDataInput.class);
        enterPatient(query, "F228173915", "68", "8", "23");
        Host.click(query, "查詢");
        Activity list = Host.follow(OnLineBookingList.class);
        List<String> rows = Host.rows(list);
        // This patient has three stored bookings. Row 0 is today's and cannot be cancelled, while
        // row 1 is cancelled below.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("3 "));
        assertTrue(rows.get(1).endsWith("上午 家醫科 家醫科 林志明"));

        tapRow(list, 0);
        assertTrue(Host.dialogText().contains("當日掛號不可取消。"));
        Host.choose("確定");
        tapRow(list, 1);
        assertTrue(Host.dialogText().contains("家醫科林志明醫師 的門診預約掛號?"));
        Host.choose("確定取消");
        waitDialog("您〔成功〕的取消了本次的網路預約掛號");
        Host.choose("確定");
        // The list is polled until it refreshes to two rows, and His must then hold two bookings.
        Host.waitFor(() -> Host.rows(list).size() == 2);
        assertTrue(Host.rows(list).get(1).contains("黃雅婷"));
        assertEquals(2, His.bookings().size());
    }

    @Test
    public void patientWithoutBookingsIsTold() {
        Host.click(Host.menu(), "查詢／取消掛號");
        Activity query = Host.follow(OnLineBookingReaderDataInput.class);
        // An ID with no stored booking gets the no-bookings alert instead of a list screen.
        enterPatient(query, "A123456789", "79", "5", "12");
        Host.click(query, "查詢");
        waitDialog("查無掛號資訊");
    }
}
