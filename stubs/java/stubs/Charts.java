/*
 * Stand-in for the quote server's chart and stock-detail replies: intraday chart 0x5339, K-line 0x52D3, ticks
 * 0x53FF, order-size statistics 0x558D, financials 0x5461, holdings 0x54C7, related boards 0x59D9 and the
 * next-day tip 0x325. Every reply is worked out from the request and the market's series (Market); the
 * per-stock report figures (financials, fund holdings) are kept in stubs/data/charts.txt. The Level-2 parts
 * (money flow, indicators 8-12) go only to a paid user; an unpaid one gets them withheld (status 0x40).
 */
package stubs;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Charts
{
	/** One bar of a series: date YYYYMMDD and end time HHMM, prices in 1/1000 yuan, volume in shares, amount as the market's (price unit x shares). */
	static class Bar
	{
		int date;
		int hhmm;
		int open, high, low, close;
		long vol, amt;

		Bar(int date, int hhmm, int open, int high, int low, int close, long vol, long amt)
		{
			this.date = date;
			this.hhmm = hhmm;
			this.open = open;
			this.high = high;
			this.low = low;
			this.close = close;
			this.vol = vol;
			this.amt = amt;
		}
	}

	/** One trade of the tick list: HHMMSS, price, shares, deals, side (-1 sell, 0 neutral, 1 buy). */
	static class Tick
	{
		int time, price, deals, side;
		long vol;
	}

	public static final String FILE = "charts.txt";
	/** The client's day numbers count from 1980-01-01. */
	private static final LocalDate DAY0 = LocalDate.of(1980, 1, 1);

	private final StubServer m_server;
	/** stubs/data/charts.txt: goods id to its report figures. */
	private final Map<Integer, String[]> m_reports = new HashMap<Integer, String[]>();

	private Charts(StubServer server)
	{
		m_server = server;
		for (String[] f : StubServer.rows(FILE))
			m_reports.put(Integer.parseInt(f[0]), f);
	}

	static void register(StubServer server)
	{
		Charts c = new Charts(server);
		server.on(0x5339, c::intraday);
		server.on(0x52D3, c::kline);
		server.on(0x53FF, c::ticks);
		server.on(0x558D, c::orderCount);
		server.on(0x5461, c::financials);
		server.on(0x54C7, c::holdings);
		server.on(0x59D9, c::boards);
		server.on(0x325, c::tip);
	}

	// ---------------------------------------------------------------------------------------------
	// Intraday chart

	private void intraday(Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		boolean wantClose = rq.readByte() != 0;
		rq.readByte();
		rq.readInt();
		rq.readInt();
		long clientVol = value(rq.readInt());
		long clientAmt = value(rq.readInt());
		out.writeInt(id);
		List<Bar> mins = known(id) ? minutes(id) : new ArrayList<Bar>();
		if (mins.isEmpty())
		{
			out.writeByte(0);
			return;
		}
		boolean paid = m_server.signIn.isPaid(rq.user);
		long[] news = newsOfToday(id);
		int status = 0x04 | (wantClose ? 0x08 : 0) | (news != null ? 0x20 : 0) | (paid ? 0 : 0x40)
				| (closed() ? 0x02 : 0);
		out.writeByte(status);
		int close = prevClose(id);
		if (wantClose)
		{
			out.writeInt(close);
			out.writeStr(name(id));
		}
		if (news != null)
		{
			out.writeInt((int) news[0]);
			out.writeLong(news[1]);
		}
		int high = mins.get(0).open, low = high;
		long vol = 0, amt = 0;
		for (Bar m : mins)
		{
			high = Math.max(high, m.high);
			low = Math.min(low, m.low);
			vol += m.vol;
			amt += m.amt;
		}
		Bits b = new Bits();
		b.bits(0, 1);
		b.bits(1, 1).code(Bits.DYNA_PRICE_DIFF, high, (long) close, false);
		b.bits(1, 1).code(Bits.DYNA_PRICE_DIFF, low, (long) close, false);
		b.bits(1, 1);
		b.xint(Bits.DYNA_VOL_DIFF, vol, Bits.xvalue(clientVol), false);
		b.xint(Bits.DYNA_AMNT, amt, Bits.xvalue(clientAmt), false);
		b.code(Bits.MIN_NUMBER, mins.size());
		b.bits(1, 1);
		int lastTime = 0, lastPrice = 0, lastAvg = 0, lastStrong = 0;
		long cumVol = 0, cumAmt = 0, buyVol = 0, sellVol = 0;
		int prev = close;
		for (int i = 0; i < mins.size(); i++)
		{
			Bar m = mins.get(i);
			cumVol += m.vol;
			cumAmt += m.amt;
			int avg = cumVol == 0 ? m.close : (int) (cumAmt / cumVol);
			if (m.close > prev)
				buyVol += m.vol;
			else if (m.close < prev)
				sellVol += m.vol;
			prev = m.close;
			int strong = buyVol + sellVol == 0 ? 0 : (int) ((buyVol - sellVol) * 10000 / (buyVol + sellVol));
			b.code(Bits.MIN_TIME, minutesBetween(lastTime, m.hhmm));
			if (i == 0)
			{
				b.code(Bits.MINDAY_PRICE, m.close);
				b.code(Bits.MINDAY_PRICE_DIFFS, avg, (long) m.close, false);
			}
			else
			{
				b.code(Bits.MINDAY_PRICE_DIFFS, m.close, (long) lastPrice, false);
				b.code(Bits.MINDAY_PRICE_DIFFS, avg, (long) lastAvg, false);
			}
			b.xint(Bits.MIN_VOL, m.vol);
			if (i == 0)
				b.code(Bits.MINDAY_STRONG, strong);
			else
				b.code(Bits.MINDAY_STRONG_DIFF, strong, (long) lastStrong, false);
			lastTime = m.hhmm;
			lastPrice = m.close;
			lastAvg = avg;
			lastStrong = strong;
		}
		if (paid)
		{
			b.code(Bits.MIN_NUMBER, mins.size());
			lastTime = 0;
			long net = 0;
			long[] classes = new long[4];
			long lastNet = 0;
			long[] lastClasses = new long[4];
			prev = close;
			for (int i = 0; i < mins.size(); i++)
			{
				Bar m = mins.get(i);
				long[] f = flows(m, prev);
				prev = m.close;
				net += f[0] + f[1] + f[2] + f[3];
				for (int j = 0; j < 4; j++)
					classes[j] += f[j];
				b.code(Bits.MIN_TIME, minutesBetween(lastTime, m.hhmm));
				lastTime = m.hhmm;
				// net flow in 10 thousand yuan (shown in 亿 with 4 decimals), order classes in 10 yuan
				long netW = net / 10000;
				if (i == 0)
					b.xint(Bits.DYNA_AMNT, netW);
				else
					b.xint(Bits.DYNA_AMNT_DIFF, netW, Bits.xvalue(lastNet), false);
				lastNet = netW;
				for (int j = 0; j < 4; j++)
				{
					long v = classes[j] / 10;
					if (i == 0)
						b.xint(Bits.DYNA_AMNT, v);
					else
						b.xint(Bits.DYNA_AMNT_DIFF, v, Bits.xvalue(lastClasses[j]), false);
					lastClasses[j] = v;
				}
			}
		}
		out.write(b.toByteArray());
	}

	/**
	 * Money flow of one bar by order class (超大, 大, 中, 散), in yuan: the bar's amount (1/1000 yuan) times how far the
	 * bar moved against its range, the big classes following the move and the small ones leaning against it.
	 */
	static long[] flows(Bar m, int prevClose)
	{
		long range = Math.max(1, m.high - m.low);
		long move = m.close - Math.min(m.open, prevClose) - (Math.max(m.open, prevClose) - m.close);
		double f = Math.max(-1, Math.min(1, (double) move / (2 * range))) * 0.4;
		long net = Math.round(m.amt / 1000 * f);
		return new long[] { net * 5 / 10, net * 3 / 10, net * 3 / 10, -net / 10 };
	}

	static int minutesBetween(int from, int to)
	{
		return to / 100 * 60 + to % 100 - (from / 100 * 60 + from % 100);
	}

	// ---------------------------------------------------------------------------------------------
	// K-line

	private void kline(Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		boolean wantClose = rq.readByte() != 0;
		rq.readByte();
		long clientVol = value(rq.readInt());
		long clientAmt = value(rq.readInt());
		rq.readByte();
		int period = rq.readByte();
		int maxDays = rq.readShort();
		rq.readInt();
		rq.readInt();
		rq.readByte();
		int[] ma = new int[3];
		int nMa = rq.readByte();
		for (int i = 0; i < nMa; i++)
			ma[i] = rq.readShort();
		int indType = rq.readByte();
		int nParams = rq.readByte();
		int[] params = new int[nParams];
		for (int i = 0; i < nParams; i++)
			params[i] = rq.readShort();
		out.writeInt(id);
		out.writeByte(period);
		List<Bar> bars = known(id) ? bars(id, period) : new ArrayList<Bar>();
		if (bars.isEmpty())
		{
			out.writeByte(0);
			return;
		}
		if (maxDays > 0 && bars.size() > maxDays)
			bars = bars.subList(bars.size() - maxDays, bars.size());
		int n = bars.size();
		boolean withheld = indType >= 8 && !m_server.signIn.isPaid(rq.user);
		out.writeByte(0x04 | (wantClose ? 0x08 : 0) | (withheld ? 0x40 : 0));
		if (wantClose)
		{
			out.writeInt(prevClose(id));
			out.writeStr(name(id));
		}
		// An unpaid user sees the Level-2 indicator up to the cutoff, the last 20 bars withheld.
		int cutoff = n > 20 ? n - 21 : 0;
		if (withheld)
			out.writeInt(time(bars.get(cutoff), period));
		List<long[]> news = newsOf(id, bars, period);
		out.writeInt(news.size());
		for (long[] item : news)
		{
			out.writeInt((int) item[0]);
			out.writeLong(item[1]);
		}
		int[][] mas = new int[3][];
		for (int j = 0; j < 3; j++)
			mas[j] = ma(bars, ma[j]);
		long[][] ind = indicator(bars, indType, params);
		int[] first = firstPoints(indType, params);
		if (withheld)
			for (long[] series : ind)
				for (int i = cutoff + 1; i < n; i++)
					series[i] = 0;
		Market.Day today = m_server.market.day(m_server.market.get(id), 0);
		Bits b = new Bits();
		b.bits(1, 1);
		b.xint(Bits.DYNA_VOL_DIFF, today.vol, Bits.xvalue(clientVol), false);
		b.xint(Bits.DYNA_AMNT, today.amount, Bits.xvalue(clientAmt), false);
		for (int j = 0; j < 3; j++)
			b.bits(1, 1).code(Bits.DAY_NUMBER, Math.max(0, ma[j] - 1));
		b.bits(ind.length == 0 ? 0 : indType, 4);
		if (ind.length > 0)
		{
			b.bits(ind.length - 1, 2);
			for (int j = 0; j < ind.length; j++)
				b.bits(1, 1).code(Bits.DAY_NUMBER, first[j]);
		}
		b.code(Bits.DAY_NUMBER, n);
		b.bits(0, 1);
		int lastDay = 0, lastClose = 0, lastMin = 0;
		int[] lastMa = new int[3];
		long[] lastInd = new long[4];
		int span = period == 100 ? 5 : period == 101 ? 15 : period == 102 ? 30 : 60;
		for (int i = 0; i < n; i++)
		{
			Bar d = bars.get(i);
			int dayNo = (int) ChronoUnit.DAYS.between(DAY0, date(d.date));
			if (period < 100)
				b.code(Bits.DAY_TIME, dayNo, (long) lastDay, false);
			else
			{
				b.code(Bits.DAY_TIME_MIND, dayNo, (long) lastDay, false);
				if (dayNo != lastDay)
					lastMin = 0;
				int step = minutesBetween(lastMin, d.hhmm);
				b.bits(step == span ? 0 : 1, 1);
				if (step != span)
					b.code(Bits.DAY_TIME_MINM, step);
				lastMin = d.hhmm;
			}
			lastDay = dayNo;
			b.bits(0, 1);
			if (i == 0)
				b.code(Bits.MINDAY_PRICE, d.close);
			else
				b.code(Bits.MINDAY_PRICE_DIFFS, d.close, (long) lastClose, false);
			lastClose = d.close;
			// The 操盘线 mark: above the short MA red, below it cyan; the day it crosses carries B or S.
			boolean above = d.close >= mas[0][i];
			boolean crossed = i > 0 && above != (bars.get(i - 1).close >= mas[0][i - 1]);
			b.bits(above ? 1 : 0, 1).bits(crossed ? 1 : 0, 1);
			b.bits(1, 1);
			b.code(Bits.MINDAY_PRICE_DIFF, d.high, (long) d.close, false);
			b.code(Bits.MINDAY_PRICE_DIFF, d.low, (long) d.close, true);
			b.code(Bits.MINDAY_PRICE_DIFF, d.open, (long) d.low, false);
			for (int j = 0; j < 3; j++)
			{
				if (i == 0)
					b.code(Bits.MINDAY_PRICE_DIFF, mas[j][i], (long) d.close, false);
				else
					b.code(Bits.MINDAY_PRICE_DIFFS, mas[j][i], (long) lastMa[j], false);
				lastMa[j] = mas[j][i];
			}
			for (int j = 0; j < ind.length; j++)
			{
				long v = ind[j][i];
				int[][] table = indTable(indType, i == 0);
				if (i == 0)
					b.xint(table, v);
				else
					b.xint(table, v, Bits.xvalue(lastInd[j]), false);
				lastInd[j] = v;
			}
		}
		out.write(b.toByteArray());
	}

	static int[][] indTable(int type, boolean first)
	{
		switch (type)
		{
		case 2:
			return Bits.DAY_VOL;
		case 3:
			return Bits.EXP_MACD;
		case 7:
			return first ? Bits.EXP_VR : Bits.EXP_VR_DIFF;
		case 8: case 9: case 10: case 11: case 12:
			return first ? Bits.AMT : Bits.AMT_DIFF;
		default:
			return first ? Bits.EXP_KDJ : Bits.EXP_KDJ_DIFF;
		}
	}

	static int time(Bar d, int period)
	{
		return period < 100 ? d.date : (d.date - 20200000) * 10000 + d.hhmm;
	}

	static LocalDate date(int yyyymmdd)
	{
		return LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
	}

	/** The bars of a period: days, weeks and months from the day series, 5-60 minute bars from the minute series. */
	List<Bar> bars(int id, int period)
	{
		List<Bar> out = new ArrayList<Bar>();
		if (period < 100)
		{
			for (Bar d : days(id))
			{
				Bar last = out.isEmpty() ? null : out.get(out.size() - 1);
				boolean same = last != null && (period == 1
						? date(last.date).with(java.time.DayOfWeek.MONDAY).equals(date(d.date).with(java.time.DayOfWeek.MONDAY))
						: period == 2 && last.date / 100 == d.date / 100);
				if (same)
					merge(last, d);
				else
					out.add(copy(d));
			}
			return out;
		}
		int span = period == 100 ? 5 : period == 101 ? 15 : period == 102 ? 30 : 60;
		for (Bar m : minutes(id))
		{
			// A minute belongs to the bar that ends at the next multiple of the span, counted from
			// the session's opening (9:30, then 13:00).
			int sinceOpen = m.hhmm < 1300 ? minutesBetween(930, m.hhmm) : 120 + minutesBetween(1300, m.hhmm);
			int slot = (sinceOpen + span - 1) / span * span;
			int end = slot <= 120 ? addMinutes(930, slot) : addMinutes(1300, slot - 120);
			Bar last = out.isEmpty() ? null : out.get(out.size() - 1);
			if (last != null && last.date == m.date && last.hhmm == end)
				merge(last, m);
			else
			{
				Bar bar = copy(m);
				bar.hhmm = end;
				out.add(bar);
			}
		}
		return out;
	}

	static int addMinutes(int hhmm, int minutes)
	{
		int t = hhmm / 100 * 60 + hhmm % 100 + minutes;
		return t / 60 * 100 + t % 60;
	}

	static Bar copy(Bar b)
	{
		return new Bar(b.date, b.hhmm, b.open, b.high, b.low, b.close, b.vol, b.amt);
	}

	static void merge(Bar into, Bar b)
	{
		into.date = b.date;
		into.hhmm = Math.max(into.hhmm, b.hhmm);
		into.high = Math.max(into.high, b.high);
		into.low = Math.min(into.low, b.low);
		into.close = b.close;
		into.vol += b.vol;
		into.amt += b.amt;
	}

	/** Moving average of the close over p bars (over the bars there are, before the p-th). */
	static int[] ma(List<Bar> bars, int p)
	{
		int[] out = new int[bars.size()];
		long sum = 0;
		for (int i = 0; i < bars.size(); i++)
		{
			sum += bars.get(i).close;
			if (p > 0 && i >= p)
				sum -= bars.get(i - p).close;
			out[i] = (int) (sum / Math.min(i + 1, Math.max(1, p)));
		}
		return out;
	}

	static long[] avg(long[] v, int p)
	{
		long[] out = new long[v.length];
		long sum = 0;
		for (int i = 0; i < v.length; i++)
		{
			sum += v[i];
			if (p > 0 && i >= p)
				sum -= v[i - p];
			out[i] = sum / Math.min(i + 1, Math.max(1, p));
		}
		return out;
	}

	/** Exponential average with weight w/n: SMA(x, n, w) as the chart formulas use it; w = 2, n+1 for EMA. */
	static double[] sma(double[] x, int n, int w)
	{
		double[] out = new double[x.length];
		for (int i = 0; i < x.length; i++)
			out[i] = i == 0 ? x[0] : (w * x[i] + (n - w) * out[i - 1]) / n;
		return out;
	}

	/** The highest high and the lowest low of the p bars up to bar i. */
	static double[] range(List<Bar> bars, int i, int p)
	{
		double hh = Double.NEGATIVE_INFINITY, ll = Double.POSITIVE_INFINITY;
		for (int k = Math.max(0, i - p + 1); k <= i; k++)
		{
			hh = Math.max(hh, bars.get(k).high);
			ll = Math.min(ll, bars.get(k).low);
		}
		return new double[] { hh, ll };
	}

	static int param(int[] params, int i, int dflt)
	{
		return i < params.length && params[i] > 0 ? params[i] : dflt;
	}

	/** The series of an indicator over the bars, values x1000 where the client divides by 1000. */
	static long[][] indicator(List<Bar> bars, int type, int[] params)
	{
		int n = bars.size();
		double[] close = new double[n];
		long[] vol = new long[n];
		for (int i = 0; i < n; i++)
		{
			close[i] = bars.get(i).close;
			vol[i] = bars.get(i).vol;
		}
		switch (type)
		{
		case 2:
			return new long[][] { vol, avg(vol, param(params, 0, 5)), avg(vol, param(params, 1, 10)) };
		case 3:
		{
			int lng = param(params, 0, 26), shrt = param(params, 1, 12), m = param(params, 2, 9);
			double[] s = sma(close, shrt + 1, 2), l = sma(close, lng + 1, 2);
			double[] dif = new double[n];
			for (int i = 0; i < n; i++)
				dif[i] = s[i] - l[i];
			double[] dea = sma(dif, m + 1, 2);
			long[][] out = new long[3][n];
			for (int i = 0; i < n; i++)
			{
				out[0][i] = Math.round(dif[i]);
				out[1][i] = Math.round(dea[i]);
				out[2][i] = (out[0][i] - out[1][i]) * 2;
			}
			return out;
		}
		case 4:
		{
			int p = param(params, 0, 9), m1 = param(params, 1, 3), m2 = param(params, 2, 3);
			double[] rsv = new double[n];
			for (int i = 0; i < n; i++)
			{
				double[] r = range(bars, i, p);
				rsv[i] = r[0] == r[1] ? 50 : (close[i] - r[1]) * 100 / (r[0] - r[1]);
			}
			double[] k = sma(rsv, m1, 1), d = sma(k, m2, 1);
			long[][] out = new long[3][n];
			for (int i = 0; i < n; i++)
			{
				out[0][i] = Math.round(k[i] * 1000);
				out[1][i] = Math.round(d[i] * 1000);
				out[2][i] = 3 * out[0][i] - 2 * out[1][i];
			}
			return out;
		}
		case 5:
		{
			long[][] out = new long[2][];
			for (int j = 0; j < 2; j++)
			{
				int p = param(params, j, j == 0 ? 6 : 12);
				double[] up = new double[n], all = new double[n];
				for (int i = 1; i < n; i++)
				{
					up[i] = Math.max(0, close[i] - close[i - 1]);
					all[i] = Math.abs(close[i] - close[i - 1]);
				}
				double[] su = sma(up, p, 1), sa = sma(all, p, 1);
				out[j] = new long[n];
				for (int i = 0; i < n; i++)
					out[j][i] = sa[i] == 0 ? 50000 : Math.round(su[i] / sa[i] * 100000);
			}
			return out;
		}
		case 6:
		{
			int p = param(params, 0, 10);
			long[] out = new long[n];
			for (int i = 0; i < n; i++)
			{
				double[] r = range(bars, i, p);
				out[i] = r[0] == r[1] ? 0 : Math.round((r[0] - close[i]) * 100000 / (r[0] - r[1]));
			}
			return new long[][] { out };
		}
		case 7:
		{
			int p = param(params, 0, 24);
			long[] out = new long[n];
			for (int i = 0; i < n; i++)
			{
				double up = 0, down = 0, flat = 0;
				for (int k = Math.max(1, i - p + 1); k <= i; k++)
				{
					if (close[k] > close[k - 1])
						up += vol[k];
					else if (close[k] < close[k - 1])
						down += vol[k];
					else
						flat += vol[k];
				}
				double den = down + flat / 2;
				out[i] = den == 0 ? 100000 : Math.round((up + flat / 2) / den * 100000);
			}
			return new long[][] { out };
		}
		case 8: case 9: case 10: case 11: case 12:
			return level2(bars, type, params);
		default:
			return new long[0][];
		}
	}

	/** Level-2 indicators 8-12 from the bars' money flow by order class. */
	static long[][] level2(List<Bar> bars, int type, int[] params)
	{
		int n = bars.size();
		long[][] cls = new long[4][n];
		long[] net = new long[n];
		for (int i = 0; i < n; i++)
		{
			long[] f = flows(bars.get(i), i == 0 ? bars.get(i).open : bars.get(i - 1).close);
			for (int j = 0; j < 4; j++)
				cls[j][i] = f[j] / 10000;
			net[i] = (f[0] + f[1] + f[2] + f[3]) / 10000;
		}
		switch (type)
		{
		case 8:
		{
			int p = params.length > 0 ? params[0] : 5;
			if (p == 0)
				return new long[][] { net };
			long[] sum = avg(net, p);
			for (int i = 0; i < n; i++)
				sum[i] *= Math.min(i + 1, p);
			return new long[][] { net, sum };
		}
		case 9:
			return cls;
		case 10:
		case 12:
		{
			long[] s0 = new long[n];
			for (int i = 0; i < n; i++)
			{
				long amt = Math.max(1, bars.get(i).amt / 10000000);
				s0[i] = type == 10 ? (Math.abs(cls[0][i]) + Math.abs(cls[1][i])) * 100000 / amt : cls[0][i];
			}
			if (type == 10)
				return new long[][] { s0, avg(s0, param(params, 0, 5)), avg(s0, param(params, 1, 10)) };
			long[] cum = new long[n];
			for (int i = 0; i < n; i++)
				cum[i] = (i == 0 ? 0 : cum[i - 1]) + s0[i];
			return new long[][] { s0, cum, avg(s0, param(params, 1, 10)) };
		}
		default:
		{
			// 筹码聚散: how far the big classes' holdings gather (+) or scatter (-), and its direction.
			long[] s0 = new long[n], s1 = new long[n];
			for (int i = 0; i < n; i++)
			{
				s0[i] = cls[0][i] + cls[1][i] - cls[3][i];
				s1[i] = (i == 0 ? 0 : s1[i - 1]) + Long.signum(s0[i]);
			}
			return new long[][] { s0, s1 };
		}
		}
	}

	/** Index of each series' first valid bar. */
	static int[] firstPoints(int type, int[] params)
	{
		switch (type)
		{
		case 2:
			return new int[] { 0, param(params, 0, 5) - 1, param(params, 1, 10) - 1 };
		case 4:
		{
			int p = param(params, 0, 9) - 1;
			return new int[] { p, p, p };
		}
		case 5:
			return new int[] { param(params, 0, 6), param(params, 1, 12) };
		case 6:
			return new int[] { param(params, 0, 10) - 1 };
		case 7:
			return new int[] { param(params, 0, 24) };
		case 10:
			return new int[] { 0, param(params, 0, 5) - 1, param(params, 1, 10) - 1 };
		case 12:
			return new int[] { 0, 0, param(params, 1, 10) - 1 };
		default:
			return new int[] { 0, 0, 0, 0 };
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Ticks and order-size statistics

	/** The day's trades so far (Market.trades of each minute); a trade of n lots counts one deal per 20 lots. */
	List<Tick> tickList(int id)
	{
		Market mk = m_server.market;
		Market.Goods g = mk.get(id);
		List<Tick> out = new ArrayList<Tick>();
		for (int m = 0; m <= mk.now; m++)
			for (Market.Trade tr : mk.trades(g, m))
			{
				Tick t = new Tick();
				t.time = tr.time;
				t.price = tr.price;
				t.vol = tr.vol;
				t.deals = (int) Math.max(1, tr.vol / 2000);
				t.side = tr.bs;
				out.add(t);
			}
		return out;
	}

	private void ticks(Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		boolean wantClose = rq.readByte() != 0;
		rq.readInt();
		int lines = rq.readShort();
		out.writeInt(id);
		List<Tick> all = known(id) ? tickList(id) : new ArrayList<Tick>();
		if (all.isEmpty())
		{
			out.writeByte(1);
			return;
		}
		boolean closed = closed();
		out.writeByte(0x02 | (wantClose ? 0x08 : 0) | (closed ? 0x01 : 0));
		if (wantClose)
		{
			out.writeInt(prevClose(id));
			out.writeStr(name(id));
		}
		List<Tick> last = all.subList(Math.max(0, all.size() - Math.max(1, lines)), all.size());
		Bits b = new Bits();
		b.code(Bits.BARGAIN_NUMBER, all.size());
		b.bits(1, 1);
		b.bits(0, 1);
		b.code(Bits.TRADE_NUMBER, last.size());
		int lastTime = 0, lastPrice = 0;
		for (int i = 0; i < last.size(); i++)
		{
			Tick t = last.get(i);
			if (i == 0)
			{
				b.bits(t.time, 18);
				b.code(Bits.BARGAIN_PRICE, t.price);
			}
			else
			{
				b.code(Bits.BARGAIN_TIMEDIFF, seconds(t.time) - seconds(lastTime));
				b.code(Bits.BARGAIN_PRICE_DIFFS, t.price, (long) lastPrice, false);
			}
			b.code(Bits.BARGAIN_TRADENUM_DIFF, t.deals);
			b.xint(Bits.BARGAIN_VOL, t.vol);
			b.bits(t.side + 1, 2);
			lastTime = t.time;
			lastPrice = t.price;
		}
		out.write(b.toByteArray());
	}

	static int seconds(int hhmmss)
	{
		return hhmmss / 10000 * 3600 + hhmmss / 100 % 100 * 60 + hhmmss % 100;
	}

	private void orderCount(Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		int dynamic = rq.readInt();
		out.writeInt(id);
		if (!known(id))
		{
			out.writeByte(64);
			out.writeStr("无此股票");
			return;
		}
		boolean closed = closed();
		out.writeByte(0x02 | 0x04 | (isIndex(id) ? 0x08 : 0) | (closed ? 0x10 : 0));
		out.writeStr(name(id));
		out.writeInt(dynamic + 1);
		// Orders by size: under 50 thousand yuan 小, under 200 thousand 中, under a million 大, above 特大.
		int[] orders = new int[2];
		long[] sums = new long[2];
		long[][] tiers = new long[2][4];
		for (Tick t : tickList(id))
		{
			if (t.side == 0)
				continue;
			int s = t.side > 0 ? 0 : 1;
			long amt = t.vol * t.price / 1000;
			long each = amt / t.deals;
			int tier = each < 50000 ? 0 : each < 200000 ? 1 : each < 1000000 ? 2 : 3;
			orders[s] += t.deals;
			sums[s] += amt;
			tiers[s][tier] += amt;
		}
		for (int s = 0; s < 2; s++)
		{
			out.writeInt(orders[s]);
			out.writeLong(sums[s]);
			for (int k = 0; k < 4; k++)
				out.writeLong(tiers[s][k]);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Financials, holdings, boards, next-day tip

	private void financials(Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		out.writeInt(id);
		String[] f = m_reports.get(id);
		if (f == null || !known(id))
		{
			out.writeByte(0);
			return;
		}
		out.writeByte(1);
		out.writeStr(name(id));
		// Report: date, EPS and net assets per share (1/1000000 yuan), restricted shares, holders; the float
		// shares and the price are the market's.
		int date = Integer.parseInt(f[1]);
		long eps = Long.parseLong(f[2]);
		long bps = Long.parseLong(f[3]);
		long restricted = Long.parseLong(f[4]);
		long holders = Long.parseLong(f[5]);
		long price = lastPrice(id);
		long free = m_server.market.get(id).ltg();
		long total = free + restricted;
		// A quarterly EPS is scaled to a year for the P/E.
		int quarter = (date / 100 % 100 + 2) / 3;
		long yearEps = eps * 4 / quarter;
		long[] v = {
			date, eps, bps, eps * 10000 / bps,
			yearEps <= 0 ? 0 : price * 1000 * 100 / yearEps,
			price * 1000 * 100 / bps,
			total, free, restricted, free * price / 1000, total * price / 1000,
			holders, free / holders };
		for (long x : v)
			out.writeInt(Bits.xraw(x));
		out.writeStr(f[6]);
	}

	private void holdings(Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		out.writeInt(id);
		String[] f = m_reports.get(id);
		if (f == null || !known(id))
		{
			out.writeByte(0x80);
			out.writeShort(0);
			out.writeStr("");
			out.writeStr("暂无该股的机构持股数据");
			return;
		}
		// Funds' holdings at this and the previous report (per mille of the float shares) and number of funds.
		long free = m_server.market.get(id).ltg();
		long shares = free * Long.parseLong(f[7]) / 1000;
		long before = free * Long.parseLong(f[8]) / 1000;
		int funds = Integer.parseInt(f[9]);
		int fundsBefore = Integer.parseInt(f[10]);
		long price = lastPrice(id);
		out.writeByte(1);
		out.writeStr(name(id));
		out.writeInt(Bits.xraw(shares * price / 1000));
		out.writeInt(Bits.xraw((shares - before) * price / 1000));
		out.writeInt(Bits.xraw(shares));
		out.writeInt(Bits.xraw(shares - before));
		out.writeInt((int) (shares * 10000 / free));
		out.writeInt(before == 0 ? -10001 : (int) ((shares - before) * 10000 / before));
		out.writeShort(funds);
		out.writeShort(funds - fundsBefore);
		out.writeInt(Integer.parseInt(f[1]));
	}

	private void boards(Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		Map<Integer, List<String>> groups = new HashMap<Integer, List<String>>();
		List<Integer> order = new ArrayList<Integer>();
		for (int[] board : boardsOf(id))
		{
			int group = board[1];
			if (!groups.containsKey(group))
			{
				groups.put(group, new ArrayList<String>());
				order.add(group);
			}
			groups.get(group).add(name(board[0]));
		}
		if (order.isEmpty())
		{
			out.writeByte(0);
			return;
		}
		out.writeByte(1);
		out.writeShort(order.size());
		for (int group : order)
		{
			out.writeShort(group);
			out.writeStr(groupName(group));
			out.writeShort(groups.get(group).size());
			for (String s : groups.get(group))
				out.writeStr(s);
		}
	}

	private void tip(Request rq, Reply out) throws IOException
	{
		int id = rq.readInt();
		int period = rq.readShort();
		out.writeInt(id);
		out.writeShort(period);
		List<Bar> bars = known(id) ? bars(id, period) : new ArrayList<Bar>();
		if (bars.size() < 2)
		{
			out.writeByte(0x80);
			out.writeShort(0);
			out.writeStr("");
			out.writeStr("暂无该股的提示");
			return;
		}
		out.writeByte(1);
		out.writeStr(name(id));
		int n = bars.size();
		out.writeInt(time(bars.get(n - 1), period));
		out.writeStr(tipText(bars, n - 1));
		out.writeInt(time(bars.get(n - 2), period));
		out.writeStr(tipText(bars, n - 2));
	}

	/** The tip after bar i: where the close stands against its 5 and 10 bar averages, and the KDJ reading. */
	static String tipText(List<Bar> bars, int i)
	{
		List<Bar> upTo = bars.subList(0, i + 1);
		int ma5 = ma(upTo, 5)[i], ma10 = ma(upTo, 10)[i];
		long k = indicator(upTo, 4, new int[] { 9, 3, 3 })[0][i] / 1000;
		int close = upTo.get(i).close;
		String trend = close >= ma5 && ma5 >= ma10 ? "收盘站上5日与10日均线，短线趋势向好"
				: close < ma5 && ma5 < ma10 ? "收盘跌破5日与10日均线，短线趋势偏弱" : "收盘在均线之间震荡，方向待定";
		String kdj = k > 80 ? "KDJ进入超买区，注意回调" : k < 20 ? "KDJ进入超卖区，关注反弹" : "KDJ处于中性区域";
		return trend + "；" + kdj + "(K=" + k + ")。";
	}

	// ---------------------------------------------------------------------------------------------
	// The market's goods and series (Market)

	private boolean known(int id)
	{
		return m_server.market.get(id) != null;
	}

	private String name(int id)
	{
		return m_server.market.get(id).name;
	}

	private int prevClose(int id)
	{
		return m_server.market.get(id).close;
	}

	private boolean isIndex(int id)
	{
		return m_server.market.get(id).isIndex();
	}

	private int lastPrice(int id)
	{
		return m_server.market.price(m_server.market.get(id), m_server.market.now);
	}

	private boolean closed()
	{
		return m_server.market.now >= Market.MINUTES;
	}

	/** Today's minutes so far, from 9:31 (minute 1) to the market's current minute. */
	List<Bar> minutes(int id)
	{
		Market mk = m_server.market;
		Market.Goods g = mk.get(id);
		List<Bar> out = new ArrayList<Bar>();
		int prev = mk.price(g, 0);
		for (int m = 1; m <= mk.now; m++)
		{
			int p = mk.price(g, m);
			// the opening deals of 9:30 count in the first minute
			long v = mk.volume(g, m) + (m == 1 ? mk.volume(g, 0) : 0);
			long a = mk.volume(g, m) * p + (m == 1 ? mk.volume(g, 0) * prev : 0);
			out.add(new Bar(Market.TODAY, Market.time(m) / 100, prev, Math.max(prev, p), Math.min(prev, p), p, v,
					g.isFuture() ? a * 30 : a));
			prev = p;
		}
		return out;
	}

	/** The day series: the last 400 trading days, today's bar (so far) last. */
	List<Bar> days(int id)
	{
		Market mk = m_server.market;
		Market.Goods g = mk.get(id);
		List<Bar> out = new ArrayList<Bar>();
		for (int back = 400; back >= 0; back--)
		{
			Market.Day d = mk.day(g, back);
			out.add(new Bar(d.date, 1500, d.open, d.high, d.low, d.close, d.vol, d.amount));
		}
		return out;
	}

	/** Boards the goods belongs to: {board id, board category}. */
	List<int[]> boardsOf(int id)
	{
		List<int[]> out = new ArrayList<int[]>();
		for (Market.Goods b : m_server.market.all())
			if (b.isBoard())
				for (int member : b.members)
					if (member == id)
						out.add(new int[] { b.id, b.category() });
		return out;
	}

	static String groupName(int group)
	{
		return group == 14 ? "概念板块" : group == 15 ? "行业板块" : group == 16 ? "地区板块" : "板块";
	}

	/** Today's latest news of the goods (个股新闻, type 500) as {HHMM, news id}, or null. */
	long[] newsOfToday(int id)
	{
		long[] found = null;
		for (News.Item it : News.ofGoods(500, id))
			if (newsDate(it) == Market.TODAY)
				found = new long[] { newsHHMM(it), it.id };
		return found;
	}

	/** The goods' news (type 500) on the bars' times, as {time, news id}: the first bar ending at or after the item. */
	List<long[]> newsOf(int id, List<Bar> bars, int period)
	{
		List<long[]> out = new ArrayList<long[]>();
		for (News.Item it : News.ofGoods(500, id))
		{
			long when = (long) newsDate(it) * 10000 + newsHHMM(it);
			for (Bar b : bars)
				if ((long) b.date * 10000 + (period < 100 ? 2359 : b.hhmm) >= when)
				{
					out.add(new long[] { time(b, period), it.id });
					break;
				}
		}
		return out;
	}

	/** An item's "MM-DD HH:MM" time: the date in TODAY's year. */
	static int newsDate(News.Item it)
	{
		return Market.TODAY / 10000 * 10000 + Integer.parseInt(it.time.substring(0, 2)) * 100 + Integer.parseInt(it.time.substring(3, 5));
	}

	static int newsHHMM(News.Item it)
	{
		return Integer.parseInt(it.time.substring(6, 8)) * 100 + Integer.parseInt(it.time.substring(9, 11));
	}

	/** An XInt32 raw word's value. */
	static long value(int raw)
	{
		long b = raw << 3 >> 3;
		for (int i = 0; i < raw >>> 29; i++)
			b *= 16;
		return b;
	}
}
