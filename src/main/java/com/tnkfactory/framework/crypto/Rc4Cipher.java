/*
 * Implements the RC4 stream cipher. init permutes a 256-entry box using the key, and the byte
 * methods and process then draw keystream bytes from that box and XOR them into the data. All
 * three methods share the box and the indices i and j, so they consume one keystream in call
 * order. init must run before any of them, and calling it again restarts the stream.
 */
package com.tnkfactory.framework.crypto;

public class Rc4Cipher implements StreamCipher {
	private byte[] key = null;

	private int sbox[] = new int[256];
	private int i = 0, j = 0;
	
	public Rc4Cipher(byte[] key) {
		this.key = key;
	}

	private final int toUnsigned(byte b) {
		int i = b;
		// Maps a signed byte to 0..255; for example, -1 becomes 255.
		return i < 0 ? i + 256 : i;
	}

	private final void swap(int a[], int i, int j) {
		int t = a[i];
		a[i] = a[j];
		a[j] = t;
	}

	@Override
	public int encryptByte(int c) {
		i = (i + 1) & 0xff;
		j = (sbox[i] + j) & 0xff;
		swap(sbox, i, j);
		int t = (sbox[i] + sbox[j]) & 0xff;
		return (byte) sbox[t] ^ c;
	}

	@Override
	public StreamCipher init() {

		i = 0;
		j = 0;

		if (key.length < 1 || key.length > 32) {
			throw new IllegalArgumentException(
					"number of bytes must be between 1 and 32");
		}
		int n = 0;
		for (int k = 0; k < sbox.length; k++) {
			sbox[k] = k;
		}

		// key scheduling: permute the box with the key bytes
		for (int k = 0, keyIndex = 0; k < sbox.length; k++) {
			n = (toUnsigned(key[keyIndex]) + sbox[k] + n) % 256;
			swap(sbox, k, n);
			keyIndex = (keyIndex + 1) % key.length;
		}
		return this;
	}

	@Override
	public void process(byte[] data, int offset, int length) {
		for (int k = 0; k < length; k++) {
			i = (i + 1) & 0xff;
			j = (sbox[i] + j) & 0xff;
			swap(sbox, i, j);
			int t = (sbox[i] + sbox[j]) & 0xff;
			byte c = data[offset + k];
			data[offset + k] = (byte) ((byte) sbox[t] ^ c);
		}
	}

	@Override
	public int decryptByte(int c) {

		i = (i + 1) & 0xff;
		j = (sbox[i] + j) & 0xff;
		swap(sbox, i, j);
		int t = (sbox[i] + sbox[j]) & 0xff;
		return (byte) sbox[t] ^ c;
	}
}
