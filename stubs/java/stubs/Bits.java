/*
 * Part of the stand-in servers (see StubServer): the encoder for the client's BitStream/XInt32 decoders
 * (cn.galvizo.BitEncode). Fields are written MSB-first; toByteArray pads the last byte and adds two zero
 * bytes of slack for the decoder's 16-bit look-ahead. The tables are the client's BitCode tables, one
 * {code, codeLen, type, dataLen, bias} row per code, in the client's order.
 *
 * Use: new Bits().bits(v, n) for plain fields; code(table, v, base, reverse) for a DecodeData field and
 * xint(table, v, base, reverse) for a DecodeXInt32 field, where v is the value the client should end up
 * with and base the base it passes (null for none; for xint the base's XInt32 value). The shortest code
 * that carries v is chosen; the table's escape (absolute v) is the fallback.
 */
package stubs;

import java.io.ByteArrayOutputStream;

public class Bits
{
	public static final int[][] DYNA_TIMEDIFF = {{0x0, 1, 'C', 0, 3}, {0x6, 3, 'C', 0, 6}, {0x2, 2, 'D', 4, 0}, {0x7, 3, 'O', 18, 0}};
	public static final int[][] DYNA_PRICE_DIFF = {{0x0, 1, 'D', 4, 0}, {0x2, 2, 'D', 6, 16}, {0x6, 3, 'D', 8, 80}, {0xE, 4, 'D', 16, 336}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] DYNA_PRICE_DIFFS = {{0x0, 1, 'I', 4, 0}, {0x2, 2, 'I', 6, 8}, {0x6, 3, 'I', 8, 40}, {0xE, 4, 'I', 16, 168}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] DYNA_VOL = {{0x6, 3, 'D', 12, 0}, {0x2, 2, 'D', 16, 4096}, {0x0, 1, 'D', 24, 69632}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] DYNA_VOL_DIFF = {{0x2, 2, 'H', 4, 0}, {0x0, 1, 'H', 8, 16}, {0x6, 3, 'H', 12, 272}, {0x1C, 5, 'D', 12, 0}, {0x1D, 5, 'D', 16, 4096}, {0x1E, 5, 'D', 24, 69632}, {0x1F, 5, 'O', 32, 0}};
	public static final int[][] DYNA_VOL_DIFFS = {{0x0, 1, 'h', 6, 0}, {0x2, 2, 'h', 8, 32}, {0x6, 3, 'h', 12, 160}, {0x1C, 5, 'I', 12, 0}, {0x1D, 5, 'I', 16, 2048}, {0x1E, 5, 'I', 24, 34816}, {0x1F, 5, 'O', 32, 0}};
	public static final int[][] DYNA_AMNT = {{0x0, 2, 'I', 16, 0}, {0x1, 2, 'I', 24, 32768}, {0x2, 2, 'I', 28, 8421376}, {0x3, 2, 'O', 32, 0}};
	public static final int[][] DYNA_AMNT_DIFF = {{0x0, 2, 'I', 4, 0}, {0x1, 2, 'I', 8, 8}, {0x4, 3, 'I', 12, 136}, {0x5, 3, 'I', 16, 2184}, {0x6, 3, 'I', 24, 34952}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] DYNA_PRICE_INS = {{0xE, 4, 'C', 0, 999999}, {0x0, 1, 'C', 0, 1}, {0x2, 2, 'D', 4, 2}, {0x6, 3, 'D', 16, 18}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] DYNA_PRICE_MMP = {{0x0, 2, 'C', 0, 999999}, {0x1, 2, 'C', 0, 0}, {0x2, 2, 'I', 4, 0}, {0x6, 3, 'I', 8, 8}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] DYNA_PRICE_GAP = {{0x0, 1, 'C', 0, 2}, {0x2, 2, 'D', 3, 3}, {0x6, 3, 'D', 8, 11}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] DYNA_TRADENUM = {{0x2, 2, 'D', 8, 0}, {0x0, 1, 'D', 12, 256}, {0x6, 3, 'D', 16, 4352}, {0xE, 4, 'D', 24, 69888}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] MIN_NUMBER = {{0x0, 1, 'C', 0, 0}, {0x2, 2, 'D', 4, 1}, {0x6, 3, 'D', 8, 17}, {0x7, 3, 'O', 16, 0}};
	public static final int[][] MIN_TIME = {{0x0, 1, 'C', 0, 1}, {0x2, 2, 'D', 5, 2}, {0x6, 3, 'D', 8, 34}, {0x7, 3, 'O', 16, 0}};
	public static final int[][] MINDAY_PRICE = {{0x2, 2, 'D', 8, 0}, {0x0, 1, 'D', 16, 256}, {0x6, 3, 'D', 24, 65792}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] MINDAY_PRICE_DIFFS = {{0x0, 1, 'I', 4, 0}, {0x2, 2, 'I', 6, 8}, {0x6, 3, 'I', 8, 40}, {0xE, 4, 'I', 16, 168}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] MINDAY_PRICE_DIFF = {{0x0, 1, 'D', 4, 0}, {0x2, 2, 'D', 6, 16}, {0x6, 3, 'D', 8, 80}, {0xE, 4, 'D', 16, 336}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] MIN_VOL = {{0x0, 1, 'D', 12, 0}, {0x2, 2, 'D', 16, 4096}, {0x6, 3, 'D', 24, 69632}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] MINDAY_STRONG = {{0x0, 2, 'I', 8, 0}, {0x1, 2, 'I', 11, 128}, {0x2, 2, 'I', 13, 1152}, {0x3, 2, 'O', 32, 0}};
	public static final int[][] MINDAY_STRONG_DIFF = {{0x0, 1, 'I', 3, 0}, {0x2, 2, 'I', 6, 4}, {0x6, 3, 'I', 10, 36}, {0xE, 4, 'I', 14, 548}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] DAY_NUMBER = {{0x0, 1, 'C', 0, 1}, {0x2, 2, 'D', 7, 2}, {0x6, 3, 'D', 12, 130}, {0xE, 4, 'D', 16, 4226}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] DAY_TIME = {{0x0, 1, 'C', 0, 1}, {0x2, 2, 'C', 0, 3}, {0xC, 4, 'C', 0, 2}, {0xD, 4, 'D', 4, 4}, {0xE, 4, 'D', 8, 20}, {0xF, 4, 'O', 16, 0}};
	public static final int[][] DAY_TIME_MIND = {{0x0, 1, 'C', 0, 0}, {0x2, 2, 'C', 0, 1}, {0x6, 3, 'C', 0, 3}, {0x1C, 5, 'D', 4, 0}, {0x1D, 5, 'D', 8, 16}, {0x1E, 5, 'O', 16, 0}};
	public static final int[][] DAY_TIME_MINM = {{0x0, 1, 'D', 5, 0}, {0x2, 2, 'D', 8, 32}, {0x3, 2, 'O', 12, 0}};
	public static final int[][] DAY_VOL = {{0xF, 4, 'C', 0, 0}, {0xE, 4, 'D', 12, 0}, {0x2, 2, 'D', 16, 4096}, {0x0, 1, 'D', 24, 69632}, {0x6, 3, 'O', 32, 0}};
	public static final int[][] DAY_IND = {{0x0, 2, 'I', 8, 0}, {0x1, 2, 'I', 11, 128}, {0x2, 2, 'I', 14, 1152}, {0x3, 2, 'O', 32, 0}};
	public static final int[][] DAY_IND_DIFF = {{0x0, 1, 'I', 3, 0}, {0x2, 2, 'I', 6, 4}, {0x6, 3, 'I', 10, 36}, {0xE, 4, 'I', 14, 548}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] EXP_MACD = {{0x0, 2, 'I', 12, 0}, {0x1, 2, 'I', 16, 2048}, {0x2, 2, 'I', 20, 34816}, {0x3, 2, 'O', 32, 0}};
	public static final int[][] EXP_KDJ = {{0x0, 1, 'D', 17, 0}, {0x1, 1, 'O', 32, 0}};
	public static final int[][] EXP_KDJ_DIFF = {{0x0, 1, 'I', 13, 0}, {0x2, 2, 'I', 16, 4096}, {0x3, 2, 'O', 32, 0}};
	public static final int[][] EXP_VR = {{0x0, 1, 'D', 20, 0}, {0x1, 1, 'O', 32, 0}};
	public static final int[][] EXP_VR_DIFF = {{0x0, 1, 'I', 14, 0}, {0x2, 2, 'I', 17, 8192}, {0x3, 2, 'O', 32, 0}};
	public static final int[][] GRID_LB = {{0x0, 1, 'D', 8, 0}, {0x2, 2, 'D', 11, 256}, {0x6, 3, 'D', 14, 2304}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] GRID_HSL = {{0x0, 1, 'D', 8, 0}, {0x2, 2, 'D', 12, 256}, {0x3, 2, 'O', 32, 0}};
	public static final int[][] GRID_ZF = {{0x0, 1, 'D', 9, 0}, {0x2, 2, 'D', 11, 512}, {0x6, 3, 'D', 16, 2560}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] TRADE_NUMBER = {{0x0, 1, 'C', 0, 1}, {0x2, 2, 'D', 7, 2}, {0x6, 3, 'D', 12, 130}, {0xE, 4, 'D', 16, 4226}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] BARGAIN_TIMEDIFF = {{0x0, 1, 'C', 0, 3}, {0x6, 3, 'C', 0, 6}, {0x2, 2, 'D', 4, 0}, {0xE, 4, 'D', 8, 16}, {0xF, 4, 'O', 18, 0}};
	public static final int[][] TRADE_PRICE = {{0x2, 2, 'D', 8, 0}, {0x0, 1, 'D', 16, 256}, {0x6, 3, 'D', 24, 65792}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] TRADE_PRICE_DIFFS = {{0x0, 1, 'C', 0, 0}, {0x2, 2, 'I', 2, 0}, {0x6, 3, 'I', 4, 2}, {0xE, 4, 'I', 8, 10}, {0x1E, 5, 'I', 16, 138}, {0x1F, 5, 'O', 32, 0}};
	public static final int[][] BARGAIN_TRADENUM_DIFF = {{0x1E, 5, 'C', 0, 0}, {0x0, 2, 'C', 0, 1}, {0x1, 2, 'C', 0, 2}, {0x2, 2, 'D', 4, 3}, {0x6, 3, 'D', 6, 19}, {0xE, 4, 'D', 8, 83}, {0x3E, 6, 'D', 14, 339}, {0x3F, 6, 'O', 32, 0}};
	public static final int[][] BARGAIN_VOL = {{0x0, 1, 'H', 4, 0}, {0x2, 2, 'H', 8, 16}, {0xC, 4, 'H', 12, 272}, {0xD, 4, 'D', 12, 0}, {0xE, 4, 'D', 16, 4096}, {0x1E, 5, 'D', 24, 69632}, {0x1F, 5, 'O', 32, 0}};
	public static final int[][] AMT = {{0x0, 2, 'I', 8, 0}, {0x1, 2, 'I', 11, 128}, {0x2, 2, 'I', 13, 1152}, {0x3, 2, 'O', 32, 0}};
	public static final int[][] AMT_DIFF = {{0x0, 1, 'I', 3, 0}, {0x2, 2, 'I', 6, 4}, {0x6, 3, 'I', 10, 36}, {0xE, 4, 'I', 14, 548}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] DYNA_ZLZC = {{0x0, 1, 'D', 5, 0}, {0x1, 1, 'O', 8, 0}};
	public static final int[][] BARGAIN_QH_VOL = {{0x0, 1, 'D', 12, 0}, {0x2, 2, 'D', 16, 4096}, {0x6, 3, 'D', 24, 69632}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] BARGAIN_QH_OI = {{0x0, 1, 'I', 12, 0}, {0x2, 2, 'I', 16, 2048}, {0x6, 3, 'I', 24, 34816}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] DYNA_QH_VOL_DIFF = {{0x6, 3, 'D', 12, 0}, {0x2, 2, 'D', 16, 4096}, {0x0, 1, 'D', 24, 69632}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] DYNA_QH_VOL_DIFFS = {{0x0, 1, 'I', 12, 0}, {0x2, 2, 'I', 16, 2048}, {0x6, 3, 'I', 24, 34816}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] DYNA_QH_OI_DIFF = {{0x0, 1, 'I', 12, 0}, {0x2, 2, 'I', 16, 2048}, {0x6, 3, 'I', 24, 34816}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] BARGAIN_NUMBER = {{0x0, 1, 'C', 0, 1}, {0x2, 2, 'D', 7, 2}, {0x6, 3, 'D', 12, 130}, {0xE, 4, 'D', 16, 4226}, {0xF, 4, 'O', 32, 0}};
	public static final int[][] BARGAIN_PRICE = {{0x2, 2, 'D', 8, 0}, {0x0, 1, 'D', 16, 256}, {0x6, 3, 'D', 24, 65792}, {0x7, 3, 'O', 32, 0}};
	public static final int[][] BARGAIN_PRICE_DIFFS = {{0x0, 1, 'C', 0, 0}, {0x2, 2, 'I', 2, 0}, {0x6, 3, 'I', 4, 2}, {0xE, 4, 'I', 8, 10}, {0x1E, 5, 'I', 16, 138}, {0x1F, 5, 'O', 32, 0}};

	private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
	private int m_acc;
	private int m_nAcc;

	/** Writes the low n bits of v (n 0..32), most significant first. */
	public Bits bits(long v, int n)
	{
		for (int i = n - 1; i >= 0; i--)
		{
			m_acc = m_acc << 1 | (int) (v >>> i & 1);
			if (++m_nAcc == 8)
			{
				m_out.write(m_acc);
				m_acc = 0;
				m_nAcc = 0;
			}
		}
		return this;
	}

	public Bits bit(boolean b)
	{
		return bits(b ? 1 : 0, 1);
	}

	/** A DecodeData(table, base, reverse) field whose decoded value is v. */
	public Bits code(int[][] table, long v, Long base, boolean reverse)
	{
		long d = base == null ? v : reverse ? base - v : v - base;
		return put(table, d, v);
	}

	public Bits code(int[][] table, long v)
	{
		return code(table, v, null, false);
	}

	/** A DecodeXInt32(table, base, reverse) field whose decoded value is XInt32(v). */
	public Bits xint(int[][] table, long v, Long base, boolean reverse)
	{
		long x = xvalue(v);
		long d = base == null ? x : reverse ? base - x : x - base;
		return put(table, d, xraw(x) & 0xffffffffL);
	}

	public Bits xint(int[][] table, long v)
	{
		return xint(table, v, null, false);
	}

	/** The shortest entry of the table that carries d, else its escape with the raw value esc. */
	private Bits put(int[][] table, long d, long esc)
	{
		int[] best = null;
		long bestRaw = 0;
		int[] escape = null;
		for (int[] c : table)
		{
			if (c[2] == 'O')
			{
				escape = c;
				continue;
			}
			Long raw = raw(c, d);
			if (raw != null && (best == null || c[1] + c[3] < best[1] + best[3]))
			{
				best = c;
				bestRaw = raw;
			}
		}
		if (best == null)
		{
			best = escape;
			bestRaw = esc;
		}
		bits(best[0], best[1]);
		return bits(bestRaw, best[3]);
	}

	/** The data bits that make entry c decode to d, or null when it can't. */
	private static Long raw(int[] c, long d)
	{
		int type = c[2];
		int len = c[3];
		long bias = c[4];
		if (type == 'H' || type == 'h')
		{
			if (d % 100 != 0)
				return null;
			d /= 100;
			type = type == 'H' ? 'D' : 'I';
		}
		if (type == 'C')
			return d == bias ? 0L : null;
		if (type == 'D')
			return d >= bias && d - bias < 1L << len ? d - bias : null;
		// 'I': top bit clear -> bias + raw; set -> sign-extended raw - bias
		if (d >= bias && d - bias < 1L << len - 1)
			return d - bias;
		long s = d + bias;
		if (s < 0 && s >= -(1L << len - 1))
			return s & (1L << len) - 1;
		return null;
	}

	/** The packed form XInt32.SetValue gives v: 3-bit exponent of 16 over a signed 29-bit base. */
	public static int xraw(long v)
	{
		long b = v;
		int mul = 0;
		while (b > 0x0FFFFFFF || b < -0x10000000)
		{
			long mod = b % 16;
			b /= 16;
			if (mod >= 8)
				b++;
			else if (mod <= -8)
				b--;
			if (++mul >= 7)
				break;
		}
		return (mul << 29 & 0xe0000000) + ((int) b & 0x1fffffff);
	}

	/** The value the client reads back from XInt32(v). */
	public static long xvalue(long v)
	{
		int raw = xraw(v);
		long b = raw << 3 >> 3;
		for (int i = 0; i < raw >>> 29; i++)
			b *= 16;
		return b;
	}

	/** The bits written so far, the last byte padded with zeros, and two zero bytes of slack. */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] done = m_out.toByteArray();
		out.write(done, 0, done.length);
		if (m_nAcc > 0)
			out.write(m_acc << 8 - m_nAcc);
		out.write(0);
		out.write(0);
		return out.toByteArray();
	}
}
