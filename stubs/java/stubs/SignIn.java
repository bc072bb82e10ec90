/*
 * Stand-in for the login server's sign-in (0x65 login, 0xCE5 SMS channels) and billing state. A guest
 * (device id, empty user) and a phone number with a password log in; the first login of a phone sets its
 * password, a wrong one is refused. Every user is unpaid unless a test's own call to setPaid says otherwise.
 */
package stubs;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SignIn
{
	/** SMS numbers the register and password texts are sent to. */
	public static final String SMS_CHANNEL1 = "1065800001";
	public static final String SMS_CHANNEL2 = "1065800002";

	private final Map<String, String> m_passwords = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<Integer, String> m_sessions = Collections.synchronizedMap(new HashMap<Integer, String>());
	private final Set<String> m_paid = Collections.synchronizedSet(new HashSet<String>());
	private int m_nextSession = 1000;

	void register(StubServer server)
	{
		server.on(0x65, this::login);
		server.on(0xCE5, this::smsChannels);
	}

	public String userOf(int session)
	{
		return m_sessions.get(session);
	}

	public String passwordOf(String phone)
	{
		return m_passwords.get(phone);
	}

	public void setPassword(String phone, String password)
	{
		m_passwords.put(phone, password);
	}

	/** Billing state: only a test's own call marks a user paid. */
	public void setPaid(String user, boolean paid)
	{
		if (paid)
			m_paid.add(user);
		else
			m_paid.remove(user);
	}

	public boolean isPaid(String user)
	{
		return user != null && m_paid.contains(user);
	}

	private void login(Request rq, Reply out) throws IOException
	{
		// the login screen's thread may send 0x65 with no body to the quote server after a login: it reads nothing
		if (rq.available() == 0)
			return;
		rq.readShort();
		rq.readInt();
		String imei = rq.readStr();
		String user = rq.readStr();
		String password = rq.readStr();
		String error = null;
		String key;
		if (user.length() == 0)
		{
			key = "imei:" + imei;
			if (imei.length() == 0)
				error = "请输入手机号码和密码";
		}
		else
		{
			key = user;
			synchronized (m_passwords)
			{
				String known = m_passwords.get(user);
				if (password.length() == 0)
					error = "请输入密码";
				else if (known == null)
					m_passwords.put(user, password);
				else if (!known.equals(password))
					error = "密码错误, 请重新输入";
			}
		}
		if (error != null)
		{
			out.writeShort(-1);
			out.writeStr(error);
			return;
		}
		int session;
		synchronized (this)
		{
			session = ++m_nextSession;
		}
		m_sessions.put(session, key);
		rq.session = session;
		out.writeShort(0);
		out.writeStr("");
		out.writeShort(0);
		out.writeStr("");
		out.writeInt(session);
		out.writeStr(StubServer.QUOTE_HOST);
		out.writeInt(1);
		out.writeInt(3);
		out.writeInt(3);
		out.writeInt(0);
		out.writeStr(imei);
	}

	/** The register (207) and password (208) requests get the two SMS channels. */
	private void smsChannels(Request rq, Reply out) throws IOException
	{
		int cmd = rq.readInt();
		out.writeInt(cmd);
		out.writeStr(SMS_CHANNEL1);
		out.writeStr(SMS_CHANNEL2);
	}
}
