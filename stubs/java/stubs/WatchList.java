/*
 * Stand-in for the quote server's watch-list store (自选股): 0xB55 hands the signed-in phone user his
 * list, 0xBBB changes it (op 1 adds ids, op 2 deletes ids, op 0 replaces the whole list in the order
 * sent). Lists start from stubs/data/watchlists.txt and are kept per user while the server runs.
 * Also registers the broker directory (Brokers).
 */
package stubs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchList
{
	private static final Map<StubServer, WatchList> s_lists = Collections.synchronizedMap(new HashMap<StubServer, WatchList>());

	private final StubServer m_server;
	private final Map<String, List<Integer>> m_lists = new HashMap<String, List<Integer>>();
	private final Map<String, int[]> m_stamps = new HashMap<String, int[]>();

	static void register(StubServer server)
	{
		WatchList w = new WatchList(server);
		s_lists.put(server, w);
		server.on(0xB55, w::download);
		server.on(0xBBB, w::upload);
		Brokers.register(server);
	}

	/** The watch-list store of a server. */
	public static WatchList of(StubServer server)
	{
		return s_lists.get(server);
	}

	private WatchList(StubServer server)
	{
		m_server = server;
		for (String[] f : StubServer.rows("watchlists.txt"))
		{
			List<Integer> ids = new ArrayList<Integer>();
			for (String id : f[1].split(","))
				ids.add(Integer.valueOf(id.trim()));
			m_lists.put(f[0], ids);
			m_stamps.put(f[0], stamp());
		}
	}

	/** A copy of the user's stored list, in order. */
	public synchronized List<Integer> listOf(String user)
	{
		List<Integer> ids = m_lists.get(user);
		return ids == null ? new ArrayList<Integer>() : new ArrayList<Integer>(ids);
	}

	public synchronized void setList(String user, List<Integer> ids)
	{
		m_lists.put(user, new ArrayList<Integer>(ids));
		m_stamps.put(user, stamp());
	}

	/** 0xB55: Str user → int err, Str msg, int date, int time, int n, n × int id. */
	private synchronized void download(Request rq, Reply out) throws IOException
	{
		String user = rq.readStr();
		String error = refusal(rq, user);
		if (error != null)
		{
			out.writeInt(1);
			out.writeStr(error);
			return;
		}
		List<Integer> ids = listOf(user);
		int[] stamp = m_stamps.containsKey(user) ? m_stamps.get(user) : stamp();
		out.writeInt(0);
		out.writeStr("");
		out.writeInt(stamp[0]);
		out.writeInt(stamp[1]);
		out.writeInt(ids.size());
		for (int id : ids)
			out.writeInt(id);
	}

	/**
	 * 0xBBB: Str user, int 0, int 0, short op, int n, n × int id → int err, Str msg, then int date, int time,
	 * int nFail, nFail × (int id, int errCode, Str text). Ids the market doesn't know fail with code 1.
	 */
	private synchronized void upload(Request rq, Reply out) throws IOException
	{
		String user = rq.readStr();
		rq.readInt();
		rq.readInt();
		short op = rq.readShort();
		int n = rq.readInt();
		List<Integer> sent = new ArrayList<Integer>();
		for (int i = 0; i < n; i++)
			sent.add(rq.readInt());
		String error = refusal(rq, user);
		if (error == null && (op < 0 || op > 2))
			error = "无效的自选操作";
		if (error != null)
		{
			out.writeInt(-1);
			out.writeStr(error);
			return;
		}
		List<Integer> ids = listOf(user);
		List<Integer> replaced = new ArrayList<Integer>();
		List<Object[]> failed = new ArrayList<Object[]>();
		for (int id : sent)
		{
			if (op != 2 && m_server.market.get(id) == null)
				failed.add(new Object[] { id, 1, "无此股票" });
			else if (op == 0)
			{
				if (!replaced.contains(id))
					replaced.add(id);
			}
			else if (op == 1)
			{
				if (ids.contains(id))
					failed.add(new Object[] { id, 2, "已在自选中" });
				else
					ids.add(id);
			}
			else if (!ids.remove((Integer) id))
				failed.add(new Object[] { id, 3, "不在自选中" });
		}
		setList(user, op == 0 ? replaced : ids);
		int[] stamp = m_stamps.get(user);
		out.writeInt(0);
		out.writeStr("");
		out.writeInt(stamp[0]);
		out.writeInt(stamp[1]);
		out.writeInt(failed.size());
		for (Object[] f : failed)
		{
			out.writeInt((Integer) f[0]);
			out.writeInt((Integer) f[1]);
			out.writeStr((String) f[2]);
		}
	}

	/** Why a request for this user's list is refused: only a signed-in phone user reaches his own list. */
	private static String refusal(Request rq, String user)
	{
		if (rq.user == null)
			return "请先登录";
		if (user.length() == 0 || !user.equals(rq.user))
			return "请用手机号码登录后同步自选股";
		return null;
	}

	/** Today's date as yyyyMMdd and the time as HHmmss. */
	private static int[] stamp()
	{
		String s = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
		return new int[] { Integer.parseInt(s.substring(0, 8)), Integer.parseInt(s.substring(9)) };
	}
}
