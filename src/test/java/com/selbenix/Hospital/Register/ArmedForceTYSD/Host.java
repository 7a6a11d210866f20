package com.selbenix.Hospital.Register.ArmedForceTYSD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.register.common.libary.AFTYServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.v2.Databall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.HospitalServer;

/**
 * Plays the device's part for the app under Robolectric: starts HospitalServices when the app asks
 * for it and lists it as running, runs the main looper while the app's worker threads talk to the
 * hospital-server stand-in, and forgets the app's process state as a killed process would.
 */
public final class Host {
    private static HospitalServices service;
    private static LocalDate today;

    private Host() {
    }

    /** A fresh device and process: the servers' seed state, no service, no Databall. */
    public static void newProcess() throws Exception {
        HospitalServer.start();
        HospitalServer.reset();
        today = LocalDate.now();
        killProcess();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper and starts the service when it was asked for. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null && HospitalServices.class.getName().equals(started.getComponent().getClassName())) {
                service = Robolectric.buildService(HospitalServices.class, started).create().get();
                receiveAsService(service);
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app(), HospitalServices.class);
                ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
                shadowOf(manager).setServices(Collections.singletonList(info));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, while the app's threads wait on the network. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, true);
    }

    /** Waits until the app's threads make the condition hold, leaving the main thread's queue unrun. */
    public static void waitWithoutIdle(BooleanSupplier condition) {
        waitFor(condition, false);
    }

    private static void waitFor(BooleanSupplier condition, boolean idling) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (idling) {
                idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the view showing this text, as a user would. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a screen shows: its class and the texts of its visible views, one per line. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        collect(activity.getWindow().getDecorView(), text);
        AlertDialog dialog = dialog();
        if (dialog != null) {
            text.append("  dialog: ").append(shadowOf(dialog).getTitle()).append(" / ")
                    .append(shadowOf(dialog).getMessage()).append('\n');
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The newest dialog on screen when it is an android.app one (for its shadow's items and title), or null. */
    public static AlertDialog dialog() {
        Dialog dialog = shownDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /** Presses one of the buttons of the newest dialog of either kind (android.app or androidx). */
    public static void press(int which) {
        Dialog dialog = shownDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    /** The newest dialog of any kind (AndroidX, date picker, plain) still on screen, or null. */
    public static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The texts of the newest dialog, its list entries included, one per line; "" without one. */
    public static String dialogText() {
        Dialog dialog = shownDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), text);
            ListView list = findList(dialog.getWindow().getDecorView());
            for (int i = 0; list != null && i < list.getCount(); i++) {
                text.append("  ").append(list.getItemAtPosition(i)).append('\n');
            }
        }
        return text.toString();
    }

    /** Taps the newest dialog's first list entry containing this text, else its button showing it. */
    public static void choose(String text) {
        Dialog dialog = shownDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("the dialog shows no " + text + ":\n" + dialogText());
        }
        view.performClick();
        idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the screen the app starts next, checks its class and opens it as the system would. */
    public static <T extends Activity> T follow(Class<T> screen) {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return next;
    }

    /** Hands the result of a screen that has finished to the screen that started it for a result. */
    public static void result(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps the view with this id. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the image button described by this label (the word drawn over it). */
    public static void tap(Activity activity, String label) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : views) {
            if (view.isShown() && view.isClickable()) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Idles until the loading cover or progress dialog a screen shows during a server call is gone. */
    public static void settle() {
        String cover = app().getString(R.string.data_loading_msg);
        waitFor(() -> !(shownDialog() instanceof ProgressDialog) && !dialogText().contains(cover));
    }

    /** The app's process is killed and started again later; the servers keep their state. */
    public static void killProcess() throws Exception {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what the old process started is gone with it
        }
        shadowOf(app()).clearStartedServices();
        service = null;
        Field field = Databall.class.getDeclaredField("databall");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The message of the newest dialog of either kind, or null. */
    public static String message() {
        Dialog dialog = shownDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Types the texts into the fields of the newest dialog, in order, and presses its positive button. */
    public static void enter(String... texts) {
        List<EditText> fields = fields(shownDialog().getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        press(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the field with this id (an Integer) or tag, then types the text into the input dialog it opens. */
    public static void enter(Activity screen, Object field, String text) {
        View decor = screen.getWindow().getDecorView();
        (field instanceof Integer ? decor.findViewById((Integer) field) : decor.findViewWithTag(field)).performClick();
        idle();
        enter(text);
    }

    static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fields(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * A device hands a receiver the context that registered it (the service, for the service's
     * own receiver); Robolectric hands it the sender's. Gives the service's receiver the service.
     */
    private static void receiveAsService(HospitalServices service) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            android.content.BroadcastReceiver receiver = wrapper.broadcastReceiver;
            if (receiver.getClass().getEnclosingClass() == HospitalServices.class) {
                wrapper.broadcastReceiver = new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        receiver.onReceive(service, intent);
                    }
                };
            }
        }
    }

    /** The day this many days from today, today being the one the servers' seed dates were taken from at the reset. */
    static LocalDate date(int fromToday) {
        return today.plusDays(fromToday);
    }

    /** The same day (see date) in this pattern. */
    static String day(int fromToday, String pattern) {
        return date(fromToday).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The menu opened as the first screen of a fresh process. */
    static MainMenu menu() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        return menu;
    }

    /** The rows of the screen's list R.id.base (see below). */
    static List<String> rows(Activity screen) {
        return rows(screen, R.id.base);
    }

    /** Each row of a list as its adapter draws it (on screen or not): its visible texts, a red one marked "!". */
    static List<String> rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder row) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            row.append(' ').append(text.getText()).append(text.getCurrentTextColor() == android.graphics.Color.RED ? "!" : "");
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), row);
        }
    }
}
