/*
 * Stand-in for the device and the C++ engine that start the game: sets the device's clock to the real time, gives
 * the device a back camera and its media store (standin.ShadowDeviceCamera, ShadowDeviceSurfaceView,
 * MediaStoreProvider), installs the app with a signing certificate, starts the local server (KakaoServer,
 * GameServer), launches everytown under Robolectric, then reads the engine's calls into Java, one a line, from the
 * file named by the first argument or from standard input (stubs/start.sh runs it):
 *
 *   METHOD ARG1 ARG2 ... ARGn
 *
 * METHOD is a static method of kr.co.dalraria.apps.feverNative (or of com.tnkfactory.ad.cocos2dx.TnkAdCocos2dxPlugin).
 * Arguments are separated by white space; the last one takes the rest of the line. The overload whose parameter
 * count equals the number of words is taken, else the largest one with fewer. "null" is null, "" the empty
 * string; numbers and true/false are converted to the parameter's type; $SERVER is the local server's base URL.
 * Blank lines and lines starting with # are skipped. Each line is echoed ("> ..."), its return value printed
 * ("-> ..."), then the main looper and background tasks run until quiet, and each native call that comes back
 * is printed by the stand-in engine ("native ..."). Like a device, it announces the network (a sticky
 * connectivity broadcast) and, when the input ends, pauses and closes the activity. Like a device's WebView, it
 * loads the page a showing dialog's WebView opens on the local server, and hands a redirect it answers with to
 * the WebViewClient (the Kakao web login ends so); Robolectric's WebView loads nothing.
 */
package standin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import com.nhn.android.appstore.DrmAgentService;

import kr.co.dalraria.apps.everytown.everytown;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String[] TARGETS = {"kr.co.dalraria.apps.feverNative", "com.tnkfactory.ad.cocos2dx.TnkAdCocos2dxPlugin"};
    /** The launched everytown's controller (a test may pause or close it). */
    public static ActivityController<everytown> controller;
    private static AlertDialog shownAlert;
    private static int shownToasts;
    /** The stand-in signing certificate the app is installed with. */
    public static final byte[] CERTIFICATE = "everytown stand-in signing certificate".getBytes(StandardCharsets.UTF_8);
    /** The WebView whose page was loaded last (each is loaded once). */
    private static WebView loadedView;

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.input", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Sets the device's clock to the real time, gives it a back camera and its media store (MediaStoreProvider),
     * installs the app with its certificate, announces the network, starts the local server and everytown;
     * returns the server's URL.
     */
    public static String launch() {
        // the device's clock shows the date; its back camera; its media store
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature(CERTIFICATE)};
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The Naver App Store is on the device only when NAVER_APPSTORE=installed
        if ("installed".equals(System.getenv("NAVER_APPSTORE"))) {
            DrmAgentService.install(RuntimeEnvironment.getApplication());
        } else {
            DrmAgentService.notInstalled(RuntimeEnvironment.getApplication());
        }
        KakaoServer.start(); // before com.kakao.api's ServerUrls loads
        String server = GameServer.start();
        controller = Robolectric.buildActivity(everytown.class).setup();
        settle();
        return server;
    }

    /**
     * Runs the main looper, the AsyncTask threads and the Kakao client's threads until nothing has happened for a
     * while (60 s at most).
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || kakaoBusy();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= loadWebPage();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Prints what the user was shown since the last line: a new alert's message ("alert"), each new toast ("toast"),
     * each activity started ("activity").
     */
    static void printShown() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null && alert != shownAlert) {
            shownAlert = alert;
            System.out.println("alert " + shadowOf(alert).getMessage());
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; shownToasts < toasts.size(); shownToasts++) {
            System.out.println("toast " + ReflectionHelpers.getField(shadowOf(toasts.get(shownToasts)), "text"));
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("activity " + i.toUri(0));
        }
    }

    /** True while a thread of the Kakao client (com.kakao.api runs requests on its own executors) is at work. */
    static boolean kakaoBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith("com.kakao.api.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Loads the local page of the showing dialog's WebView; a redirect goes to its WebViewClient. True if loaded. */
    static boolean loadWebPage() {
        Dialog d = ShadowDialog.getLatestDialog();
        WebView view = d != null && d.isShowing() ? findWebView(d.getWindow().getDecorView()) : null;
        String url = view != null && view != loadedView ? shadowOf(view).getLastLoadedUrl() : null;
        if (url == null || !url.startsWith("http://127.0.0.1:")) {
            return false;
        }
        loadedView = view;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String location = c.getHeaderField("Location");
            if (location != null) {
                shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location);
            }
        } catch (Exception e) {
            System.out.println("!! " + e);
        }
        return true;
    }

    static WebView findWebView(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    /** Runs one engine call line; returns what the method returned. */
    public static Object call(String line, String server) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1].replace("$SERVER", server) : "";
        int count = rest.isEmpty() ? 0 : rest.split("\\s+").length;
        Method best = null;
        for (String target : TARGETS) {
            Class<?> c;
            try {
                c = Class.forName(target);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method m : c.getMethods()) {
                int n = m.getParameterCount();
                if (m.getName().equals(words[0]) && Modifier.isStatic(m.getModifiers()) && n <= count
                        && (best == null || n > best.getParameterCount())) {
                    best = m;
                }
            }
        }
        if (best == null) {
            throw new NoSuchMethodException(words[0] + " with " + count + " arguments or fewer");
        }
        Class<?>[] types = best.getParameterTypes();
        String[] parts = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(parts[i], types[i]);
        }
        Object ret = best.invoke(null, values);
        return best.getReturnType() == void.class ? "(void)" : ret;
    }

    static Object convert(String s, Class<?> type) {
        if (s.equals("null")) {
            return null;
        } else if (type == int.class) {
            return Integer.parseInt(s);
        } else if (type == long.class) {
            return Long.parseLong(s);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(s);
        } else if (type == double.class) {
            return Double.parseDouble(s);
        }
        return s.equals("\"\"") ? "" : s;
    }

    @Test
    public void run() throws Exception {
        String server = launch();
        System.out.println("server " + server);
        String input = System.getProperty("start.input");
        BufferedReader in = new BufferedReader(input == null ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                : new FileReader(input, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                Object ret = call(line, server);
                System.out.println("-> " + ret);
            } catch (Exception e) {
                Throwable t = e.getCause() != null ? e.getCause() : e;
                System.out.println("!! " + t);
            }
            settle();
            printShown();
        }
        controller.pause().stop().destroy();
        settle();
    }
}
