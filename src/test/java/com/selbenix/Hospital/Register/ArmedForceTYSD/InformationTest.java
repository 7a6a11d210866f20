/*
 * Robolectric tests that drive the information screens from the main menu: the news and
 * health-article lists with their paging prompt and outage handling, the clinic progress board,
 * the map, the floor guide and two web pages. setUp gives each test a new process and the menu,
 * and every screen is reached by tapping a menu entry and following the started activity. Helpers
 * send a full Back press to the dialog or the screen, and wait until a list holds an exact row
 * count before laying its rows out. Website.down and Progress.callNext change what the screens
 * then receive.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.FansClub;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.FloorGuide;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.FullScreenNav;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.InfoDetail;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.InfoList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.Map;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.NewsDetail;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Function.NewsList;
import com.selbenix.Hospital.Register.ArmedForceTYSD.Register.DepartmentRegisterReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import standin.Progress;
import standin.Website;

/** News, health information, progress board, map, floor guide, fan page and street-view tour. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * Main menu of the process begun in setUp; every test opens its screen from here.
     */
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        menu = Host.menu();
    }

    /** Taps a menu entry and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, String entry, Class<T> screen) {
        Host.click(from, entry);
        return Host.follow(screen);
    }

    /** Presses Back: a dialog on screen takes it, else the screen. */
    private static void back(Activity activity) {
        // The dialog is looked up once, before both key events, so the down and up halves of one
        // press reach the same target even if the first half dismisses it.
        Dialog dialog = Host.shownDialog();
        // Both halves are sent because an Activity acts on Back only when a tracked ACTION_DOWN is
        // followed by its ACTION_UP.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null) {
                dialog.dispatchKeyEvent(key);
            } else {
                activity.dispatchKeyEvent(key);
            }
        }
        // Lets the work posted by the press, such as finishing or dismissing, run before the
        // caller asserts.
        Host.idle();
    }

    /** The list once the service's data has arrived, its rows laid out. */
    private static ListView rows(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.base);
        // Waits for an adapter with exactly the expected count, so a list still loading, or one
        // holding a different number of rows, keeps the wait going.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // Without this layout pass the ListView has no child views and getChildAt would return
        // null.
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The last URL the shadow recorded as loaded into that WebView.
     */
    private static String loaded(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    @Config(qualifiers = "zh-rTW")   // the feed's English day and month names on a Taiwanese device
    public void newsListOpensAnArticleAndBackReturnsToTheList() {
        NewsList list = open(menu, "最新消息", NewsList.class);
        ListView rows = rows(list, 3);
        View first = rows.getChildAt(0);
        assertEquals("端午節連假門診異動公告", text(first, R.id.newString));
        // Host.day with offset 0 formats the current day; the time part comes from the feed item.
        assertEquals(Host.day(0, "yyyy/MM/dd") + " 14:30", text(first, R.id.dateSTring));

        shadowOf(rows).clickFirstItemContainingText("流感疫苗開打");
        // Opening an article finishes the list, so returning to it later means a new NewsList.
        assertTrue(list.isFinishing());
        NewsDetail detail = Host.follow(NewsDetail.class);
        assertEquals("https://hospital.example/news/2", loaded(detail, R.id.webView));

        // Two Back presses are sent before the detail screen is expected to finish, unlike
        // InfoDetail below, which finishes after one.
        back(detail);
        back(detail);
        assertTrue(detail.isFinishing());
        // The relaunched list must load the same three rows again.
        rows(Host.follow(NewsList.class), 3);
    }

    @Test
    public void healthInformationOpensAnArticleAndBackReturnsToTheList() {
        InfoList list = open(menu, "衛教新知", InfoList.class);
        ListView rows = rows(list, 3);
        assertEquals("認識高血壓", text(rows.getChildAt(1), R.id.newString));
        // Offset -8 formats the day eight days before the current one.
        assertEquals(Host.day(-8, "yyyy-MM-dd"), text(rows.getChildAt(1), R.id.dateSTring));

        shadowOf(rows).clickFirstItemContainingText("認識高血壓");
        InfoDetail detail = Host.follow(InfoDetail.class);
        assertEquals("https://hospital.example/healthy/11/", loaded(detail, R.id.webView));

        back(detail);
        assertTrue(detail.isFinishing());
        rows(Host.follow(InfoList.class), 3);
    }

    @Test
    public void nextPageIsOfferedAtTheEndOnceAndThereIsNone() {
        // Both list screens get identical checks; the menu entry is chosen from the class.
        for (Class<? extends Activity> screen : Arrays.asList(NewsList.class, InfoList.class)) {
            Activity list = open(menu, screen == NewsList.class ? "最新消息" : "衛教新知", screen);
            ListView rows = rows(list, 3);
            // Scroll state 0 is AbsListView.SCROLL_STATE_IDLE, the list coming to rest after the
            // rows are shown.
            shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, 0);
            assertEquals("是否要在讀取下一頁?", Host.message());
            Host.press(DialogInterface.BUTTON_NEUTRAL);
            // The neutral button starts loading the next page; the test waits for the completion
            // text, after which the no-next-page message must be shown.
            Host.waitFor(() -> Host.dialogText().contains("讀取完成"));
            assertEquals("沒有下一頁了!!", Host.message());
            Host.press(DialogInterface.BUTTON_NEUTRAL);
            assertFalse(list.isFinishing());

            // A second rest after that message must open no dialog, so the offer is made once.
            shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, 0);
            assertNull(Host.shownDialog());
        }
    }

    @Test
    public void siteDownShowsANetworkProblemAndClosesTheList() {
        // Switched on before the loop so both lists meet the same failure.
        Website.down(true);
        for (Class<? extends Activity> screen : Arrays.asList(NewsList.class, InfoList.class)) {
            Activity list = open(menu, screen == NewsList.class ? "最新消息" : "衛教新知", screen);
            Host.waitFor(() -> Host.dialogText().contains("網路問題"));
            // Dismissing the network-problem dialog must also finish the list.
            Host.press(DialogInterface.BUTTON_NEUTRAL);
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void progressBoardShowsTheClinicsInRoomOrderWithPhotosAndFollowsTheCalls() {
        DepartmentRegisterReader board = open(menu, "看診進度", DepartmentRegisterReader.class);
        ListView rows = rows(board, 5);
        View first = rows.getChildAt(0);
        assertEquals("家醫科", text(first, R.id.dept));
        assertEquals("林志明", text(first, R.id.doctorName));
        assertEquals("主治醫師", text(first, R.id.titleName));
        assertEquals("上午", text(first, R.id.dayTime));
        assertEquals("12", text(first, R.id.registerNo));
        // Only the first four rows are checked for room order; the fifth row is checked for its
        // note text instead.
        String[] rooms = {"0101", "0201", "0203", "0302"};
        for (int i = 0; i < rooms.length; i++) {
            assertEquals(rooms[i], text(rows.getChildAt(i), R.id.roomNO));
        }
        assertEquals("下午", text(rows.getChildAt(1), R.id.dayTime));
        assertEquals("王大同", text(rows.getChildAt(3), R.id.doctorName));
        assertTrue(text(rows.getChildAt(4), R.id.part2Text).contains("實際看診順序仍以現場燈號為準"));

        // the photos come on threads of their own: wait until all have ended (D003 has none on the server)
        Host.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("DepartmentRegisterReader")));
        // D001's photo has been written under the app's files directory, while D003, missing on
        // the server, leaves no file.
        assertTrue(new File(board.getFilesDir(), "doctor/D001.jpg").exists());
        assertFalse(new File(board.getFilesDir(), "doctor/D003.jpg").exists());
        // The first row starts on the placeholder mipmap and must switch to the downloaded photo.
        Host.waitFor(() -> shadowOf(((ImageView) first.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId()
                != R.mipmap.lived00);
        ImageView noPhoto = rows.getChildAt(2).findViewById(R.id.picture);
        // The third row has no photo and keeps the placeholder.
        assertEquals(R.mipmap.lived00, shadowOf(noPhoto.getDrawable()).getCreatedFromResId());

        // Advances the queue for room 0101 on the server side.
        Progress.callNext("0101");
        // Moves the main looper's clock 11 seconds so delayed tasks posted within that span run;
        // the board is then re-read until the first row shows 13, one past the 12 seen before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Host.waitFor(() -> "13".equals(text(rows(board, 5).getChildAt(0), R.id.registerNo)));
    }

    @Test
    public void mapOpensAndBackLeaves() {
        Map map = open(menu, "交通資訊", Map.class);
        back(map);
        assertTrue(map.isFinishing());
    }

    @Test
    public void floorGuideShowsSixFloorsWithTheirImages() {
        FloorGuide guide = open(menu, "樓層介紹", FloorGuide.class);
        ListView rows = rows(guide, 6);
        String[] floors = {"地下一樓", "一樓", "二樓", "三樓", "四樓", "五樓"};
        // Row i must show floorguide0(i+1): i=0 gives floorguide01, i=5 gives floorguide06.
        for (int i = 0; i < 6; i++) {
            ImageView image = rows.getChildAt(i).findViewById(R.id.imageMemo);
            assertTrue(image.getContentDescription().toString().startsWith(floors[i] + "樓層簡介"));
            assertEquals(guide.getResources().getIdentifier(String.format("floorguide%02d", i + 1), "mipmap",
                    guide.getPackageName()), shadowOf(image.getBackground()).getCreatedFromResId());
            // getIdentifier returns 0 for a missing resource, so this keeps the equality above
            // from passing with both sides 0.
            assertNotEquals(0, shadowOf(image.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void fanPageAndTourLoadTheirPagesAndBackLeavesWhileLoading() {
        // Both web screens are checked by the same helper, each with its menu entry and expected
        // URL.
        page("粉絲專頁", FansClub.class, "https://www.facebook.com/examplehospital");
        page("實景導覽", FullScreenNav.class, "https://www.viewtaiwan.com/embed.php?v=1FC6lbhZZkY&showinfo=1");
    }

    private void page(String entry, Class<? extends Activity> screen, String url) {
        Activity web = open(menu, entry, screen);
        // The title text in the screen's decor view must equal the menu entry tapped.
        assertEquals(entry, text(web.getWindow().getDecorView(), R.id.toptext1));
        assertEquals(url, loaded(web, R.id.base));
        // The loading dialog is still up, so back() sends the press to it, and the screen must
        // still finish.
        assertTrue(Host.dialogText(), Host.dialogText().contains("載入中..."));
        back(web);
        assertTrue(web.isFinishing());
    }
}
