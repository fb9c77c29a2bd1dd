package kr.co.belrolor.lib.util;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the app stores (the saved account) with AES under a key made from this device's
 * id, and reads it back.
 */
public class Sec {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec key(Context context) throws Exception {
        byte[] seed = (context.getPackageName() + AladinUtil.getDevicesUUID(context)).getBytes("UTF-8");
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed), "AES");
    }

    /** Base64 of a random IV followed by the ciphertext. */
    public static String encrypt(Context context, String plain) throws UnsupportedEncodingException {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses encrypt; null when the text was not made by encrypt on this device. */
    public static String getDes(Context context, String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The release server's addresses are hidden strings that are not decoded here: this gives no
     * address for them.
     */
    public static String getAzureAccessKey(Context context, String value, String key) {
        return "";
    }
}
