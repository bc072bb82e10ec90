/*
 * Runs a loop of HTTP POST exchanges on a background thread while CStock.m_bStarted is set. An
 * info thread calls SocketIO every 30 seconds while logged in. Other threads repeat after
 * CGlobal.m_nFreshTimer seconds, stop after the first success when that timer is zero, and wait 2
 * seconds after a failure. SocketIO picks a data type and length from the mode flags or m_block,
 * writes a 0x1122 header and body, checks the reply header and passes the body to the matching
 * CBlock reader. The static counters are shared by every instance, and setting m_bExit ends the
 * loop within about a second.
 */
package cn.galvizo;

import cn.galvizo.data.CDataHead;
import cn.galvizo.l2.CStock;
import cn.galvizo.ui.CBlock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CThreadSocket extends Thread
{
	/**
	 * Number of threads currently inside run, changed only under the class lock.
	 */
	protected static int s_nCountSocket = 0;

	protected static int s_nCountPack = 0;

	protected static int s_nCountByte = 0;

	/**
	 * Shared by all threads and reset only after it exceeds 3, so a success does not clear it.
	 */
	protected static int s_nExceptionTimes = 0;
	
	public static boolean s_bNetworkAviable = true;

	public CBlock m_block = null;

	protected boolean m_bInfo = false;

	/**
	 * Set after an info reply is read, so the next exchange asks for roll info. It is cleared when
	 * that reply arrives, which makes the two requests alternate.
	 */
	protected boolean m_bRollInfo = false;

	public boolean m_bExit = false;

	/**
	 * When set, the loop skips its wait once and requests again straight away.
	 */
	public boolean m_bIOAgain = false;

	/**
	 * Counts one-second sleeps, so a wait notices m_bExit within a second instead of after the
	 * whole interval.
	 */
	protected int m_nSecondCount = 0;

	// 是否是下载资讯图片
	protected boolean m_bDownLoadImg = false;

	private HttpURLConnection hc = null;
	private URL m_URL = null;

	@Override
	public void run()
	{

		// Several threads may start or stop at once, hence the lock around the count.
		synchronized (CThreadSocket.class) { s_nCountSocket++; }

		try
		{
			if (m_bInfo && CStock.m_bStarted)
			{
				// 资讯通讯
				while (true)
				{
					if (m_bExit)
						break;

					if (CGlobal.m_bLogined)
						SocketIO();
					m_nSecondCount = 0;
					while (!m_bExit && m_nSecondCount++ < 30)
					{
						sleep(1000);
					}
				}
			}
			else
			// 其它通讯
			{
				if (CStock.m_bStarted)
				{
					while (true)
					{
						if (m_bExit)
							break;
						if (SocketIO())
						{
							// A timer of zero makes the exchange one-shot: the loop breaks after
							// the first success.
							if (CGlobal.m_nFreshTimer > 0)
							{
								if (m_bIOAgain)
								{
									// The flag is cleared before the continue, so each request for
									// a repeat causes only one immediate extra exchange.
									m_bIOAgain = false;
									continue;
								}
								m_nSecondCount = 0;
								while (!m_bExit && m_nSecondCount++ < CGlobal.m_nFreshTimer)
								{
									sleep(1000);
								}
							}
							else
								break;
						}
						else
						{
							if (m_bExit)
								break;
							// After a failure the loop waits 2 seconds before retrying.
							sleep(2000);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		m_block = null;
		m_URL = null;
		synchronized (CThreadSocket.class) { s_nCountSocket--; }
	}
	/**
	 * Returns true only when a reader reports success, or when an info-type mode is skipped
	 * because the user is not logged in. The skip lets the caller wait its normal interval instead
	 * of retrying every 2 seconds.
	 */
	private boolean SocketIO() throws IOException
	{
		boolean bRet = false;
		short sIOType = 0;
		short sDataType = 0;
		int nDataLength = 0;
		if (m_bRollInfo)
		{
			if (!CGlobal.m_bLogined)
				return true;
			sDataType = (short) 0x08FF;
			sIOType = 0;
			nDataLength = CBlock.GetRollInfoLength();
		}
		else if (m_bInfo)
		{
			if (!CGlobal.m_bLogined)
				return true;
			sDataType = (short) 0x05DF;
			sIOType = 0;
			nDataLength = CBlock.GetInfoLength();
		}
		else if (m_bDownLoadImg)
		{
			if (!CGlobal.m_bLogined)
				return true;
			sDataType = (short) 0x0C1D;
			sIOType = 0;
			nDataLength = CBlock.GetDownLoadImgLength();
		}
		else if (m_block != null)
		{
			// A block that needs login sends its login request first, and a block that does not
			// sends its register request. Only a logged-in session sends the block's own data
			// request.
			if (m_block.MustLogin() && !CGlobal.m_bLogined)
			{
				sDataType = m_block.GetLoginDataType();
				sIOType = m_block.GetLoginIoType();
				nDataLength = m_block.GetLoginLength();
			}
			else if (!m_block.MustLogin() && !CGlobal.m_bLogined)
			{
				sDataType = m_block.GetRegisterDataType();
				sIOType = m_block.GetRegisterIoType();
				nDataLength = m_block.GetRegisterLength();
			}
			else
			{
				sDataType = m_block.GetDataType();
				sIOType = m_block.GetIOType();
				nDataLength = m_block.GetDataLength();
			}
		}
		// A data type of zero means there is nothing to request, so the thread is told to exit.
		if (sDataType == 0)
		{
			
				m_bExit = true;
				bRet = false;
			}
			else
			{
				// StartOneSecond is paired with StopOneSecond in the finally block.
				if (m_block != null)
					m_block.StartOneSecond();
				if (hc != null)
				{
					hc.disconnect();
				}
				hc = null;
				InputStream is = null;
				OutputStream os = null;
				String strURL;
				try
				{
					// Connect type 0 sends every request to the proxy URL and names the real host
					// in X-Online-Host. Other types connect to the host directly.
					if (CGlobal.m_nConnectType == 0)
					{
						if (sIOType == 3)
							strURL = CGlobal.m_strProxyURL
									+ "/szx_wap/wapgatewaypaydispatch.do";
						else
							strURL = CGlobal.m_strProxyURL;
					}
					else
					{
						if (sIOType == 0)
							strURL = "http://" + CBlock.m_strURL;
						else if (sIOType == 3)
							strURL = "http://wap.99bill.com/szx_wap/wapgatewaypaydispatch.do";
						else
							strURL = CGlobal.g_strLoginServerName;
					}

					m_URL = new URL(strURL);

					hc = (HttpURLConnection) m_URL.openConnection();
					hc.setDoInput(true);
					hc.setDoOutput(true);
					hc.setReadTimeout(30000);
					hc.setConnectTimeout(30000);
					hc.setRequestMethod("POST");
					if (CGlobal.m_nConnectType == 0)
					{
						if (sIOType == 0)
							hc.setRequestProperty("X-Online-Host",
									CBlock.m_strURL);
						else if (sIOType == 3)
							hc.setRequestProperty("X-Online-Host","wap.99bill.com");
						else
							hc.setRequestProperty("X-Online-Host",
									"mobile1.server.example:80");
					}
					// IO type 3 is the payment gateway exchange. It is form-encoded and carries no
					// binary header.
					if (sIOType == 3)
						hc.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
					else
						hc.setRequestProperty("Content-Type",
								"application/octet-stream");

					// 写数据
					os = hc.getOutputStream();
					DataOutputStream dos = new DataOutputStream(os);

					CDataHead head = new CDataHead();

					if (sIOType < 3)
					{
						head.m_sHeadID = 0x1122;
						head.m_nSessionID = CGlobal.m_nSessionID;
						head.m_sDataType = sDataType;
						head.m_nDataLength = nDataLength;
						head.Write(dos);
					}
					if (m_bRollInfo)
						CBlock.WriteRollInfoData(dos);
					else if (m_bInfo)
						CBlock.WriteInfoData(dos);
					else if (m_bDownLoadImg)
						CBlock.WriteDownLoadImgData(dos);
					else if (m_block != null)
					{
						if (sIOType == 1)
							m_block.WriteLogin(dos);
						else if (!m_block.MustLogin() && !CGlobal.m_bLogined)
							m_block.WriteRegister(dos);
						else
							m_block.WriteData(dos);
					}
					// Closing the body stream completes the request before the response code is
					// read.
					dos.close();
					int rc = hc.getResponseCode();
					if (rc != 200)
					{
						if (m_bExit)
							return false;
						String strError;
						if (rc == 504)// 远程服务器响应超时
							strError = "网络连接超时, 请检查您的网络设置, 或稍候重试!\r\n";
						else if (rc > 200)
							strError = "网络连接失败, 请检查您的网络设置, 或稍候重试!\r\n错误号: "
									+ Integer.toString(rc);
						else
							strError = "网络连接失败, 请检查您的网络设置, 或稍候重试!";
						if (strError.length() > 0)
						{
							if (m_block != null)
							{
								m_block.m_bDoLogin = false;
								// For data type 0x65 the block is also told about the connection
								// error.
								if (sDataType == 0x65)
									m_block.ConnectError();
							}
							// An info thread survives an HTTP error while CStock.m_bStarted holds,
							// and every other thread exits.
							if (m_bInfo)
							{
								if (!CStock.m_bStarted)
									m_bExit = true;
							}
							else
								m_bExit = true;
						}
					}
					else
					{
						if (m_bExit)
							return false;
						is = hc.getInputStream();
						if (sIOType != 3)
						{
							int nBytesRead = 0;
							int nBytes;
							// /Receive DataHead
							byte[] pbHead = new byte[12];
							// read may return fewer bytes than asked, so the 12-byte header is
							// read in a loop. A short header or a stop request returns false.
							while (nBytesRead < pbHead.length)
							{
								nBytes = is.read(pbHead, nBytesRead,
										pbHead.length - nBytesRead);
								if (nBytes <= 0)
									break;
								if (m_bExit)
									break;
								nBytesRead += nBytes;
							}
							if (nBytesRead != pbHead.length)
								return false;
							if (m_bExit)
								return false;
							ByteArrayInputStream bais = new ByteArrayInputStream(
									pbHead);
							DataInputStream dis = new DataInputStream(bais);
							head.Read(dis);
							if (head.m_sHeadID != 0x1122)
								return false;
							// The reply type must be the request type plus one; for example, a
							// request of 0x05DF expects 0x05E0.
							if (head.m_sDataType != sDataType + 1)
								return false;

							// Receive Data
							if (head.m_nDataLength < 0)
								return false;
							nBytesRead = 0;

							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] pbBuf = new byte[4096];
							while (nBytesRead < head.m_nDataLength)
							{
								// Each read is capped at the bytes still owed, so nothing past the
								// declared length is consumed.
								nBytes = is.read(pbBuf, 0, Math.min(pbBuf.length,
										head.m_nDataLength - nBytesRead));
								if (nBytes <= 0)
									break;
								if (m_bExit)
									break;
								baos.write(pbBuf, 0, nBytes);
								nBytesRead += nBytes;
							}

							if (nBytesRead != head.m_nDataLength)
								return false;
							if (m_bExit)
								return false;

							byte[] pbData = baos.toByteArray();

							ByteArrayInputStream bais1 = new ByteArrayInputStream(
									pbData);
							DataInputStream dis1 = new DataInputStream(bais1);

							if (m_bRollInfo)
							{
								m_bRollInfo = false;
								CBlock.ReadRollInfoData(dis1, this);
							}
							else if (m_bInfo)
							{
								CBlock.ReadInfoData(dis1, this);
								bRet = true;
								m_bRollInfo = true;
							}
							// 如果读取资讯图片,读完图片退出
							else if (m_bDownLoadImg)
							{
								if (CBlock.ReadDownLoadImgData(dis1, this))
								{
									m_bExit = true;
									m_bDownLoadImg = false;
								}
								bRet = true;
							}
							else if (m_block != null)
							{
								// Types below 100 are read as login replies whatever the IO type
								// is. Register replies are recognised only before login, with IO
								// type 2 and type 0x0ce5.
								if (sIOType == 1 || sDataType < 100)
									m_block.ReadLogin(dis1, this);
								else if (!CGlobal.m_bLogined
										&& sIOType == 2
										&& sDataType == 0x0ce5)
									m_block.ReadRegisterData(dis1, this);
								else if (m_block.ReadData(dis1, this))
									bRet = true;
							}
							// Packet and byte totals count only replies that carry a header.
							s_nCountPack++;
							s_nCountByte += nBytesRead;
							if (m_block != null)
								m_block.m_bDoLogin = false;
						}
						else
							// 支付网关的返回数据, 没有数据头
						{
							// The gateway reply has no header, so m_block reads the raw stream
							// directly.
							DataInputStream dis = new DataInputStream(is);

							if (m_block.ReadData(dis, this))
								bRet = true;
						}
					}
				}
				catch (Exception e)
				{
					s_nExceptionTimes++;
					// A failed request of type 0x65 flips g_strLoginServerName between the two
					// login servers, so the next attempt tries the other one.
					if (sDataType == 0x65)
					{
						// 登录请求出错时，切换到另一个登录服务器
						if (CGlobal.g_strLoginServerName
								.equals("http://mobile1.server.example:80"))
							CGlobal.g_strLoginServerName = "http://mobile2.server.example:80";
						else
							CGlobal.g_strLoginServerName = "http://mobile1.server.example:80";
					}

					// Exceptions from all threads add up. Once the total passes 3, this thread
					// exits and the count restarts at zero.
					if (s_nExceptionTimes > 3)
					{
						if (m_block != null)
						{
							m_block.m_bDoLogin = false;
							if (sDataType == 0x65
									|| (!CGlobal.m_bLogined && sDataType == 0x0ce5))
								m_block.DisConnected();
						}
						m_bExit = true;
						s_nExceptionTimes = 0;
					}
				}
				finally
				{
					// With CGlobal.m_bDebugSocket set, a block thread stops after a single
					// exchange.
					if (m_block != null)
						if (CGlobal.m_bDebugSocket)
							m_bExit = true;
					if (m_block != null)
						m_block.StopOneSecond();
					if (is != null)
						is.close();
					if (os != null)
						os.close();
					// The connection is released on every path, including early returns.
					if (hc != null)
					{
						hc.disconnect();
						hc = null;
					}
				}

				hc = null;
			}

		return bRet;
	}

}
