/*
 * Robolectric tests of the health-check screens. plans opens HealthCheckList and waits until three
 * rows are drawn and the first row's image has loaded. booking goes on from that list to the
 * HealthCheckBooking form. Form fields are filled through Host.enter dialogs and through
 * choosePlan, which taps the plan field and picks from its chooser. HealthChecks holds the
 * server's stored enquiries and can withdraw a plan.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.HealthCheckBooking;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.HealthCheckList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import standin.HealthChecks;

/** Health-check plans from the storage host, and the enquiry sent through the Des3 envelope. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /** The plan list, opened from the menu, once its images have arrived. */
    static HealthCheckList plans() {
        Host.click(Host.menu(), "健康檢查");
        HealthCheckList list = Host.follow(HealthCheckList.class);
        ListView base = list.findViewById(R.id.base);
        // Images arrive after the rows, so the wait also needs a drawable in the first row's image
        // view.
        Host.waitFor(() -> base.getChildCount() == 3
                && ((ImageView) base.getChildAt(0).findViewById(R.id.imageMemo)).getDrawable() != null);
        return list;
    }

    static HealthCheckBooking booking() {
        HealthCheckList list = plans();
        Host.click(list, "預約諮詢");
        return Host.follow(HealthCheckBooking.class);
    }

    static void choosePlan(Activity screen, String plan) {
        Host.tap(screen, R.id.idInputArea_booking_title);
        Host.choose(plan);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void plansShowWithTheirImagesNotesAndThePdfOffer() {
        HealthCheckList list = plans();
        // The plan data is cached under files/healthcheck. The JSON file is already there, but the
        // image file may be written later, hence the wait.
        File cache = new File(Host.app().getFilesDir(), "healthcheck");
        assertTrue(new File(cache, "healthcheck2.json").exists());
        Host.waitFor(() -> new File(cache, "plan_senior_on.png").exists());

        ListView base = list.findViewById(R.id.base);
        // Tapping a plan image offers the PDF download; the positive button starts an ACTION_VIEW
        // intent for the PDF's URL.
        base.getChildAt(0).findViewById(R.id.imageMemo).performClick();
        assertEquals("是否要下載優質健檢組合方案內容？", Host.message());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Intent pdf = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://storage.example/healthcheck/healthcheck.pdf", pdf.getDataString());

        // The information button adds a notes row and a second tap removes it: the count goes 3,
        // 4, 3.
        list.findViewById(R.id.information).performClick();
        Host.idle();
        assertEquals(4, base.getAdapter().getCount());
        assertNotNull(Host.find(base, "檢查前一日晚上十點後請禁食，可少量飲水。"));
        list.findViewById(R.id.information).performClick();
        Host.idle();
        assertEquals(3, base.getAdapter().getCount());
    }

    @Test
    public void enquiryIsStoredAndTheThankYouClosesTheScreen() {
        HealthCheckBooking booking = booking();
        Host.enter(booking, R.id.booking_name, "王小明");
        choosePlan(booking, "基本健康檢查");
        // A second choice replaces the first one in the plan field.
        choosePlan(booking, "銀髮族健康檢查");
        assertEquals("銀髮族健康檢查", text(booking, R.id.idInputArea_booking_title));
        Host.enter(booking, R.id.booking_mobile, "0912345678");
        booking.findViewById(R.id.booking_date).performClick();
        LocalDate day = Host.date(10);
        ((DatePickerDialog) Host.shownDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1 in updateDate above;
        // the positive button then sets the form's date.
        Host.press(DialogInterface.BUTTON_POSITIVE);

        Host.click(booking, "送出");
        // A confirmation that lists the entered data comes before sending; its neutral button
        // sends the enquiry.
        assertTrue(Host.message(), Host.message().contains("受檢者姓名:王小明"));
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.waitFor(() -> String.valueOf(Host.message()).startsWith("我們已經收到您的健檢預約資料"));
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        // Dismissing the thank-you finishes the form with RESULT_OK.
        assertTrue(booking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());

        List<JsonObject> stored = HealthChecks.enquiries();
        assertEquals(1, stored.size());
        assertEquals("王小明", stored.get(0).get("受檢者姓名").getAsString());
        assertEquals("銀髮族健康檢查", stored.get(0).get("希望詢問類型").getAsString());
        assertEquals("0912345678", stored.get(0).get("手機").getAsString());
        // The stored date has no zero padding, as yyyy/M/d.
        assertEquals(Host.day(10, "yyyy/M/d"), stored.get(0).get("檢驗日期").getAsString());
    }

    @Test
    public void missingNameOrPlanAndBadContactsAreRefusedLocally() {
        HealthCheckBooking booking = booking();
        Host.click(booking, "送出");
        assertEquals("請輸入受檢人姓名", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.enter(booking, R.id.booking_name, "王小明");
        Host.click(booking, "送出");
        assertEquals("請選擇希望詢問的健檢組合", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        choosePlan(booking, "基本健康檢查");
        // A bad e-mail or a phone number with a hyphen is refused as soon as it is typed, and the
        // field is left empty.
        Host.enter(booking, R.id.booking_mail, "wang@");
        assertEquals("郵件格式有誤，請再次檢查", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.enter(booking, R.id.booking_telphone, "03-4799595");
        assertEquals("電話格式有誤，不可輸入非數字，請再次檢查", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", text(booking, R.id.booking_mail) + text(booking, R.id.booking_telphone));
        Host.click(booking, "送出");
        // With both contacts refused and no mobile number, sending is refused.
        assertEquals("聯絡電話、手機、e-mail必須要輸入一個項目", Host.message());
    }

    @Test
    public void enquiryForAWithdrawnPlanIsRefusedByTheServer() {
        HealthCheckBooking booking = booking();
        // The plan is withdrawn after the form opened, so the client still offers it and only the
        // server refuses it.
        HealthChecks.withdraw("基本健康檢查");
        Host.enter(booking, R.id.booking_name, "王小明");
        choosePlan(booking, "基本健康檢查");
        Host.enter(booking, R.id.booking_mail, "wang@example.com");
        Host.click(booking, "送出");
        // Accepts the confirmation, which sends the enquiry.
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.waitFor(() -> Host.dialogText().contains("傳輸錯誤"));
        assertTrue(Host.message().startsWith("目前無法完成預約諮詢程序"));
        assertFalse(booking.isFinishing());
        // After the refusal the form stays open and keeps what was typed.
        assertEquals("wang@example.com", ((Button) booking.findViewById(R.id.booking_mail)).getText().toString());
    }
}
