/*
 * Modular exponentiation on numbers held as decimal strings: both methods compute
 * value^getPrivateKey() mod getPublicKey(). encrypt returns decimal text, while decrypt takes
 * decimal text and returns binary digits.
 */
package com.lannedor.billpay.encryption;

import java.math.BigInteger;

public class Encryptor {

	public String encrypt(String str, Keys key)
	{
		BigInteger message = new BigInteger(String.valueOf(str));	
		BigInteger modulus = key.getPublicKey();
		BigInteger exponent = key.getPrivateKey();
		message = message.modPow(exponent,modulus);
		return message.toString();	
	}
	
	
	public String decrypt(String str,Keys key)
	{
		BigInteger message = new BigInteger(String.valueOf(str));	
		BigInteger exponent = key.getPrivateKey();
		BigInteger modulus = key.getPublicKey();
		message = message.modPow(exponent,modulus);
		return message.toString(2);
	}

}
