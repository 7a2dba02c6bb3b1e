package com.google.android.gms.k;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC helper. It encrypts to an encoded string of IV plus ciphertext and decrypts that same
 * layout. Keys must be exactly 16 bytes.
 */
public class xz {
    /**
     * One Cipher is shared by all instances. d guards its lazy creation, and c guards each init,
     * doFinal and getIV sequence, because a Cipher keeps state between those calls.
     */
    private static Cipher b = null;
    private static final Object c = new Object();
    private static final Object d = new Object();
    private final SecureRandom a;

    public class a_2 extends Exception {

        public a_2() {
        }

        public a_2(Throwable cause) {
            super(cause);
        }
    }

    public xz(SecureRandom random) {
        this.a = random;
    }

    private Cipher a() throws NoSuchAlgorithmException, NoSuchPaddingException {
        synchronized (d) {
            if (b == null) {
                b = Cipher.getInstance("AES/CBC/PKCS5Padding");
            }
            return b;
        }
    }

    /**
     * XORs each byte in place with a fixed value. Applying it twice restores the input.
     */
    static void a(byte[] data) {
        for (int i = 0; i < data.length; ++i) {
            data[i] ^= 68;
        }
    }

    /**
     * Keys of any length but 16 are refused before the cipher is touched.
     */
    public String a(byte[] key, byte[] data) throws a_2 {

        if (key.length != 16) {
            throw new a_2();
        } else {
            try {
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                byte[] encryptedBytes;
                byte[] ivPlain;
                synchronized (c) {
                    // Passing the SecureRandom lets the cipher choose a fresh IV. getIV is read
                    // inside the same lock, before another thread can re-initialise the cipher.
                    a().init(Cipher.ENCRYPT_MODE, secretKeySpec, a);
                    encryptedBytes = a().doFinal(data);
                    ivPlain = a().getIV();
                }

                // The IV is written in front of the ciphertext
                int dataLength = encryptedBytes.length + ivPlain.length;
                ByteBuffer byteBuffer = ByteBuffer.allocate(dataLength);
                byteBuffer.put(ivPlain).put(encryptedBytes);
                ((Buffer) byteBuffer).flip();
                byte[] toStringData = new byte[dataLength];
                byteBuffer.get(toStringData);
                // Example: 20 input bytes pad to 32 bytes of ciphertext, so 16 plus 32 gives 48
                // bytes to encode.
                return ln.a(toStringData, false);
            } catch (NoSuchAlgorithmException e) {
                throw new a_2(e);
            } catch (InvalidKeyException e) {
                throw new a_2(e);
            } catch (IllegalBlockSizeException e) {
                throw new a_2(e);
            } catch (NoSuchPaddingException e) {
                throw new a_2(e);
            } catch (BadPaddingException e) {
                throw new a_2(e);
            }
        }
    }

    /**
     * Only a decoded length of exactly 32 is accepted. Bytes 0 to 3 and 20 to 31 are not used.
     */
    public byte[] a(String data) throws a_2 {
        try {
            byte[] decodedData = ln.a(data, false);
            if (decodedData.length != 32) {
                throw new a_2();
            } else {
                // The 16-byte key sits at offset 4 and is XOR-masked
                ByteBuffer byteBuffer = ByteBuffer.wrap(decodedData, 4, 16);
                byte[] extractedKey = new byte[16];
                byteBuffer.get(extractedKey);
                a(extractedKey);
                return extractedKey;
            }
        } catch (IllegalArgumentException e) {
            // Input that cannot be decoded surfaces as a_2 rather than IllegalArgumentException.
            throw new a_2(e);
        }
    }

    /**
     * Expects the layout written by a(byte[], byte[]): a 16-byte IV followed by the ciphertext.
     */
    public byte[] a(byte[] key, String data) throws a_2 {
        if (key.length != 16) {
            throw new a_2();
        } else {
            try {
                byte[] dataDecoded = ln.a(data, false);
                // More than the 16 IV bytes are needed. With 16 or fewer, no ciphertext would
                // remain.
                if (dataDecoded.length <= 16) {
                    throw new a_2();
                } else {
                    ByteBuffer byteBufferData = ByteBuffer.allocate(dataDecoded.length);
                    byteBufferData.put(dataDecoded);
                    ((Buffer) byteBufferData).flip();
                    byte[] ivBytes = new byte[16];
                    byte[] ciphertext = new byte[dataDecoded.length - ivBytes.length];
                    byteBufferData.get(ivBytes);
                    byteBufferData.get(ciphertext);
                    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                    synchronized (c) {
                        // A wrong key or altered bytes can fail the padding check with
                        // BadPaddingException. Any of these failures is rethrown as a_2.
                        a().init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(ivBytes));
                        return a().doFinal(ciphertext);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                throw new a_2(e);
            } catch (InvalidKeyException e) {
                throw new a_2(e);
            } catch (IllegalBlockSizeException e) {
                throw new a_2(e);
            } catch (NoSuchPaddingException e) {
                throw new a_2(e);
            } catch (BadPaddingException e) {
                throw new a_2(e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new a_2(e);
            } catch (IllegalArgumentException e) {
                throw new a_2(e);
            }
        }
    }
}
