/*
 * Stand-in for the quote server's broker directory for phone trading (券商): 0x965 lists the brokers
 * whose pinyin initials or name match the typed text, 0x9C9 a broker's areas, 0xA2D the branches of a
 * broker in an area with their trading phone numbers. The directory is stubs/data/brokers.txt.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Brokers
{
	/** One line of the directory: broker, initials, area, initials, branch, initials, phone. */
	private final List<String[]> m_branches = new ArrayList<String[]>();

	static void register(StubServer server)
	{
		Brokers b = new Brokers();
		server.on(0x965, b::names);
		server.on(0x9C9, b::areas);
		server.on(0xA2D, b::branches);
	}

	private Brokers()
	{
		m_branches.addAll(StubServer.rows("brokers.txt"));
	}

	/** 0x965: Str search → the brokers whose initials start with it or whose name holds it (all for ""). */
	private void names(Request rq, Reply out) throws IOException
	{
		String search = rq.readStr().trim().toUpperCase();
		Map<String, String> found = new LinkedHashMap<String, String>();
		for (String[] b : m_branches)
			if (b[1].startsWith(search) || b[0].contains(search))
				found.put(b[0], b[1]);
		write(out, found, null);
	}

	/** 0x9C9: Str broker, Str search → the areas where the broker has branches. */
	private void areas(Request rq, Reply out) throws IOException
	{
		String broker = rq.readStr();
		rq.readStr();
		Map<String, String> found = new LinkedHashMap<String, String>();
		for (String[] b : m_branches)
			if (b[0].equals(broker))
				found.put(b[2], b[3]);
		if (found.isEmpty())
			refuse(out, "没有券商" + broker);
		else
			write(out, found, null);
	}

	/** 0xA2D: Str broker, Str area, Str search → the branches there, each with its phone. */
	private void branches(Request rq, Reply out) throws IOException
	{
		String broker = rq.readStr();
		String area = rq.readStr();
		rq.readStr();
		Map<String, String> found = new LinkedHashMap<String, String>();
		Map<String, String> phones = new LinkedHashMap<String, String>();
		for (String[] b : m_branches)
			if (b[0].equals(broker) && b[2].equals(area))
			{
				found.put(b[4], b[5]);
				phones.put(b[4], b[6]);
			}
		if (found.isEmpty())
			refuse(out, broker + "在" + area + "没有营业部");
		else
			write(out, found, phones);
	}

	/** int 0, Str "", int n, n × (Str text, Str pinyin[, Str phone]). */
	private static void write(Reply out, Map<String, String> rows, Map<String, String> phones) throws IOException
	{
		out.writeInt(0);
		out.writeStr("");
		out.writeInt(rows.size());
		for (Map.Entry<String, String> e : rows.entrySet())
		{
			out.writeStr(e.getKey());
			out.writeStr(e.getValue());
			if (phones != null)
				out.writeStr(phones.get(e.getKey()));
		}
	}

	private static void refuse(Reply out, String message) throws IOException
	{
		out.writeInt(1);
		out.writeStr(message);
	}
}
