/*
 * Robolectric tests of the member features: login and its refusals, forgotten password,
 * registration, profile edit, password change, logout under the login lock, push messages and the
 * messaging token. Each test starts a new process with biometric authentication reported
 * unavailable. Package-visible static helpers type into rows of a screen's list, pick dates in a
 * dialog, log in, reach the member page, and kill and restart the app, so tests chain them in that
 * order. Results are checked both on screen and in Members, Storage and Tokens, which hold the
 * accounts, stored values and registered tokens the app reaches.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dradetor.mobile.register.common.libary.FCMHelper;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.data.UserItemNews;
import com.google.firebase.messaging.RemoteMessage;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Account;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Login;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.PushNewsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import standin.Members;
import standin.Storage;
import standin.Tokens;

/** Member login, forgotten password, new account, the member page, push messages and the token. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @Before
    public void setUp() throws Exception {
        // Each test begins in a new process before the biometric setting is applied.
        Host.newProcess();
        // a phone without a fingerprint reader or face unlock
        ShadowBiometricManager biometrics = Shadow.extract(Host.app().getSystemService(BiometricManager.class));
        // Every test thus runs with the biometric manager reporting that it cannot authenticate.
        biometrics.setCanAuthenticate(false);
    }

    /** Types into an input row of the screen's list, scrolled into view as a user would. */
    static void type(Activity screen, int row, String text) {
        // Rows are made only when scrolled into view, so the row is selected and the looper idled
        // before its cell is looked up by tag.
        ListView list = screen.findViewById(R.id.baseAccount);
        list.setSelection(row);
        Host.idle();
        View cell = list.findViewWithTag("Position-" + row);
        ((EditText) cell.findViewById(R.id.inputEditText)).setText(text);
        // Idling after setText lets any listener on the field run before the next row is typed.
        Host.idle();
    }

    /** Picks a date with the row's 選擇 button: ROC year, month 1-12, day. */
    static void pickDate(Activity screen, int row, int year, int month, int day) {
        ListView list = screen.findViewById(R.id.baseAccount);
        list.setSelection(row);
        Host.idle();
        // The date row is found by its Integer tag, not by the string tag used for text rows.
        list.findViewWithTag(row).findViewById(R.id.inputButton).performClick();
        // Each picker is set to the wanted value minus one: ROC year 79, month 5, day 12 become
        // 78, 4 and 11.
        Dialog picker = Host.shownDialog();
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(year - 1);
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(month - 1);
        ((NumberPicker) picker.findViewById(R.id.dayPicker)).setValue(day - 1);
        picker.findViewById(R.id.okIB).performClick();
        Host.idle();
    }

    /** Login filled in and sent; the login screen is returned. */
    static Activity login(Activity login, String id, int year, int month, int day, String password) {
        // Rows 0, 1 and 2 take the id, the birth date and the password, in that order.
        type(login, 0, id);
        pickDate(login, 1, year, month, day);
        type(login, 2, password);
        Host.tap(login, "登入");
        Host.settle();
        // The same activity is returned so callers can check whether it finished or which dialog
        // it shows.
        return login;
    }

    /** A logged-in member (A123456789) on the member page, reached from the menu. */
    static Activity memberPage() throws Exception {
        MainMenu menu = Host.menu();
        Host.click(menu, "會員專區");
        // The id is given in lower case here, yet the tests built on this helper find the account
        // A123456789 logged in and updated.
        login(Host.follow(Login.class), "a123456789", 79, 5, 12, "abc12345");
        // After login the same menu entry leads to the member page instead of the login screen.
        Host.click(menu, "會員專區");
        return Host.follow(PushNewsList.class);
    }

    /** The next start of the app (disclaimer agreed, the memo's login lock on) after a kill. */
    static String nextStart() throws Exception {
        // The stored lock value and the privacy answer are set between the kill and the start, so
        // the new process reads them; the name of the activity that start leads to is returned.
        Host.killProcess();
        Storage.set("memberLoginLock", "1");
        StartTest.setPrivacy("1");
        return StartTest.next(StartTest.start());
    }

    @Test
    public void loginFromTheMenuOpensTheMemberPage() throws Exception {
        MainMenu menu = Host.menu();
        Host.click(menu, "會員專區");
        Activity login = login(Host.follow(Login.class), "a123456789", 79, 5, 12, "abc12345");
        // A successful login finishes the login screen and leads to MainMenu.
        assertTrue(login.isFinishing());
        assertEquals(MainMenu.class.getName(), StartTest.next(login));
        assertTrue(Databall.Share().memberHelper.isLogin());

        Host.click(menu, "會員專區");
        Activity page = Host.follow(PushNewsList.class);
        String shown = Host.describe(page);
        assertTrue(shown, shown.contains("王小明") && shown.contains("您的健康檢查報告已完成"));
        // The member page lists the three messages the account holds.
        assertEquals(3, Host.rows(page, R.id.baseAccount).size());
    }

    @Test
    public void emptyFieldIsRefusedBeforeSendingAndAWrongPasswordShowsTheRefusal() throws Exception {
        MainMenu menu = Host.menu();
        Host.click(menu, "會員專區");
        Activity login = login(Host.follow(Login.class), "A123456789", 79, 5, 12, "");
        // The empty password is refused by a dialog before anything is sent, and the member stays
        // logged out.
        assertEquals("  登入會員\n  密碼是必填項目，請不要空白\n  好的，我瞭解了\n", Host.dialogText());
        Host.choose("好的，我瞭解了");

        // A password one character short of the stored one is refused with a login-failure dialog.
        login(login, "A123456789", 79, 5, 12, "abc1234");
        assertTrue(Host.dialogText(), Host.dialogText().contains("登入失敗") && Host.dialogText().contains("密碼錯誤"));
        assertFalse(login.isFinishing());
        assertFalse(Databall.Share().memberHelper.isLogin());
        assertNull(Databall.Share().memberHelper.getLoginUserItem());
    }

    @Test
    public void forgottenPasswordIsMailedFromTheStoredAccount() throws Exception {
        MainMenu menu = Host.menu();
        Host.click(menu, "會員專區");
        Activity login = Host.follow(Login.class);
        type(login, 0, "F228173915");
        // ROC 68/8/23 is the stored birth date for this id.
        pickDate(login, 1, 68, 8, 23);
        Host.tap(login, "忘記密碼");
        Host.settle();
        // Exactly one mail is sent, and it must carry the email stored for the account.
        assertEquals(1, Members.outbox().size());
        assertTrue(Members.outbox().get(0), Members.outbox().get(0).contains(Members.account("F228173915").email));
    }

    @Test
    public void newAccountIsCheckedAndStored() throws Exception {
        MainMenu menu = Host.menu();
        Host.click(menu, "會員專區");
        Activity login = Host.follow(Login.class);
        type(login, 0, "K204558303");
        pickDate(login, 1, 85, 3, 14);
        Host.tap(login, "註冊會員");
        Activity account = Host.follow(Account.class);
        type(account, 0, "林小華");
        type(account, 4, "hua@mail.example");
        // Row 7 must match the password the form holds: 1234 is refused, while 8303 is accepted
        // and becomes the stored password.
        type(account, 7, "1234");
        Host.tap(account, "送出");
        assertTrue(Host.dialogText(), Host.dialogText().contains("密碼與驗證密碼不相同"));
        Host.choose("好的，我瞭解了");

        type(account, 7, "8303");
        Host.tap(account, "送出");
        Host.settle();
        assertTrue(Host.dialogText(), Host.dialogText().contains("註冊成功，請重新登入"));
        Host.choose("好的");
        assertTrue(account.isFinishing());
        Members.Account stored = Members.account("K204558303");
        // The birth date picked as 85, 3, 14 is stored as 0850314, a three-digit ROC year followed
        // by a two-digit month and day.
        assertEquals("林小華 0850314 8303 hua@mail.example", stored.name + " " + stored.birthdate + " " + stored.password + " " + stored.email);
    }

    @Test
    public void clearEmptiesTheNewAccountForm() throws Exception {
        MainMenu menu = Host.menu();
        Host.click(menu, "會員專區");
        Activity login = Host.follow(Login.class);
        type(login, 0, "K204558303");
        Host.tap(login, "註冊會員");
        Activity account = Host.follow(Account.class);
        type(account, 0, "林小華");
        // Clear empties the new form, so sending afterwards is refused for the missing name.
        Host.tap(account, "清除");
        Host.tap(account, "送出");
        assertEquals("  會員資訊\n  *姓名是必填項目，請不要空白\n  好的，我瞭解了\n", Host.dialogText());
    }

    @Test
    public void messageActionCallsThePhone() throws Exception {
        Activity page = memberPage();
        // The call permission is granted before the tap so the test can expect a started
        // ACTION_CALL intent.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        ListView list = page.findViewById(R.id.baseAccount);
        // The function button of the third message row starts the phone-call prompt.
        list.getChildAt(2).findViewById(R.id.showFunction).performClick();
        Host.idle();
        assertTrue(Host.dialogText(), Host.dialogText().contains("是否要撥打電話到諮詢專線?"));
        Host.choose("是的");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:031234599", call.getAction() + " " + call.getData());
    }

    @Test
    public void editedProfileIsStoredAndTheMemberStaysLoggedIn() throws Exception {
        Activity page = memberPage();
        Host.tap(page, "修改資料");
        Activity account = Host.follow(Account.class);
        type(account, 0, "王大明");
        // On the edit form, Clear restores the stored profile instead of emptying the fields, so
        // the name typed before it is gone.
        Host.tap(account, "清除");
        String form = Host.describe(account);
        assertTrue(form, form.contains("王小明") && form.contains("A123456789"));
        type(account, 0, "王大明");
        type(account, 3, "0911222333");
        Host.tap(account, "送出");
        Host.settle();
        assertTrue(Host.dialogText(), Host.dialogText().contains("會員資料已更新"));
        Host.choose("好的，我瞭解了");
        assertEquals("王大明 0911222333", Members.account("A123456789").name + " " + Members.account("A123456789").mobile);

        // After a restart under the login lock the member is logged in again and carries the
        // edited name.
        assertEquals(MainMenu.class.getName(), nextStart());
        assertEquals("王大明", Databall.Share().memberHelper.getLoginUserItem().getName());
    }

    @Test
    public void changedPasswordIsStoredAndUsedAtTheNextStart() throws Exception {
        Activity page = memberPage();
        Host.tap(page, "變更密碼");
        // A wrong old password ends the change at the first prompt.
        Host.enter("abc");
        assertTrue(Host.dialogText(), Host.dialogText().contains("原密碼輸入錯誤。"));
        Host.choose("確定");
        Host.tap(page, "變更密碼");
        Host.enter("abc12345");
        // Matching old password but differing new entries is refused, and the stored password
        // stays abc12345.
        Host.enter("new-pass1", "new-pass2");
        assertTrue(Host.dialogText(), Host.dialogText().contains("兩次輸入密碼不相同。"));
        Host.choose("好的，我瞭解了");
        assertEquals("abc12345", Members.account("A123456789").password);

        Host.tap(page, "變更密碼");
        Host.enter("abc12345");
        // Both new entries match, so the change is sent and stored.
        Host.enter("new-pass1", "new-pass1");
        Host.settle();
        assertTrue(Host.dialogText(), Host.dialogText().contains("密碼已變更"));
        Host.choose("好的，我瞭解了");
        assertEquals("new-pass1", Members.account("A123456789").password);

        // The next start logs in with the changed password.
        assertEquals(MainMenu.class.getName(), nextStart());
        assertTrue(Databall.Share().memberHelper.isLogin());
    }

    @Test
    public void logoutUnderTheLoginLockReturnsToLoginWhichOffersTheSavedMember() throws Exception {
        // The lock and the privacy answer are set before the first start, so that start leads to
        // the login screen.
        Storage.set("memberLoginLock", "1");
        StartTest.setPrivacy("1");
        StartTest.start();
        login(Host.follow(Login.class), "A123456789", 79, 5, 12, "abc12345");
        MainMenu menu = Host.follow(MainMenu.class);
        Host.click(menu, "會員專區");
        Activity page = Host.follow(PushNewsList.class);

        Host.tap(page, "登出");
        assertTrue(page.isFinishing());
        assertFalse(Databall.Share().memberHelper.isLogin());
        Activity again = Host.follow(Login.class);
        // The login screen opened by logout is flagged to offer the saved member.
        assertTrue(again.getIntent().getBooleanExtra(FMActivate.IsDefaultLogin, false));
        assertTrue(Host.dialogText(), Host.dialogText().contains("請問是否以預設使用者身份登入會員?"));
        Host.choose("確定");
        // Login is tapped without typing anything, since the saved member was accepted in the
        // prompt.
        Host.tap(again, "登入");
        Host.settle();
        assertEquals(MainMenu.class.getName(), StartTest.next(again));
        assertTrue(Databall.Share().memberHelper.isLogin());
    }

    @Test
    public void pushMessageIsNotifiedAndTheMemberPageRefreshes() throws Exception {
        Activity page = memberPage();
        // The message is added on the server side before the push announces it.
        Members.addMessage("A123456789", "您的慢性處方箋藥品已可領取", "");
        FCMHelper fcm = Robolectric.buildService(FCMHelper.class).create().get();
        // Only the data field named message is set; it becomes the notification text after the
        // fixed title.
        fcm.onMessageReceived(new RemoteMessage.Builder("480155231088@fcm.googleapis.com")
                .addData("message", "您的慢性處方箋藥品已可領取").build());
        // the page keeps the list it shows until the refresh is announced
        Host.waitWithoutIdle(() -> Databall.Share().memberHelper.getNews().size() == 4);
        // The page still lists three rows while the helper already holds four news items.
        assertEquals(3, ((ListView) page.findViewById(R.id.baseAccount)).getAdapter().getCount());

        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted must carry the fixed title and the pushed text.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("提醒您 您的慢性處方箋藥品已可領取", shown.extras.getString(Notification.EXTRA_TITLE)
                + " " + shown.extras.getString(Notification.EXTRA_TEXT));
        // The page then refreshes to four rows, the new message being the last.
        Host.waitFor(() -> Host.rows(page, R.id.baseAccount).size() == 4);
        UserItemNews news = (UserItemNews) ((ListView) page.findViewById(R.id.baseAccount)).getAdapter().getItem(3);
        assertEquals("您的慢性處方箋藥品已可領取", news.getMessage());
    }

    @Test
    public void newTokenIsRegisteredAndSentWithTheLogin() throws Exception {
        MainMenu menu = Host.menu();
        // The service is created directly and given the token, as the messaging library would do.
        Robolectric.buildService(FCMHelper.class).create().get().onNewToken("device-token-7");
        Host.waitFor(() -> Tokens.contains("device-token-7"));
        // The token is registered under the name afty with type 3.
        assertEquals("afty 3", Tokens.all().get(0).name + " " + Tokens.all().get(0).type);

        Host.click(menu, "會員專區");
        login(Host.follow(Login.class), "A123456789", 79, 5, 12, "abc12345");
        // Logging in afterwards stores the same token with the member's account.
        assertEquals("device-token-7", Members.account("A123456789").token);
    }
}
