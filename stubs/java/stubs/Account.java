/*
 * Stand-in for the login server's account services: server texts 0x44D (fee texts 201-205, points rules 206,
 * agreement 104), the upgrade check 0x5DC1, the service-expiry query 0x515, the expiry tips 0x26AD, the password
 * change 0xAF1 (against SignIn's passwords), card recharge 0x4B5 (refused), points 0x7D3, points exchange 0x835 and
 * recommend a friend 0x76F. Texts, the latest release and the points rules are data in stubs/data/account.txt;
 * recommended numbers are kept per user. Nothing here grants a paid period.
 */
package stubs;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Account
{
	private static final Map<StubServer, Account> s_accounts = Collections.synchronizedMap(new WeakHashMap<StubServer, Account>());

	private final SignIn m_signIn;
	private final Map<String, String> m_data = new HashMap<String, String>();
	/** Per user: the numbers it recommended, each with the day (yyyymmdd) it did. */
	private final Map<String, Map<String, Integer>> m_recommended = new HashMap<String, Map<String, Integer>>();

	static void register(StubServer server)
	{
		Account a = new Account(server.signIn);
		s_accounts.put(server, a);
		server.on(0x44D, a::text);
		server.on(0x5DC1, a::upgrade);
		server.on(0x515, a::expiry);
		server.on(0x26AD, a::expiryTip);
		server.on(0xAF1, a::changePassword);
		server.on(0x4B5, a::recharge);
		server.on(0x7D3, a::points);
		server.on(0x835, a::exchange);
		server.on(0x76F, a::recommend);
	}

	/** The account services of a server, for tests that set up earlier recommendations. */
	public static Account of(StubServer server)
	{
		return s_accounts.get(server);
	}

	Account(SignIn signIn)
	{
		m_signIn = signIn;
		for (String[] f : StubServer.rows("account.txt"))
			if (f.length > 1)
				m_data.put(f[0], String.join("\t", Arrays.copyOfRange(f, 1, f.length)).replace("\\n", "\n"));
	}

	/** Records that user recommended phone today, as the recommend request does. */
	public synchronized boolean addRecommended(String user, String phone)
	{
		Map<String, Integer> mine = m_recommended.computeIfAbsent(user, k -> new LinkedHashMap<String, Integer>());
		if (mine.containsKey(phone))
			return false;
		LocalDate d = LocalDate.now();
		mine.put(phone, d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth());
		return true;
	}

	private int number(String key)
	{
		return Integer.parseInt(m_data.get(key));
	}

	/** 0x44D: int ask, int subType -> int ask, Str text. */
	private void text(Request rq, Reply out) throws IOException
	{
		int ask = rq.readInt();
		String text = m_data.get("text." + ask);
		out.writeInt(ask);
		out.writeStr(text != null ? text : "暂无相关说明。");
	}

	/** 0x5DC1: short mobile style, short 10 -> byte loadWay; if not 0: short major, mid, minor, Str url, Str note. */
	private void upgrade(Request rq, Reply out) throws IOException
	{
		int style = rq.readShort();
		String release = m_data.get("release." + style);
		if (release == null)
		{
			out.writeByte(0);
			return;
		}
		String[] f = release.split("\t");
		String[] v = f[0].split("\\.");
		out.writeByte(1);
		for (String part : v)
			out.writeShort(Integer.parseInt(part));
		out.writeStr(f[1]);
		out.writeStr(f[2]);
	}

	/** 0x515: int ask (600 by user name, 601 by device id), [Str name] -> int ask, int 0, Str text. */
	private void expiry(Request rq, Reply out) throws IOException
	{
		int ask = rq.readInt();
		String who = rq.available() >= 2 ? rq.readStr() : "";
		String user = ask == 601 ? "imei:" + who : who.length() > 0 ? who : rq.user;
		String shown = ask == 601 ? "本机" : who.length() > 0 ? who : "本账号";
		out.writeInt(ask);
		out.writeInt(0);
		if (m_signIn.isPaid(user))
			out.writeStr(shown + "已开通付费服务。");
		else
			out.writeStr(shown + "目前没有付费使用期，尚未开通付费服务。");
	}

	/** 0x26AD: int mobile style, int ask (209-222) -> short opType 0, Str "", Str tip. */
	private void expiryTip(Request rq, Reply out) throws IOException
	{
		rq.readInt();
		int ask = rq.readInt();
		String tip = m_data.get("tip." + ask);
		out.writeShort(0);
		out.writeStr("");
		out.writeStr(tip != null ? tip : m_data.get("tip"));
	}

	/** 0xAF1: Str user, Str old, Str new -> short err, Str text. Only the signed-in user's own password changes. */
	private void changePassword(Request rq, Reply out) throws IOException
	{
		String user = rq.readStr();
		String old = rq.readStr();
		String fresh = rq.readStr();
		String error = null;
		synchronized (m_signIn)
		{
			String known = m_signIn.passwordOf(user);
			if (!user.equals(rq.user) || known == null)
				error = "请先用该手机号码登录";
			else if (!known.equals(old))
				error = "旧密码错误，密码未修改";
			else if (fresh.length() == 0)
				error = "新密码不能为空";
			else
				m_signIn.setPassword(user, fresh);
		}
		out.writeShort(error == null ? 0 : -1);
		out.writeStr(error == null ? "密码修改成功，请牢记新密码。" : error);
	}

	/** 0x4B5 (type 1): Str user, Str card, Str card password, int 3, Str product, Str product password -> int, Str text. */
	private void recharge(Request rq, Reply out) throws IOException
	{
		rq.readStr();
		String card = rq.readStr();
		out.writeInt(-1);
		out.writeStr("充值卡 " + card + " 无效，充值未成功，使用期没有改变。");
	}

	/** 0x7D3: Str user -> int err, Str text; if err is 0: int total, int n, n x (short type, Str phone, int points, int date), short threshold. */
	private synchronized void points(Request rq, Reply out) throws IOException
	{
		String user = rq.readStr();
		if (rq.user == null || !user.equals(rq.user))
		{
			out.writeInt(-1);
			out.writeStr("请先用手机号码登录后查询积分。");
			return;
		}
		List<Map.Entry<String, Integer>> earned = new ArrayList<Map.Entry<String, Integer>>();
		for (Map.Entry<String, Integer> e : m_recommended.getOrDefault(user, new HashMap<String, Integer>()).entrySet())
			if (m_signIn.passwordOf(e.getKey()) != null)
				earned.add(e);
		int each = number("points.registered");
		out.writeInt(0);
		out.writeStr("");
		out.writeInt(earned.size() * each);
		out.writeInt(earned.size());
		for (Map.Entry<String, Integer> e : earned)
		{
			out.writeShort(21);
			out.writeStr(e.getKey());
			out.writeInt(each);
			out.writeInt(e.getValue());
		}
		out.writeShort(number("points.threshold"));
	}

	/** 0x835: Str user, int months -> int, Str text. Points buy no service period here. */
	private void exchange(Request rq, Reply out) throws IOException
	{
		rq.readStr();
		int months = rq.readInt();
		out.writeInt(-1);
		out.writeStr("积分兑换 " + months + " 个月使用期未能办理，积分没有扣除。");
	}

	/** 0x76F: Str user, int n, n x Str phone -> int, Str header, int, int, int, int n, n x (Str phone, int err, Str text). */
	private void recommend(Request rq, Reply out) throws IOException
	{
		String user = rq.readStr();
		int n = rq.readInt();
		List<String> phones = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			phones.add(rq.readStr());
		out.writeInt(0);
		out.writeStr("尊敬的用户" + user);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(phones.size());
		for (String phone : phones)
		{
			String error = null;
			if (rq.user == null || !user.equals(rq.user))
				error = "请先用手机号码登录";
			else if (!phone.matches("1\\d{10}"))
				error = "号码不是有效的手机号码";
			else if (phone.equals(user) || m_signIn.passwordOf(phone) != null)
				error = "该号码已是注册用户";
			else if (!addRecommended(user, phone))
				error = "您已推荐过该号码";
			out.writeStr(phone);
			out.writeInt(error == null ? 0 : 1);
			out.writeStr(error == null ? "推荐成功，已发送推荐短信" : error);
		}
	}
}
