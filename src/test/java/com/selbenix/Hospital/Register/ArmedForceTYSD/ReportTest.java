/*
 * Covers lab and physical-exam reports for a logged-in member, and the SMS-code path by which a
 * guest reaches exam reports. member() logs in through the shared MemberHelper and blocks until
 * its callback reports success, so the report menus then see a member. requestSms() and
 * confirmSms() drive InspectionList and are shared with RealNameTest. Dates are computed relative
 * to today with Host.day, so row assertions follow the current date. Reports provides the sent SMS
 * texts, the device token stored per ID and a switch that makes report fetches fail.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup.CheckupDateListV2;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Checkup.CheckupReportV2;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Login;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.Hrav4Create;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.Hrav4Record;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionDateList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionDateListV2;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionReport;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Inspection.InspectionReportV2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Reports;

/** Lab and physical-exam reports: the member's report chains, the risk inputs, the report by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /** The menu and a member's login through the app's MemberHelper. */
    static MainMenu member(String id, String rocBirthday, String password) throws Exception {
        MainMenu menu = Host.menu();
        // The birthday is the seven-digit ROC string, e.g. "0790512"; put returns the same object,
        // so adding "type" 3 in the call below changes login itself.
        JSONObject login = new JSONObject().put("userid", id).put("birthdate", rocBirthday).put("password", password);
        AtomicBoolean done = new AtomicBoolean();
        // Only a successful login sets done, so a refused login leaves the wait unmet.
        Databall.Share().memberHelper.verification(login.put("type", 3), true, (isLogin, desc) -> done.set(isLogin));
        Host.waitFor(done::get);
        return menu;
    }

    static MainMenu member() throws Exception {
        return member("A123456789", "0790512", "abc12345");
    }

    /** A view of row i of a list as the adapter draws it now. */
    static View cell(Activity activity, int listId, int i, int id) {
        ListView list = activity.findViewById(listId);
        // Passing null as convertView makes the adapter build a new row view from its current
        // data, so later clicks act on fresh views rather than what is on screen.
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    static String smsCode() {
        List<String> sms = Reports.outbox();
        // The code is the last six characters of the latest SMS; an empty outbox throws here, so
        // call this only after requestSms.
        String last = sms.get(sms.size() - 1);
        return last.substring(last.length() - 6);
    }

    /** First verification of an ID on InspectionList: the SMS goes to the phone registered with it. */
    static void requestSms(InspectionList verify, String id) {
        // Fields are found by tag: 2001 is the ID for an SMS, 2002 and 2003 are the ID and saved
        // password, 2004 is the SMS code and 2005 is the new query password.
        Host.enter(verify, "2001", id);
        Host.tap(verify, R.id.getSMSBtm);
        // The first dialog names the phone number on file; String.valueOf keeps polling safe while
        // no message exists. Once it is dismissed the password area appears with a second dialog,
        // which is dismissed too.
        Host.waitFor(() -> String.valueOf(Host.message()).contains("0912345678"));
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.waitFor(() -> verify.findViewById(R.id.inspectionReportPasswordArea).isShown());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
    }

    /** Enters the code of the SMS just sent and a query password, and submits them. */
    static void confirmSms(InspectionList verify, String password) {
        Host.enter(verify, "2004", smsCode());
        Host.enter(verify, "2005", password);
        Host.tap(verify, R.id.inputCheckCode);
    }

    static InspectionReportV2 examReport(InspectionDateListV2 dates, int daysAgo) {
        // Rows are yyyy/MM/dd strings, so daysAgo 21 clicks the row for today minus 21 days.
        Host.click(dates, Host.day(-daysAgo, "yyyy/MM/dd"));
        return Host.follow(InspectionReportV2.class);
    }

    @Test
    public void labReportListsTheMembersDatesAndGroupsADatesResults() throws Exception {
        MainMenu menu = member();
        Host.click(menu, "檢驗報告");
        CheckupDateListV2 dates = Host.follow(CheckupDateListV2.class);
        String day = Host.day(-12, "yyyy/MM/dd");
        // Two visit dates are expected: 12 days ago, outpatient, and 160 days ago, inpatient.
        assertEquals(Arrays.asList(day + " 門急診", Host.day(-160, "yyyy/MM/dd") + " 住院"), Host.rows(dates));

        Host.click(dates, day);
        CheckupReportV2 report = Host.follow(CheckupReportV2.class);
        // Abnormal results first, with the male range renamed and the code columns left out.
        assertEquals(Arrays.asList("檢驗項目 肌酸酐", "報告值 1.4!", "單位 mg/dL", "參考區間 0.7-1.3", "判定 偏高", ""),
                Host.rows(report));
        // group1007 is hidden for this date; tapping group1003 replaces the rows with that group's
        // results, each item ending in an empty separator row.
        assertEquals(View.GONE, report.findViewById(R.id.group1007).getVisibility());
        Host.tap(report, R.id.group1003);
        assertEquals(Arrays.asList("檢驗項目 白血球", "報告值 6.8", "單位 10^3/uL", "參考區間 4.0-10.0", "判定 正常", "",
                "檢驗項目 血紅素", "報告值 13.9", "單位 g/dL", "參考區間 13.0-17.0", "判定 正常", ""), Host.rows(report));
    }

    @Test
    public void labReportNeedsAMemberWithReports() throws Exception {
        MainMenu guest = Host.menu();
        Host.click(guest, "檢驗報告");
        // A guest is sent to Login instead of to the report list.
        assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // A new process clears the guest state before logging in as a member with no lab record:
        // only a message appears and nothing starts.
        Host.newProcess();
        MainMenu menu = member("F228173915", "0680823", "mei2023");
        Host.click(menu, "檢驗報告");
        Host.waitFor(() -> "查無您的院內體檢報告病歷號".equals(Host.message()));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void physicalExamReportShowsTheDoctorsAdviceAndTheGroups() throws Exception {
        MainMenu menu = member();
        Host.click(menu, "體檢報告");
        InspectionDateListV2 dates = Host.follow(InspectionDateListV2.class);
        List<String> days = Arrays.asList(Host.day(-21, "yyyy/MM/dd"), Host.day(-390, "yyyy/MM/dd"));
        assertEquals(days, Host.rows(dates));

        InspectionReportV2 report = examReport(dates, 21);
        assertEquals(Arrays.asList("病歷號 E11300421", "體檢日期 " + days.get(0), "體檢序號 1", "資料流水號 W1130918",
                "血壓與總膽固醇偏高，建議減少鹽分及油脂攝取、規律運動，三個月後至家醫科追蹤。"), Host.rows(report));
        // Only the recent exam shows checkHraV4Btn; the 390-day-old one hides it, as the check
        // below shows.
        assertEquals(View.VISIBLE, report.findViewById(R.id.checkHraV4Btn).getVisibility());
        Host.tap(report, R.id.group1002);
        assertEquals(Arrays.asList("檢查項目 收縮壓", "報告值 138!", "單位 mmHg", "參考值 90-130", "判定 偏高", "",
                "檢查項目 總膽固醇", "報告值 232!", "單位 mg/dL", "參考值 0-200", "判定 偏高", ""), Host.rows(report));

        // The year-old exam takes no risk inputs.
        report.finish();
        assertEquals(View.GONE, examReport(dates, 390).findViewById(R.id.checkHraV4Btn).getVisibility());

        // From here report fetches fail, so clicking the date shows the network message and opens
        // nothing.
        Reports.down(true);
        Host.click(dates, days.get(0));
        Host.waitFor(() -> "發生網路問題，目前無法取得資訊".equals(Host.message()));
        assertNull(shadowOf(dates).getNextStartedActivity());
    }

    @Test
    public void riskInputsGiveTheRisksTheServerWorksOut() throws Exception {
        Host.click(member(), "體檢報告");
        Host.tap(examReport(Host.follow(InspectionDateListV2.class), 21), R.id.checkHraV4Btn);
        Hrav4Create create = Host.follow(Hrav4Create.class);
        // Row 1 is smoking and row 2 is diabetes; clearButton puts row 1 back on its first option,
        // so the second option is clicked again before submitting.
        cell(create, R.id.baseAccount, 1, R.id.radio2ImageButton).performClick();   // 吸菸習慣: 無
        Host.tap(create, R.id.clearButton);
        assertTrue(cell(create, R.id.baseAccount, 1, R.id.radio1ImageButton).isSelected());
        cell(create, R.id.baseAccount, 1, R.id.radio2ImageButton).performClick();
        cell(create, R.id.baseAccount, 2, R.id.radio2ImageButton).performClick();   // 糖尿病病史: 無
        Host.tap(create, R.id.createHealthRecordButton);
        Hrav4Record record = Host.follow(Hrav4Record.class);
        // Three risk rows come back; expanding row 0 inserts its details at index 1. These must
        // give the ten-year risk, the age-group average and blood-pressure advice, but no
        // quit-smoking advice, since smoking was answered no.
        assertEquals(Arrays.asList("心血管疾病", "腦中風", "慢性腎臟病"), Host.rows(record, R.id.baseAccount));
        cell(record, R.id.baseAccount, 0, R.id.extendButton).performClick();
        String figures = Host.rows(record, R.id.baseAccount).get(1);
        assertTrue(figures, figures.contains("您的十年風險: ") && figures.contains("同年齡層平均: ")
                && figures.contains("建議: 建議控制血壓 ") && !figures.contains("戒菸"));
    }

    @Test
    public void guestGetsTheReportBySmsCodeAndThenBySavedPassword() throws Exception {
        // The device token saved before the menu opens is expected later under the verified ID in
        // Reports.
        Host.app().getSharedPreferences("RemindPlst", 0).edit().putString("token", "device-token-9").commit();
        MainMenu menu = Host.menu();
        Host.click(menu, "體檢報告");
        InspectionList verify = Host.follow(InspectionList.class);
        // The ID goes in lower-case here, while the token is looked up under "A123456789".
        requestSms(verify, "a123456789");
        confirmSms(verify, "8642");
        InspectionDateList dates = Host.follow(InspectionDateList.class);
        List<String> days = Arrays.asList(Host.day(-21, "yyyy/MM/dd"), Host.day(-390, "yyyy/MM/dd"));
        assertEquals(days, Host.rows(dates));
        Host.waitFor(() -> "device-token-9".equals(Reports.tokenOf("A123456789")));

        Host.click(dates, days.get(0));
        InspectionReport report = Host.follow(InspectionReport.class);
        assertEquals("病歷號 E11300421", Host.rows(report).get(0));
        Host.tap(report, R.id.group1002);
        assertEquals("報告值 138!", Host.rows(report).get(1));

        Host.click(menu, "體檢報告");
        InspectionList again = Host.follow(InspectionList.class);
        // A second visit shows the saved-password area: 1111 gets the 查詢密碼錯誤 dialog, while the
        // 8642 set during SMS confirmation opens the same date list.
        assertTrue(again.findViewById(R.id.inspectionReportAndreadyCef).isShown());
        Host.enter(again, "2002", "A123456789");
        Host.enter(again, "2003", "1111");
        Host.tap(again, R.id.getInspectionDate);
        assertEquals("查詢密碼錯誤", shadowOf(Host.dialog()).getTitle().toString());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.enter(again, "2003", "8642");
        Host.tap(again, R.id.getInspectionDate);
        assertEquals(days, Host.rows(Host.follow(InspectionDateList.class)));
    }

    @Test
    public void malformedOrUnknownIdAndWrongSmsCodeAreRefused() throws Exception {
        MainMenu menu = Host.menu();
        Host.click(menu, "體檢報告");
        InspectionList verify = Host.follow(InspectionList.class);
        Host.enter(verify, "2001", "A12345678");
        Host.tap(verify, R.id.getSMSBtm);
        // A nine-character ID is refused without a wait; the unknown but well-formed ID needs
        // waitFor because its refusal follows a lookup.
        assertEquals("身分證格式有誤，請重新輸入", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.enter(verify, "2001", "F228173915");
        Host.tap(verify, R.id.getSMSBtm);
        Host.waitFor(() -> "查無此身分證字號的受檢資料".equals(Host.message()));
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        // A wrong code; the code field takes digits only, so "12#4" on the keypad gives "124".
        requestSms(verify, "A123456789");
        // Clicking the 2004 field opens a dialog whose first input field takes the key events; the
        // pound key is dropped, leaving "124".
        verify.getWindow().getDecorView().findViewWithTag("2004").performClick();
        Host.idle();
        View field = Host.fields(Host.shownDialog().getWindow().getDecorView(), new ArrayList<>()).get(0);
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_4}) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("124", ((TextView) verify.getWindow().getDecorView().findViewWithTag("2004")).getText().toString());
        Host.enter(verify, "2005", "8642");
        Host.tap(verify, R.id.inputCheckCode);
        assertEquals("您所輸入的驗證碼不正確，請檢查後再輸入一次", Host.message());
        // After a wrong code nothing is saved under UserInspectionInfo and no activity has
        // started.
        assertTrue(verify.getSharedPreferences("UserInspectionInfo", 0).getAll().isEmpty());
        assertNull(shadowOf(verify).peekNextStartedActivity());
    }
}
