/*
 * Undoes a repeating-key XOR over Base64 text: decode, XOR byte i with key byte i mod key length,
 * then read the bytes as a string in the platform default charset.
 */
package ralvitra.constructor.share;

import android.util.Base64;

public class XorCipher {

    public static String decrypt(String data, String key) {
        byte[] byteData = decodeBase64(data);
        byte[] byteKey = key.getBytes();
        byte[] xor = xor(byteData, byteKey);
        return new String(xor);
    }

    private static byte[] xor(byte[] bytes, byte[] key) {
        byte[] xored = new byte[bytes.length];
        for (int i = 0; i < bytes.length; ++i) xored[i] = (byte) (bytes[i] ^ key[i % key.length]);
        return xored;
    }

    private static byte[] decodeBase64(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
