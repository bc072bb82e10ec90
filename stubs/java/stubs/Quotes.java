/*
 * Part of the stand-in servers (see StubServer): the quote server's grids (0x539D ranking and watch-list
 * grid, 0x55F5 its Level-2 view), search (0x61A9), quote (0x526D, five-level book) and QuoteL2 (0x552B,
 * ten levels and order queues; status 0x40 "no Level-2 rights" for a user the billing state says is
 * unpaid). Everything is worked out from the request and the Market at its current minute.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Quotes
{
	static void register(StubServer server)
	{
		server.on(0x539D, (rq, out) -> grid(server.market, rq, out, false));
		server.on(0x55F5, (rq, out) -> grid(server.market, rq, out, true));
		server.on(0x61A9, (rq, out) -> search(server.market, rq, out));
		server.on(0x526D, (rq, out) -> quote(server.market, rq, out));
		server.on(0x552B, (rq, out) -> quoteL2(server, rq, out));
	}

	/** Grid: the group's goods (or the ids the client sends for 12 and 13), sorted, one page, with the total. */
	static void grid(Market market, Request rq, Reply out, boolean level2) throws IOException
	{
		rq.readInt();
		int group = rq.readByte();
		String name = group < 0 ? rq.readStr() : "";
		int type = rq.readByte();
		int sort = rq.readByte();
		int pageSize = rq.readByte() & 0xff;
		int offset = rq.readShort();
		int nIds = rq.readShort();
		List<Market.Goods> list = new ArrayList<Market.Goods>();
		for (int i = 0; i < nIds; i++)
		{
			Market.Goods g = market.get(rq.readInt());
			if (g != null && (group == 12 || group == 13))
				list.add(g);
		}
		if (group != 12 && group != 13)
			list = market.group(group, name);
		list = market.sort(list, sort);
		int total = list.size();
		List<Market.Goods> page;
		if (group == 12 || group == 13)
			page = list.subList(0, Math.min(list.size(), 100));
		else
			page = list.subList(Math.min(offset, total), Math.min(total, Math.max(0, offset) + pageSize));
		int m = market.now;
		Bits b = new Bits();
		b.bits(type, 2).bits(Market.time(m), 18);
		b.code(Bits.DAY_NUMBER, total).code(Bits.DAY_NUMBER, page.size());
		for (Market.Goods g : page)
		{
			Market.Snap s = market.snap(g, m);
			long close = g.close;
			b.bits(g.id, 32);
			b.xint(Bits.DYNA_VOL_DIFF, News.ofGoods(500, g.id).isEmpty() ? 0 : 1);
			if (group == 18)
				b.bits(g.category(), 16);
			b.bit(false).bit(true);
			b.code(Bits.MINDAY_PRICE, close);
			if (type == 0 || type == 1)
				b.code(Bits.DYNA_PRICE_DIFFS, market.day(g, 5).close, close, false);
			b.code(Bits.MIN_NUMBER, g.name.length());
			for (char c : g.name.toCharArray())
				b.bits(c, 16);
			if (level2)
			{
				b.code(Bits.DYNA_PRICE_DIFFS, s.price5, close, false).code(Bits.DYNA_PRICE_DIFF, s.price, (long) s.price5, false);
				b.code(Bits.GRID_HSL, market.value(g, 92));
				b.xint(Bits.DYNA_AMNT, market.value(g, 20)).xint(Bits.DYNA_AMNT, market.value(g, 21));
				b.xint(Bits.DYNA_ZLZC, market.value(g, 22)).xint(Bits.DYNA_ZLZC, market.value(g, 24));
				b.xint(Bits.DYNA_ZLZC, market.value(g, 25));
			}
			else if (type == 1)
				b.code(Bits.DYNA_PRICE_DIFFS, s.price, close, false).code(Bits.GRID_HSL, market.value(g, 91))
						.code(Bits.GRID_HSL, market.value(g, 92));
			else
			{
				b.code(Bits.DYNA_PRICE_DIFFS, s.price5, close, false).code(Bits.DYNA_PRICE_DIFF, s.price, (long) s.price5, false);
				b.xint(Bits.DYNA_VOL, s.vol).xint(Bits.DYNA_AMNT, s.amount);
				if (type == 3)
				{
					for (int f : new int[] { 12, 13, 14, 19, 18 })
						b.code(Bits.DYNA_QH_OI_DIFF, market.value(g, f));
					b.code(Bits.DYNA_VOL, market.value(g, 17)).code(Bits.DYNA_VOL, market.value(g, 16));
				}
				else
				{
					b.code(Bits.GRID_LB, market.value(g, 40)).code(Bits.GRID_HSL, market.value(g, 91));
					b.code(Bits.GRID_ZF, market.value(g, 46));
					if (type == 0)
						b.code(Bits.GRID_HSL, market.value(g, 92));
				}
			}
		}
		out.writeByte(1);
		out.write(b.toByteArray());
	}

	/** Search: code prefix or pinyin initials; station 3 searches the HK codes by their digits. */
	static void search(Market market, Request rq, Reply out) throws IOException
	{
		int station = rq.readByte();
		byte[] key = new byte[rq.readByte() & 0xff];
		rq.readFully(key);
		List<Market.Goods> found = market.search(new String(key, "ISO-8859-1"), station);
		out.writeShort(found.size());
		for (Market.Goods g : found)
		{
			out.writeInt(g.id);
			out.writeStr(g.name);
		}
	}

	/** Quote: a full static and dynamic snapshot every time (status 0x02|0x04, +0x20 futures, +0x08 index). */
	static void quote(Market market, Request rq, Reply out) throws IOException
	{
		Market.Goods g = requested(market, rq, out);
		if (g == null)
			return;
		int m = market.now;
		Market.Snap s = market.snap(g, m);
		boolean index = g.isIndex() || g.isBoard();
		boolean future = g.isFuture();
		long close = g.close;
		out.writeByte(0x06 | (future ? 0x20 : 0) | (index ? 0x08 : 0));
		out.writeInt(1);
		out.writeInt(g.close);
		out.writeStr(g.name);
		out.writeInt(m + 1);
		Bits b = new Bits();
		if (!future)
			b.xint(Bits.DYNA_AMNT, g.ltg()).xint(Bits.DYNA_VOL, market.aveVol5(g)).xint(Bits.DYNA_AMNT, market.sumVol4(g));
		else
		{
			b.code(Bits.DYNA_PRICE_DIFFS, close * 11 / 10, close, false).code(Bits.DYNA_PRICE_DIFFS, close * 9 / 10, close, false);
			b.code(Bits.DYNA_PRICE_DIFFS, close, close, false).code(Bits.DYNA_PRICE_DIFFS, s.price, close, false);
			b.xint(Bits.DYNA_VOL, market.aveVol5(g)).xint(Bits.DYNA_AMNT, market.sumVol4(g));
			b.xint(Bits.DYNA_QH_OI_DIFF, market.value(g, 14) - market.value(g, 13));
		}
		b.bit(false).bit(false).bit(false).bits(s.time, 18);
		b.code(Bits.DYNA_PRICE_DIFFS, s.open, close, false);
		b.code(Bits.DYNA_PRICE_DIFF, s.high, (long) s.open, false).code(Bits.DYNA_PRICE_DIFF, s.low, (long) s.open, true);
		b.code(Bits.DYNA_PRICE_DIFF, s.price, (long) s.low, false);
		b.bit(index);
		if (index)
		{
			b.xint(Bits.DYNA_VOL, s.vol).xint(Bits.DYNA_AMNT, s.amount).bit(true);
			int rise = 0, equal = 0, fall = 0;
			for (Market.Goods x : breadth(market, g))
			{
				int p = market.price(x, m);
				if (p > x.close)
					rise++;
				else if (p == x.close)
					equal++;
				else
					fall++;
			}
			b.code(Bits.DYNA_TRADENUM, rise).code(Bits.DYNA_TRADENUM, equal).code(Bits.DYNA_TRADENUM, fall);
		}
		else
		{
			long vol = Bits.xvalue(s.vol);
			b.xint(Bits.DYNA_VOL, s.vol).xint(Bits.DYNA_AMNT, s.amount, Bits.xvalue(vol * ((s.high + s.low) / 2)), false);
			b.bit(true).bit(false);
			mmp(b, market.book(g, m, 5), 5, s.price, future);
		}
		b.xint(Bits.DYNA_VOL, s.neiPan).xint(Bits.DYNA_VOL_DIFF, s.lastVol).bits(s.bs + 1, 2);
		if (future)
			for (int f : new int[] { 12, 13, 14, 19, 18 })
				b.xint(Bits.DYNA_QH_OI_DIFF, market.value(g, f));
		if (g.isHK())
			b.code(Bits.DYNA_PRICE_DIFFS, s.price, close, false);
		out.write(b.toByteArray());
	}

	/** The goods a quote request names, its id echoed; status 0 ends the reply for an unknown id. */
	private static Market.Goods requested(Market market, Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		out.writeInt(id);
		Market.Goods g = market.get(id);
		if (g == null)
			out.writeByte(0);
		return g;
	}

	/** The goods an index's or board's rise/equal/fall counts are taken over. */
	private static List<Market.Goods> breadth(Market market, Market.Goods g)
	{
		if (g.isBoard())
			return market.group(-1, g.name);
		return market.group(g.station() == 0 ? 1 : g.station() == 1 ? 3 : 0, "");
	}

	/**
	 * The full order-book form of ExpandMMP for n levels a side: both sides full,
	 * buy 1 coded against the price, every step between neighbouring levels as a gap, volumes absolute.
	 */
	static void mmp(Bits b, long[][] book, int n, int price, boolean future)
	{
		long[] p = new long[2 * n];
		long[] v = new long[2 * n];
		for (int i = 0; i < n; i++)
		{
			p[n - 1 - i] = book[0][i];
			v[n - 1 - i] = book[1][i];
			p[n + i] = book[0][n + i];
			v[n + i] = book[1][n + i];
		}
		b.bit(false).bits(2, 2);
		b.code(Bits.DYNA_PRICE_MMP, p[n - 1], (long) price, false);
		for (int i = 2 * n - 2; i >= 0; i--)
			b.bit(p[i + 1] - p[i] != 1);
		for (int i = n - 2; i >= 0; i--)
			if (p[i + 1] - p[i] != 1)
				b.code(Bits.DYNA_PRICE_GAP, p[i], p[i + 1], true);
		for (int i = n - 1; i < 2 * n - 1; i++)
			if (p[i + 1] - p[i] != 1)
				b.code(Bits.DYNA_PRICE_GAP, p[i + 1], p[i], false);
		for (int i = 0; i < 2 * n; i++)
			b.xint(future ? Bits.DYNA_QH_VOL_DIFF : Bits.DYNA_VOL_DIFF, v[i]);
	}

	/** QuoteL2: withheld (0x40) unless the user is paid; else close, name, ten levels a side and the queues. */
	static void quoteL2(StubServer server, Request rq, Reply out) throws IOException
	{
		Market market = server.market;
		Market.Goods g = requested(market, rq, out);
		if (g == null)
			return;
		if (!server.signIn.isPaid(rq.user))
		{
			out.writeByte(0x40);
			return;
		}
		int m = market.now;
		out.writeByte(0x02 | (g.isIndex() ? 0x08 : 0));
		out.writeInt(g.close);
		out.writeStr(g.name);
		out.writeInt(m + 1);
		long[][] book = market.book(g, m, 10);
		out.writeInt(10);
		for (int i = 9; i >= 0; i--)
		{
			out.writeInt((int) book[0][i]);
			out.writeLong(book[1][i]);
		}
		out.writeInt(10);
		for (int i = 0; i < 10; i++)
		{
			out.writeInt((int) book[0][10 + i]);
			out.writeLong(book[1][10 + i]);
		}
		for (boolean buy : new boolean[] { true, false })
		{
			List<Integer> q = market.queue(g, m, buy);
			out.writeInt(q.size());
			for (int v : q)
				out.writeInt(v);
		}
	}
}
