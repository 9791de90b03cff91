/*
 * Turns a string of binary digits into ciphertext text by cutting it into 311-digit chunks. Each
 * chunk goes through the shared Encryptor as a number, and the unsigned bytes of the result are
 * Base64-encoded. Parsing binary digits into a BigInteger drops leading zeros, so the final
 * chunk's leading-zero count is appended as at least two decimal digits. MessageEncryptor feeds
 * it, and the Keys object supplies modulus and exponent.
 */
package com.lannedor.billpay.encryption;

import java.math.BigInteger;

import org.apache.commons.codec.binary.Base64;

public class EncryptionTool {

    static Encryptor encryptor = new Encryptor();
    public static final int cutConst = 311;

    public static String encode(String str, Keys keys) {
        String finalCipherTxt = "";
        String tmpSubStr;
        String encryptedStr;
        // Full chunks are consumed while at least 311 digits remain; each chunk's Base64 text is
        // concatenated with no separator.
        while (str.length() >= cutConst) {
            tmpSubStr = str.substring(0, cutConst);
            encryptedStr = encrypt(tmpSubStr, keys);
            BigInteger bigIntVersion = new BigInteger(encryptedStr);
            String cipherTxt = new String(Base64.encodeBase64(toIntegerBytes(bigIntVersion)));
            finalCipherTxt += cipherTxt;
            str = str.substring(cutConst, str.length());
            // When exactly one full chunk is left, its leading-zero count is written now, before
            // that chunk's ciphertext. The loop then consumes the chunk, leaving nothing for the
            // tail branch.
            if (str.length() == cutConst) {
                finalCipherTxt = finalCipherTxt + (zeroes(str) > 9 ? zeroes(str) : "0" + zeroes(str));
            }
        }
        // The tail is shorter than 311 digits; a result of 0 or 1 is written as the bare digit
        // instead of Base64.
        if (str.length() > 0) {
            String encryptedTxt = encrypt(str, keys);
            if (encryptedTxt.equals("1"))
                finalCipherTxt += "1";
            else if (encryptedTxt.equals("0"))
                finalCipherTxt += "0";
            else {
                BigInteger bigIntVersion = new BigInteger(encryptedTxt);
                String cipherTxt = new String(Base64.encodeBase64(toIntegerBytes(bigIntVersion)));
                finalCipherTxt += cipherTxt;
            }
            // The zero count is padded to two digits: 3 leading zeros gives "03", and 12 gives
            // "12".
            finalCipherTxt = finalCipherTxt + (zeroes(str) > 9 ? zeroes(str) : "0" + zeroes(str));
        }
        return finalCipherTxt;
    }

    public static String encrypt(String str, Keys keys) {
        // Input must be non-empty and hold only 0 and 1, or this throws NumberFormatException;
        // Encryptor parses the decimal form.
        BigInteger bigIntVersion = new BigInteger(str, 2);
        String message = bigIntVersion.toString();
        String encrypted = encryptor.encrypt(message, keys);
        if (encrypted.equals("0")) {
            return "0";
        } else if (encrypted.equals("1")) {
            return "1";
        }
        return new BigInteger(encrypted).toString();
    }

    public static byte[] toIntegerBytes(BigInteger bigInt) {
        int bitlen = bigInt.bitLength();
        // Rounds the bit length up to whole bytes: 9 bits gives 16.
        bitlen = bitlen + 7 >> 3 << 3;
        byte[] bigBytes = bigInt.toByteArray();
        // When the bit length isn't a multiple of 8, toByteArray has no extra sign byte, so it is
        // returned as is.
        if (((bigInt.bitLength() % 8) != 0) && (((bigInt.bitLength() / 8) + 1) == (bitlen / 8))) {
            return bigBytes;
        }
        // Set up params for copying everything but sign bit
        int startSrc = 0;
        int len = bigBytes.length;
        // If bigInt is exactly byte-aligned, just skip signbit in copy
        if ((bigInt.bitLength() % 8) == 0) {
            startSrc = 1;
            len--;
        }
        final int startDst = bitlen / 8 - len; // to pad w/nulls as nec.
        final byte[] resizedBytes = new byte[bitlen / 8];
        System.arraycopy(bigBytes, startSrc, resizedBytes, startDst, len);
        return resizedBytes;

    }

    /**
     * Counts leading '0' characters and stops at the first other character: "00101" gives 2, and
     * an empty string gives 0.
     */
    public static int zeroes(String str) {
        int counter = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '0')
                counter++;
            else
                break;
        }
        return counter;
    }

}
