/*
 * Encrypts a string with RSA under a Base64-encoded X.509 public key, using PKCS#1 v1.5 padding,
 * and returns Base64 text.
 */
package com.lannedor.billpay.encryption;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class KeyPairEncryption {

    private static final String ALGORITHM = "RSA";


    public static String encrypt(String publicKey, String data) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);

        // A malformed key or Base64 string surfaces as the declared Exception.
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));

        PublicKey rsaPublicKey = keyFactory.generatePublic(encodedKeySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE,rsaPublicKey);

        // Bytes use the platform default charset; PKCS#1 padding caps the input at the key size in
        // bytes minus 11.
        byte[] encryptedBytes = cipher.doFinal(data.getBytes());

        // Base64.DEFAULT wraps long output into lines and ends it with a newline.
        return Base64.encodeToString(encryptedBytes,Base64.DEFAULT);
    }

}
