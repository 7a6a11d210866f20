/*
 * Drives the three-highs diary through Robolectric and checks what it shows against the records
 * the standin ThreeHyper server keeps. Most tests go through the same helper chain: openLogin
 * opens the login from the menu, login fills it in, and diary waits for the login to finish and
 * for DailyList to show its blood-sugar list. The other helpers then read that screen: shown gives
 * the fragment in the container, row and text read list rows, and stored looks up a day's record
 * at the server. send and delete wrap submitting a form and confirming a deletion. diary must come
 * after something that makes the login finish, either a typed login or an account that was saved
 * before.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.DailyList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.ShowWebChatFragment;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.ThreeHyperCreateNewTarget;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.ThreeHyperLogin;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BMI.DailyListBMIFragment;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BP.DailyListBPFragment;
import com.selbenix.Hospital.Register.ArmedForceTYSD.ThreeHyper.BS.DailyListBSFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ThreeHyper;

/** The three-highs diary: login, the blood sugar / blood pressure / BMI lists and forms, record targets. */
@RunWith(RobolectricTestRunner.class)
public class ThreeHyperTest {

    /**
     * JUnit runs this before every test method, so each test starts from Host.newProcess rather
     * than from the screens the previous test left.
     */
    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    static ThreeHyperLogin openLogin() {
        // The menu entry labelled 三高紀錄 starts the login activity, and Host.follow hands back the
        // ThreeHyperLogin that the click started.
        Host.click(Host.menu(), "三高紀錄");
        return Host.follow(ThreeHyperLogin.class);
    }

    static String name(DailyList diary) {
        // The current record target's name is the label of the targetNameBtm button.
        return ((Button) diary.findViewById(R.id.targetNameBtm)).getText().toString();
    }

    static DailyList diary(ThreeHyperLogin login) {
        // Waits until the login finishes, whether after a typed login or because a saved account
        // logged in by itself. It then takes the started DailyList and waits for its first
        // fragment, the blood-sugar list, which row() and the assertions on it rely on.
        Host.waitFor(login::isFinishing);
        DailyList diary = Host.follow(DailyList.class);
        Host.waitFor(() -> shown(diary) instanceof DailyListBSFragment);
        return diary;
    }

    static DailyList login(String phone, String pwd) {
        // For an account that is already saved, call diary(openLogin()) instead, since that login
        // finishes without any input.
        ThreeHyperLogin login = openLogin();
        Host.enter(login, R.id.idNO, phone);
        Host.enter(login, R.id.pwd, pwd);
        Host.click(login, "登入");
        return diary(login);
    }

    static Fragment shown(DailyList diary) {
        // Tests compare this fragment's class to tell which list (BS, BP, BMI) or the chart is in
        // the replaceFragment container.
        return diary.getSupportFragmentManager().findFragmentById(R.id.replaceFragment);
    }

    /** Row i of the list on screen. */
    static View row(DailyList diary, int i) {
        ListView list = diary.findViewById(R.id.lv_DailyList);
        // The view is built from the adapter instead of taken from the laid-out children, so any
        // row can be read. A null convertView makes the adapter inflate a fresh view. In these
        // tests row 0 holds the latest day: yesterday in the seed, and today once a reading for
        // today is added.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The stored record of a family for a day (days from today), or null. */
    static JsonObject stored(String target, String family, int fromToday) {
        // The server keys each record by day as yyyyMMdd. An offset of 0 is today and -1 is
        // yesterday.
        String day = Host.day(fromToday, "yyyyMMdd");
        JsonObject records = ThreeHyper.records(target);
        // A target with no records of that family (bs, bp or bmi) has no array at all, so this
        // gives null just as a missing day does.
        if (records.has(family)) {
            for (com.google.gson.JsonElement e : records.getAsJsonArray(family)) {
                if (e.getAsJsonObject().get("d").getAsString().equals(day)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Sends the form on screen and waits until the family's list is back. */
    static void send(DailyList diary, Class<? extends Fragment> list) {
        // The wait is only met once the family's list fragment replaces the form. If a validation
        // dialog appears instead, the form stays and the wait is not met.
        Host.click(diary, "送出");
        Host.waitFor(() -> list.isInstance(shown(diary)));
    }

    static void delete(DailyList diary, View row, int button) {
        row.findViewById(button).performClick();
        // Lets the dialog opened by the click appear before its message is read.
        Host.idle();
        assertTrue(Host.message().startsWith("請問是否確定刪除"));
        Host.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void loginSavesTheAccountAndTheNextVisitLogsInByItself() {
        // The seeded account 0912345678 with password 123456 opens on target 王小明, whose records
        // the server files under "501".
        DailyList diary = login("0912345678", "123456");
        assertEquals("王小明", name(diary));
        View first = row(diary, 0);
        // The newest row and the from-date button both show yesterday. A filled slot shows one
        // decimal ("105.0"), and an empty slot shows "".
        assertEquals(Host.day(-1, "yyyy年MM月dd日"), text(first, R.id.tv_dailyTitle));
        assertEquals(Host.day(-1, "yyyy年MM月dd日"), text(diary.getWindow().getDecorView(), R.id.bt_fromDate));
        assertEquals("105.0", text(first, R.id.bt_updateBSValue1));
        assertEquals("148.0", text(first, R.id.bt_updateBSValue2));
        assertEquals("", text(first, R.id.bt_updateBSValue3));

        // Opening the login again with nothing typed reaches the same target, which shows the
        // successful login kept the account.
        assertEquals("王小明", name(diary(openLogin())));
    }

    @Test
    public void loginAsksForBothFieldsAndShowsTheRefusal() {
        ThreeHyperLogin login = openLogin();
        Host.click(login, "登入");
        // The phone is checked before the password. Each refusal is a dialog that is closed with
        // its neutral button.
        assertEquals("行動電話不可以空白", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.enter(login, R.id.idNO, "0912345678");
        Host.click(login, "登入");
        assertEquals("密碼不可以空白", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.enter(login, R.id.pwd, "654321");
        Host.click(login, "登入");
        // The wrong password needs a server answer, so Host.settle runs first. The login then
        // stays open and ThreeHyperUserInfo holds no "user", so nothing is saved on a refusal.
        Host.settle();
        assertTrue(Host.message().startsWith("所輸入的帳號與密碼不相符"));
        assertFalse(login.isFinishing());
        assertNull(Host.app().getSharedPreferences("ThreeHyperUserInfo", Context.MODE_PRIVATE).getString("user", null));
    }

    @Test
    public void forgottenPasswordIsMailedWhenTheAccountHasAMail() {
        ThreeHyperLogin login = openLogin();
        // This account has a mail address on file, so its password is mailed. 0922333444 below has
        // none, so the app reports that it cannot send the mail.
        Host.enter(login, R.id.idNO, "0912345678");
        Host.click(login, "忘記密碼");
        Host.settle();
        assertTrue(Host.message().startsWith("已經成功將您的密碼郵寄"));
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.enter(login, R.id.idNO, "0922333444");
        Host.click(login, "忘記密碼");
        Host.settle();
        assertTrue(Host.message().startsWith("目前無法發密碼郵件"));
    }

    @Test
    public void newAccountGetsATargetAndCanLogIn() {
        ThreeHyperLogin login = openLogin();
        Host.click(login, "建立帳號");
        Host.enter(login, R.id.createNew_tel, "0933111222");
        Host.enter(login, R.id.createNew_mail, "hua@mail.example");
        Host.enter(login, R.id.createNew_name, "林小華");
        Host.enter(login, R.id.createNew_pw1, "ab,123");
        Host.enter(login, R.id.createNew_pw2, "ab,124");
        Host.click(login, "送出");
        // The mismatch is reported without Host.settle, so it is caught on the form before any
        // server round trip.
        assertEquals("兩次密碼輸入不相符，請檢查後再試一次。", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        // The password contains a comma. The last step of this test shows the saved account still
        // logs in with it.
        Host.enter(login, R.id.createNew_pw2, "ab,123");
        Host.click(login, "送出");
        Host.settle();
        assertEquals("帳號已經建立完成，請直接登入，謝謝。", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        // After creation the login panel is shown again, and the server has made a first target
        // named after the account holder.
        assertEquals(View.VISIBLE, login.findViewById(R.id.threeHyper_login).getVisibility());
        assertEquals("林小華", ThreeHyper.targets("0933111222").get(0).getAsJsonObject().get("name").getAsString());

        Host.click(login, "建立帳號");
        // The fields still hold the same phone, so sending again without re-entering them is
        // refused as an existing account.
        Host.click(login, "送出");
        Host.settle();
        assertTrue(Host.message().startsWith("帳號已存在"));
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.enter(login, R.id.idNO, "0933111222");
        Host.enter(login, R.id.pwd, "ab,123");
        Host.click(login, "登入");
        DailyList diary = diary(login);
        assertEquals("林小華", name(diary));
        Host.settle();
        // The new target has no records yet, so the diary shows the empty-data dialog.
        assertEquals("目前沒有任何資料可以顯示。", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        // the saved account, comma and all, logs in by itself on the next visit
        assertEquals("林小華", name(diary(openLogin())));
    }

    @Test
    public void bloodSugarIsAddedChangedAndDeletedAtTheServer() {
        DailyList diary = login("0912345678", "123456");
        Host.tap(diary, R.id.bt_dailyListInsertOrUpdate);
        Host.click(diary, "送出");
        // Without a chosen period the form refuses to send.
        assertEquals("請選擇時段", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.tap(diary, R.id.bt_measurePeriod);
        Host.choose("午餐前");
        // Waits until the picked period label appears in the window before typing values.
        Host.waitFor(() -> Host.find(diary.getWindow().getDecorView(), "午餐前") != null);
        Host.enter(diary, R.id.bt_measureValue, "132");
        Host.enter(diary, R.id.bt_measureDesc, "飯後散步");
        send(diary, DailyListBSFragment.class);
        JsonObject today = stored("501", "bs", 0);
        // 午餐前 is stored in slot s3, with its note in s3d.
        assertEquals(132, today.get("s3").getAsInt());
        assertEquals("飯後散步", today.get("s3d").getAsString());
        Host.tap(diary, R.id.bt_dailyListInsertOrUpdate);
        Host.tap(diary, R.id.bt_measurePeriod);
        Host.choose("早餐前");
        Host.waitFor(() -> Host.find(diary.getWindow().getDecorView(), "早餐前") != null);
        Host.enter(diary, R.id.bt_measureValue, "98");
        send(diary, DailyListBSFragment.class);
        today = stored("501", "bs", 0);
        // 早餐前 goes into s1 of the same day's record, and s3 keeps its earlier value: "98 132".
        assertEquals("98 132", today.get("s1").getAsInt() + " " + today.get("s3").getAsInt());

        row(diary, 0).findViewById(R.id.bt_updateBSValue3).performClick();
        Host.idle();
        // The s3 button on today's row opens the form filled with 132.0. Sending 140 replaces s3.
        assertEquals("132.0", text(diary.getWindow().getDecorView(), R.id.bt_measureValue));
        Host.enter(diary, R.id.bt_measureValue, "140");
        send(diary, DailyListBSFragment.class);
        assertEquals(140, stored("501", "bs", 0).get("s3").getAsInt());

        // Row 1 is yesterday here. Deleting it removes that day's record at the server, and the
        // list drops to two rows.
        delete(diary, row(diary, 1), R.id.bt_deleteBSRecord);
        Host.waitFor(() -> stored("501", "bs", -1) == null);
        Host.waitFor(() -> Host.rows(diary, R.id.lv_DailyList).size() == 2);

        // Logging in again reloads from the server and shows the edited 140.0 and the two
        // remaining rows.
        DailyList again = diary(openLogin());
        assertEquals("140.0", text(row(again, 0), R.id.bt_updateBSValue3));
        assertEquals(2, Host.rows(again, R.id.lv_DailyList).size());
    }

    @Test
    public void bloodPressureIsAddedChangedAndDeletedAtTheServer() {
        DailyList diary = login("0912345678", "123456");
        Host.tap(diary, R.id.ib_BP);
        Host.waitFor(() -> shown(diary) instanceof DailyListBPFragment);
        // The seeded first row shows 128.0 as the morning systolic value.
        assertEquals("128.0", text(row(diary, 0), R.id.bt_morningSUpdate));
        Host.tap(diary, R.id.bt_dailyListInsertOrUpdate);
        Host.tap(diary, R.id.bt_measurePeriod);
        Host.choose("早上");
        Host.waitFor(() -> Host.find(diary.getWindow().getDecorView(), "早上") != null);
        Host.enter(diary, R.id.bt_measureS, "121");
        Host.enter(diary, R.id.bt_measureD, "79");
        Host.enter(diary, R.id.bt_measureH, "66");
        send(diary, DailyListBPFragment.class);
        // A 早上 systolic reading is stored as p1H.
        assertEquals(121, stored("501", "bp", 0).get("p1H").getAsInt());
        Host.tap(diary, R.id.bt_dailyListInsertOrUpdate);
        Host.tap(diary, R.id.bt_measurePeriod);
        Host.choose("下午");
        Host.waitFor(() -> Host.find(diary.getWindow().getDecorView(), "下午") != null);
        // A lone "." counts as no value, so sending is refused.
        Host.enter(diary, R.id.bt_measureS, ".");
        Host.click(diary, "送出");
        assertEquals("請輸入量測值", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.enter(diary, R.id.bt_measureS, "131");
        send(diary, DailyListBPFragment.class);
        JsonObject both = stored("501", "bp", 0);
        // The 下午 reading goes into p2H of the same record, and p1H stays.
        assertEquals("121 131", both.get("p1H").getAsInt() + " " + both.get("p2H").getAsInt());

        row(diary, 0).findViewById(R.id.bt_updateBPValueAfternoon).performClick();
        Host.idle();
        Host.enter(diary, R.id.bt_measureS, "117");
        send(diary, DailyListBPFragment.class);
        JsonObject today = stored("501", "bp", 0);
        // Editing the afternoon slot changes only p2H. The morning diastolic p1L stays 79.
        assertEquals(117, today.get("p2H").getAsInt());
        assertEquals(79, today.get("p1L").getAsInt());
        assertEquals("117.0", text(row(diary, 0), R.id.bt_afternoonSUpdate));

        delete(diary, row(diary, 1), R.id.bt_deleteBPRecord);
        Host.waitFor(() -> stored("501", "bp", -1) == null);
        // After yesterday's record is deleted, two bp records remain at the server.
        assertEquals(2, ThreeHyper.records("501").getAsJsonArray("bp").size());
    }

    @Test
    public void bmiIsWorkedOutAddedChangedAndDeletedAtTheServer() {
        DailyList diary = login("0912345678", "123456");
        Host.tap(diary, R.id.ib_BMI);
        Host.waitFor(() -> shown(diary) instanceof DailyListBMIFragment);
        Host.tap(diary, R.id.bt_dailyListInsertOrUpdate);
        Host.enter(diary, R.id.bt_BMIht, "170");
        Host.enter(diary, R.id.bt_BMIbw, "65");
        // The BMI is worked out on the form before sending: 65 / (1.70 × 1.70) = 65 / 2.89 ≈
        // 22.49, shown as "22.5".
        assertEquals("22.5", text(diary.getWindow().getDecorView(), R.id.bt_BMIbmi));
        Host.enter(diary, R.id.bt_BMIwaist, "80");
        send(diary, DailyListBMIFragment.class);
        // The weight is stored as "b".
        assertEquals(65.0, stored("501", "bmi", 0).get("b").getAsDouble(), 0.01);

        // 修改 reopens today's BMI form. Changing the weight to 66 keeps the height 170 in "h".
        Host.click(diary, "修改");
        Host.enter(diary, R.id.bt_BMIbw, "66");
        send(diary, DailyListBMIFragment.class);
        assertEquals(66.0, stored("501", "bmi", 0).get("b").getAsDouble(), 0.01);
        assertEquals(170.0, stored("501", "bmi", 0).get("h").getAsDouble(), 0.01);

        delete(diary, row(diary, 1), R.id.bt_deleteBMIRecord);
        // In the BMI list the second row is two days back, so the deleted record is the one at -2
        // rather than yesterday.
        Host.waitFor(() -> stored("501", "bmi", -2) == null);
    }

    @Test
    public void chartDrawsTheListedReadingsAndTogglesBack() {
        DailyList diary = login("0912345678", "123456");
        // The chart button swaps ShowWebChatFragment into the container. Its WebView is loaded
        // with HTML data that holds a canvas.
        Host.tap(diary, R.id.showWebChartBtm);
        assertTrue(shown(diary) instanceof ShowWebChatFragment);
        WebView web = diary.findViewById(R.id.charWebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<canvas id=\"canvas\""));

        // Pressing the same button again brings back the blood-sugar list.
        Host.tap(diary, R.id.showWebChartBtm);
        Host.idle();
        assertTrue(shown(diary) instanceof DailyListBSFragment);
    }

    @Test
    public void logoutFromTheFormLeavesAndForgetsTheAccount() {
        DailyList diary = login("0912345678", "123456");
        Host.tap(diary, R.id.bt_dailyListInsertOrUpdate);
        // Logout asks for confirmation. The positive answer finishes the diary.
        Host.click(diary, "登出");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(diary.isFinishing());

        ThreeHyperLogin login = openLogin();
        // After logout, opening the login starts no DailyList and the login stays open, so the
        // account is no longer saved.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void addedTargetIsSelectedAndTargetsCanBeSwitched() {
        DailyList diary = login("0912345678", "123456");
        Host.tap(diary, R.id.targetNameBtm);
        // The target picker has a 新增紀錄對象 entry, which starts ThreeHyperCreateNewTarget.
        Host.choose("新增紀錄對象");
        ThreeHyperCreateNewTarget create = Host.follow(ThreeHyperCreateNewTarget.class);
        Host.click(create, "新增");
        // An empty name is refused, and so is 王媽媽, a name this account already has.
        assertEquals("暱稱/姓名不可空白。", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.enter(create, R.id.createNew_name, "王媽媽");
        Host.click(create, "新增");
        assertEquals("暱稱/姓名 王媽媽 不可重複。", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.enter(create, R.id.createNew_name, "小寶");
        Host.click(create, "新增");
        Host.waitFor(create::isFinishing);
        // 小寶 is stored at the server as the account's third target.
        assertEquals("小寶", ThreeHyper.targets("0912345678").get(2).getAsJsonObject().get("name").getAsString());
        // Host.result passes the finished creator's result back to the diary, which then selects
        // 小寶.
        Host.result(create, diary);
        Host.waitFor(() -> "小寶".equals(name(diary)));
        Host.settle();
        assertEquals("目前沒有任何資料可以顯示。", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.tap(diary, R.id.targetNameBtm);
        Host.choose("王媽媽");
        // Switching from the picker changes the name at once. 王媽媽 has no blood-sugar data, which
        // brings the empty-data dialog, but her BP list still shows 142.0, so that dialog is about
        // the list on screen.
        assertEquals("王媽媽", name(diary));
        Host.settle();
        assertEquals("目前沒有任何資料可以顯示。", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.tap(diary, R.id.ib_BP);
        Host.waitFor(() -> shown(diary) instanceof DailyListBPFragment);
        assertEquals("142.0", text(row(diary, 0), R.id.bt_morningSUpdate));
    }
}
