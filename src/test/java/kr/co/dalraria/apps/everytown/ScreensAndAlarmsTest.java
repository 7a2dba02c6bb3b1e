/*
 * Drives the game's dialogs, browser and app hand-offs, local alarms and exit flow under
 * Robolectric, each started by calling the static feverNative dispatchers with a command name and
 * string arguments, as the engine would. Each test gets a fresh activity and a local server
 * address from Start.launch. It then reads what the app told the engine from Engine.calls, an
 * ordered list that the helpers clear after every check, so each assertion sees only the calls
 * made since the previous one. Start.settle is called before each read, and dialogs are found as
 * the latest one shown.
 */
package kr.co.dalraria.apps.everytown;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import standin.Engine;
import standin.Start;

import static kr.co.dalraria.apps.feverNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game's screens and local alarms, each started as the engine starts it: through feverNative's dispatchers. */
@RunWith(RobolectricTestRunner.class)
public class ScreensAndAlarmsTest {
    /**
     * Base address of the local server from Start.launch, used for page URLs, agreement requests
     * and the game.server property.
     */
    String server;
    everytown activity;

    /**
     * Runs before every test; clearing Engine.calls after launch keeps start-up calls out of each
     * test's first exact-list check.
     */
    @Before
    public void launch() {
        server = Start.launch();
        activity = Start.controller.get();
        Engine.clear();
    }

    /**
     * Compares the whole call list in order, not a subset, so any extra or missing engine call
     * fails; clearing afterwards makes the next check start empty.
     */
    private void assertCalls(String... expected) {
        Start.settle();
        assertEquals(Arrays.asList(expected), Engine.calls);
        Engine.clear();
    }

    /** The agreement the game's server keeps for this user, read as the owner of the token reads it. */
    private String storedAgreement(String user, String token) throws Exception {
        // The token goes out as the raw Authorization header, so the server answers for that
        // token's owner; a refused read throws from getInputStream and fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/agreement/" + user).openConnection();
        c.setRequestProperty("Authorization", token);
        try (InputStream in = c.getInputStream()) {
            // Decoding as UTF-8 lets Korean text in the stored record compare equal to the string
            // the test sent.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The agreement results sent to the engine since the last look. */
    private List<String> agreementResults() {
        Start.settle();
        List<String> found = new ArrayList<>();
        for (String line : Engine.calls) {
            // The prefix is 28 characters long, so "native nativeAgrementButton true 5" yields
            // "true 5"; other engine calls are dropped.
            if (line.startsWith("native nativeAgrementButton ")) {
                found.add(line.substring(28));
            }
        }
        // Clears every call, matching or not, so the next look starts fresh.
        Engine.clear();
        return found;
    }

    private Dialog shown() {
        Start.settle();
        // The latest dialog is read after settling, so a dialog opened by a queued task is already
        // in place.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits (10 s at most) for the splash's two-second timer to tell the engine. */
    private void awaitSplash() throws InterruptedException {
        // Polls in 50 ms steps, idling the main looper each time so the splash timer can fire, and
        // gives up after 10 s of wall-clock time even if the call never comes.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !Engine.calls.contains("native completeSplash"); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Requires completeSplash to be the only call since the last clear, so callers must clear
        // any earlier calls first.
        assertCalls("native completeSplash");
    }

    private static KeyEvent back() {
        // A bare key-down for Back, the event both the web dialog and the activity receive in
        // these tests.
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void webPages() {
        // Opening in the browser goes out as an ACTION_VIEW intent carrying the URL exactly as
        // given.
        assertTrue(feverCallbackSS("open_browser_url", server + "/files/event.html"));
        Start.settle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server + "/files/event.html", view.getDataString());

        // The web-view flag is false before, true while the dialog shows, and false again once
        // Back closes it.
        assertFalse(feverCallbackString("checkWebviewOpen"));
        assertTrue(feverCallbackSS("open_webview_url", server + "/files/notice.html"));
        WebViewDialog dialog = (WebViewDialog) shown();
        WebView web = dialog.findViewById(R.id.webView1);
        assertEquals(server + "/files/notice.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(feverCallbackString("checkWebviewOpen"));
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back());
        Start.settle();
        assertFalse(feverCallbackString("checkWebviewOpen"));
    }

    @Test
    public void agreementStart() {
        assertTrue(feverCallbackSSSS("open_agreementview", "a", "b", "c"));
        AgreementDialog dialog = (AgreementDialog) shown();
        // With the first three boxes ticked, start reports true 1, true 3 and false 4 in that
        // order, closes the dialog and shows the follow-up alert.
        for (int id : new int[] {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3}) {
            ((CheckBox) dialog.findViewById(id)).setChecked(true);
        }
        dialog.findViewById(R.id.agree_start).performClick();
        assertCalls("native nativeAgrementButton true 1", "native nativeAgrementButton true 3",
                "native nativeAgrementButton false 4");
        assertFalse(dialog.isShowing());
        // The follow-up AgreementAlertDialog replaces the closed agreement dialog as the latest
        // one shown.
        assertTrue(shown() instanceof AgreementAlertDialog);
    }

    @Test
    public void agreementRules() {
        feverCallbackSSSS("open_agreementview", "a", "b", "c");
        AgreementDialog dialog = (AgreementDialog) shown();
        CheckBox terms = dialog.findViewById(R.id.checkBox1);
        CheckBox phone = dialog.findViewById(R.id.checkBox3);
        CheckBox third = dialog.findViewById(R.id.checkBox4);
        Button start = dialog.findViewById(R.id.agree_start);
        terms.setChecked(true);
        // Ticking the terms box shows a custom toast whose text view holds today's date, formatted
        // with the push_policy_date pattern, followed by push_policy_msg.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        String today = new SimpleDateFormat(activity.getString(R.string.push_policy_date)).format(new Date());
        assertEquals(today + activity.getString(R.string.push_policy_msg), toast.getText().toString());
        // privacy is required too: start stays off, and a press only explains
        assertFalse(start.isEnabled());
        // performClick calls the listener even on a disabled view, so this tests the listener's
        // own guard: it shows agree_msg1 and leaves the dialog open.
        start.performClick();
        assertEquals(activity.getString(R.string.agree_msg1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(dialog.isShowing());
        // third-party consent only with the phone consent
        assertFalse(third.isEnabled());
        // Phone on, third on, then phone off: the third box must end both unticked and disabled,
        // not only disabled.
        phone.setChecked(true);
        third.setChecked(true);
        phone.setChecked(false);
        assertFalse(third.isChecked() || third.isEnabled());
        // agree-all with nothing ticked agrees terms, phone and third-party
        terms.setChecked(false);
        dialog.findViewById(R.id.agree_all).performClick();
        assertEquals(Arrays.asList("true 1", "true 3", "true 4"), agreementResults());
        assertTrue(shown() instanceof AgreementAlertDialog);
    }

    @Test
    public void optionView() throws Exception {
        // The first argument becomes the request path and the second the token, as the stored
        // record read back below shows.
        assertTrue(feverCallbackSSSSS("open_option_view", "agreement/u1", "token1", "x", "y"));
        PolicyAgreementDialog dialog = (PolicyAgreementDialog) shown();
        CheckBox fixed = dialog.findViewById(R.id.checkBox1);
        // The first box comes ticked and locked, so it cannot be unticked.
        assertTrue(fixed.isChecked() && !fixed.isEnabled());
        dialog.findViewById(R.id.agree_start).performClick();
        assertEquals(Arrays.asList("true 5"), agreementResults());
        // Starting reports true 5 and stores agreement "0" under path /agreement/u1 on the server.
        assertEquals("{\"path\":\"/agreement/u1\",\"agreement\":\"0\"}", storedAgreement("u1", "token1"));

        feverCallbackSSSSS("open_option_view", "agreement/u1", "token1", "x", "y");
        // Close on the option view reports false 6 instead of killing the process as the agreement
        // view's close does.
        shown().findViewById(R.id.agree_close).performClick();
        assertCalls("native nativeAgrementButton false 6");
    }

    @Test
    public void agreementRequestsReportByMode() throws Exception {
        // Each row is mode, body and expected result, and all rows run in order against one user's
        // record, so answers depend on earlier rows. Mode 2 reports false 6 before any mode 1 and
        // true 6 after it. A second mode 3 gets false 102. Mode 4 gets false 103 until another
        // mode 1 runs, then true 8.
        String[][] steps = {
            {"2", "", "false 6"}, {"1", "{\"phone\":\"01012345678\"}", "true 5"}, {"2", "", "true 6"},
            {"3", "", "true 7"}, {"3", "", "false 102"}, {"4", "", "false 103"}, {"1", "{}", "true 5"},
            {"4", "", "true 8"},
        };
        for (String[] step : steps) {
            assertTrue(feverCallbackSSSSS("send_phone_number", "agreement/u2", "token2", step[0], step[1]));
            // The mode is the assertion message, naming the failing row.
            assertEquals(step[0], Arrays.asList(step[2]), agreementResults());
        }
        // no token: refused, still reported under the PUT's code
        feverCallbackSSSSS("send_phone_number", "agreement/u2", "", "1", "{}");
        assertEquals(Arrays.asList("false 5"), agreementResults());
        // Korean text is kept as sent
        feverCallbackSSSSS("send_phone_number", "agreement/u3", "token3", "1", "{\"name\":\"김\"}");
        assertEquals(Arrays.asList("true 5"), agreementResults());
        // The body is stored as a JSON string inside the record, so its quotes come back escaped
        // and the Korean name unchanged.
        assertEquals("{\"path\":\"/agreement/u3\",\"agreement\":\"{\\\"name\\\":\\\"김\\\"}\"}", storedAgreement("u3", "token3"));
        // the server out of reach: each mode reports its failure
        System.setProperty("game.server", "http://127.0.0.1:1/");
        for (String mode : new String[] {"1", "2", "3", "4"}) {
            feverCallbackSSSSS("send_phone_number", "agreement/u2", "token2", mode, "{}");
        }
        assertEquals(Arrays.asList("false 5", "false 6", "false 102", "false 103"), agreementResults());
        // Restores the test server, with the trailing slash the property is set with above.
        System.setProperty("game.server", server + "/");
        // get_packagename: our package among the four sends nothing; else it falls through to a request
        // (no mode: GET, code 3)
        assertTrue(feverCallbackSSSSS("get_packagename", "a", activity.getPackageName(), "c", "d"));
        assertEquals(Arrays.asList(), agreementResults());
        assertTrue(feverCallbackSSSSS("get_packagename", "a", "b", "c", "d"));
        assertEquals(Arrays.asList("false 3"), agreementResults());
    }

    @Test
    public void serverFailure() {
        // The message string is shown verbatim in an alert dialog.
        assertTrue(feverCallbackSS("open_serverfail", "The server is resting."));
        Start.settle();
        assertEquals("The server is resting.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void splash() throws Exception {
        // A notice web view is opened first so the end of the test can show that finishing the
        // splash closes it as well.
        feverCallbackSS("open_webview_url", server + "/files/notice.html");
        Dialog notice = shown();
        assertTrue(feverCallbackSS("kakao_splashview", "1"));
        SplashDialog splash = (SplashDialog) shown();
        // the low-resolution image (32 px) at mdpi
        assertEquals(32, ((ImageView) splash.findViewById(R.id.kakaosplashview)).getDrawable().getIntrinsicWidth());
        // Clears the calls made while opening, so awaitSplash's exact check sees only
        // completeSplash.
        Engine.clear();
        awaitSplash();
        assertFalse(splash.isShowing() || notice.isShowing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void splashHighResolution() throws Exception {
        // Under the xhdpi qualifier the 2x density scale turns the 64 px image into 128 intrinsic
        // pixels.
        feverCallbackSS("kakao_splashview", "1");
        // the high-resolution image (64 px, 128 at xhdpi)
        assertEquals(128, ((ImageView) shown().findViewById(R.id.kakaosplashview)).getDrawable().getIntrinsicWidth());
        awaitSplash();
    }

    @Test
    public void externalApps() {
        // Install goes out as a view intent for the market URI given as the second argument.
        assertTrue(feverCallbackSSS("open_weme_platforminstall", "com.weme.platform", "market://details?id=com.weme.platform"));
        Start.settle();
        assertEquals("market://details?id=com.weme.platform", shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName cafe = new ComponentName("com.nhn.android.navercafe", "com.nhn.android.navercafe.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for the package so the app finds it installed and launches
        // that activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cafe);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cafe, launcher);
        assertTrue(feverCallbackSSS("open_naver_cafe", "com.nhn.android.navercafe", server + "/cafe"));
        Start.settle();
        assertEquals(cafe, shadowOf(activity).getNextStartedActivity().getComponent());
        // The platform call given the same installed package also starts that package's launcher
        // activity.
        assertTrue(feverCallbackSSS("open_weme_platform", "com.nhn.android.navercafe", server + "/weme"));
        Start.settle();
        assertEquals(cafe, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void localAlarms() {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Delays are milliseconds counted from start_alarm: two hours for Farm, one hour for Town.
        assertTrue(feverCallbackSSSL("add_alarm", "Farm", "Crops are ready", 7200000));
        assertTrue(feverCallbackSSSL("add_alarm", "Town", "A visitor came", 3600000));
        // now is read after queuing, and the 1 s tolerance below absorbs the time until
        // start_alarm schedules.
        long now = ShadowSystem.currentTimeMillis();
        assertTrue(feverCallbackString("start_alarm"));
        // the earliest first
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(now + 3600000, first.getTriggerAtMs(), 1000);
        // SystemClock.sleep advances Robolectric's clock, so the second alarm's time is still
        // checked against the original now.
        SystemClock.sleep(3600000);
        alarms.fireAlarm(first);
        Start.settle();
        // Both alarms post under this same id, so the second one replaces the first one's text.
        Notification n = shadowOf(notifications).getNotification(268439553);
        assertEquals("et_channel", n.getChannelId());
        assertEquals("Town", shadowOf(n).getContentTitle());
        assertEquals("A visitor came", shadowOf(n).getContentText());
        // Tapping the notification reopens the game activity.
        assertEquals(everytown.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // it chains the next, at its own time from start_alarm, then the queue ends
        ShadowAlarmManager.ScheduledAlarm second = alarms.peekNextScheduledAlarm();
        assertEquals(now + 7200000, second.getTriggerAtMs(), 1000);
        alarms.fireAlarm(second);
        Start.settle();
        assertEquals("Crops are ready", shadowOf(shadowOf(notifications).getNotification(268439553)).getContentText());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // back in the game: notifications cleared, alarms stopped
        feverCallbackSSSL("add_alarm", "Farm", "Crops are ready", 60000);
        feverCallbackString("start_alarm");
        Start.controller.pause().resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void quitting() {
        // Back on the activity is consumed and opens the exit confirmation.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_exit_title), shadowOf(ask).getTitle());
        assertEquals(activity.getString(R.string.app_exit_message), shadowOf(ask).getMessage());
        // Confirming tells the engine to exit, finishes the activity and kills the process.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertCalls("native nativeExitGame");
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));

        // the agreement's close quits too
        ShadowProcess.clearKilledProcesses();
        feverCallbackSSSS("open_agreementview", "a", "b", "c");
        shown().findViewById(R.id.agree_close).performClick();
        // The kill record was cleared just above, so only the agreement's close can make this
        // pass.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
