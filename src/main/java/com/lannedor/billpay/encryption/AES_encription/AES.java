package com.lannedor.billpay.encryption.AES_encription;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * AES with the key the caller gives (AES/ECB/PKCS5Padding); the cipher text travels as Base64.
 */
public class AES {

    /**
     * Encrypts text into Base64 when decrypt is false; decrypts Base64 cipher text back into text
     * when it is true. Returns null when the key or the text does not fit.
     */
    public static String crypto(Key key, String text, boolean decrypt) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            if (decrypt) {
                cipher.init(Cipher.DECRYPT_MODE, key);
                return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
            }
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
