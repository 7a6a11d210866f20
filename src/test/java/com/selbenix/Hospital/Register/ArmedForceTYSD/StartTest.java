/*
 * Checks MainActivity's start: memo refresh, disclaimer, privacy choice, login lock, and
 * re-verification of a saved member, plus MainMenu opened directly after the process was killed.
 * start() builds the activity and waits until it finishes, shows the privacy view or shows a
 * dialog, the outcomes these tests check. Privacy is read and written directly in the "common"
 * preferences, and saved members go through SetupItem. Each test therefore sets storage before
 * calling start().
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dradetor.mobile.register.common.libary.AFTYServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.SetupItem;
import com.dradetor.mobile.register.common.libary.subfunction.DateHelper;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.FMActivate;
import com.dradetor.mobile.register.common.libary.v2.data.UserItem;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.member.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Storage;

/** The start: memo, member verification, login lock, disclaimer, then the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polling for any of the three outcomes covers every start path, since which one occurs
        // depends on what storage holds.
        Host.waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.privaceView) != null
                || Host.shownDialog() != null);
        return activity;
    }

    static String privacy() {
        return Host.app().getSharedPreferences("common", Context.MODE_PRIVATE).getString("privacy", null);
    }

    static void setPrivacy(String value) {
        Host.app().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("privacy", value).commit();
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call returns the next one
        // started, or null when there is none.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A member saved as logged in by an earlier run of the app. */
    static void saveMember(String id, String rocBirthday, String password) {
        UserItem user = new UserItem();
        user.setIdNumber(id);
        // The same ROC birthday is stored twice through DateHelper: converted to the
        // Western-calendar string and to the ROC display string.
        user.setBirthday(DateHelper.fromROCToDCString(rocBirthday));
        user.setBirthdayCH(DateHelper.fromROCToROCShowString(rocBirthday));
        user.setPwd(password);
        user.setRememberPwd(true);
        user.setLogin(true);
        // Remembered password and login flag set to true mark the user as still logged in, which
        // start() then verifies again.
        new SetupItem().load(Host.app()).add(user);
    }

    @Test
    public void firstStartRefreshesTheMemoAndAgreeingOpensTheMenu() {
        Storage.set("startupMessage", "本週六門診照常開放掛號");
        MainActivity activity = start();

        assertNotNull(activity.findViewById(R.id.privaceView));
        // The memo is already refreshed while the privacy view is showing.
        assertEquals("本週六門診照常開放掛號", Databall.Share().getMemoList.getMemoItem().getStartupMessage());

        Host.click(activity, "不同意");
        assertTrue(Host.message().contains("免責聲明"));
        // Refusing only shows the disclaimer and leaves privacy unset; agreeing and then pressing
        // neutral stores "1".
        assertNull(privacy());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.click(activity, "同意");
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("1", privacy());
        assertEquals(MainMenu.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showAgainStoresZeroAndTheNextStartAsksAgain() {
        MainActivity activity = start();
        Host.click(activity, "同意");
        // The negative button stores "0": the menu still opens now, but the next start shows the
        // privacy view again.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", privacy());
        assertEquals(MainMenu.class.getName(), next(activity));

        MainActivity again = start();
        assertNotNull(again.findViewById(R.id.privaceView));
    }

    @Test
    public void laterStartGoesStraightToTheMenu() {
        // With "1" stored, start skips the privacy view.
        setPrivacy("1");
        MainActivity activity = start();
        assertEquals(MainMenu.class.getName(), next(activity));
    }

    @Test
    public void loginLockOpensLogin() {
        Storage.set("memberLoginLock", "1");
        setPrivacy("1");
        MainActivity activity = start();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        // With the login lock set and no saved member, Login opens flagged as the default login.
        assertTrue(intent.getBooleanExtra(FMActivate.IsDefaultLogin, false));
    }

    @Test
    public void savedMemberIsVerifiedAndOpensTheMenu() {
        saveMember("A123456789", "0790512", "abc12345");
        setPrivacy("1");
        Storage.set("memberLoginLock", "1");
        MainActivity activity = start();
        assertEquals(MainMenu.class.getName(), next(activity));
        assertTrue(Databall.Share().memberHelper.isLogin());
        // Verification succeeds: the member is logged in and three news items are loaded.
        assertEquals(3, Databall.Share().memberHelper.getNews().size());
    }

    @Test
    public void refusedMemberSeesTheMessageAndIsLoggedOut() {
        // The saved password differs from the one used elsewhere, so verification is refused;
        // after the dialog the member is logged out both in memory and in SetupItem, and Login
        // opens.
        saveMember("A123456789", "0790512", "changed-elsewhere");
        setPrivacy("1");
        Storage.set("memberLoginLock", "1");
        MainActivity activity = start();

        assertEquals("登入錯誤", shadowOf(Host.dialog()).getTitle().toString());
        assertTrue(Host.message(), Host.message().contains("密碼"));
        Host.press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(Databall.Share().memberHelper.isLogin());
        assertFalse(new SetupItem().load(Host.app()).getLoginUser());
        assertEquals(Login.class.getName(), next(activity));
    }

    @Test
    public void menuOpensFirstAfterTheProcessWasKilled() throws Exception {
        Storage.set("startupMessage", "門診時段異動請留意公告");
        start();
        // After the kill, MainMenu is built in a fresh process without MainActivity: it starts
        // HospitalServices and shows the memo once, since the second Host.menu() shows no dialog.
        Host.killProcess();

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        Intent service = shadowOf(Host.app()).peekNextStartedService();
        assertEquals(HospitalServices.class.getName(), service.getComponent().getClassName());
        Host.idle();
        assertEquals("門診時段異動請留意公告", Host.message());
        Host.press(DialogInterface.BUTTON_NEUTRAL);

        Host.menu();
        assertNull(Host.shownDialog());

        // As a guest, 會員專區 opens Login.
        Host.click(menu, "會員專區");
        assertEquals(Login.class.getName(), next(menu));
    }
}
