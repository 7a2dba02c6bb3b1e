/*
 * Encrypts and decrypts strings with AES in CBC mode and carries the ciphertext as Base64 text.
 * The constructor derives a 256-bit key once through a password-based key factory, then builds one
 * cipher for encrypting and one for decrypting, both set up with the same key and IV. encrypt
 * turns UTF-8 bytes into ciphertext and then into Base64 characters through the nested Base642
 * helper, and decrypt runs the same steps backwards. Base642's two static blocks must run in
 * order, because the decode table is built from the finished alphabet.
 */
package com.kakao.storage;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * The name refers to a provider-specific PBE algorithm; if no installed provider offers it,
     * getInstance fails and the constructor rethrows that as a RuntimeException.
     */
    public static final String keyFactoryAlgorithm = "PBEWITHSHAAND256BITAES-CBC-BC";
    public static final String transformation = "AES/CBC/PKCS5Padding";

    private static final String charsetName = "UTF-8";

    // Placeholder values; the real salt, IV and password are supplied separately.
    private static final byte[] salt = {0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0, 0 , 0 , 0 , 0 , 0};
    private static final byte[] iv = {0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0, 0, 0 , 0 , 0 , 0 , 0 ,0};
    private static final char[] password = "PASSWORD_PLACEHOLDER".toCharArray();

    /**
     * Each cipher is set up once and reused, since doFinal returns a JCE cipher to the state it
     * had right after init.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public AesCipher() {
        this(keyFactoryAlgorithm, transformation, salt);
    }

    private AesCipher(String keyFactoryAlgorithm, String transformation, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(keyFactoryAlgorithm);
            // Derives the key with an iteration count of 2 and a key length of 256 bits, giving 32
            // key bytes.
            SecretKey key = factory.generateSecret(new PBEKeySpec(password, salt, 2, 256));
            // The derived bytes are re-wrapped as a plain "AES" key so the AES transformation
            // accepts them.
            SecretKeySpec aes = new SecretKeySpec(key.getEncoded(), "AES");

            this.encryptCipher = Cipher.getInstance(transformation);
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, aes, new IvParameterSpec(iv));

            this.decryptCipher = Cipher.getInstance(transformation);
            this.decryptCipher.init(Cipher.DECRYPT_MODE, aes, new IvParameterSpec(iv));

        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public String encrypt(String encryptPlainText) {
        try {
            // Null input gives null output. Example: 5 UTF-8 bytes are padded to one 16-byte
            // block, which encodes to 24 characters ending in "==".
            return encryptPlainText == null ? null :
                    new String(Base642.encode(this.encryptCipher.doFinal(encryptPlainText.getBytes(charsetName))));

        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String decrypt(String decryptPlainText) {
        try {
            // Input that is not valid Base64 or does not decrypt to correctly padded data ends in
            // a RuntimeException wrapping the cause.
            return decryptPlainText == null ? null :
                    new String(this.decryptCipher.doFinal(Base642.decode(decryptPlainText)), charsetName);

        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static class Base642 {

        /**
         * The position of a character in this array is the 6-bit value it encodes.
         */
        private static char[] _base64alphabet = new char[64];

        // a character isn't a byte anymore
        static {
            int i=0;

            // A-Z
            for (char c='A'; c<='Z'; c++) {
                _base64alphabet[i++] = c;
            }

            // a-z
            for (char c='a'; c<='z'; c++) {
                _base64alphabet[i++] = c;
            }

            // 0-9
            for (char c='0'; c<='9'; c++) {
                _base64alphabet[i++] = c;
            }

            _base64alphabet[i++]='+';
            _base64alphabet[i++]='/';
        }

        private static byte[] _base64decodeTable;
        static {
            // The table covers only the 7-bit range; 0xff, read as the signed byte -1, marks every
            // character that is not in the alphabet.
            _base64decodeTable = new byte[128];
            for (int i=0; i<_base64decodeTable.length; i++) {
                _base64decodeTable[i] = (byte)0xff;
            }

            for (int i=0; i<64; i++) {
                _base64decodeTable[_base64alphabet[i]] = (byte)i;
            }
        }

        public static byte[] decode(String s) {
            return decode(s.toCharArray());
        }

        public static byte[] decode(char[] input) {
            return decode(input, 0, input.length);
        }
        /**
         * decode a base64 encoded char array.
         *
         * @param input	char array of alpha-numeric + '/' and '+' characters
         * @param offset starting position in the input
         * @param len	length of chars to decode
         * @return		decoded byte array.
         */
        public static byte[] decode(char[] input, int offset, int len) {

            byte[] output;

            // This check runs before the trailing '=' are stripped, so the padded length is what
            // must divide by 4.
            if (len%4 != 0) {
                throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
            }

            // Example: "QQ==" is reduced to length 2, so outLen = 2*3/4 = 1 byte.
            while (len > 0 && input[offset+len-1] == '=') {
                len--;
            }

            // Example: 24 characters ending in "==" become 22, and 22*3/4 = 16 bytes.
            int outLen = len*3/4;

            output = new byte[outLen];

            int i = offset;
            int outPt = 0;
            int maxI = offset + len;

            while (i<maxI) {

                char c0 = input[i++];
                char c1 = input[i++];

                // stripped padding is read as 'A', i.e. zero bits
                char c2 = 'A';
                if (i<maxI) {
                    c2 = input[i++];
                }

                char c3 = 'A';
                if (i<maxI) {
                    c3 = input[i++];
                }

                // Rejecting characters above 0x7f first keeps the lookups below inside the
                // 128-entry table.
                if (c0>0x7f || c1>0x7f || c2>0x7f || c3>0x7f) {
                    throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
                }

                byte b0 = _base64decodeTable[c0];
                byte b1 = _base64decodeTable[c1];
                byte b2 = _base64decodeTable[c2];
                byte b3 = _base64decodeTable[c3];

                // A negative entry means the character is not in the alphabet; this includes an
                // '=' that appears before the end.
                if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                    throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
                }

                // Four 6-bit values (each 0 to 63) are joined into 24 bits and cut into three
                // bytes.
                byte out0 = (byte)((b0<<2)|(b1>>>4));
                byte out1 = (byte)(((b1&0xf)<<4)|(b2>>>2));
                byte out2 = (byte)(((b2&3)<<6)|b3);

                output[outPt++] = out0;

                // In the last group, only the bytes that fit within outLen are written, so padding
                // bits are dropped.
                if (outPt<outLen) {
                    output[outPt++] = out1;
                }
                if (outPt<outLen) {
                    output[outPt++] = out2;
                }
            }

            return output;
        }

        /**
         * encode a byte array in base64
         * @param inArray		input byte array
         */
        public static char[] encode(byte[] inArray) {
            return encode(inArray, 0, inArray.length);
        }

        /**
         * encode a byte array in base64
         *
         * @param inArray		input byte array
         * @param offsetInput	starting position in the input byte array
         * @param len	length to encode.
         */
        public static char[] encode(byte[] inArray, int offsetInput, int len) {
            // outLen counts the real characters. Example: len 1 gives (4+2)/3 = 2, and len 2 gives
            // 10/3 = 3.
            int outLen = (len*4 + 2)/3;

            // The array length is rounded up to a whole number of 4-character groups, so 1 byte
            // becomes 2 real characters plus "==".
            char output[] = new char[((len+2)/3)*4];

            int i = offsetInput;
            int outPt = 0;
            int maxI = offsetInput + len;

            while (i<maxI) {
                // Masking with 0xff stops negative bytes from sign-extending into the shifted
                // bits.
                int byte0 = inArray[i++] & 0xff;
                int byte1 = 0;
                if (i<maxI) byte1 = inArray[i++] & 0xff;
                int byte2 = 0;
                if (i<maxI) byte2 = inArray[i++] & 0xff;

                // The three bytes, 24 bits in all, are split into four 6-bit alphabet indices.
                int index0 = byte0>>>2;
                int index1 = ((byte0&0x3)<<4)|(byte1>>>4);
                int index2 = ((byte1&0xf)<<2)|(byte2>>>6);
                int index3 = (byte2&0x3f);

                output[outPt++] = _base64alphabet[index0];
                output[outPt++] = _base64alphabet[index1];

                // positions past the encoded length are padded with '='
                output[outPt] = outPt < outLen ? _base64alphabet[index2] : '=';
                outPt++;
                output[outPt] = outPt < outLen ? _base64alphabet[index3] : '=';
                outPt++;
            }

            return output;
        }


    }

}
