package com.kakao.api.util;

import java.nio.charset.Charset;

/**
 * The game API's parameter cipher: each content byte is XORed with the key's bytes in turn. Applying it again with
 * the same key gives the content back, which is how the server reads the values.
 */
public class SimpleEncryption {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encryptKtString(String content, int contentLen, String key, int keyLen) {
        return encryptKtByte(content.substring(0, contentLen).getBytes(UTF8), -1, key, keyLen);
    }

    /** contentLen < 0 takes the whole content. */
    public static byte[] encryptKtByte(byte[] content, int contentLen, String key, int keyLen) {
        byte[] k = key.substring(0, keyLen).getBytes(UTF8);
        int n = contentLen < 0 ? content.length : contentLen;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (content[i] ^ k[i % k.length]);
        }
        return out;
    }
}
