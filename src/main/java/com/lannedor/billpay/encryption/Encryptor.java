package com.lannedor.billpay.encryption;

import java.math.BigInteger;

public class Encryptor {

	public String encrypt(String str, Keys key)
	{
		BigInteger message = new BigInteger(String.valueOf(str));	
		BigInteger e_key = key.getPublicKey();
		BigInteger n = key.getPrivateKey();
		message = message.modPow(n,e_key);
		return message.toString();	
	}
	
	
	public String decrypt(String str,Keys key)
	{
		BigInteger message = new BigInteger(String.valueOf(str));	
		BigInteger n = key.getPrivateKey();
		BigInteger e_key = key.getPublicKey();
		message = message.modPow(n,e_key);
		return message.toString(2);
	}

}
