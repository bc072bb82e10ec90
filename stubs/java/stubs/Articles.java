/*
 * Stand-in for the quote server's news screens, from the news store (News, stubs/data/news.txt): channel
 * digests 0x643 (精品资讯 channels 301-315, 牛博士 316-320), title lists 0x38D (a channel, 股市直播 300, or a
 * stock's 个股新闻 500 / 即时信息 101 / 信息地雷 102) and article texts 0x3ED (any item, found by its offset).
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Articles
{
	/** The channels of each digest group: 1 精品资讯, 2 牛博士. */
	private static final int[][] GROUPS = {{}, {301, 315}, {316, 320}};

	static void register(StubServer server)
	{
		server.on(0x643, Articles::digest);
		server.on(0x38D, Articles::titles);
		server.on(0x3ED, Articles::text);
	}

	/** Newest first, at most max items (all when max is not positive). */
	private static List<News.Item> latest(List<News.Item> items, int max)
	{
		List<News.Item> r = new ArrayList<News.Item>();
		for (int i = items.size() - 1; i >= 0 && (max <= 0 || r.size() < max); i--)
			r.add(items.get(i));
		return r;
	}

	/** 0x643: short group, short count -> short n, n x (short type, short m, m x (int goods, long offset, Str title, Str time)). */
	private static void digest(Request rq, Reply out) throws IOException
	{
		int group = rq.readShort();
		int count = rq.readShort();
		List<List<News.Item>> channels = new ArrayList<List<News.Item>>();
		if (group > 0 && group < GROUPS.length)
			for (int type = GROUPS[group][0]; type <= GROUPS[group][1]; type++)
			{
				List<News.Item> items = latest(News.ofType(type), count);
				if (!items.isEmpty())
					channels.add(items);
			}
		out.writeShort(channels.size());
		for (List<News.Item> items : channels)
		{
			out.writeShort(items.get(0).type);
			out.writeShort(items.size());
			for (News.Item it : items)
			{
				out.writeInt(it.goodsId);
				out.writeLong(it.offset());
				out.writeStr(it.title);
				out.writeStr(it.time);
			}
		}
	}

	/**
	 * 0x38D: short type, byte kind, int goods, byte lines -> the three echoed, byte status 0, short n,
	 * n x ([int goods when the request's goods is 0], long offset, int length, Str title, [Str time, Str summary
	 * except for 101/102]).
	 */
	private static void titles(Request rq, Reply out) throws IOException
	{
		int type = rq.readShort();
		byte kind = rq.readByte();
		int goodsId = rq.readInt();
		int lines = rq.readByte();
		List<News.Item> items = latest(News.ofGoods(type, goodsId), lines);
		out.writeShort(type);
		out.writeByte(kind);
		out.writeInt(goodsId);
		out.writeByte(0);
		out.writeShort(items.size());
		for (News.Item it : items)
		{
			if (goodsId <= 0)
				out.writeInt(it.goodsId);
			out.writeLong(it.offset());
			out.writeInt(it.length());
			out.writeStr(it.title);
			if (type != 101 && type != 102)
			{
				out.writeStr(it.time);
				out.writeStr(it.summary);
			}
		}
	}

	/**
	 * 0x3ED: short type, int goods, long offset, int length, byte wantTitle -> the four echoed, byte status;
	 * found: [Str title, Str time when asked], Str text, int 1; not found: status 0x80, Str message.
	 */
	private static void text(Request rq, Reply out) throws IOException
	{
		short type = rq.readShort();
		int goodsId = rq.readInt();
		long offset = rq.readLong();
		int length = rq.readInt();
		boolean wantTitle = rq.readByte() != 0;
		News.Item it = News.byOffset(offset);
		out.writeShort(type);
		out.writeInt(goodsId);
		out.writeLong(offset);
		out.writeInt(length);
		if (it == null)
		{
			out.writeByte(0x80);
			out.writeStr("该资讯已不存在");
			return;
		}
		out.writeByte(0);
		if (wantTitle)
		{
			out.writeStr(it.title);
			out.writeStr(it.time);
		}
		out.writeStr(it.text);
		out.writeInt(1);
	}
}
