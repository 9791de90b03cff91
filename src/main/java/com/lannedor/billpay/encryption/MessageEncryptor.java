/*
 * Turns a message's bytes into one string of binary digits, eight per byte, drops the leading
 * zeros and hands the digits to EncryptionTool.encode.
 */
package com.lannedor.billpay.encryption;

public class MessageEncryptor {

	 
	public MessageEncryptor() {

	}
	
	public String encrypt(String message,Keys key)
	{
		return EncryptionTool.encode(toBinaryString(message.getBytes()), key);
	}

	private  String toBinaryString(byte[] abyte) {
		String result = "";
		for(int i = 0 ; i < abyte.length ;i++)
		{
			// Masking with 0xFF makes a negative byte give 8 digits, not 32; 'A' (65) gives
			// 01000001.
			result += fixLen(Integer.toBinaryString( abyte[i] & 0xFF),8);
		}
		// Empty or all-zero input ends as an empty string, which encode turns into empty output.
		return removeLeftZeroes(result);
	}
	
	private String removeLeftZeroes(String str)
	{
		// "0010" becomes "10".
		if(str.startsWith("0"))
		{
			int counter = 0;
			for(int i = 0 ; i < str.length() ; i++)
			{
				if(str.charAt(i)=='0')
					counter ++;
				else
					break;
			}
			return str.substring(counter);
		}

		return str; 
	}
	
	private  String fixLen(String str,int len)
	{
		String finalStr = "";
		if(str.length()<8)
		{
			for(int i =0 ; i < len- str.length() ; i++)
				finalStr += "0";
			finalStr += str; 
		}
		else
			return str;
		return finalStr;
	}

}
