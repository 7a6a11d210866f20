/*
 * Drives the health declaration form from the main menu and checks both what it submits and the
 * result screen it opens. Each test starts from a fresh process, opens the form with form(), fills
 * it by entering text and by tapping choices through choose(), then reads the first payload that
 * Declarations recorded. The staff path reuses ReportTest's SMS helpers to verify an ID on
 * InspectionList before the form reopens in staff mode.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.RealName.RealName;
import com.selbenix.Hospital.Register.ArmedForceTYSD.RealName.RealNameResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Declarations;

/** Health declaration: the public form, and staff verified by SMS on the physical-exam report's screen. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    @Before
    public void setUp() throws Exception {
        // A fresh process per test keeps saved state and recorded submissions apart, which matters
        // because each test reads Declarations.received().get(0).
        Host.newProcess();
    }

    static RealName form() {
        Host.click(Host.menu(), "健康聲明");
        return Host.follow(RealName.class);
    }

    /** Taps the choice tagged 1001 + index in a group of the form. */
    static void choose(Activity form, int group, int index) {
        // Choice tags count from 1001 within each group, so index 0 is tag "1001" and index 1 is
        // "1002"; idle lets the click's UI work finish before the next step.
        form.findViewById(group).findViewWithTag(String.valueOf(1001 + index)).performClick();
        Host.idle();
    }

    static void noSymptomsTravelOrContact(Activity form) {
        choose(form, R.id.statusLayout, 0);
        choose(form, R.id.travelLayout, 0);
        choose(form, R.id.clusterLayout, 0);
        choose(form, R.id.contactLayout, 0);
    }

    @Test
    public void publicDeclarationIsUploadedAndListed() {
        RealName form = form();
        Host.enter(form, R.id.btn_name, "林美華");
        // The ID is typed with a lower-case letter; the payload check below expects it upper-cased
        // as "F228173915".
        Host.enter(form, R.id.btn_id, "f228173915");
        Host.enter(form, R.id.btn_tel, "0922333444");
        // Index 1 picks tag 1002 in the reason group, which the payload reports as reason_name 陪病.
        choose(form, R.id.reasonLayout, 1);
        noSymptomsTravelOrContact(form);
        Host.click(form, "送出聲明");

        RealNameResult result = Host.follow(RealNameResult.class);
        // The one result row joins the name, today's date in that pattern and 已登錄; ib_add stays
        // visible after a public declaration, unlike the staff case.
        assertEquals(Arrays.asList("林美華 " + Host.day(0, "yyyy年MM月dd日") + " 已登錄"), Host.rows(result));
        assertEquals(View.VISIBLE, result.findViewById(R.id.ib_add).getVisibility());
        JsonObject sent = Declarations.received().get(0);
        // Joining the fields with spaces lets one assert check id, dept, reason, status and type
        // together; the public form sends dept 民眾 and type 1.
        assertEquals("F228173915 民眾 陪病 無症狀 1", sent.get("id").getAsString() + " " + sent.get("dept").getAsString()
                + " " + sent.get("reason_name").getAsString() + " " + sent.get("status_name").getAsString()
                + " " + sent.get("type").getAsInt());
    }

    @Test
    public void incompleteFormIsStoppedAndTheServersRefusalIsShown() {
        RealName form = form();
        Host.enter(form, R.id.btn_name, "林美華");
        Host.enter(form, R.id.btn_id, "F22817391");
        Host.enter(form, R.id.btn_tel, "0922333444");
        noSymptomsTravelOrContact(form);
        Host.click(form, "送出聲明");
        // No reason was chosen, so the form stops before sending and asks for one.
        assertEquals("請選擇到院事由", Host.message());

        Host.press(DialogInterface.BUTTON_POSITIVE);
        choose(form, R.id.reasonLayout, 0);
        Host.click(form, "送出聲明");
        Host.settle();
        // With a nine-character ID, the form still goes through locally; the message is only
        // checked to be non-empty, and the form must stay open.
        assertFalse(Host.message(), Host.message().isEmpty());   // the server's reason, as it gave it
        assertFalse(form.isFinishing());
    }

    @Test
    public void staffVerifiedBySmsDeclareTemperaturesForTheirDepartment() {
        RealName form = form();
        // Without verification the staff button only shows a notice; confirming it leads to
        // InspectionList.
        Host.tap(form, R.id.ib_staff);
        assertEquals("員工/官兵需要驗證後才可以使用", Host.message());
        Host.press(DialogInterface.BUTTON_POSITIVE);

        InspectionList verify = Host.follow(InspectionList.class);
        ReportTest.requestSms(verify, "A123456789");
        ReportTest.confirmSms(verify, "8642");
        RealName staff = Host.follow(RealName.class);
        // After SMS verification the form reopens in staff mode: temperature inputs shown, reason
        // group hidden.
        assertTrue(staff.findViewById(R.id.temperatureLayout).isShown());
        assertFalse(staff.findViewById(R.id.reasonLayout).isShown());

        Host.tap(staff, R.id.selectDept);
        Host.choose("家醫科");
        // A lone "." is not accepted as a temperature, so submission stops with the
        // morning-temperature prompt; "36" then goes through and is sent as 36.0.
        Host.enter(staff, R.id.btn_am_temperature, ".");
        Host.click(staff, "送出聲明");
        assertEquals("請輸入上午量測體溫", Host.message());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.enter(staff, R.id.btn_am_temperature, "36");
        Host.click(staff, "送出聲明");

        RealNameResult result = Host.follow(RealNameResult.class);
        // Staff results hide ib_add, and the payload carries the verified ID's name and phone,
        // reason 員工/官兵 and type 0.
        assertEquals(View.GONE, result.findViewById(R.id.ib_add).getVisibility());
        JsonObject sent = Declarations.received().get(0);
        assertEquals("王小明 A123456789 0912345678 家醫科 36.0 員工/官兵 0", sent.get("name").getAsString()
                + " " + sent.get("id").getAsString() + " " + sent.get("tel").getAsString() + " " + sent.get("dept").getAsString()
                + " " + sent.get("am_temperature").getAsDouble() + " " + sent.get("reason_name").getAsString()
                + " " + sent.get("type").getAsInt());
    }
}
