/*
 * Part of the stand-in servers (see StubServer): the news store kept in stubs/data/news.txt, and the
 * quote server's info bulletin (0x5DF), roll-info ticker (0x8FF) and ad image (0xC1D, a plain stand-in
 * for the ad service: it sends no image).
 *
 * Store API (shared with the news screens' handlers): News.all(), ofType(type), ofGoods(type, goodsId)
 * (goodsId 0 = every item of the type), byId(id), byOffset(offset). An item's article locator is
 * offset = its id and length = its text length (what the roll-info and title lists send).
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class News
{
	public static final String FILE = "news.txt";
	/** Roll-info list type (操盘精灵) and the bulletin type. */
	public static final int ROLL = 400;
	public static final int BULLETIN = 1;

	public static class Item
	{
		public final int id;
		public final int type;
		public final int goodsId;
		public final String time;
		public final String title;
		public final String summary;
		public final String text;

		Item(int id, int type, int goodsId, String time, String title, String summary, String text)
		{
			this.id = id;
			this.type = type;
			this.goodsId = goodsId;
			this.time = time;
			this.title = title;
			this.summary = summary;
			this.text = text;
		}

		public long offset()
		{
			return id;
		}

		public int length()
		{
			return text.length();
		}
	}

	private static List<Item> s_items;

	public static synchronized List<Item> all()
	{
		if (s_items == null)
		{
			List<Item> items = new ArrayList<Item>();
			for (String[] f : StubServer.rows(FILE))
				items.add(new Item(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3],
						f[4], f[5], f[6].replace("\\n", "\n")));
			s_items = Collections.unmodifiableList(items);
		}
		return s_items;
	}

	public static List<Item> ofType(int type)
	{
		return ofGoods(type, 0);
	}

	public static List<Item> ofGoods(int type, int goodsId)
	{
		List<Item> r = new ArrayList<Item>();
		for (Item it : all())
			if (it.type == type && (goodsId == 0 || it.goodsId == goodsId))
				r.add(it);
		return r;
	}

	public static Item byId(int id)
	{
		for (Item it : all())
			if (it.id == id)
				return it;
		return null;
	}

	public static Item byOffset(long offset)
	{
		return offset == (int) offset ? byId((int) offset) : null;
	}

	/** A version stamp of a list: changes whenever its items change. */
	static int stamp(List<Item> items)
	{
		int s = 1;
		for (Item it : items)
			s = s * 31 + it.id;
		return s & 0x7fffffff;
	}

	static void register(StubServer server)
	{
		server.on(0x5DF, (rq, out) -> info(server, rq, out));
		server.on(0x8FF, News::rollInfo);
		server.on(0xC1D, News::adImage);
	}

	/** Bulletin: sent only when the client's stamp differs from the bulletin's; then the market time. */
	private static void info(StubServer server, Request rq, Reply out) throws IOException
	{
		int clientTime = rq.readInt();
		List<Item> b = ofType(BULLETIN);
		Item it = b.isEmpty() ? null : b.get(b.size() - 1);
		int stamp = stamp(b);
		if (it != null && clientTime != stamp)
		{
			out.writeByte(1);
			out.writeInt(stamp);
			out.writeInt(it.goodsId);
			out.writeStr(it.title);
			out.writeStr(it.text);
			out.writeInt(0);
		}
		else
			out.writeByte(0);
		out.writeInt(Market.time(server.market.now));
	}

	/** Roll info: the 400 list, newest last, up to the lines the client asks for; nothing when its stamp is current. */
	private static void rollInfo(Request rq, Reply out) throws IOException
	{
		int clientTime = rq.readInt();
		int lines = rq.readByte();
		List<Item> items = ofType(ROLL);
		int stamp = stamp(items);
		out.writeShort(ROLL);
		if (clientTime == stamp)
		{
			out.writeByte(0);
			return;
		}
		out.writeByte(1);
		out.writeInt(stamp);
		int n = Math.min(items.size(), Math.max(0, lines));
		out.writeShort(n);
		for (Item it : items.subList(items.size() - n, items.size()))
		{
			out.writeLong(it.offset());
			out.writeInt(it.length());
			out.writeStr(it.title);
			out.writeStr(it.time);
			out.writeStr(it.summary);
		}
	}

	/** Ad image: the ad service is not had; the reply says "no image" (date 0, no bytes). */
	private static void adImage(Request rq, Reply out) throws IOException
	{
		out.writeInt(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeInt(0);
	}
}
