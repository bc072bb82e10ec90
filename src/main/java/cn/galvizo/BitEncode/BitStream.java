/*
 * Decodes a compact bit-packed stream of quote data. The byte buffer is read most significant bit
 * first, and each value is a variable-length prefix code chosen from one of the static tables,
 * followed by a fixed number of data bits that become a constant, an unsigned or sign-extended
 * offset, a value scaled by 100, or a raw escape value. ReadDWORD is the only reader of raw bits
 * and moves the shared cursor m_nCurPos. MatchCodeDecode peeks at the cursor to pick a table row,
 * and DecodeData and DecodeXInt32 add the result to, or subtract it from, an optional base. The
 * order-book methods call these in a fixed sequence to fill a CGoods, either from scratch or as
 * changes against an older CGoods, so bits must be consumed in exactly the order they were
 * written.
 */
package cn.galvizo.BitEncode;

import cn.galvizo.data.CGoods;

import java.io.DataInputStream;

/** BitStream is a class that processing compressed data, including decoding */
public class BitStream {
	static String ERROR_BITSTREAM_NOMEM	= "ERROR_BITSTREAM_NOMEM";
	/**
	 * Message of the exception ReadDWORD throws when no buffer is set or fewer bits remain than
	 * requested.
	 */
	static String ERROR_BITSTREAM_NODATA = "ERROR_BITSTREAM_NODATA"; 
	/**
	 * Message of the exception DecodeData and DecodeXInt32 throw when no table row matches the
	 * next bits.
	 */
	static String ERROR_BITSTREAM_NOCODE	= "ERROR_BITSTREAM_NOCODE";
	static String ERROR_BITSTREAM_NOBUFFER = "ERROR_BITSTREAM_NOBUFFER";

	/************* Bit Encode Schemes for different types of data *************/
	public static BitCode[] BC_DYNA_TIMEDIFF = {
		new BitCode(0x0, 1, 'C', 0, 3),
		new BitCode( 0x6, 3, 'C', 0, 6),
		new BitCode( 0x2, 2, 'D', 4, 0),
		new BitCode( 0x7, 3, 'O', 18, 0)
	};
		
	/**
	 * Each row pairs a prefix code (value and bit length) with a data type letter, a data width
	 * and a bias. The biases chain so that longer codes continue where shorter ones stop: 4 data
	 * bits give 0..15, 6 bits with bias 16 give 16..79, 8 bits with bias 80 give 80..335, 16 bits
	 * start at 336, and the 'O' row escapes to a raw 32-bit value.
	 */
	public static BitCode[] BC_DYNA_PRICE_DIFF = {
		new BitCode( 0x0, 1, 'D', 4, 0),
		new BitCode( 0x2, 2, 'D', 6, 16),
		new BitCode( 0x6, 3, 'D', 8,80),
		new BitCode( 0xE, 4, 'D', 16, 336),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};
		
	/**
	 * Signed form of the table above. 'I' rows sign-extend their data bits, so 4 bits give -8..7.
	 * The 6-bit row applies its bias of 8 away from zero, giving 8..39 or -40..-9; for example,
	 * prefix 10 with data 111110 is -2, minus 8, so -10.
	 */
	public static BitCode[] BC_DYNA_PRICE_DIFFS= {
		new BitCode( 0x0, 1, 'I', 4, 0),
		new BitCode( 0x2, 2, 'I', 6, 8),
		new BitCode( 0x6, 3, 'I', 8,40),
		new BitCode( 0xE, 4, 'I', 16, 168),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};
		
	/**
	 * Rows need not be sorted by length because matching tries them in array order, and these
	 * prefixes (110, 10, 0, 111) share no common start. 12 data bits cover 0..4095, 16 bits with
	 * bias 4096 reach 69631, and 24 bits start at 69632, which is 4096 + 65536.
	 */
	public static BitCode[] BC_DYNA_VOL = {
		new BitCode( 0x6, 3, 'D', 12, 0),
		new BitCode( 0x2, 2, 'D', 16,4096),
		new BitCode( 0x0, 1, 'D', 24, 69632),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
		
	/**
	 * 'H' rows return (bias + data) * 100, so round hundreds get short codes: prefix 10 plus the 4
	 * bits 0011 decodes to 300. The 5-bit prefixes fall back to exact 'D' values with the same
	 * 12/16/24-bit ranges as BC_DYNA_VOL.
	 */
	public static BitCode[] BC_DYNA_VOL_DIFF = {
		new BitCode( 0x2, 2, 'H', 4, 0),
		new BitCode( 0x0, 1, 'H', 8,16),
		new BitCode( 0x6, 3, 'H', 12, 272),
		new BitCode( 0x1C, 5, 'D', 12, 0),
		new BitCode( 0x1D, 5, 'D', 16,4096),
		new BitCode( 0x1E, 5, 'D', 24, 69632),
		new BitCode( 0x1F, 5, 'O', 32, 0)
	};
	
	/**
	 * Signed volume changes. 'h' rows sign-extend, apply the bias away from zero and multiply by
	 * 100, so prefix 0 with the 6 data bits 111011 (-5) yields -500. The 'I' rows carry exact
	 * signed changes.
	 */
	public static BitCode[] BC_DYNA_VOL_DIFFS = {
		new BitCode( 0x0, 1, 'h', 6, 0),
		new BitCode( 0x2, 2, 'h', 8,32),
		new BitCode( 0x6, 3, 'h', 12, 160),
		new BitCode( 0x1C, 5, 'I', 12, 0),
		new BitCode( 0x1D, 5, 'I', 16,2048),
		new BitCode( 0x1E, 5, 'I', 24, 34816),
		new BitCode( 0x1F, 5, 'O', 32, 0)
	};
	
	public static BitCode[] BC_DYNA_AMNT = {
		new BitCode( 0x0, 2, 'I', 16, 0),
		new BitCode( 0x1, 2, 'I', 24,32768),
		new BitCode( 0x2, 2, 'I', 28, 8421376),
		new BitCode( 0x3, 2, 'O', 32, 0)
	};
	
	public static BitCode[] BC_DYNA_AMNT_DIFF = {
		new BitCode( 0x0, 2, 'I', 4, 0),
		new BitCode( 0x1, 2, 'I', 8,8),
		new BitCode( 0x4, 3, 'I', 12, 136),
		new BitCode( 0x5, 3, 'I', 16,2184),
		new BitCode( 0x6, 3, 'I', 24, 34952),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	
	/**
	 * ExpandMMP tests the first row's constant 999999 and sets the inserted price to 0 when it
	 * appears. Otherwise the result is a gap in price units: prefix 0 gives 1, prefix 10 plus 4
	 * bits gives 2..17, and prefix 110 plus 16 bits starts at 18.
	 */
	public static BitCode[] BC_DYNA_PRICE_INS = {
		new BitCode( 0xE, 4, 'C', 0, 999999),
		new BitCode( 0x0, 1, 'C', 0, 1),
		new BitCode( 0x2, 2, 'D', 4, 2),	
		new BitCode( 0x6, 3, 'D', 16, 18),	
		new BitCode( 0xF, 4, 'O', 32, 0)
	};
	
	/**
	 * DecodeAllMMPPrice decodes this against the last price. Prefix 00 yields base + 999999, which
	 * that method detects; prefix 01 yields the base itself. The 'I' rows give signed offsets:
	 * -8..7 with 4 bits, and 8..135 or -136..-9 with 8 bits.
	 */
	public static BitCode[] BC_DYNA_PRICE_MMP = {
		new BitCode( 0x0, 2, 'C', 0, 999999),
		new BitCode( 0x1, 2, 'C', 0, 0),
		new BitCode( 0x2, 2, 'I', 4, 0),
		new BitCode( 0x6, 3, 'I', 8,8),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	
	/**
	 * Gap between neighbouring order-book prices, in price units. A gap of 1 never appears here
	 * because DecodeAllMMPPrice uses a clear bit in its gap mask for it. The shortest code, 0,
	 * therefore means 2, 3 data bits give 3..10, and 8 bits give 11..266.
	 */
	public static BitCode[] BC_DYNA_PRICE_GAP = {
		new BitCode( 0x0, 1, 'C', 0, 2),
		new BitCode( 0x2, 2, 'D', 3, 3),
		new BitCode( 0x6, 3, 'D', 8,11),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	
	public static BitCode[] BC_DYNA_TRADENUM = {
		new BitCode( 0x2, 2, 'D', 8, 0),
		new BitCode( 0x0, 1, 'D', 12,256),
		new BitCode( 0x6, 3, 'D', 16, 4352),
		new BitCode( 0xE, 4, 'D', 24, 69888),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};

	public static BitCode[] BC_MIN_NUMBER = {
		new BitCode( 0x0, 1, 'C', 0, 0),
		new BitCode( 0x2, 2, 'D', 4, 1),
		new BitCode( 0x6, 3, 'D', 8, 17),
		new BitCode( 0x7, 3, 'O', 16, 0)
	};

	public static BitCode[] BC_MIN_TIME = {
		new BitCode( 0x0, 1, 'C', 0, 1),
		new BitCode( 0x2, 2, 'D', 5, 2),
		new BitCode( 0x6, 3, 'D', 8, 34),
		new BitCode( 0x7, 3, 'O', 16, 0)
	};

	public static BitCode[] BC_MINDAY_PRICE= {
		new BitCode( 0x2, 2, 'D', 8, 0),
		new BitCode( 0x0, 1, 'D', 16,256),
		new BitCode( 0x6, 3, 'D', 24, 65792),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	
	public static BitCode[] BC_MINDAY_PRICE_DIFFS = {
		new BitCode( 0x0, 1, 'I', 4, 0),
		new BitCode( 0x2, 2, 'I', 6, 8),
		new BitCode( 0x6, 3, 'I', 8,40),
		new BitCode( 0xE, 4, 'I', 16, 168),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};
		
	public static BitCode[] BC_MINDAY_PRICE_DIFF = {
		new BitCode( 0x0, 1, 'D', 4, 0),
		new BitCode( 0x2, 2, 'D', 6, 16),
		new BitCode( 0x6, 3, 'D', 8,80),
		new BitCode( 0xE, 4, 'D', 16, 336),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};
		
	public static BitCode[] BC_MIN_VOL = {
		new BitCode( 0x0, 1, 'D', 12, 0),
		new BitCode( 0x2, 2, 'D', 16,4096),
		new BitCode( 0x6, 3, 'D', 24, 69632),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};

	public static BitCode[] BC_MINDAY_STRONG = {
		new BitCode( 0x0, 2, 'I', 8, 0),
		new BitCode( 0x1, 2, 'I', 11, 128),
		new BitCode( 0x2, 2, 'I', 13, 1152),
		new BitCode( 0x3, 2, 'O', 32, 0)
	};

	public static BitCode[] BC_MINDAY_STRONG_DIFF = {
		new BitCode( 0x0, 1, 'I', 3, 0),
		new BitCode( 0x2, 2, 'I', 6, 4),
		new BitCode( 0x6, 3, 'I', 10,36),
		new BitCode( 0xE, 4, 'I', 14, 548),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};

	public static BitCode[] BC_DAY_NUMBER = {
		new BitCode( 0x0, 1, 'C', 0, 1),
		new BitCode( 0x2, 2, 'D', 7, 2),
		new BitCode( 0x6, 3, 'D', 12, 130),
		new BitCode( 0xE, 4, 'D', 16, 4226),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};

	public static BitCode[] BC_DAY_TIME = {
		new BitCode( 0x0, 1, 'C', 0, 1),
		new BitCode( 0x2, 2, 'C', 0, 3),
		new BitCode( 0xC, 4, 'C', 0, 2),
		new BitCode( 0xD, 4, 'D', 4, 4),
		new BitCode( 0xE, 4, 'D', 8,20),
		new BitCode( 0xF, 4, 'O', 16, 0)
	};

	/**
	 * Prefixes 0, 10 and 110 map straight to the constants 0, 1 and 3, and 11110 is the escape. A
	 * stream starting 11111 matches no row, which makes DecodeData throw.
	 */
	public static BitCode[] BC_DAY_TIME_MIND = {
		new BitCode( 0x0, 1, 'C', 0, 0),
		new BitCode( 0x2, 2, 'C', 0, 1),
		new BitCode( 0x6, 3, 'C', 0, 3),
		new BitCode( 0x1C, 5, 'D', 4, 0),
		new BitCode( 0x1D, 5, 'D', 8,16),
		new BitCode( 0x1E, 5, 'O', 16, 0)
	};

	public static BitCode[] BC_DAY_TIME_MINM = {
		new BitCode( 0x0, 1, 'D', 5, 0),
		new BitCode( 0x2, 2, 'D', 8, 32),
		new BitCode( 0x3, 2, 'O', 12, 0)
	};


	public static BitCode[] BC_DAY_VOL = {
		new BitCode( 0xF, 4, 'C', 0, 0),
		new BitCode( 0xE, 4, 'D', 12, 0),	
		new BitCode( 0x2, 2, 'D', 16, 4096),
		new BitCode( 0x0, 1, 'D', 24, 69632),
		new BitCode( 0x6, 3, 'O', 32, 0)
	};

	public static BitCode[] BC_DAY_IND= {
		new BitCode( 0x0, 2, 'I', 8, 0),
		new BitCode( 0x1, 2, 'I', 11, 128),
		new BitCode( 0x2, 2, 'I', 14, 1152),
		new BitCode( 0x3, 2, 'O', 32, 0)
	};

	public static BitCode[] BC_DAY_IND_DIFF = {
		new BitCode( 0x0, 1, 'I', 3, 0),
		new BitCode( 0x2, 2, 'I', 6, 4),
		new BitCode( 0x6, 3, 'I', 10,36),
		new BitCode( 0xE, 4, 'I', 14, 548),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};

	public static BitCode[] BC_EXP_MACD= {
		new BitCode( 0x0, 2, 'I', 12, 0),
		new BitCode( 0x1, 2, 'I', 16, 2048),
		new BitCode( 0x2, 2, 'I', 20, 34816),
		new BitCode( 0x3, 2, 'O', 32, 0)
	};

	public static BitCode[] BC_EXP_KDJ= {
		new BitCode( 0x0, 1, 'D', 17, 0),
		new BitCode( 0x1, 1, 'O', 32, 0)
	};
	
	public static BitCode[] BC_EXP_KDJ_DIFF= {
		new BitCode( 0x0, 1, 'I', 13, 0),
		new BitCode( 0x2, 2, 'I', 16, 4096),
		new BitCode( 0x3, 2, 'O', 32, 0)
	};
	
	public static BitCode[] BC_EXP_VR= {
		new BitCode( 0x0, 1, 'D', 20, 0),
		new BitCode( 0x1, 1, 'O', 32, 0)
	};

	public static BitCode[] BC_EXP_VR_DIFF= {
		new BitCode( 0x0, 1, 'I', 14, 0),
		new BitCode( 0x2, 2, 'I', 17, 8192),
		new BitCode( 0x3, 2, 'O', 32, 0)
	};

	public static BitCode[] BC_GRID_LB = {
		new BitCode( 0x0, 1, 'D', 8, 0),
		new BitCode( 0x2, 2, 'D', 11, 256),
		new BitCode( 0x6, 3, 'D', 14, 2304),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};

	public static BitCode[] BC_GRID_HSL = {
		new BitCode( 0x0, 1, 'D', 8, 0),
		new BitCode( 0x2, 2, 'D', 12,256),
		new BitCode( 0x3, 2, 'O', 32, 0)
	};

	public static BitCode[] BC_GRID_ZF = {
		new BitCode( 0x0, 1, 'D', 9, 0),
		new BitCode( 0x2, 2, 'D', 11, 512),
		new BitCode( 0x6, 3, 'D', 16, 2560),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};

	public static BitCode[] BC_TRADE_NUMBER = {
		new BitCode( 0x0, 1, 'C', 0, 1),
		new BitCode( 0x2, 2, 'D', 7, 2),
		new BitCode( 0x6, 3, 'D', 12, 130),
		new BitCode( 0xE, 4, 'D', 16, 4226),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};

	public static BitCode[] BC_BARGAIN_TIMEDIFF = {
		new BitCode( 0x0, 1, 'C', 0, 3),
		new BitCode(0x6, 3, 'C', 0, 6),
		new BitCode(0x2, 2, 'D', 4, 0),
		new BitCode(0xE, 4, 'D', 8,16),
		new BitCode( 0xF, 4, 'O', 18, 0)
	};

	public static BitCode[] BC_TRADE_PRICE= {
		new BitCode( 0x2, 2, 'D', 8, 0),
		new BitCode(0x0, 1, 'D', 16,256),
		new BitCode( 0x6, 3, 'D', 24, 65792),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	/**
	 * The 'C' row with bias 0 makes prefix 0 mean no change. The 2-bit signed row covers -2..1,
	 * and the 4-bit row gives 2..9 or -10..-3.
	 */
	public static BitCode[] BC_TRADE_PRICE_DIFFS= {
		new BitCode( 0x0, 1, 'C', 0, 0),
		new BitCode( 0x2, 2, 'I', 2, 0),
		new BitCode( 0x6, 3, 'I', 4, 2),
		new BitCode( 0xE, 4, 'I', 8, 10),
		new BitCode( 0x1E, 5, 'I', 16, 138),
		new BitCode( 0x1F, 5, 'O', 32, 0)
	};

	public static BitCode[] BC_BARGAIN_TRADENUM_DIFF = {
		new BitCode( 0x1E, 5, 'C', 0, 0),	
		new BitCode( 0x0, 2, 'C', 0, 1),	
		new BitCode( 0x1, 2, 'C', 0, 2),	
		new BitCode( 0x2, 2, 'D', 4, 3),	
		new BitCode( 0x6, 3, 'D', 6, 19),	
		new BitCode( 0xE, 4, 'D', 8,83),	
		new BitCode( 0x3E, 6, 'D', 14, 339),	
		new BitCode( 0x3F, 6, 'O', 32, 0)
	};
		
	public static BitCode[] BC_BARGAIN_VOL = {
		new BitCode( 0x0, 1, 'H', 4, 0),
		new BitCode( 0x2, 2, 'H', 8, 16),
		new BitCode( 0xC, 4, 'H', 12, 272),
		new BitCode( 0xD, 4, 'D', 12, 0),
		new BitCode( 0xE, 4, 'D', 16,4096),
		new BitCode( 0x1E, 5, 'D', 24, 69632),
		new BitCode( 0x1F, 5, 'O', 32, 0)
	};

	public static BitCode[] BC_AMT= {
		new BitCode( 0x0, 2, 'I', 8, 0),
		new BitCode( 0x1, 2, 'I', 11, 128),
		new BitCode( 0x2, 2, 'I', 13, 1152),
		new BitCode( 0x3, 2, 'O', 32, 0)
	};
	public static BitCode[] BC_AMT_DIFF= {
		new BitCode( 0x0, 1, 'I', 3, 0),
		new BitCode( 0x2, 2, 'I', 6, 4),
		new BitCode( 0x6, 3, 'I', 10,36),
		new BitCode( 0xE, 4, 'I', 14, 548),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};

	public static BitCode[] BC_DYNA_ZLZC = {
		new BitCode( 0x0, 1, 'D', 5, 0),
		new BitCode( 0x1, 1, 'O', 8, 0)
	};
	
	public static BitCode[] BC_BARGAIN_QH_VOL = {
		new BitCode( 0x0, 1, 'D', 12, 0),
		new BitCode( 0x2, 2, 'D', 16,4096),
		new BitCode( 0x6, 3, 'D', 24, 69632),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	
	public static BitCode[] BC_BARGAIN_QH_OI = {
		new BitCode( 0x0, 1, 'I', 12, 0),
		new BitCode( 0x2, 2, 'I', 16,2048),
		new BitCode( 0x6, 3, 'I', 24, 34816),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	
	public static BitCode[] BC_DYNA_QH_VOL_DIFF = {
		new BitCode( 0x6, 3, 'D', 12, 0),
		new BitCode( 0x2, 2, 'D', 16,4096),
		new BitCode( 0x0, 1, 'D', 24, 69632),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	
	public static BitCode[] BC_DYNA_QH_VOL_DIFFS = {
		new BitCode( 0x0, 1, 'I', 12, 0),
		new BitCode( 0x2, 2, 'I', 16,2048),
		new BitCode( 0x6, 3, 'I', 24, 34816),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};

	public static BitCode[] BC_DYNA_QH_OI_DIFF = {
		new BitCode( 0x0, 1, 'I', 12, 0),
		new BitCode( 0x2, 2, 'I', 16,2048),
		new BitCode( 0x6, 3, 'I', 24, 34816),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};

	public static BitCode[] BC_BARGAIN_NUMBER = {
		new BitCode( 0x0, 1, 'C', 0, 1),
		new BitCode( 0x2, 2, 'D', 7, 2),
		new BitCode( 0x6, 3, 'D', 12, 130),
		new BitCode( 0xE, 4, 'D', 16, 4226),
		new BitCode( 0xF, 4, 'O', 32, 0)
	};

	public static BitCode[] BC_BARGAIN_PRICE= {
		new BitCode( 0x2, 2, 'D', 8, 0),
		new BitCode(0x0, 1, 'D', 16,256),
		new BitCode( 0x6, 3, 'D', 24, 65792),
		new BitCode( 0x7, 3, 'O', 32, 0)
	};
	public static BitCode[] BC_BARGAIN_PRICE_DIFFS= {
		new BitCode( 0x0, 1, 'C', 0, 0),
		new BitCode( 0x2, 2, 'I', 2, 0),
		new BitCode( 0x6, 3, 'I', 4, 2),
		new BitCode( 0xE, 4, 'I', 8, 10),
		new BitCode( 0x1E, 5, 'I', 16, 138),
		new BitCode( 0x1F, 5, 'O', 32, 0)
	};

	/**
	 * Source bytes, read most significant bit first; setBuffer stores the caller's array
	 * reference, not a copy.
	 */
	byte m_pcBuf[];
	/**
	 * Number of readable bits, nBufLen * 8, which is less than the array holds when nBufLen is
	 * smaller than its length.
	 */
	int m_nBitLen;
	/**
	 * Bit cursor shared by every read; only ReadDWORD with bMovePos set and MatchCodeDecode move
	 * it.
	 */
	int m_nCurPos;
	private int m_dwEncodingData;
	/**
	 * Value and total bit count of the last MatchCodeDecode call, reset to 0 at its start so that
	 * a failed match leaves them 0.
	 */
	private int m_dwDecodingData;
	private int m_dwDecodingBits;

	public BitStream() {
		m_pcBuf = null;
		m_nBitLen = 0;
		m_nCurPos = 0;
		m_dwEncodingData = 0;
		m_dwDecodingData = 0;
		m_dwDecodingBits = 0;
	}
	
	/**
	 * Only the first nBufLen bytes of pcBuf are readable.
	 */
	public BitStream(byte[] pcBuf, int nBufLen){
		setBuffer(pcBuf, nBufLen);
	}
	
	/**
	 * Reads as many bytes as available() reports at the time of the call. If reading throws, the
	 * exception is dropped and setBuffer never runs, so the buffer stays null and every later
	 * ReadDWORD of 1..32 bits throws the no-data exception.
	 */
	public BitStream(DataInputStream dis){
		try{
			int nBufLen = dis.available();
			byte pbBuf[] = new byte[nBufLen];
			for(int i = 0; i < nBufLen; i++)
				pbBuf[i] = dis.readByte();
			
			setBuffer(pbBuf, nBufLen);
		}catch(Exception e){}
	}
	
	/**
	 * Rewinds the cursor to bit 0 but leaves the last decode results untouched.
	 */
	public void setBuffer(byte[] pcBuf, int nBufLen) {
		m_pcBuf = pcBuf;
		m_nBitLen = nBufLen * 8;
		m_nCurPos = 0;
	}

	/**
	 * Returns the next nBits (1..32) as an int, most significant bit first. An out-of-range nBits
	 * returns 0 without reading, and bMovePos false makes the call a peek. The cursor moves before
	 * the bytes are read, but the read uses the saved byte index and offset, so it is unaffected.
	 */
	public int ReadDWORD(int nBits, boolean bMovePos) throws Exception {
		int dwData = 0;
		if (nBits <= 0 || nBits > 32) return dwData;
		// The check comes before any move, so a failed read leaves the cursor where it was.
		if (m_pcBuf == null || m_nCurPos + nBits > m_nBitLen){
			throw new Exception(ERROR_BITSTREAM_NODATA);
		}

		int nCurIndex = m_nCurPos / 8;
		int nLastBits = m_nCurPos % 8;
		if (bMovePos) m_nCurPos += nBits;

		// Example: with the cursor at bit 3 and nBits 2, mask 0x1F keeps the 5 unread bits of byte
		// 0, and shifting right by 3 leaves bits 3 and 4. nBits then turns negative and the loop
		// is skipped.
		if (nLastBits != 0) {
			// keep only the bits of the current byte that are not yet read
			dwData = m_pcBuf[nCurIndex] & (0xFF >>> nLastBits);
			nCurIndex++;
			int nReadBits = 8 - nLastBits;
			if (nReadBits > nBits){
				int temp = dwData >>> (nReadBits - nBits);
				dwData = temp;
			}
			nBits -= nReadBits;
		}
			
		// Whole bytes are appended 8 bits at a time, and a final partial byte contributes only its
		// top nBits bits.
		while (nBits > 0) {
			if (nBits >= 8) {
				dwData = dwData << 8 | m_pcBuf[nCurIndex++] & 0xFF;
				nBits -= 8;
			}
			else {
				dwData = dwData << nBits | (m_pcBuf[nCurIndex] & 0xFF) >>> (8 - nBits);
				nBits = 0;
				break;
			}
		}
			
		return dwData;
	}

	/**
	 * Peeks at up to 16 bits and takes the first table row whose prefix equals the leading
	 * m_cCodeLen bits of that peek. It then consumes the prefix and the row's data bits, and
	 * leaves the interpreted value in m_dwDecodingData. Returns null without consuming anything
	 * when the table is null or empty, the stream is exhausted, or no row matches.
	 */
	private BitCode MatchCodeDecode(BitCode pBitCodes[]) throws Exception
	{
		int nReadBits, nCode;
		BitCode code;

		m_dwDecodingData = 0;
		m_dwDecodingBits = 0;

		if (pBitCodes == null) return null;
		int nNumOfCodes = pBitCodes.length;
		if (nNumOfCodes <= 0) return null;

		nReadBits = m_nBitLen - m_nCurPos;
		if (nReadBits <= 0) return null;

		// The longest prefixes in the tables are 6 bits, well inside a 16-bit peek; near the end
		// of the buffer the peek is just the bits that remain.
		if (nReadBits > 16) nReadBits = 16;
		nCode = ReadDWORD(nReadBits, false);

		code = null;
		for(int i = 0; i < nNumOfCodes; i++){
			BitCode cd= pBitCodes[i];
			// Shifting the peek right leaves only as many bits as the row's prefix length; for a
			// 16-bit peek and a 3-bit row, nCode >>> 13 is compared with the row's code.
			if (cd.m_wCodeBits == (nCode >>> (nReadBits - cd.m_cCodeLen))){
				code = cd; 
				break;
			}
		}
		if (code == null) return null;

		// The prefix was only peeked, so it is skipped here before the data bits are read.
		m_nCurPos += code.m_cCodeLen;
		int dwData = 0;
		if(code.m_cDataLen > 0) dwData = ReadDWORD(code.m_cDataLen, true);
		if (code.m_cDataType == 'C') 
		{
			m_dwDecodingData = code.m_dwDataBias; 
		}
		else if (code.m_cDataType == 'D') 
		{
			m_dwDecodingData = code.m_dwDataBias + dwData; 
		}
		else if (code.m_cDataType == 'I')
		{
			// A set top data bit means negative. The bits are sign-extended and the bias is
			// subtracted, so the bias pushes values away from zero on both sides; 4 bits 1101
			// become -3, and with bias 8 they would give -11.
			if (dwData >>> (code.m_cDataLen - 1) != 0){
				dwData = dwData | (0xFFFFFFFF << code.m_cDataLen);
				m_dwDecodingData = dwData - code.m_dwDataBias;
			}
			else
				m_dwDecodingData = code.m_dwDataBias + dwData; 
		}
		else if (code.m_cDataType == 'H')
		{
			// The bias is added before scaling, so data 5 with bias 16 gives 2100.
			m_dwDecodingData = (code.m_dwDataBias + dwData) * 100;
		}
		else if (code.m_cDataType == 'h')
		{
			if (dwData >>> (code.m_cDataLen - 1) != 0){
				dwData = dwData | (0xFFFFFFFF << code.m_cDataLen);
				m_dwDecodingData = (dwData - code.m_dwDataBias) * 100;
			}
			else
				m_dwDecodingData = (code.m_dwDataBias + dwData) * 100; 
		}
		else if (code.m_cDataType == 'O')
		{
			// Escape row: the data bits are returned unchanged, and DecodeData and DecodeXInt32
			// ignore any base for it.
			m_dwDecodingData = dwData; 
		}

		m_dwDecodingBits = code.m_cCodeLen + code.m_cDataLen;

		return code;
	}

	/**
	 * Decodes one value from pBitCodes. Unless the row was the 'O' escape or dwBase is null, it
	 * returns dwBase minus the value when bReverse is set and dwBase plus the value otherwise;
	 * base 1000, decoded 3 and bReverse true give 997. Throws the no-code exception when no row
	 * matches.
	 */
	public int DecodeData(BitCode pBitCodes[], Integer dwBase, boolean bReverse) throws Exception{
		BitCode code;

		code = MatchCodeDecode(pBitCodes);

		if (code == null){
			throw new Exception(ERROR_BITSTREAM_NOCODE);
		}	

		if (code.m_cDataType != 'O' && dwBase != null)
		{
			if (bReverse)
				m_dwDecodingData = dwBase.intValue() - m_dwDecodingData;
			else
				m_dwDecodingData = dwBase.intValue() + m_dwDecodingData;
		}
		return m_dwDecodingData;

	}


	/**
	 * Uses the same base arithmetic as DecodeData but wraps the result in a new XInt32. Escape
	 * values go through SetRawData and all others through SetValue; a null xBase means the decoded
	 * value is used on its own.
	 */
	public XInt32 DecodeXInt32(BitCode pBitCodes[], XInt32 xBase, boolean bReverse) throws Exception
	{
		BitCode code;
		XInt32 xData = new XInt32();

		code = MatchCodeDecode(pBitCodes);

		if (code == null){
			throw new Exception(ERROR_BITSTREAM_NOCODE);
		}	

		if (code.m_cDataType == 'O')
			xData.SetRawData(m_dwDecodingData);
		else if (xBase != null)
		{
			if (bReverse)
				xData.SetValue(xBase.GetValue() - m_dwDecodingData);
			else
				xData.SetValue(xBase.GetValue() + m_dwDecodingData);
		}
		else
			xData.SetValue(m_dwDecodingData);

		return xData;
	}

	/**
	 * Fills price slots NUM_OF_MMP - m_bNumBuy through NUM_OF_MMP + m_bNumSell - 1, offset by
	 * nIndex, from scratch; prices rise with the slot index, with buy levels below NUM_OF_MMP and
	 * sell levels from NUM_OF_MMP up. One anchor price is decoded relative to the last price. Each
	 * neighbour is then one price unit (m_nPriceDivide) away unless its bit in the gap mask is
	 * set, in which case a BC_DYNA_PRICE_GAP value is read. m_bNumBuy and m_bNumSell must be set
	 * before the call.
	 */
	public void DecodeAllMMPPrice(final int NUM_OF_MMP, CGoods goods, final int nIndex)
	{
		int POS_BITS = 4;
		if (NUM_OF_MMP == 10) POS_BITS = 5;
		boolean isGZQH = goods.IsGZQH();

		try{
			// Calc Total Price & Code Number of 1st MMP price
			if (isGZQH) POS_BITS = 2;
			// Prices are coded in units of m_nPriceDivide, so the last price is divided down and
			// results are multiplied back; integer division drops any remainder.
			int nPrice = goods.m_nPrice / goods.m_nPriceDivide;
			// The 2-bit gap mode is read before the anchor: 1 means a single gap position follows,
			// 2 means a full mask follows, and any other value keeps every gap at one unit.
			int nNumOfGap = ReadDWORD(2, true);
			int nEncodePrice = DecodeData(BC_DYNA_PRICE_MMP, new Integer(nPrice), false);
			int nBasePos;
			// The 999999 row of BC_DYNA_PRICE_MMP comes back with the base added; it anchors the
			// first sell slot at the last price itself.
			if (nEncodePrice == 999999 + nPrice) 
			{
				nBasePos = NUM_OF_MMP;
				goods.m_pnMMP[nIndex+nBasePos] = goods.m_nPriceDivide * nPrice;
			}
			else
			{
				// Otherwise the decoded price is the highest buy, or the first sell when there are
				// no buy levels.
				if (goods.m_bNumBuy == 0)
					nBasePos = NUM_OF_MMP;
				else
					nBasePos = NUM_OF_MMP - 1;
				goods.m_pnMMP[nIndex+nBasePos] = goods.m_nPriceDivide * nEncodePrice;
			}

			int nGap = 0;
			// Bit i of nGap marks a non-unit gap between slots i and i+1; with gap position 3,
			// only the gap between slots 3 and 4 is read from the stream.
			if (nNumOfGap == 1){
				int nGapPos = ReadDWORD(POS_BITS, true);
				nGap = 1 << nGapPos;
			} 
			else if (nNumOfGap == 2){
				// The mask has one bit per gap between occupied slots and is shifted so that its
				// bit 0 lines up with the lowest buy slot: 3 buys and 5 sells read 7 bits, shifted
				// left by 2.
				nGap = ReadDWORD(goods.m_bNumBuy + goods.m_bNumSell - 1, true);
				nGap <<= NUM_OF_MMP - goods.m_bNumBuy;
			}

			// Calc All MMP price
			int i;
			// Walks down from the anchor, deriving each buy price from the slot above it; bReverse
			// subtracts the decoded gap.
			for(i = nBasePos - 1; i >= NUM_OF_MMP - goods.m_bNumBuy; i--){	//买档
				if (((1 << i) & nGap) != 0)
					goods.m_pnMMP[nIndex+i] =
				     DecodeData(BC_DYNA_PRICE_GAP, 
				     new Integer(goods.m_pnMMP[nIndex+i+1] / goods.m_nPriceDivide), true) * goods.m_nPriceDivide;               
				else
					goods.m_pnMMP[nIndex+i] = goods.m_pnMMP[nIndex+i+1] - goods.m_nPriceDivide;
			}
			// Walks up from the anchor, deriving each sell price from the slot below it, and stops
			// at the last occupied sell slot.
			for(i = nBasePos; i < goods.m_bNumSell + NUM_OF_MMP - 1; i++){	//卖档
				if (((1 << i) & nGap) != 0)
					goods.m_pnMMP[nIndex+i+1] =
				     DecodeData(BC_DYNA_PRICE_GAP, 
				     new Integer(goods.m_pnMMP[nIndex+i] / goods.m_nPriceDivide), false) * goods.m_nPriceDivide;               
				else
					goods.m_pnMMP[nIndex+i+1] = goods.m_pnMMP[nIndex+i] + goods.m_nPriceDivide;          
			}
		} catch (Exception e) {
			// Any stream error is rethrown unchecked, and the goods may be left partly filled.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Decodes a complete order book with no older snapshot: the level counts, then all prices
	 * through DecodeAllMMPPrice, then one volume per occupied slot. With bL2Encode 0 there are 5
	 * levels per side stored from array index 5; otherwise there are 10 per side from index 0. In
	 * both layouts the best buy and sell sit at indices 9 and 10.
	 */
	public void ExpandMMP(CGoods goods, byte bL2Encode)
	{
		int NUM_OF_MMP = 5;
		int POS_BITS = 4;

		if (bL2Encode != 0) 
		{
			NUM_OF_MMP = 10;
			POS_BITS = 5;
		}

		try
		{
			int nIndex;
			if (bL2Encode == 0)
				nIndex = 5;
			else
				nIndex = 0;
			// Get Buy & Sell Number
			int i;
		    byte bNumBuySell = (byte)ReadDWORD(1, true);     // if 0: NumBuy == NumSell == NUM_OF_MMP
		    if(bNumBuySell != 0){
				// Each count takes POS_BITS-1 bits, allowing 0..7 levels for 5-level books and
				// 0..15 for 10-level ones.
				goods.m_bNumBuy = (byte)ReadDWORD(POS_BITS-1, true);
		        goods.m_bNumSell = (byte)ReadDWORD(POS_BITS-1, true);
			}
			else
			{
				goods.m_bNumBuy = (byte)NUM_OF_MMP;
				goods.m_bNumSell = (byte)NUM_OF_MMP;
			}

			// Get All MMP price
			DecodeAllMMPPrice(NUM_OF_MMP, goods, nIndex);
	   
	   		// Calc All MMP Volume
	     	for(i = NUM_OF_MMP - goods.m_bNumBuy; i < goods.m_bNumSell + NUM_OF_MMP; i++){
				// Volumes here have no base, so each is read in full; goods for which IsGZQH is
				// true use the QH table.
				if(goods.IsGZQH())
			 		goods.m_pxMMPVol[nIndex+i] = DecodeXInt32(BC_DYNA_QH_VOL_DIFF, null, false);
				else
					goods.m_pxMMPVol[nIndex+i] = DecodeXInt32(BC_DYNA_VOL_DIFF, null, false);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rebuilds the order book as changes against goodsOld. A 2-bit mode chooses: 0 copies
	 * everything and returns, 1 keeps prices and counts and reads only volumes, 2 edits the old
	 * price list, and 3 decodes every price again. In modes 1..3, volumes are then rebuilt: each
	 * old volume is carried to the slot with the same price and side, the traded volume is removed
	 * at the last price, and the coded changes are added. goods.m_pxMMPVol must hold 20 non-null
	 * objects, because all 20 are written with SetValue at the end.
	 */
	public void ExpandMMP(CGoods goods, CGoods goodsOld, byte bL2Encode)
	{
		int NUM_OF_MMP = 5;
		int POS_BITS = 4;
	
		if (bL2Encode != 0)
		{
			NUM_OF_MMP = 10;
			POS_BITS = 5;
		}
		int nArraySize = NUM_OF_MMP * 2;	

		int nIndex = 0;
		byte bNumLastBuy = goodsOld.m_bNumBuy;
		byte bNumLastSell = goodsOld.m_bNumSell;
		if (bL2Encode == 0)
		{
			nIndex = 5;
			// In 5-level mode, old counts above 5 are clamped so that the old arrays are read only
			// within the 10 slots starting at index 5.
			if (bNumLastBuy > NUM_OF_MMP) bNumLastBuy = (byte)NUM_OF_MMP;
			if (bNumLastSell > NUM_OF_MMP) bNumLastSell = (byte)NUM_OF_MMP;
		}
		

		byte MMP_NOCHANGE = 0;
		byte MMP_VCHANGE = 1;
		byte MMP_PVCHANGE = 2;
		try
		{
		// Get MMP Change Mode 
		byte bPVchange = (byte)ReadDWORD(2, true);
		// Mode 0 reads no further bits; the volume objects are copied from goodsOld as references.
		if (bPVchange == MMP_NOCHANGE)
		{
			int i;
			for(i = 0; i < nArraySize; i++)		// nArraySize = NUM_OF_MMP * 2
			{
				goods.m_pnMMP[nIndex+i] = goodsOld.m_pnMMP[nIndex+i];
				goods.m_pxMMPVol[nIndex+i] = goodsOld.m_pxMMPVol[nIndex+i];
			}
			goods.m_bNumBuy = bNumLastBuy;
			goods.m_bNumSell = bNumLastSell;

			return;
		}

		// Working volumes are indexed like the arrays (nIndex + slot); slots that nothing below
		// fills stay 0.
		long[] plMMPVol =  new long[20];	// 0~9 Buy; 10~19 Sell
		int i;
		for(i = 0; i < 20; i++){plMMPVol[i] = 0;}	// initialize MMPVol
		int nModCode, nPriceChangeCode;

		// Only volumes changed
		if (bPVchange == MMP_VCHANGE)
		{
			// Copy All MMP price
			for (i = 0; i < nArraySize; i++)
				goods.m_pnMMP[nIndex+i] = goodsOld.m_pnMMP[nIndex+i];
			// Set MMP Number
			goods.m_bNumBuy = bNumLastBuy;
			goods.m_bNumSell = bNumLastSell;
		}
		else
		{
			// Get Buy & Sell Number
			byte bNumBuySellFlag = (byte)ReadDWORD(1, true);		// if 0: NumBuy == NumSell == NUM_OF_MMP
			if(bNumBuySellFlag != 0)
			{
				goods.m_bNumBuy = (byte)ReadDWORD(POS_BITS-1, true);
		        goods.m_bNumSell = (byte)ReadDWORD(POS_BITS-1, true);
			}
			else
			{
				goods.m_bNumBuy = (byte)NUM_OF_MMP;
				goods.m_bNumSell = (byte)NUM_OF_MMP;
			}

			// Prices and volumes changed
			if (bPVchange == MMP_PVCHANGE)
			{
				// Get MMP Chage Code Number
				nModCode = ReadDWORD(4, true);
				// Codes 0..7 shift the whole old price array by one slot to open room for a single
				// new price; codes 8..15 instead list nModCode - 8 separate inserts and deletes.
				if (nModCode < 8)
				{
					// Move old MMP price
					int nInsPos = -1, nDelPos = -1;
					if (nModCode == 0)		// insert first price into front
					{
						nInsPos = 0; nDelPos = nArraySize-1;
					}
					else if (nModCode == 1)	// replace first sell price as buy front
					{
						nInsPos = NUM_OF_MMP; nDelPos = nArraySize-1;
					}
					else if (nModCode == 2)	// insert first price into back
					{
						nInsPos = 0; nDelPos = NUM_OF_MMP-1;
					}
					else if (nModCode == 3)	// replace last buy price as sell back
					{
						nInsPos = NUM_OF_MMP-1; nDelPos = 0;
					}
					else if (nModCode == 4)	// replace first sell price as sell back
					{
						nInsPos = nArraySize-1; nDelPos = NUM_OF_MMP;
					}
					else if (nModCode == 5)	// replace last buy price as buy front
					{
						nInsPos = nArraySize-1; nDelPos = 0;
					}
					
					// Move all MMP price
					for (i = 0; i < nArraySize; i++)
						goods.m_pnMMP[nIndex+i] = goodsOld.m_pnMMP[nIndex+i];
					// Sliding right copies old slot i into i+1 for nInsPos <= i < nDelPos,
					// dropping the old price at nDelPos; sliding left does the reverse. For
					// example, code 0 with 5 levels moves old slots 0..8 to 1..9 and drops slot 9,
					// leaving slot 0 to be decoded.
					if (nInsPos < nDelPos)
					{
						for (i = nInsPos; i < nDelPos; i++)
							goods.m_pnMMP[nIndex+i+1] = goodsOld.m_pnMMP[nIndex+i];
					}
					else
					{
						for (i = nDelPos; i < nInsPos; i++)
							goods.m_pnMMP[nIndex+i] = goodsOld.m_pnMMP[nIndex+i+1];
					}
					// The new price is the decoded number of units above its lower neighbour, or
					// below slot 1 when it is inserted at slot 0; the 999999 constant sets it to 0
					// instead.
					nPriceChangeCode = DecodeData(BC_DYNA_PRICE_INS, null, false);
					if (nPriceChangeCode == 999999)	// "0"
						goods.m_pnMMP[nIndex+nInsPos] = 0;
					else if (nInsPos > 0)
						goods.m_pnMMP[nIndex+nInsPos] = goods.m_pnMMP[nIndex+nInsPos-1] + goods.m_nPriceDivide * nPriceChangeCode;
					else
						goods.m_pnMMP[nIndex] = goods.m_pnMMP[nIndex+1] - goods.m_nPriceDivide * nPriceChangeCode;
					
					// Clears the slots above the last occupied sell level.
					for (i = NUM_OF_MMP + goods.m_bNumSell; i < nArraySize; i++)
						goods.m_pnMMP[nIndex+i] = 0;
						
				}
				else
				{
					nModCode -= 8;
					if (nModCode == 0)
					{
						for (i = 0; i < goods.m_bNumSell + NUM_OF_MMP; i++)
							goods.m_pnMMP[nIndex+i] = goodsOld.m_pnMMP[nIndex+i];
					}
					else
					{
						// Each edit is a POS_BITS position, a 1-bit type and, for inserts, a
						// BC_DYNA_PRICE_INS gap. An edit is consumed only when the walk reaches
						// its position, so edits are expected in ascending order.
						final byte MOD_INSERT = 0, MOD_DELETE = 1;
						int nChngPos = 0;
						int nPricePos = ReadDWORD(POS_BITS, true);
						int nPriceModType = ReadDWORD(1, true);
						int nPriceInsGap = 0;
						if(nPriceModType == MOD_INSERT)
						{
							nPriceInsGap = DecodeData(BC_DYNA_PRICE_INS, null, false);
						}

						int nPos = 0, nLastPos = 0;
						int nTop = NUM_OF_MMP + goods.m_bNumSell;
						int nLastTop = NUM_OF_MMP + bNumLastSell;
						// Merge walk: nPos indexes the new array and nLastPos the old one. A
						// delete position is counted in old-array terms and skips that old price;
						// an insert position is counted in new-array terms and creates a price;
						// every other step copies old to new.
						while(nPos < nTop)
						{
							boolean bChange = false;
							if (nPricePos == nLastPos && nPriceModType == MOD_DELETE)
							{
								nLastPos++;
								bChange = true;
							}
							// Get Insert Price
							else if (nPricePos == nPos && nPriceModType == MOD_INSERT)
							{
								// An insert at slot 0 is measured down from the last price
								// m_nPrice rather than from a neighbour.
								if (nPriceInsGap == 999999)
									goods.m_pnMMP[nIndex+nPos] = 0;
								else if (nPos > 0)
									goods.m_pnMMP[nIndex+nPos] = goods.m_pnMMP[nIndex+nPos-1] + goods.m_nPriceDivide * nPriceInsGap;
								else
									goods.m_pnMMP[nIndex+nPos] =  goods.m_nPrice - goods.m_nPriceDivide * nPriceInsGap;
								nPos++;
								bChange = true;
							}
							else
							{
								// Old prices past the old sell count are not copied, so the new
								// slot keeps whatever it already held.
								if (nLastPos < nLastTop)
									goods.m_pnMMP[nIndex+nPos] = goodsOld.m_pnMMP[nIndex+nLastPos];
								nPos++;
								nLastPos++;
							}
							if (bChange)
							{
								nChngPos++;
								// Once nModCode edits have been read, nPricePos becomes -1, which
								// matches no position, so the rest of the walk is plain copying.
								if(nChngPos < nModCode)
								{
									nPricePos = ReadDWORD(POS_BITS, true);
									nPriceModType = ReadDWORD(1, true);
									nPriceInsGap = 0;
									if(nPriceModType == MOD_INSERT)
									{
										nPriceInsGap = DecodeData(BC_DYNA_PRICE_INS, null, false);
									}
								}
								else nPricePos = -1;
							}
						}
					}
				}
			}
			// Otherwise all prices are encoded anew
			else
			{
				// Calc First Total Price & Code Number And All MMP price
				DecodeAllMMPPrice(NUM_OF_MMP, goods, nIndex);
			}
		}	


		// Volumes are carried only when the old book had levels. Both price lists rise with the
		// slot index, so they are merged like sorted lists from their lowest occupied slots,
		// advancing whichever side has the lower price.
		if (bNumLastBuy > 0 || bNumLastSell > 0)
		{
			int nPos = NUM_OF_MMP - goods.m_bNumBuy;
			int nLastPos = NUM_OF_MMP - bNumLastBuy;
			while (nPos < goods.m_bNumSell + NUM_OF_MMP && nLastPos < NUM_OF_MMP + bNumLastSell)
			{
				if (goods.m_pnMMP[nIndex+nPos] == goodsOld.m_pnMMP[nIndex+nLastPos])
				{
					// A volume moves only between two buy slots or between two sell slots, never
					// across the middle.
					if (nPos < NUM_OF_MMP && nLastPos < NUM_OF_MMP
					 || nPos >= NUM_OF_MMP && nLastPos >= NUM_OF_MMP)
						plMMPVol[nIndex+nPos] = goodsOld.m_pxMMPVol[nIndex+nLastPos].GetValue();
					nPos++;
					nLastPos++;
				}
				else if (goods.m_pnMMP[nIndex+nPos] > goodsOld.m_pnMMP[nIndex+nLastPos]) nLastPos++;
				else nPos++;
			}
			// The volume traded since goodsOld, the change in m_xVolume, is taken off the best buy
			// if it equals the last price, otherwise off the best sell if that does; a best buy at
			// the last price with old volume 800 and 300 traded keeps 500.
			if (goods.m_pnMMP[nIndex+NUM_OF_MMP - 1] == goods.m_nPrice)
				plMMPVol[nIndex+NUM_OF_MMP - 1] -= (goods.m_xVolume.GetValue() - goodsOld.m_xVolume.GetValue());
			else if (goods.m_pnMMP[nIndex+NUM_OF_MMP] == goods.m_nPrice)
				plMMPVol[nIndex+NUM_OF_MMP] -= (goods.m_xVolume.GetValue() - goodsOld.m_xVolume.GetValue());
		}

		// Calc All MMP Volume
		XInt32 xV = new XInt32();
		byte bMaxVChange = (byte)ReadDWORD(1, true);	// 0: changed positions listed one by one; 1: bitmask of changed positions
		if (bMaxVChange == 0)
		{
			// Get MMP Volume number
			int nNumOfVChange = ReadDWORD(2, true);
			// Calc MMP Vol 
			for (i = 0; i < nNumOfVChange; i++)
			{
				// Each listed change names its slot in POS_BITS bits, relative to nIndex, and adds
				// a signed delta; the 2-bit count allows at most 3 changes.
				int nVPos = ReadDWORD(POS_BITS, true);
				if(goods.IsGZQH())
					xV = DecodeXInt32(BC_DYNA_QH_VOL_DIFFS, null, false);
				else
					xV = DecodeXInt32(BC_DYNA_VOL_DIFFS, null, false);
				plMMPVol[nIndex+nVPos] += xV.GetValue();
			}

		}
		else
		{
			// Calc All MMP Volume
			int nVolChange = ReadDWORD(goods.m_bNumBuy + goods.m_bNumSell, true);
			// Aligns mask bit 0 with the lowest buy slot, as DecodeAllMMPPrice does; each set bit
			// adds one signed delta to its slot.
			nVolChange <<= NUM_OF_MMP - goods.m_bNumBuy;
			for(i = 0; i < nArraySize; i++){
				if (((1 << i) & nVolChange) != 0){
					if(goods.IsGZQH())
						xV = DecodeXInt32(BC_DYNA_QH_VOL_DIFFS, null, false);
					else
						xV = DecodeXInt32(BC_DYNA_VOL_DIFFS, null, false);
					plMMPVol[nIndex+i] += xV.GetValue();
				}
			}
		}
	
		// Store MMP Volume
		for (i = 0; i < 20; i++)
			goods.m_pxMMPVol[i].SetValue(plMMPVol[i]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Decodes a single price for indices 9 and 10, the innermost buy and sell, as an offset from
	 * the last price in price units, plus one shared volume. A flag bit then picks whether one
	 * more volume goes to index 8 or to index 11. Indices 9 and 10 receive the same XInt32 object,
	 * and m_bVirtual is set to 1.
	 */
	public void ExpandVirtualMMP(CGoods goods)
	{
		try{
			// Calc ONLY Two Virtual Buy&Sell MMP Price & Volume
			goods.m_pnMMP[9] = DecodeData(BitStream.BC_DYNA_PRICE_DIFFS, 
				new Integer(goods.m_nPrice / goods.m_nPriceDivide), false) * goods.m_nPriceDivide;
			goods.m_pnMMP[10] = goods.m_pnMMP[9];

			goods.m_pxMMPVol[9] = DecodeXInt32(BC_DYNA_VOL, null, false);
			goods.m_pxMMPVol[10] = goods.m_pxMMPVol[9];
		
			// get MMP Change Flag
			byte b8 = (byte)ReadDWORD(1, true);
			if (b8 != 0)
				goods.m_pxMMPVol[8] = DecodeXInt32(BC_DYNA_VOL, null, false);
			else
				goods.m_pxMMPVol[11] = DecodeXInt32(BC_DYNA_VOL, null, false);

			goods.m_bVirtual = 1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Uses the same layout as the version above, but the price is an offset from goodsOld's
	 * index-9 price and each volume is a change from the matching old volume. The side the flag
	 * does not choose is set to raw 0.
	 */
	public void ExpandVirtualMMP(CGoods goods, CGoods goodsOld)
	{
		try{
			// Calc ONLY Two Virtual Buy&Sell MMP Price & Volume
			goods.m_pnMMP[9] = DecodeData(BitStream.BC_DYNA_PRICE_DIFFS,
				 new Integer(goodsOld.m_pnMMP[9] / goods.m_nPriceDivide), false) * goods.m_nPriceDivide;
			goods.m_pnMMP[10] = goods.m_pnMMP[9];
		
			goods.m_pxMMPVol[9] = DecodeXInt32(BC_DYNA_VOL_DIFF,
				 goodsOld.m_pxMMPVol[9], false);
			goods.m_pxMMPVol[10] = goods.m_pxMMPVol[9];
		
			// get MMP Change Flag
			byte b8 = (byte)ReadDWORD(1, true);
			if (b8 != 0){
				goods.m_pxMMPVol[8] = DecodeXInt32(BC_DYNA_VOL_DIFF,
					 goodsOld.m_pxMMPVol[8], false);
				goods.m_pxMMPVol[11].SetRawData(0);
			}
			else{	
				goods.m_pxMMPVol[11] = DecodeXInt32(BC_DYNA_VOL_DIFF,
					 goodsOld.m_pxMMPVol[11], false);
				goods.m_pxMMPVol[8].SetRawData(0);
			}

			goods.m_bVirtual = 1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
