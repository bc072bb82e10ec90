/*
 * Maps an APN name, by case-insensitive prefix, to the HTTP proxy of its WAP gateway; null or an
 * unmatched name gives an empty string, which means a direct connection.
 */
package cn.galvizo;

/**
 * 由APN接入点名称取得代理地址, 与CBlock.ConnectError的网络设置对应
 */
public class APNMatchTools
{
	/**
	 * WAP接入点返回代理地址, 其它接入点(或无接入点)返回空串即直连
	 */
	public static String getApnProxy(String strApn)
	{
		if (strApn == null)
			return "";
		String apn = strApn.toLowerCase();
		if (apn.startsWith("cmwap") || apn.startsWith("uniwap") || apn.startsWith("3gwap"))
			return "http://10.0.0.172:80";
		if (apn.startsWith("ctwap"))
			return "http://10.0.0.200:80";
		return "";
	}
}
