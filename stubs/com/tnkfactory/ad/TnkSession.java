/*
 * Stand-in for the Tnk ad SDK's session (com.tnkfactory.ad.TnkSession): no ads are shown. Each call is recorded
 * (standin.Engine, "tnk TnkSession.NAME ARGS"); the last listener given is kept in listener so a run or test can
 * fire its events. A prepared ad reports onLoad at once. Points live in points (0 until a test sets them):
 * queryPoint answers them, withdrawPoints takes them all, purchaseItem answers {spent or -1 if short, left}.
 */
package com.tnkfactory.ad;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import standin.Engine;

public final class TnkSession {
    public static volatile TnkAdListener listener;
    public static int points;
    private static final Set<String> preparedVideos = new HashSet<>();

    private TnkSession() {
    }

    private static void record(String name, Object... args) {
        Engine.record("tnk", "TnkSession." + name, args);
    }

    private static void keep(TnkAdListener l) {
        if (l != null) {
            listener = l;
        }
    }

    public static void initInstance(Context context) {
        record("initInstance");
    }

    public static void applicationStarted(Context context) {
        record("applicationStarted");
    }

    public static void actionCompleted(Context context) {
        record("actionCompleted");
    }

    public static void actionCompleted(Context context, String actionName) {
        record("actionCompleted", actionName);
    }

    public static void buyCompleted(Context context, String productId) {
        record("buyCompleted", productId);
    }

    public static void showAdList(Context context) {
        record("showAdList");
    }

    public static void showAdList(Context context, String title) {
        record("showAdList", title);
    }

    public static void popupAdList(Context context) {
        record("popupAdList");
    }

    public static void popupAdList(Context context, String title) {
        record("popupAdList", title);
    }

    public static void popupAdList(Context context, String title, TnkAdListener l) {
        record("popupAdList", title);
        keep(l);
    }

    public static void showMoreApps(Context context) {
        record("showMoreApps");
    }

    public static void showMoreApps(Context context, String title) {
        record("showMoreApps", title);
    }

    public static void showMoreApps(Context context, String title, TnkAdListener l) {
        record("showMoreApps", title);
        keep(l);
    }

    public static void prepareInterstitialAd(Context context, String name) {
        record("prepareInterstitialAd", name);
    }

    public static void prepareInterstitialAd(Context context, String name, TnkAdListener l) {
        record("prepareInterstitialAd", name);
        keep(l);
        l.onLoad();
    }

    public static void showInterstitialAd(Context context) {
        record("showInterstitialAd");
    }

    public static void showInterstitialAd(Context context, String name) {
        record("showInterstitialAd", name);
    }

    /**
     * Always false here, even right after showInterstitialAd, since nothing is ever shown; the SDK
     * reports true while its interstitial is on screen.
     */
    public static boolean isInterstitalAdVisible(Context context) {
        record("isInterstitalAdVisible");
        return false;
    }

    public static void prepareVideoAd(Context context, String logic, VideoAdListener l, boolean repeat) {
        record("prepareVideoAd", logic, repeat);
        preparedVideos.add(logic);
        keep(l);
        if (l != null) {
            l.onLoad();
        }
    }

    public static void showVideoAd(Context context, String logic) {
        record("showVideoAd", logic);
    }

    public static boolean hasVideoAd(Context context, String logic) {
        record("hasVideoAd", logic);
        return preparedVideos.contains(logic);
    }

    public static void setUserName(Context context, String userName) {
        record("setUserName", userName);
    }

    /**
     * Calls back at once, on the calling thread, with the local points and ignores showProgress;
     * the SDK asks its server and calls back later.
     */
    public static void queryPoint(Context context, boolean showProgress, ServiceCallback callback) {
        record("queryPoint");
        callback.onReturn(context, points);
    }

    public static void withdrawPoints(Context context, String desc, boolean showProgress, ServiceCallback callback) {
        record("withdrawPoints", desc);
        int taken = points;
        points = 0;
        callback.onReturn(context, taken);
    }

    public static void purchaseItem(Context context, long price, String itemName, boolean showProgress,
                                    ServiceCallback callback) {
        record("purchaseItem", price, itemName);
        long spent = price <= points ? price : -1;
        if (spent >= 0) {
            points -= (int) price;
        }
        callback.onReturn(context, new long[] {spent, points});
    }

    public static void queryPublishState(Context context, boolean showProgress, ServiceCallback callback) {
        record("queryPublishState");
        // Always answers 0 at once, whatever the app's state, and ignores showProgress; the SDK
        // gets the state from its server.
        callback.onReturn(context, 0);
    }
}
