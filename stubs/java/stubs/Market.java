/*
 * Part of the stand-in servers (see StubServer): the small market kept as data in stubs/data/market.txt
 * (id, name, pinyin initials, previous close, grid groups, board members) and everything derived from it.
 *
 * API for the handlers (all deterministic: a seeded function of goods id and minute, no clock):
 * - get(id), all(), group(group, name) (a grid group's goods; a negative group with a board name gives
 *   that board's members, -14 "创业板" the ChiNext list), board(name), search(key, station).
 * - Trading minutes m = 0..240 (0 = 09:30, 120 = 11:30, 121 = 13:01, 240 = 15:00); time(m) gives HHMMSS.
 *   The field now (default 240, the close) is the market's current minute; tests may set it.
 * - price(g, m), volume(g, m) (shares traded in minute m), snap(g, m) (open/high/low/price/vol/amount
 *   and more up to minute m), day(g, back) (daily bar `back` trading days ago, back >= 1; day 1's close is
 *   the previous close), date(back) (yyyymmdd), book(g, m, levels) (order book), queue(g, m, buy) (orders
 *   at the best level), trades(g, m) (ticks in minute m), value(g, field) (a grid column value, for sorting).
 * Units as the client's: prices 1/1000 yuan (index points x1000, futures 0.1 points),
 * volumes shares, amounts price unit x shares (futures: yuan).
 */
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Market
{
	public static final String FILE = "market.txt";
	/** The trading day all data belongs to, yyyymmdd. */
	public static final int TODAY = 20261216;
	public static final int MINUTES = 240;

	public static class Goods
	{
		public final int id;
		public final String name;
		public final String py;
		/** Previous close (futures: previous settlement). */
		public final int close;
		public final int[] groups;
		/** Board members (boards only, else empty). */
		public final int[] members;

		Goods(int id, String name, String py, int close, int[] groups, int[] members)
		{
			this.id = id;
			this.name = name;
			this.py = py;
			this.close = close;
			this.groups = groups;
			this.members = members;
		}

		/** The code the client shows (field -2). */
		public String code()
		{
			if (isFuture())
				return "IF" + String.format("%04d", id % 10000);
			if (isHK())
				return "HK" + String.format("%04d", id % 10000);
			return String.format("%06d", id % 1000000);
		}

		public int station()
		{
			return id / 1000000;
		}

		public boolean inGroup(int group)
		{
			for (int g : groups)
				if (g == group)
					return true;
			return false;
		}

		public boolean isIndex()
		{
			int i = id;
			return i >= 1 && i < 9000 || i >= 800000 && i < 900000 || i >= 1390000 && i < 1400000;
		}

		public boolean isBoard()
		{
			return station() == 2;
		}

		public boolean isFuture()
		{
			return station() == 4;
		}

		public boolean isHK()
		{
			return station() == 3;
		}

		/** Shown with 3 decimals (CGoods.IsSHB). */
		public boolean isSHB()
		{
			int c = id % 1000000;
			return id < 1000000 && (c / 100000 == 5 || c / 100000 == 9) || id >= 1030000 && id < 1040000
					|| id >= 1150000 && id < 1190000;
		}

		/** Board category 14 concept, 15 industry, 16 region (0 for other goods). */
		public int category()
		{
			for (int g : groups)
				if (g >= 14 && g <= 16)
					return g;
			return 0;
		}

		/** Price step. */
		public int tick()
		{
			if (isIndex() || isBoard() || isSHB())
				return 1;
			return isFuture() ? 2 : 10;
		}

		/** Float shares (futures: contracts held). */
		public long ltg()
		{
			if (isIndex() || isBoard())
				return 20000000000L;
			if (isFuture())
				return 50000000L;
			return (1 + (long) (rand(id, 9) * 60)) * 100000000L;
		}
	}

	/** A goods' state at a minute: the fields of the quote and grid replies. */
	public static class Snap
	{
		public int minute, time, open, high, low, price, price5;
		/** Total volume and amount; neiPan = volume traded at the bid; lastVol = the latest trade. */
		public long vol, amount, neiPan, lastVol;
		/** Latest trade: 1 buy, -1 sell, 0 neither. */
		public int bs;
	}

	/** A daily bar. */
	public static class Day
	{
		public int date, open, high, low, close;
		public long vol, amount;
	}

	/** A trade: second of the day's time HHMMSS, price, volume, 1 buy / -1 sell. */
	public static class Trade
	{
		public int time, price, bs;
		public long vol;
	}

	private final Map<Integer, Goods> m_goods = new LinkedHashMap<Integer, Goods>();
	/** The market's current minute (0..240). */
	public volatile int now = MINUTES;

	static Market load()
	{
		Market m = new Market();
		for (String[] f : StubServer.rows(FILE))
		{
			int id = Integer.parseInt(f[0]);
			m.m_goods.put(id, new Goods(id, f[1], f[2], Integer.parseInt(f[3]), ints(f[4]),
					f.length > 5 ? ints(f[5]) : new int[0]));
		}
		return m;
	}

	private static int[] ints(String s)
	{
		String[] p = s.split(",");
		int[] r = new int[p.length];
		for (int i = 0; i < p.length; i++)
			r[i] = Integer.parseInt(p[i].trim());
		return r;
	}

	public Goods get(int id)
	{
		return m_goods.get(id);
	}

	public List<Goods> all()
	{
		return new ArrayList<Goods>(m_goods.values());
	}

	/** A board by its name, or null. */
	public Goods board(String name)
	{
		for (Goods g : m_goods.values())
			if (g.isBoard() && g.name.equals(name))
				return g;
		return null;
	}

	/**
	 * The goods of a grid group in data order: positive groups by membership (0 = both A-share markets,
	 * 18 = all boards); a negative group with name "创业板" the ChiNext list, with a board's name that
	 * board's members.
	 */
	public List<Goods> group(int group, String name)
	{
		List<Goods> r = new ArrayList<Goods>();
		if (group < 0 && !"创业板".equals(name))
		{
			Goods b = board(name);
			if (b != null)
				for (int id : b.members)
					if (get(id) != null)
						r.add(get(id));
			return r;
		}
		for (Goods g : m_goods.values())
			if (g.inGroup(group) || group == 0 && g.inGroup(-14))
				r.add(g);
		return r;
	}

	/**
	 * Search as the client sends it: digits match a code prefix (station 3: HK codes by their digits),
	 * letters match pinyin initials by prefix. Boards and futures are not searched by code digits.
	 */
	public List<Goods> search(String key, int station)
	{
		List<Goods> r = new ArrayList<Goods>();
		String k = key.toUpperCase();
		for (Goods g : m_goods.values())
		{
			if (station == 3)
			{
				if (g.isHK() && String.format("%04d", g.id % 10000).startsWith(k)
						|| g.isHK() && String.format("%05d", g.id % 100000).startsWith(k))
					r.add(g);
			}
			else if (g.py.startsWith(k) || !g.isHK() && !g.isBoard() && !g.isFuture() && g.code().startsWith(k)
					|| g.isFuture() && g.code().startsWith(k))
				r.add(g);
		}
		return r;
	}

	/** HHMMSS of trading minute m. */
	public static int time(int m)
	{
		int t = m <= 120 ? 9 * 60 + 30 + m : 13 * 60 + m - 120;
		return t / 60 * 10000 + t % 60 * 100;
	}

	/** A number in [0, 1) fixed by goods id and salt. */
	public static double rand(int id, int salt)
	{
		long z = id * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L + 0x94D049BB133111EBL;
		z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
		z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
		z ^= z >>> 31;
		return (z >>> 11) / (double) (1L << 53);
	}

	private static int round(double v, int tick)
	{
		return (int) Math.round(v / tick) * tick;
	}

	/** The last price at the end of minute m (0..240). */
	public int price(Goods g, int m)
	{
		int id = g.id;
		double drift = (rand(id, 1) * 2 - 1) * 0.07;
		double amp = 0.004 + rand(id, 2) * 0.012;
		double period = 30 + rand(id, 3) * 60;
		double phase = rand(id, 4) * 2 * Math.PI;
		double gap = (rand(id, 5) * 2 - 1) * 0.01;
		double r = gap + drift * m / MINUTES + amp * (Math.sin(m / period * 2 * Math.PI + phase) - Math.sin(phase))
				+ (rand(id, 100 + m) - 0.5) * 0.002;
		r = Math.max(-0.1, Math.min(0.1, r));
		return Math.max(g.tick(), round(g.close * (1 + r), g.tick()));
	}

	/** Shares (index: shares of the market, futures: contracts) traded in minute m. */
	public long volume(Goods g, int m)
	{
		double x = (m - 120.0) / 120.0;
		double shape = 0.6 + 0.8 * x * x;
		double base = g.ltg() * (0.00002 + rand(g.id, 6) * 0.00008) * shape * (0.5 + rand(g.id, 1000 + m));
		long lot = g.isFuture() ? 1 : 100;
		return Math.max(lot, Math.round(base / lot) * lot);
	}

	/** The state at the end of minute m. */
	public Snap snap(Goods g, int m)
	{
		Snap s = new Snap();
		s.minute = m;
		s.time = time(m);
		s.open = price(g, 0);
		s.high = s.low = s.open;
		int prev = g.close;
		for (int i = 0; i <= m; i++)
		{
			int p = price(g, i);
			long v = volume(g, i);
			s.high = Math.max(s.high, p);
			s.low = Math.min(s.low, p);
			s.vol += v;
			s.amount += g.isFuture() ? v * p * 30 : v * p;
			if (p < prev)
				s.neiPan += v;
			else if (p == prev)
				s.neiPan += v / 200 * 100;
			s.bs = p > prev ? 1 : p < prev ? -1 : 0;
			prev = p;
		}
		s.price = price(g, m);
		s.price5 = price(g, Math.max(0, m - 5));
		List<Trade> t = trades(g, m);
		s.lastVol = t.get(t.size() - 1).vol;
		return s;
	}

	/** The trading day `back` days before TODAY (0 = today), weekends skipped. */
	public static int date(int back)
	{
		java.time.LocalDate d = java.time.LocalDate.of(TODAY / 10000, TODAY / 100 % 100, TODAY % 100);
		while (back > 0)
		{
			d = d.minusDays(1);
			if (d.getDayOfWeek().getValue() <= 5)
				back--;
		}
		return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
	}

	/** The daily bar `back` trading days ago (back >= 1; 0 gives today's bar from snap(now)). */
	public Day day(Goods g, int back)
	{
		Day d = new Day();
		d.date = date(back);
		if (back == 0)
		{
			Snap s = snap(g, now);
			d.open = s.open;
			d.high = s.high;
			d.low = s.low;
			d.close = s.price;
			d.vol = s.vol;
			d.amount = s.amount;
			return d;
		}
		int close = g.close;
		for (int k = 1; k < back; k++)
			close = Math.max(g.tick(), round(close / (1 + (rand(g.id, 5000 + k) * 2 - 1) * 0.04), g.tick()));
		int prevClose = Math.max(g.tick(), round(close / (1 + (rand(g.id, 5000 + back) * 2 - 1) * 0.04), g.tick()));
		d.close = close;
		d.open = round(prevClose * (1 + (rand(g.id, 7000 + back) * 2 - 1) * 0.01), g.tick());
		d.high = round(Math.max(d.open, d.close) * (1 + rand(g.id, 8000 + back) * 0.02), g.tick());
		d.low = round(Math.min(d.open, d.close) * (1 - rand(g.id, 9000 + back) * 0.02), g.tick());
		long lot = g.isFuture() ? 1 : 100;
		d.vol = Math.round(g.ltg() * (0.005 + rand(g.id, 10000 + back) * 0.02) / lot) * lot;
		d.amount = g.isFuture() ? d.vol * d.close * 30 : d.vol * ((d.high + d.low) / 2);
		return d;
	}

	/**
	 * The order book at minute m: prices[0..levels-1] buy 1..levels (best first), prices[levels..]
	 * sell 1..levels; vols likewise (shares). Returned as {prices, vols}.
	 */
	public long[][] book(Goods g, int m, int levels)
	{
		int p = price(g, m);
		long[] prices = new long[2 * levels];
		long[] vols = new long[2 * levels];
		for (int i = 0; i < levels; i++)
		{
			prices[i] = Math.max(0, p - (long) i * g.tick());
			prices[levels + i] = p + (long) (i + 1) * g.tick();
			vols[i] = (1 + (long) (rand(g.id, 20000 + m * 40 + i) * 300)) * 100;
			vols[levels + i] = (1 + (long) (rand(g.id, 20020 + m * 40 + i) * 300)) * 100;
		}
		return new long[][] { prices, vols };
	}

	/** Order sizes (shares) queued at buy 1 (buy) or sell 1 at minute m, at most 50. */
	public List<Integer> queue(Goods g, int m, boolean buy)
	{
		List<Integer> q = new ArrayList<Integer>();
		long total = book(g, m, 1)[1][buy ? 0 : 1];
		int salt = buy ? 30000 : 40000;
		for (int i = 0; total > 0 && i < 50; i++)
		{
			long v = Math.min(total, (1 + (long) (rand(g.id, salt + m * 50 + i) * 50)) * 100);
			q.add((int) v);
			total -= v;
		}
		return q;
	}

	/** The trades of minute m (1 to 4), their volumes adding up to volume(g, m), the last at price(g, m). */
	public List<Trade> trades(Goods g, int m)
	{
		List<Trade> r = new ArrayList<Trade>();
		int n = 1 + (int) (rand(g.id, 50000 + m) * 4);
		long total = volume(g, m);
		long lot = g.isFuture() ? 1 : 100;
		int before = m == 0 ? g.close : price(g, m - 1);
		int p = price(g, m);
		int start = time(m == 0 ? 0 : m - 1);
		if (m == 121)
			start = 130000;
		for (int i = 0; i < n; i++)
		{
			Trade t = new Trade();
			int sec = (i + 1) * 59 / n;
			t.time = start / 100 * 100 + sec;
			t.price = i == n - 1 ? p : round(before + (p - before) * (i + 1.0) / n, g.tick());
			t.vol = i == n - 1 ? total : Math.max(lot, total / n / lot * lot);
			if (i < n - 1)
				total -= t.vol;
			t.bs = rand(g.id, 60000 + m * 4 + i) < (p >= before ? 0.6 : 0.4) ? 1 : -1;
			r.add(t);
		}
		return r;
	}

	/**
	 * The value of a grid column (CGoods field id) at minute now, for sorting: 2 price, 41 涨跌, 42 涨幅
	 * (1/100 %), 5 volume, 6 amount, 91 换手, 92 5日换手, 40 量比, 46 振幅, 48 涨速, 93 5日涨幅, 20/21 main
	 * buying today / 5 days, 22 days of buying, 24/25 10/20-day holding increase (0..99), 12/13/14 futures open
	 * interest change now / today / total, 16/17 settlement / previous settlement, 18/19 basis / basis %,
	 * 1 open, 3 high, 4 low, 0 close; -2 (code) gives the id.
	 */
	public long value(Goods g, int field)
	{
		Snap s = snap(g, now);
		long close = g.close;
		int close5 = day(g, 5).close;
		switch (field)
		{
		case 0: return close;
		case 1: return s.open;
		case 2: return s.price;
		case 3: return s.high;
		case 4: return s.low;
		case 5: return s.vol;
		case 6: return s.amount;
		case 41: return s.price - close;
		case 42: return (s.price - close) * 10000 / close;
		case 46: return (s.high - s.low) * 10000 / close;
		case 48: return s.price5 == 0 ? 0 : (s.price - s.price5) * 10000L / s.price5;
		case 93: return (s.price - close5) * 10000L / close5;
		case 91: return s.vol * 10000 / g.ltg();
		case 92: return (s.vol + sumVol4(g)) * 10000 / g.ltg();
		case 40: return aveVol5(g) == 0 ? 0 : s.vol * MINUTES * 100 / ((now + 1) * aveVol5(g));
		case 20: return bigAmt(g, s, 1);
		case 21: return bigAmt(g, s, 5);
		case 22: return (long) (rand(g.id, 71) * 10);
		case 24: return (long) (rand(g.id, 72) * 100);
		case 25: return (long) (rand(g.id, 73) * 100);
		case 12: return (long) (rand(g.id, 74) * 200) - 100;
		case 13: return (long) (rand(g.id, 75) * 2000) - 1000;
		case 14: return 50000 + (long) (rand(g.id, 76) * 50000);
		case 16: return s.price;
		case 17: return close;
		case 18: return (long) (rand(g.id, 77) * 200) - 100;
		case 19: return ((long) (rand(g.id, 77) * 200) - 100) * 10000 / Math.max(1, s.price);
		default: return g.id;
		}
	}

	/** Volume of the 4 days before yesterday and yesterday (for 5日换手, with today's). */
	public long sumVol4(Goods g)
	{
		long v = 0;
		for (int k = 1; k <= 4; k++)
			v += day(g, k).vol;
		return v;
	}

	/** Average daily volume of the last 5 days (for 量比). */
	public long aveVol5(Goods g)
	{
		long v = 0;
		for (int k = 1; k <= 5; k++)
			v += day(g, k).vol;
		return v / 5;
	}

	/** Net main-force buying over the last `days` days, in yuan; negative = selling. */
	public long bigAmt(Goods g, Snap s, int days)
	{
		return (long) ((rand(g.id, 80 + days) * 2 - 1) * s.amount / 1000 * 0.1 * days);
	}

	/** The goods sorted by a grid sort id: |sort| is the field, positive descending, 0 keeps data order. */
	public List<Goods> sort(List<Goods> list, int sort)
	{
		List<Goods> r = new ArrayList<Goods>(list);
		if (sort == 0)
			return r;
		final int f = sort == -2 ? -2 : Math.abs(sort);
		Comparator<Goods> c = Comparator.comparingLong(g -> value(g, f));
		c = c.thenComparingInt(g -> g.id);
		r.sort(sort > 0 ? c.reversed() : c);
		return r;
	}
}
