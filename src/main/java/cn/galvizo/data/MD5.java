/*
 * Hashes the string's UTF-8 bytes with MD5 and writes each byte as two lowercase hex digits; null
 * input or any exception returns an empty string.
 */
package cn.galvizo.data;

import java.security.MessageDigest;

/**
 * MD5 摘要, 返回小写十六进制串
 */
public class MD5
{
	public static String toMD5(String strSource)
	{
		try
		{
			byte[] pbDigest = MessageDigest.getInstance("MD5").digest(strSource.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : pbDigest)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
