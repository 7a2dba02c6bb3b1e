/*
 * Checks that CookieStorage's cookies load once and expire after an hour, and that AesCipher's
 * output decrypts back to the same text.
 */
package com.kakao.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieStorageTest {

    @Test
    public void cookieIsReadOnceWithinTheHour() throws Exception {
        CookieStorage.saveCookie("link", Uri.parse("kakaolink://send?id=7"), CookieStorage.CookieType.KakaoLink);
        assertEquals("kakaolink://send?id=7", String.valueOf(CookieStorage.loadUri("link")));
        // A second load of the same name gives null because the first load consumed the cookie.
        assertNull(CookieStorage.loadUri("link"));
        // a cookie saved more than an hour ago is dropped unread
        String name = String.format(".%040x", new BigInteger(1, MessageDigest.getInstance("SHA").digest("old".getBytes("UTF-8"))));
        File file = new File(Environment.getExternalStorageDirectory() + "/KakaoTalk/cookie", name);
        // 61 minutes old, one minute past the hour limit.
        JSONObject old = new JSONObject().put("time", System.currentTimeMillis() - 61 * 60000).put("data", new JSONObject().put("uri", "kakaolink://old"));
        // Stored as the AesCipher-encrypted JSON text in UTF-8, the form loadUri decrypts.
        Files.write(file.toPath(), new AesCipher().encrypt(old.toString()).getBytes("UTF-8"));
        assertNull(CookieStorage.loadUri("old"));
        // The stale file is deleted, not only skipped.
        assertFalse(file.exists());
    }

    @Test
    public void aesCipherRoundTrip() {
        AesCipher cipher = new AesCipher();
        String plain = "{\"uri\":\"kakaolink://send?id=7\",\"type\":3}";
        String sealed = cipher.encrypt(plain);
        assertNotEquals(plain, sealed);
        // A separate AesCipher instance decrypts what the first one sealed, so the key does not
        // depend on the instance.
        assertEquals(plain, new AesCipher().decrypt(sealed));
    }
}
