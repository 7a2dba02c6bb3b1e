/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding under a 16-byte key,
 * and pulls a masked 16-byte key out of a string. encrypt runs the plaintext through one Cipher
 * shared by every instance, puts the generated IV in front of the ciphertext and passes the joined
 * bytes to ln.a to build the returned String. decrypt reverses this by splitting off the first 16
 * bytes as the IV. extractKey takes bytes 4 to 19 of a 32-byte value and XORs them again. Checked
 * crypto failures are rethrown as CipherException.
 */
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

public class AesCipher {
    /**
     * One Cipher is shared by all instances. cipherCreationLock guards its lazy creation, and
     * cipherLock guards each init, doFinal and getIV sequence, because a Cipher keeps state between
     * those calls.
     */
    private static Cipher cipher = null;
    private static final Object cipherLock = new Object();
    private static final Object cipherCreationLock = new Object();
    /**
     * Handed to Cipher.init in encrypt, where the provider draws a fresh IV from it on each call.
     */
    private final SecureRandom random;

    /**
     * Inner, non-static class, so each instance is tied to an enclosing AesCipher. The no-argument
     * form is used for failed length checks, and the cause form wraps a JCE exception.
     */
    public class CipherException extends Exception {

        public CipherException() {
        }

        public CipherException(Throwable cause) {
            super(cause);
        }
    }

    public AesCipher(SecureRandom random) {
        this.random = random;
    }

    /**
     * Creates the shared Cipher on first use and returns that same instance afterwards. Callers in
     * this class already hold cipherLock when they call it, so the lock order is cipherLock then
     * cipherCreationLock. Taking the locks in the opposite order elsewhere could deadlock.
     */
    private Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        synchronized (cipherCreationLock) {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            }
            return cipher;
        }
    }

    /**
     * Flips each byte in place with a fixed XOR constant, so applying it twice restores the input.
     * An empty array is left unchanged.
     */
    static void xorMask(byte[] data) {
        for (int i = 0; i < data.length; ++i) {
            data[i] ^= 68;
        }
    }

    public String encrypt(byte[] key, byte[] data) throws CipherException {

        // The key must be exactly 16 bytes; this is checked before any Cipher work. A wrong length
        // gives a CipherException with no cause.
        if (key.length != 16) {
            throw new CipherException();
        } else {
            try {
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                byte[] encryptedBytes;
                byte[] ivPlain;
                // init, doFinal and getIV must run as one block, because another thread's init
                // between them would change the IV read back here.
                synchronized (cipherLock) {
                    // No IV is supplied in encrypt mode, so the provider generates a 16-byte one
                    // from random.
                    getCipher().init(Cipher.ENCRYPT_MODE, secretKeySpec, random);
                    encryptedBytes = getCipher().doFinal(data);
                    ivPlain = getCipher().getIV();
                }

                // The IV is written in front of the ciphertext
                int dataLength = encryptedBytes.length + ivPlain.length;
                // Example: 20 bytes of data pad to 32 bytes of ciphertext, giving 16 + 32 = 48
                // bytes in the buffer.
                ByteBuffer byteBuffer = ByteBuffer.allocate(dataLength);
                byteBuffer.put(ivPlain).put(encryptedBytes);
                ((Buffer) byteBuffer).flip();
                byte[] toStringData = new byte[dataLength];
                byteBuffer.get(toStringData);
                // decrypt passes its input string back through ln.a and expects this IV-first
                // layout.
                return ln.a(toStringData, false);
            } catch (NoSuchAlgorithmException e) {
                throw new CipherException(e);
            } catch (InvalidKeyException e) {
                throw new CipherException(e);
            } catch (IllegalBlockSizeException e) {
                throw new CipherException(e);
            } catch (NoSuchPaddingException e) {
                throw new CipherException(e);
            } catch (BadPaddingException e) {
                throw new CipherException(e);
            }
        }
    }

    /**
     * Only a value of exactly 32 bytes is accepted; the four bytes before the key and the twelve
     * after it are ignored.
     */
    public byte[] extractKey(String data) throws CipherException {
        try {
            byte[] decodedData = ln.a(data, false);
            if (decodedData.length != 32) {
                throw new CipherException();
            } else {
                // The 16-byte key sits at offset 4 and is XOR-masked
                ByteBuffer byteBuffer = ByteBuffer.wrap(decodedData, 4, 16);
                byte[] extractedKey = new byte[16];
                // wrap sets position 4 and limit 20, so get copies bytes 4 to 19 of the decoded
                // array.
                byteBuffer.get(extractedKey);
                xorMask(extractedKey);
                return extractedKey;
            }
        } catch (IllegalArgumentException e) {
            // Input that cannot be decoded surfaces as CipherException rather than
            // IllegalArgumentException.
            throw new CipherException(e);
        }
    }

    /**
     * Expects the layout written by encrypt(byte[], byte[]): a 16-byte IV followed by the ciphertext.
     */
    public byte[] decrypt(byte[] key, String data) throws CipherException {
        // Same 16-byte key rule as encrypt.
        if (key.length != 16) {
            throw new CipherException();
        } else {
            try {
                byte[] dataDecoded = ln.a(data, false);
                // There must be more than the 16 IV bytes, or no ciphertext is left. This
                // CipherException matches none of the catch clauses below, so it leaves the method
                // as it is.
                if (dataDecoded.length <= 16) {
                    throw new CipherException();
                } else {
                    ByteBuffer byteBufferData = ByteBuffer.allocate(dataDecoded.length);
                    byteBufferData.put(dataDecoded);
                    ((Buffer) byteBufferData).flip();
                    byte[] ivBytes = new byte[16];
                    // Example: 48 decoded bytes split into a 16-byte IV and 32 bytes of
                    // ciphertext.
                    byte[] ciphertext = new byte[dataDecoded.length - ivBytes.length];
                    byteBufferData.get(ivBytes);
                    byteBufferData.get(ciphertext);
                    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                    // The Cipher is shared, so init and doFinal are held under cipherLock, as in
                    // encrypt.
                    synchronized (cipherLock) {
                        // A wrong key or altered bytes can fail the padding check with
                        // BadPaddingException. Any of these failures is rethrown as CipherException.
                        getCipher().init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(ivBytes));
                        return getCipher().doFinal(ciphertext);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                throw new CipherException(e);
            } catch (InvalidKeyException e) {
                throw new CipherException(e);
            } catch (IllegalBlockSizeException e) {
                throw new CipherException(e);
            } catch (NoSuchPaddingException e) {
                throw new CipherException(e);
            } catch (BadPaddingException e) {
                throw new CipherException(e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new CipherException(e);
            } catch (IllegalArgumentException e) {
                // Any IllegalArgumentException raised in the try block becomes a CipherException,
                // as in extractKey.
                throw new CipherException(e);
            }
        }
    }
}
