/*
 * Exercises the game's start-up jobs through feverNative's static string, int and boolean
 * dispatchers. Start.launch brings up the game and returns the server address used for requests
 * and downloads. Engine.calls records what the Java side sends back to the engine as text such as
 * "native nativerequestComplete r1 ...". launch saves the start-up calls in launchCalls, then
 * clears the list so each test sees only its own calls. assertCalls runs Start.settle before
 * comparing, so background tasks and posted main-thread work have finished.
 */
package kr.co.dalraria.apps.everytown;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import kr.co.dalraria.apps.feverNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Engine;
import standin.Start;

import static kr.co.dalraria.apps.feverNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the game's start, run as the engine runs them: through feverNative's static dispatchers. */
@RunWith(RobolectricTestRunner.class)
public class EverytownTest {
    /**
     * Base address from Start.launch, prefixed to request and download URLs.
     */
    String server;
    /**
     * The app's data directory, the parent of files, under which INSTALLATION, assets and created
     * folders are checked.
     */
    File dataDir;
    List<String> launchCalls;

    @Before
    public void launch() {
        Engine.clear();
        server = Start.launch();
        dataDir = everytown.getAppContext().getFilesDir().getParentFile();
        // Copied before the clear so activityCallsIntoTheEngine can still check what start-up
        // sent.
        launchCalls = new ArrayList<>(Engine.calls);
        Engine.clear();
    }

    private void assertCalls(String... expected) {
        // Without settling first, the list could be compared before background answers arrive.
        Start.settle();
        assertEquals(Arrays.asList(expected), Engine.calls);
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        assertEquals("kr.co.dalraria.apps.everytown", feverStringCallbackString("get_packagename"));
        assertEquals("kr.co.dalraria.apps.everytown", getMyPackageName());
        // The expected value is the Base64 of Start.CERTIFICATE's SHA-1 digest; the callback's
        // answer ends in a newline.
        String sha1 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(Start.CERTIFICATE));
        assertEquals(sha1 + "\n", feverStringCallbackString("get_Certificate"));
        String uuid = feverStringCallbackString("get_uuid");
        // The uuid handed out matches the contents of files/INSTALLATION.
        assertEquals(uuid, Files.readString(new File(dataDir, "files/INSTALLATION").toPath()));
        assertEquals("1.0", feverStringCallbackString("get_appversion_name"));
        assertEquals(1, feverIntCallbackString("get_appversion_code"));
        assertEquals(2, feverIntCallbackString("get_internet_connection"));
        assertEquals(0, feverIntCallbackString("get_kakao_version"));
        // The devkey is 40 lower-case hex digits, the length of a hex SHA-1 digest.
        assertTrue(feverStringCallbackString("get_devkey").matches("[0-9a-f]{40}"));
        assertEquals("", feverStringCallbackString("get_AID"));
        assertTrue(new File(feverStringCallbackString("common_get_external_picture_dir")).isDirectory());
        // True for an installed package (the game itself), false for one that is not installed.
        assertTrue(feverCallbackSS("install_app", "kr.co.dalraria.apps.everytown"));
        assertFalse(feverCallbackSS("install_app", "com.kakao.talk"));
        File dir = new File(dataDir, "made/dir");
        // Creates the nested made/dir in one call.
        assertTrue(feverCallbackSS("common_mkdir", dir.getPath()));
        assertTrue(dir.isDirectory());
        assertFalse(feverCallbackString("is_lockscreen"));
        assertTrue(feverCallbackString("log_heapsize"));
    }

    @Test
    public void text() {
        // 8 is the character count: two Hangul syllables, a space and five Latin letters.
        assertEquals(8, feverIntCallbackSS("get_string_length", "안녕 hello"));
        // Spaces, '#', parentheses and '-' are removed; letters and digits stay.
        assertEquals("홍길동1ab", feverStringCallbackSS("replace_id_string", "홍길동 #1 (a-b)"));
        // Indices 1 to 4 work like String.substring(begin, end), giving "bcd".
        assertEquals("bcd", feverStringCallbackSSII("sub_string", "abcdef", 1, 4));
        // 99 reaches past the end, and the tail from index 2 is still returned.
        assertEquals("cdef", feverStringCallbackSSII("sub_from_string", "abcdef", 2, 99));
        // A begin after the end yields an empty string rather than an exception.
        assertEquals("", feverStringCallbackSSII("sub_string", "abcdef", 4, 1));
    }

    @Test
    public void httpPostAnswersTheEngine() {
        // The server echoes method, path and posted body, and that echo comes back to the engine
        // under request id r1.
        assertTrue(feverRequestJNI(server + "/api/login", "r1", "{\"user\":\"kim\"}"));
        assertCalls("native nativerequestComplete r1 {\"method\":\"POST\",\"path\":\"/api/login\",\"request\":{\"user\":\"kim\"}}");
        Engine.clear();
        // A 500 answer and a refused connection on port 1 both still complete, with an empty
        // answer after the id; containsAll is used since r2 and r3 may end in either order.
        feverRequestJNI(server + "/api?status=500", "r2", "{}");
        feverRequestJNI("http://127.0.0.1:1/none", "r3", "{}");
        Start.settle();
        assertTrue(Engine.calls.containsAll(Arrays.asList("native nativerequestComplete r2 ", "native nativerequestComplete r3 ")));
        // Korean text reaches the server as sent (the answer read as PostTask reads it, in the platform charset)
        Engine.clear();
        feverRequestJNI(server + "/api", "r4", "{\"name\":\"김\"}");
        assertCalls("native nativerequestComplete r4 " + new String(
                "{\"method\":\"POST\",\"path\":\"/api\",\"request\":{\"name\":\"김\"}}".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void downloadsLandUnderAssets() throws Exception {
        // size asks the server for a body of that many bytes; the file is saved under assets in
        // dataDir.
        assertTrue(feverCallbackSSS("resource_download", server + "/files/big.bin?size=10000", "big.bin"));
        Start.settle();
        int n = Engine.calls.size();
        assertEquals("native nativeresDownloadComplete", Engine.calls.get(n - 1));
        assertEquals("native nativeresDownloadProgress 100", Engine.calls.get(n - 2));
        // Progress calls come first, the last at 100, followed by the completion call.
        assertTrue(Engine.calls.get(0).startsWith("native nativeresDownloadProgress "));
        assertEquals(10000, new File(dataDir, "assets/big.bin").length());
        // downloaded again, past 21 MB: the file is replaced, and the percent still ends at 100
        Engine.clear();
        feverCallbackSSS("resource_download", server + "/files/big.bin?size=22000000", "big.bin");
        Start.settle();
        assertEquals("native nativeresDownloadProgress 100", Engine.calls.get(Engine.calls.size() - 2));
        // The earlier 10000-byte file was overwritten, not appended to.
        assertEquals(22000000, new File(dataDir, "assets/big.bin").length());
        // a failed download ends too, and leaves no file
        Engine.clear();
        feverCallbackSSS("resource_download", "http://127.0.0.1:1/files/lost.bin", "lost.bin");
        // A refused connection sends only the completion call, with no progress.
        assertCalls("native nativeresDownloadComplete");
        assertFalse(new File(dataDir, "assets/lost.bin").exists());
        Engine.clear();
        // The last argument is an id that comes back in the completion call.
        assertTrue(feverCallbackSSSL("thumnail_download", server + "/files/t1.png", "t1.png", 7));
        assertCalls("native nativethumbnailDownloadComplete 7");
        assertTrue(feverCallbackSSSL("notice_download", server + "/files/n1.txt", "n1.txt", 9));
        // Engine.calls was not cleared between the two, so both completions appear in order.
        assertCalls("native nativethumbnailDownloadComplete 7", "native nativenoticeDownloadComplete 9");
        // Thumbnails and notices are saved in assets/cache, with the server's body "file <name>"
        // and a newline.
        assertEquals("file t1.png\n", Files.readString(new File(dataDir, "assets/cache/t1.png").toPath()));
        assertEquals("file n1.txt\n", Files.readString(new File(dataDir, "assets/cache/n1.txt").toPath()));
        // a failed thumbnail is reported twice (from the failure and from onPostExecute); a name outside the
        // cache folder is refused
        Engine.clear();
        // ../x would resolve to assets/x, outside assets/cache.
        feverCallbackSSSL("thumnail_download", server + "/files/x", "../x", 8);
        assertCalls("native nativethumbnailDownloadComplete 8", "native nativethumbnailDownloadComplete 8");
        assertFalse(new File(dataDir, "assets/x").exists());
    }

    @Test
    public void keyboardOverlay() {
        // The overlay is the second child of the GL view's parent; its first child is the text
        // field and its second the length counter.
        LinearLayout container = (LinearLayout) ((ViewGroup) everytown.getGlView().getParent()).getChildAt(1);
        TextView edit = (TextView) container.getChildAt(0);
        assertEquals(View.GONE, container.getVisibility());
        openIMEKeyboard("이름", "kim", 12, 1);
        Start.settle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("이름", edit.getHint().toString());
        assertEquals("kim", edit.getText().toString());
        // The counter shows the text's length over the maximum: "kim" is 3 of 12.
        assertEquals("3 / 12", ((TextView) container.getChildAt(1)).getText().toString());
        closeIMEKeyboard();
        Start.settle();
        assertEquals(View.GONE, container.getVisibility());
        openIMEKeyboard("", "", 5, 0);
        Start.settle();
        // close_ime hides the overlay like closeIMEKeyboard and hands focus back to the GL view.
        assertTrue(feverCallbackString("close_ime"));
        Start.settle();
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(everytown.getGlView().hasFocus());
    }

    @Test
    public void checksTheEngineAsksFor() {
        assertFalse(feverCallbackString("checkCrackedApp"));
        assertFalse(feverCallbackString("checkWebviewOpen"));
        // checkWebviewOpen follows whether webViewDialog is showing, so showing a dialog turns it
        // true.
        everytown.webViewDialog = new Dialog(everytown.getActivity());
        everytown.webViewDialog.show();
        assertTrue(feverCallbackString("checkWebviewOpen"));
        everytown.webViewDialog.dismiss();
        // an allowed package name sends nothing; none allowed goes on as send_phone_number (main 27)
        assertTrue(feverCallbackSSSSS("get_packagename", "a", "kr.co.dalraria.apps.everytown", "b", "c"));
        assertFalse(everytown.getMainHandler().hasMessages(27));
        assertTrue(feverCallbackSSSSS("get_packagename", "a", "b", "c", "d"));
        assertTrue(everytown.getMainHandler().hasMessages(27));
    }

    @Test
    public void activityCallsIntoTheEngine() {
        assertEquals("tnk TnkSession.initInstance", launchCalls.get(0)); // TnkAdCocos2dxPlugin.setCurrentActivity
        String first = launchCalls.get(1) + "|" + launchCalls.get(2);
        // nativesetAssetUNZIP 1 and nativeChangeNetworkState 2 follow right after; the rest of the
        // network call's text varies, hence startsWith.
        assertTrue(first, first.startsWith("native nativesetAssetUNZIP 1|native nativeChangeNetworkState 2 "));
        assertTrue(new File(dataDir, "assets/cache").isDirectory());
        Context ctx = everytown.getAppContext();
        // Marks Wi-Fi as connected; the connectivity broadcast then makes the game report state 1.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Start.settle();
        assertTrue(Engine.calls.get(0).startsWith("native nativeChangeNetworkState 1 "));
        Engine.clear();
        // ACTION_USER_PRESENT yields nativeUnlockScreen, and pausing the activity then adds
        // nativesetPausePulse.
        ctx.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Start.settle();
        Start.controller.pause();
        assertCalls("native nativeUnlockScreen", "native nativesetPausePulse");
    }

    @Test
    public void unknownOrNullActionReturnsTheDefault() {
        // Each dispatcher falls back to its default for an unknown action, false, -1 or "", and a
        // null action gives the same.
        assertFalse(feverCallbackString("nope"));
        assertFalse(feverCallbackString(null));
        // get_device also gives false from the boolean dispatcher.
        assertFalse(feverCallbackString("get_device"));
        assertEquals(-1, feverIntCallbackString("bogus"));
        assertEquals("", feverStringCallbackString(null));
        assertFalse(feverCallbackSSSS("bogus", "a", "b", "c"));
        assertFalse(feverCallbackSSSSS("bogus", "a", "b", "c", "d"));
        // None of these sends anything to the engine.
        assertCalls();
    }
}
