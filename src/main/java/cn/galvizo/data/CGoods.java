/*
 * Holds one security's quote snapshot in public fields and turns it into displayable numbers.
 * Other code fills the fields, and GetValue maps a field ID constant to either a stored value or
 * one it derives on the fly, such as change percent, turnover or order imbalance. The static
 * helpers classify a security ID by integer ranges, with ID / 1000000 as its station. They also
 * format scaled integers as decimal text and map hhmmss times to minute slots on the intraday
 * chart for three session layouts. The depth volume array holds nulls until Initial fills it, and
 * depth reads yield 0 until then.
 */
package cn.galvizo.data;

import cn.galvizo.BitEncode.XInt32;
import cn.galvizo.CGlobal;

/**
 * 证券行情数据
 */
public class CGoods
{
	/**
	 * Field IDs passed to GetValue and ID2String. GetValue answers only the IDs its switch lists
	 * and returns 0 for the rest, so the 1000-range fundamentals and several negative IDs read as
	 * 0 there.
	 */
	static public final short NAME			= -1;         //	股票名字
	static public final short NAMECODE		= -2;		  //  名字与代码
	static public final short WAIPAN		= -5;         //	外盘
	static public final short WEICHA		= -6;         //	委差
	
	static public final short CLOSE			= 0;         //	收盘(昨收)
	static public final short OPEN			= 1;         //	开盘
	static public final short PRICE			= 2;         //	现价(最新价)
	static public final short HIGH			= 3;         //	最高
	static public final short LOW			= 4;         //	最低
	static public final short VOLUMN		= 5;         //	总手
	static public final short AMOUNT		= 6;         //	总额
	static public final short TRADENUM		= 7;         //	总笔数
	static public final short OPENINTEREST	= 14;        //	持仓量
	static public final short AVERAGE		= 39;        // 均价

	/**
	 * The 20 price levels run from 51 to 70, so GetValue turns an ID into the array index 70 - ID:
	 * PSELL10 maps to 19, PSELL1 to 10, PBUY1 to 9 and PBUY10 to 0.
	 */
	static public final short PSELL10			= 51;	//10卖价
	static public final short PSELL9			= 52;	//9卖价
	static public final short PSELL8			= 53;	//8卖价
	static public final short PSELL7			= 54;	//7卖价
	static public final short PSELL6			= 55;	//6卖价
	static public final short PSELL5			= 56;	//5卖价
	static public final short PSELL4			= 57;	//4卖价
	static public final short PSELL3			= 58;	//3卖价
	static public final short PSELL2			= 59;	//2卖价
	static public final short PSELL1			= 60;	//1卖价
	static public final short PBUY1				= 61;   //1买价 
	static public final short PBUY2				= 62;	//2买价
	static public final short PBUY3				= 63;	//3买价
	static public final short PBUY4				= 64;	//4买价
	static public final short PBUY5				= 65;	//5买价
	static public final short PBUY6				= 66;	//6买价
	static public final short PBUY7				= 67;	//7买价
	static public final short PBUY8				= 68;	//8买价
	static public final short PBUY9				= 69;	//9买价
	static public final short PBUY10			= 70;	//10买价
	/**
	 * Volume IDs mirror the price block 20 higher, giving index 90 - ID into m_pxMMPVol with the
	 * same layout.
	 */
	static public final short VSELL10			= 71;	//10卖量
	static public final short VSELL9			= 72;	//9卖量
	static public final short VSELL8			= 73;	//8卖量
	static public final short VSELL7			= 74;	//7卖量
	static public final short VSELL6			= 75;	//6卖量
	static public final short VSELL5			= 76;	//5卖量
	static public final short VSELL4			= 77;	//4卖量
	static public final short VSELL3			= 78;	//3卖量
	static public final short VSELL2			= 79;	//2卖量
	static public final short VSELL1			= 80;	//1卖量
	static public final short VBUY1				= 81;   //1买量 
	static public final short VBUY2				= 82;	//2买量
	static public final short VBUY3				= 83;	//3买量
	static public final short VBUY4				= 84;	//4买量
	static public final short VBUY5				= 85;	//5买量
	static public final short VBUY6				= 86;	//6买量
	static public final short VBUY7				= 87;	//7买量
	static public final short VBUY8				= 88;	//8买量
	static public final short VBUY9				= 89;	//9买量
	static public final short VBUY10			= 90;	//10买量
	
	static public final short HSL				= 91;	//换手率
	static public final short HSL5				= 92;	//5日换手率
	static public final short ANPAN				= 94;	//暗盘报价(港股专用)
	static public final short RISE_NUM			= 97;	//上涨家数(指数专用)
	static public final short EQUAL_NUM			= 98;	//持平家数(指数专用)
	static public final short FALL_NUM			= 99;	//下跌家数(指数专用)

	static public final short NEIPAN		= 29;        //	内盘
	static public final short SETTLEMENT	= 16;        // 结算价
	static public final short ZHANGSU		= 48;        // 涨速
	static public final short ZHENFU			= 46;        // 振幅

	static public final short CUR_OI		= 12;        // 现仓
	static public final short BIGAMT		= 20;        // 大单金额
	static public final short BIGVOL		= 22;        // 大单量

	static public final short CURVOL		= 27;        // 现量
	static public final short PriceZT		= 49;        //涨停价
	static public final short PriceDT		= 50;        //跌停价

	static public final short ZDF5			= 93;	  // 5日涨跌幅
	static public final short ZD			= 41;        // 涨跌
	static public final short ZDF			= 42;        // 涨跌幅
	static public final short LIANGBI		= 40;        // 量比

	static public final short JICHA			= 18;        // 基差
	static public final short SETTLEMENT_PER= 17;        // 前结算
	static public final short OPENINTEREST_PER= 15;      // 前持仓
	static public final short JICHA_PER		= 19;        // 基差%

	static public final short WEIBI			= -7;         // 委比
	static public final short TODAY_OI		= 13;         // 日增仓
	static public final short BIGVOL5		= 23;         // 5日区间主力净买手
	static public final short BIGVOL10		= 24;         // 10日区间主力净买手
	static public final short BIGVOL20		= 25;         // 20日区间主力净买手
	static public final short BIGAMT5		= 21;         // 5日区间主力净买入值
	static public final short DDBL			= -103;		  // 大单比例
	static public final short BAR_O			= -9;         // 开盘叉竖线起点值
	static public final short BAR_X			= -11;        // 收盘叉竖线起点值
	static public final short BAR_I			= -10;		  // 价格叉量柱值
	static public final short BARVOL		= -8;		  // 顶峰叉量柱值
	static public final short MEMO			= -100;		  // 备注
	static public final short AMTDIFF		= -101;		  // 资金流向
	static public final short AMTBY			= -102;		  // 资金排名
	static public final short AMTDIFF_TICK	= -105;		  // 单笔资金流向中枢值
	static public final short AMTBY_TICK	= -104;		    // 单笔资金排名中枢值

	static public final short JBM_DATE		= 1000;     	// 日期
	static public final short JBM_SY		= 1001;			// 2.每股收益(EPS)
	static public final short JBM_JZC		= 1002;			// 3.每股净资产
	static public final short JBM_JZCSYL	= 1003;			// 4.净资产收益率ROE
	static public final short JBM_SYL		= 1004;			// 5.市盈率(动)
	static public final short JBM_SJL		= 1005;			// 6.市净率
	static public final short JBM_ZGB		= 1006;			// 7.总股本
	static public final short JBM_SJLT		= 1007;			// 8.市净率(LF)
	static public final short JBM_XSLT		= 1008;			// 9.市销率(LYR)
	static public final short JBM_LTSZ		= 1009;			// 10.流通市值
	static public final short JBM_ZSZ		= 1010;			// 11.总市值
	static public final short JBM_GDRS		= 1011;			// 12.股东人数
	static public final short JBM_RJCG		= 1012;			// 13.人均持股(万股)

	public int				m_nClose;
	public int				m_nOpen;
	public int				m_nHigh;
	public int				m_nLow;
	public int				m_nPrice;
	public int				m_nPriceZT;		// 涨停价
	public int				m_nPriceDT;		// 跌停价
	public int				m_anpan;		// 暗盘报价
	public int				m_nPriceDivide = 10;// 价格除数，默认为10
	public int				m_nClose5;		// 5 日前收盘数据，用于求 5 日涨幅
	public int				m_nPrice5;		// 求涨速时的参考价格
	public int				m_nLiangBi;		// 量比
	public int				m_nHSL;			// 换手率
	public int				m_nHSL5;		// 5日换手率
	public int				m_nRiseNum;		// 上涨家数
	public int				m_nFallNum;		// 下跌家数
	public int				m_nEqualNum;	// 持平家数
	public int				m_nZhenFu;		// 振幅

	public int				m_nTime;					// 时间
	public int[]			m_pnValue = new int[50];	// 不常用的Value[Maxtype];这是DeepData
														// ，因为这些不常用的/每档未成交量值可能有许多，所以就不用专门的成员变量标识了
	public byte				m_bNumBuy, m_bNumSell;		// 买卖档总个数
	public String			m_strName = "";				// 股票名字
	public boolean			m_isNeedShowTip = true;		// 是否需要显示区间信息

	public int				m_nGoodsID;
	/**
	 * GetValue reads these through XInt32.GetValue(). Initial resets the first four with
	 * SetRawData(0) and leaves m_xLTG, m_xAveVol5 and m_xSumVol4 as they were.
	 */
	public XInt32			m_xVolume = new XInt32();		// 总手
	public XInt32			m_xAmount = new XInt32();		// 总额
	public XInt32			m_xNeiPan = new XInt32();		// 委内，卖手
	public XInt32			m_xCurVol = new XInt32();		// 该值存在为了解析历史结果中
	public XInt32			m_xLTG = new XInt32();			// 流通股
	public XInt32			m_xAveVol5 = new XInt32();		// 5日平均成交量,用于在 盘内 求解量比
	public XInt32			m_xSumVol4 = new XInt32();		// 4日累计量,用于在 盘内 求解 5日换手

	public byte				m_bCurVol;					// 取现手实/虚，也是为解析历史结果
														// 用的，实时行情时，不用管它
	public long				m_dwSettlement, m_dwPreSettlement;	    // 结算价，前结算价
	public long				m_lCurOI, m_lOpenInterest, m_lPreOpenInterest, m_lTodayOI;

	public long				m_lBigAmt, m_lBigAmt5;		// 大单金额，5日大单金额
	public int				m_nBigVol, m_nBigVol10, m_nBigVol20;		// 大单量，分别是当天/10天/20天
	public int				m_nCountStatic, m_nCountDynamic;		// 静态位置总数， 动态位置总数
	public long				m_lJiCha, m_lJiChaPer;		// 基差,基差%
	public byte				m_bVirtual;					// 是不是虚量，1是虚量，0是实量
	public long				m_lAmtDiff = 0;				// 资金流向

	public short			m_sGroup;	//在bs里，属于暗盘所在的档位
	public long				m_lLastInfoId = 0;			// 最后的公告id.
	public CInfo[]			m_rInfo = null;
	/**
	 * 创建一只证券，使用前可调用 Initial 初始化
	 */
	public CGoods()
	{
	}

	/**
	 * 创建一只证券
	 * 
	 * @param nId 证券ID
	 * @param strName 证券名称
	 */
	public CGoods(int nId, String strName)
	{
		m_nGoodsID = nId;
		m_strName = strName;
	}

	/**
	 * 只是为一些清空
	 */
	public void Initial()
	{
		// Clears the live quote, the 50 extra values and the 20-level ladder so the object can be
		// reused. Settlement, open interest, limit prices, the 5-day references, the ID and the
		// name are not touched.
		m_nTime = 0;
		int i;
		for (i = 0; i < 50; i++)
			m_pnValue[i] = 0;
		m_nClose = 0;
		m_nOpen = 0;
		m_nHigh = 0;
		m_nLow = 0;
		m_nPrice = 0;
		m_nLiangBi = 0;
		m_nHSL = 0;
		m_nZhenFu = 0;
		m_xVolume.SetRawData(0);
		m_xAmount.SetRawData(0);
		m_xNeiPan.SetRawData(0);
		m_xCurVol.SetRawData(0);

		m_bCurVol = 0;
		m_nRiseNum = 0;
		m_nEqualNum = 0;
		m_nFallNum = 0;
		m_bVirtual = 0;
		m_bNumBuy = 0; m_bNumSell = 0;

		for (i = 0; i < 20; i++)
		{
			m_pnMMP[i] = 0;
			// Each level gets a fresh XInt32 rather than a reset. This is also what first fills
			// the array, since it is created holding nulls, and until then GetVBuy and GetVSell
			// return 0.
			m_pxMMPVol[i] = new XInt32();
		}
		
		//深度数据中会有动态位置，所以静态位置需要清空
		m_nCountStatic = 0;
		m_nCountDynamic = 0;
		m_lAmtDiff = 0;
		return;
	}
	
	// 取指定字段的值
	public long GetValue(short sID)
	{
		
		// Each case either returns a stored field or derives the value. IDs with no case, and
		// ladder volume IDs whose holder is null, fall out of the switch and return 0.
		switch (sID)
		{
			case CURVOL:
				if (m_xCurVol != null)
					return m_xCurVol.GetValue();
				else
					return 0;
			case NEIPAN:
				if (m_xNeiPan != null)
					return m_xNeiPan.GetValue();
				else
					return 0;	
			case TODAY_OI:
				return m_lTodayOI;			
			case CUR_OI:
				return m_lCurOI;
			
			// Order imbalance of the five best buy levels against the five best sell levels, as
			// (buy - sell) / (buy + sell) in units of 1/10000, rounded half away from zero. Buy
			// 300 and sell 100 give 10000 * 200 / 400 = 5000, and swapped they give -5000. With no
			// volume on either side the result is 0.
			case WEIBI:
				long vb;
				long vs;
				vb = GetVBuy();
				vs = GetVSell();
				long a = vb + vs;
				long b=0;
				if (a > 0)
				{
					if (vb > vs)
						b= (long) ((10000d*(vb-vs) / a) + 0.5);
					else if (vb < vs)
						b = -(long) ((10000d*(vs-vb) / a) + 0.5);
				}
				return b;

			// Plain difference of the same five-level sums, so it can be negative.
			case WEICHA:
				return GetVBuy() - GetVSell();

			// Outer volume is total volume minus inner volume, clamped at 0 if the inner count
			// exceeds the total.
			case WAIPAN:
				long nNeipan = 0;
				if (m_xVolume == null || m_xNeiPan == null)
					return 0;
				nNeipan = m_xVolume.GetValue()- m_xNeiPan.GetValue();
				if (nNeipan < 0)
				{
					nNeipan = 0;
				}
				return nNeipan;

			case NAMECODE:
				return m_nGoodsID;

			case ANPAN:
				return m_anpan;
				
			case BIGAMT5:
				return m_lBigAmt5;
			case SETTLEMENT:
				return m_dwSettlement;
			case SETTLEMENT_PER:
				return m_dwPreSettlement;
			case OPENINTEREST:
				return m_lOpenInterest;
			case OPENINTEREST_PER:
				return m_lPreOpenInterest;
			case JICHA:
				return m_lJiCha;
			case JICHA_PER:
				return m_lJiChaPer;
			case BIGAMT:   // 大单金额
				return m_lBigAmt;

			case BAR_X:
				return m_lCurOI;

			case BIGVOL:
				return m_nBigVol;
			case BIGVOL10:
				return m_nBigVol10;
			case BIGVOL20:
				return m_nBigVol20;
			case HIGH:
				return m_nHigh;

			// For station 4 IDs the stored amount is multiplied by 1000 before it is returned;
			// other IDs return it as stored.
			case AMOUNT:
				if (m_xAmount == null)
					return 0;
				if (IsGZQH())
					return m_xAmount.GetValue() * 1000;
				return m_xAmount.GetValue();

			case VOLUMN:
				if(m_xVolume == null)
					return 0;
				return m_xVolume.GetValue();

			// Case 39 is AVERAGE: amount divided by volume with integer truncation, for example
			// 150000 / 100 = 1500. IDs below 1000000 that IsZQ accepts divide once more by 10, and
			// station 4 divides by volume * 30. Zero volume returns 0.
			case 39:
			{
				long lVolume = 0;
				if (m_xVolume != null)
					lVolume = m_xVolume.GetValue();

				if (lVolume > 0)
				{
					long lValue = 0;
					if (m_nGoodsID / 1000000 == 0 && CGoods.IsZQ(m_nGoodsID))
						lValue = m_xAmount.GetValue() / lVolume / 10;
					else
					{
						if (IsGZQH())
							lValue = m_xAmount.GetValue() / (lVolume*30);
						else
							lValue = (m_xAmount.GetValue() / lVolume);
					}
					return lValue;
				}
				else
					return 0;
			}

			case LOW:
				return m_nLow;
			case OPEN:
				return m_nOpen;
			case CLOSE:
				return m_nClose;
			case PRICE:
				return m_nPrice;
			// Change is price minus a reference: the previous settlement for station 4,
			// yesterday's close otherwise. A non-positive price or reference gives 0.
			case ZD:
				if (IsGZQH())
				{
					if (m_nPrice > 0 && m_dwPreSettlement > 0)
						return m_nPrice - m_dwPreSettlement;
					return 0L;
				}
				else
				{
					if (m_nPrice > 0 && m_nClose > 0)
						return m_nPrice - m_nClose;
					return 0L;
				}				
				
			// ZDF and ZDF5 share one formula and differ only in the reference. ZDF5 uses
			// m_nClose5, station 4 ZDF uses the previous settlement, and other ZDF uses
			// yesterday's close.
			case ZDF5:
			case ZDF:
			{
				int nClose;
				if (sID == ZDF5)
					nClose = m_nClose5;
				else
				{
					if (IsGZQH())
						nClose = (int)m_dwPreSettlement;
					else
						nClose = m_nClose;
				}					
				// Percent change in units of 0.01 %. The difference is first scaled by 100000 to
				// keep one extra digit, then rounded half away from zero by adding or subtracting
				// 5 before dividing by 10. Price 1100 on close 1000 gives 10000, then (10000 + 5)
				// / 10 = 1000, i.e. 10.00 %; price 900 gives (-10000 - 5) / 10 = -1000.
				if (m_nPrice > 0 && nClose > 0)
				{
					if (m_nPrice > nClose)
					{
						long lValue = 100000L * ((long)m_nPrice - nClose) / nClose;
						return (lValue + 5) / 10;
					}
					else if (m_nPrice < nClose)
					{
						long lValue = 100000L * ((long)m_nPrice - nClose) / nClose;
						return (lValue - 5) / 10;
					}
					else
						return 0L;
				}
				return 0L;
			}

			// A nonzero stored amplitude is returned first. Otherwise (high - low) / close is
			// computed with the same 0.01 % scale and rounding as ZDF, so high 1050, low 950 and
			// close 1000 give 1000. Any non-positive input returns 0.
			case ZHENFU:
				if (m_nZhenFu != 0)	// 整版数据中，有时振幅不给，那么就需要求
					return m_nZhenFu;

				if (m_nClose > 0 && m_nHigh > 0 && m_nLow > 0)
				{
					if (m_nHigh > m_nLow)
					{
						long lValue = 100000L * ((long)m_nHigh - m_nLow) / m_nClose;
						return (lValue + 5) / 10;
					}
					else if (m_nHigh < m_nLow)
					{
						long lValue = 100000L * ((long)m_nHigh - m_nLow) / m_nClose;
						return (lValue - 5) / 10;
					}
					else
						return 0;
				}
				return 0;

			// Rise speed compares the price with m_nPrice5 using the ZDF scale and rounding, and
			// returns 0 if either value is not positive.
			case ZHANGSU:
				if (m_nPrice > 0 && m_nPrice5 > 0)
				{
					if (m_nPrice > m_nPrice5)
					{
						long lValue = 100000L * ((long)m_nPrice - m_nPrice5) / m_nPrice5;
						return (lValue + 5) / 10;
					}
					else if (m_nPrice < m_nPrice5)
					{
						long lValue = 100000L * ((long)m_nPrice - m_nPrice5) / m_nPrice5;
						return (lValue - 5) / 10;
					}
					else
						return 0;
				}
				return 0;

			case LIANGBI:		// 量比
				// 已有量比时直接返回，否则按 5 日均量求解
				if (m_nLiangBi != 0)
					return m_nLiangBi;
				else
				{
					long nAverageVol = 0;
					if (m_xAveVol5 != null)
						nAverageVol = m_xAveVol5.GetValue();
					if (nAverageVol > 0)
					{						
						// This scales volume so far to a full day (240 minutes, 270 on station 4) and
						// compares it with the 5-day average, in hundredths. For example, at 10:30 on the default
						// station the position is 59, so 60 minutes have passed. Then 3000 * 240 /
						// 60 / 12000 * 100 = 100, a ratio of 1.00.
						short lMinute = Time2Min(m_nTime, Station());
						// Min2Pos gives a 0-based slot, so one is added to get the count of
						// elapsed minutes. Min2Pos never returns a negative slot, so the divisor
						// is at least 1.
						int nTotalMin = Min2Pos(lMinute, Station()) + 1;
						long lLiangBi = (long) (m_xVolume.GetValue() * (Station() == 4 ? 270d : 240d) / nTotalMin / nAverageVol * 100d + 0.5);
						return lLiangBi;
					}
					else
						return 0L;
				}

			case PriceZT:
				return m_nPriceZT;
			case PriceDT:
				return m_nPriceDT;

			// Turnover in units of 1/10000 of the float: volume 5000 on a float of 1000000 gives
			// 10000 * 5000 / 1000000 + 0.5, truncated to 50, i.e. 0.50 %. A nonzero stored value
			// is returned as is, and a zero float gives 0.
			case HSL:
			{
				if (m_nHSL != 0)
					return m_nHSL;
				long lLTG = 0;
				if (m_xLTG != null)
					lLTG = m_xLTG.GetValue();
				if (lLTG > 0)
					return (long) (10000d * m_xVolume.GetValue() / lLTG + 0.5);
				return 0L;
			}

			// Five-day turnover adds the four previous days' volume in m_xSumVol4 to today's
			// before dividing by the float.
			case HSL5:
			{
				if (m_nHSL5 != 0)
					return m_nHSL5;
				long lLTG = 0;
				if (m_xLTG != null)
					lLTG = m_xLTG.GetValue();
				if (lLTG > 0)
					return (long) (10000d * (m_xVolume.GetValue() + m_xSumVol4.GetValue()) / lLTG + 0.5);
				return 0L;
			}

			case RISE_NUM:
				return m_nRiseNum;
			case EQUAL_NUM:
				return m_nEqualNum;
			case FALL_NUM:
				return m_nFallNum;

			case PBUY5: 
			case PBUY6:
			case PBUY7:
			case PBUY8:
			case PBUY9:
			case PBUY10:
			case PBUY1:
			case PBUY2:
			case PBUY3:
			case PBUY4:
			case PSELL5:
			case PSELL6:
			case PSELL7:
			case PSELL8:
			case PSELL9:
			case PSELL10:
			case PSELL1:
			case PSELL2:
			case PSELL3:
			case PSELL4:
			{
				// Reads index 70 - ID, so PSELL1 (60) reads index 10 and PBUY1 (61) reads index 9.
				if (sID >= PSELL10 && sID <= PBUY10)
					return m_pnMMP[PBUY10 - sID];
				break;
			}
			case VSELL5:
			case VSELL6:
			case VSELL7:
			case VSELL8:
			case VSELL9:
			case VSELL10:
			case VSELL1:
			case VSELL2:
			case VSELL3:
			case VSELL4:
			case VBUY5:
			case VBUY6:
			case VBUY7:
			case VBUY8:
			case VBUY9:
			case VBUY10:
			case VBUY1:
			case VBUY2:
			case VBUY3:
			case VBUY4:
			{
				// Same layout with index 90 - ID. A null holder at that index falls out of the
				// switch to the final return of 0.
				if (sID >= VSELL10 && sID <= VBUY10)
					if(m_pxMMPVol[VBUY10 - sID]!=null)
					   return m_pxMMPVol[VBUY10 - sID].GetValue();	
				
			}
		}

		return 0;
	}

	// 交易所、代码定，价格就定几小数位了，所以最合适就在该函数中转换完整的价格显示值（不带缩写），不论是成分股价，还是基金的净值等
	public static String Price2String(int nPrice, int nGoodsID)
	{
		// Prices use exactly the same decimal rules as changes.
		return ZD2String(nPrice, nGoodsID);
	}

	// 交易所、代码定，涨跌就定几小数位了，所以最合适就在该函数中转换完整的价格显示值（不带缩写），不论是成分股价，还是基金的净值等
	public static String ZD2String(int nZD, int nGoodsID)
	{
		// The input is a scaled integer. The integer and fraction parts are built from its
		// absolute value and the sign is prefixed, so a negative value keeps its minus sign even
		// when its integer part is 0.
		String strPrice;
		
		// IDs that IsSHB accepts are in thousandths and shown with three decimals, so 12345
		// becomes 12.345.
		if (IsSHB(nGoodsID))
		{
			if (nZD >= 0)
				strPrice = String.valueOf(nZD / 1000) + "." + CGlobal.Int2String(nZD % 1000, 3);
			else
				strPrice = "-" + String.valueOf(-nZD / 1000) + "." + CGlobal.Int2String(-nZD % 1000, 3);
		}
		else if (IsGZQH(nGoodsID))			// 期货显示1位小数
		{
			// Station 4 values are in tenths and shown with one decimal, so 12345 becomes 1234.5.
			if (nZD >= 0)
				strPrice = String.valueOf(nZD / 10) + "." + CGlobal.Int2String(nZD % 10, 1);
			else
				strPrice = "-" + String.valueOf(-nZD / 10) + "." + CGlobal.Int2String(-nZD % 10, 1);
		}
		else
		{
			if (nZD >= 0)
			{
				// Other IDs are also in thousandths but shown with two decimals, so 5 is added
				// first to round the dropped digit half up. 12345 becomes 12350, which splits into
				// 12 and 350 / 10 = 35, giving 12.35; -12345 gives -12.35.
				nZD += 5;
				strPrice = String.valueOf(nZD / 1000) + "." + CGlobal.Int2String(nZD % 1000 / 10, 2);
			}
			else
			{
				nZD = -nZD + 5;
				strPrice = "-" + String.valueOf(nZD / 1000) + "." + CGlobal.Int2String(nZD % 1000 / 10, 2);
			}
		}

		return strPrice;
	}

	/**
	 * 把nCurPrice 的资金流向值转换成显示字符串
	 * 
	 * @param nCurPrice
	 * @param nGoodsID
	 * @return
	 */
	public static String AmtDiff2String(int nCurPrice, int nGoodsID)
	{
		String strPrice;
		// Values for IDs that IsSHB accepts carry three decimals and all others carry four, so
		// 123456 becomes 123.456 or 12.3456.
		if (IsSHB(nGoodsID))
		{
			if (nCurPrice >= 0)
				strPrice = String.valueOf(nCurPrice / 1000) + "." + CGlobal.Int2String(nCurPrice % 1000, 3);
			else
				strPrice = "-" + String.valueOf(-nCurPrice / 1000) + "."
						+ CGlobal.Int2String(-nCurPrice % 1000, 3);
		}
		else
		{
			if (nCurPrice >= 0)
				strPrice = String.valueOf(nCurPrice / 10000) + "." + CGlobal.Int2String(nCurPrice % 10000, 4);
			else
				strPrice = "-" + String.valueOf(-nCurPrice / 10000) + "."
						+ CGlobal.Int2String(-nCurPrice % 10000, 4);
		}

		return strPrice;
	}

	/**
	 * 把nCurPrice 的 资金/占比 转换成显示字符串; 资金排名、 单笔资金流向 中枢、 单笔资金排名 中枢指针值
	 * 
	 * @param nCurPrice
	 * @param nGoodsID
	 * @return
	 */
	public static String AmtBY2String(int nCurPrice, int nGoodsID)
	{
		String strPrice;
		// Both branches use three decimals, so the ID does not change the result.
		if (IsSHB(nGoodsID))
		{
			if (nCurPrice >= 0)
				strPrice = String.valueOf(nCurPrice / 1000) + "." + CGlobal.Int2String(nCurPrice % 1000, 3);
			else
				strPrice = "-" + String.valueOf(-nCurPrice / 1000) + "."
						+ CGlobal.Int2String(-nCurPrice % 1000, 3);
		}
		else
		{
			if (nCurPrice >= 0)
				strPrice = String.valueOf(nCurPrice / 1000) + "." + CGlobal.Int2String(nCurPrice % 1000, 3);
			else
				strPrice = "-" + String.valueOf(-nCurPrice / 1000) + "."
						+ CGlobal.Int2String(-nCurPrice % 1000, 3);
		}

		return strPrice;
	}

	/**
	 * 把nCurPrice 的 单笔资金流向 中枢、 单笔 资金排名 中枢 指针值转换成显示字符串;
	 * 
	 * @param nCurPrice
	 * @param nGoodsID
	 * @return
	 */
	public static String AmtBYTick2String(int nCurPrice, int nGoodsID)
	{
		String strPrice;
		// Both branches show two decimals, so 1234 becomes 12.34.
		if (IsSHB(nGoodsID))
		{
			if (nCurPrice >= 0)
				strPrice = String.valueOf(nCurPrice / 100) + "." + CGlobal.Int2String(nCurPrice % 100, 2);
			else
				strPrice = "-" + String.valueOf(-nCurPrice / 100) + "."
						+ CGlobal.Int2String(-nCurPrice % 100, 2);
		}
		else
		{
			if (nCurPrice >= 0)
				strPrice = String.valueOf(nCurPrice/100) + "." + CGlobal.Int2String(nCurPrice%100, 2);
			else
				strPrice = "-" + String.valueOf(-nCurPrice/100) + "."
				+ CGlobal.Int2String(-nCurPrice%100, 2);
		}
		return strPrice;
	}

	public static String Volume2String(long lVolume, int nGoodsID)
	{
		String strName = "";
		// Index, warrant, bond and station 4 volumes are shown as stored. Other volumes are
		// divided by 100 rounding half up, so 12345 becomes 123 and 12350 becomes 124.
		if (CGoods.IsZS(nGoodsID) || CGoods.IsQZ(nGoodsID)||CGoods.IsZQ(nGoodsID)||CGoods.IsGZQH(nGoodsID))
		{
			strName = String.valueOf(lVolume);
		}
		else
		{
			strName = String.valueOf((lVolume + 50) / 100);
		}

		return strName;
	}
	
	public static boolean IsZS(int nGoodsID)
	{
		// Index IDs are 1 to 8999, 800000 to 899999, and 1390000 to 1399999.
		return nGoodsID > 0 && nGoodsID < 9000 || (nGoodsID/100000 == 8) || (nGoodsID/10000 == 139);
	}

	public static boolean IsZQ(int nGoodsID)
	{
		// Bond IDs are 9001 to 199999 and 1100000 to 1199999; 9000 itself passes neither this test
		// nor IsZS.
		return nGoodsID > 9000 && nGoodsID < 200000 || (nGoodsID/100000 == 11);
	}

	/**
	 * 是否为上海B股
	 */
	public static boolean IsSHB(int nGoodsID)
	{
		// Accepts 500000 to 599999, 900000 to 999999, 1030000 to 1039999 and 1150000 to 1189999.
		if ((nGoodsID/100000 == 9) || (nGoodsID/100000 == 5) || ((nGoodsID/10000 >= 115) && (nGoodsID/10000 <= 118)) || (nGoodsID/10000 == 103))
			return true;
		else
			return false;
	}

	/**
	 * 是否为权证
	 */
	public static boolean IsQZ(int nGoodsID)
	{
		// Accepts 580000 to 589999 and 1030000 to 1039999. Both ranges also pass IsSHB, so
		// warrants take the three-decimal branch in ZD2String.
		if ((nGoodsID/10000 == 58) || (nGoodsID/10000 == 103))
			return true;
		else
			return false;
	}
	
	/**
	 * 判断是否国债期货
	 * @param nGoodsID
	 * @return
	 */
	public static boolean IsGZQH(long nGoodsID)
	{
		// Station 4, i.e. IDs 4000000 to 4999999.
		if (nGoodsID/1000000 == 4)
			return true;
		else
			return false;
	}
	
	/**
	 * 判断是否香港
	 * @param nGoodsID
	 * @return
	 */
	public static boolean IsHK(long nGoodsID)
	{
		// Station 3, i.e. IDs 3000000 to 3999999.
		if (nGoodsID/1000000 == 3)
			return true;
		else
			return false;
	}
	
	/**
	 * 判断是否国债期货
	 * @return
	 */
	public boolean IsGZQH()
	{
		if (m_nGoodsID/1000000 == 4)
			return true;
		else
			return false;
	}
	
	/**
	 * 把时分（hhmm）换算为分时图上的位置
	 * @param sHourMin
	 * @param sStation
	 * @return
	 */
	public static int Min2Pos(short sHourMin, short sStation)
	{
		// Maps a clamped hhmm to a 0-based chart slot. Station 3 maps 10:01 to 12:30 onto 0 to 149
		// and 14:31 to 16:00 onto 150 to 239. Station 4 maps 09:16 to 11:30 onto 0 to 134 and
		// 13:01 to 15:15 onto 135 to 269. Other stations map 09:31 to 11:30 onto 0 to 119 and
		// 13:01 to 15:00 onto 120 to 239. The lunch break holds the last morning slot, and times
		// outside the day clamp to the first or last slot.
		int nRetPos = 0;

		if (sStation == 3)	// 港股
		{
			if (sHourMin < 1001)
				nRetPos = 0;
			else if (sHourMin <= 1230) // 10:01～12:30
			{
				int nH = sHourMin / 100;
				int nM = sHourMin % 100;
				nRetPos = (nH - 10) * 60 + nM - 1;
			}
			else if (sHourMin < 1431)
				nRetPos = 149;
			else if (sHourMin <= 1600) // 14:31～16:00
			{
				int nH = sHourMin / 100;
				int nM = sHourMin % 100;
				nRetPos = (nH - 14) * 60 + nM + 119;
			}
			else
				nRetPos = 239;
		}
		else if (sStation == 4)	// 国债期货 09:16～11:30、13:01～15:15
		{
			if (sHourMin <= 916)
				nRetPos = 0;
			else if (sHourMin <= 1130) // 09:16～11:30
			{
				int nH = sHourMin / 100;
				int nM = sHourMin % 100;
				// Example: 10:00 gives 1 * 60 + (0 - 15) - 1 = 44.
				nRetPos = (nH - 9) * 60 + (nM - 15) - 1;
			}
			else if (sHourMin < 1301)
				nRetPos = 134;
			else if (sHourMin <= 1515) // 13:01～15:15
			{
				int nH = sHourMin / 100;
				int nM = sHourMin % 100;
				nRetPos = (nH - 13) * 60 + nM + 134;
			}
			else
				nRetPos = 269;
		}
		else
		{
			if (sHourMin < 931)
				nRetPos = 0;
			else if (sHourMin <= 1130) // 09:31～11:30
			{
				int nH = sHourMin / 100;
				int nM = sHourMin % 100;
				nRetPos = (nH - 9) * 60 + (nM - 30) - 1;
			}
			else if (sHourMin < 1301)
				nRetPos = 119;
			else if (sHourMin <= 1500) // 13:01～15:00
			{
				int nH = sHourMin / 100;
				int nM = sHourMin % 100;
				// Example: 13:01 gives 0 + 119 + 1 = 120, the slot right after 11:30 at 119.
				nRetPos = (nH - 13) * 60 + 119 + nM;
			}
			else
				nRetPos = 239;
		}
		return nRetPos;
	}
	
	/**
	 * 把时间（hhmmss）换算为交易时段内的时分（hhmm）
	 * @param nTime
	 * @param sStation
	 * @return
	 */
	public static short Time2Min(int nTime, short sStation)
	{
		// Rounds an hhmmss time up to the minute it falls in and clamps it into the station's
		// sessions, ready for Min2Pos. Station 3 uses the 10:01 to 16:00 layout, station 4 uses
		// 09:16 to 15:15, and all other stations use 09:31 to 15:00.
		short sHhmm = 0;

		if (sStation == 3)	// 港股
		{
			// Times inside the lunch break are pinned to 12:30:00, so they map to the last morning
			// slot.
			if (nTime > 123000 && nTime < 143000)
				nTime = 123000;
			int lH = nTime / 10000;
			int lM = (nTime / 100) % 100;		// 返回第几分钟
			int lS = nTime % 100;

			// Any seconds push the time to the next minute: 09:30:15 becomes 09:31 and 10:59:59
			// becomes 11:00. The hour needs a carry only at minute 59.
			if (lS != 0)		// 有秒数时进到下一分钟
			{
				if (lM == 59)		// 因为是秒是进1的，所以只在分钟的最后一个上才做此转换
				{
					lH++;
					lM = 0;
				}
				else
					lM++;
			}
			sHhmm = (short) (lH * 100 + lM);

			if (sHhmm < 1001)
				sHhmm = 1001;
			else if (sHhmm <= 1230) // 10:01～12:30
				sHhmm = sHhmm;
			else if (sHhmm < 1431)
				sHhmm = 1431;
			else if (sHhmm <= 1600) // 14:31～16:00
				sHhmm = sHhmm;
			else
				sHhmm = 1600;
		}
		else
		{
			// Times strictly between 11:30:00 and 13:00:00 are pinned to 11:30:00, for station 4
			// as well. Exactly 13:00:00 passes through as 1300 and is then raised to 1301.
			if (nTime > 113000 && nTime < 130000)
				nTime = 113000;

			int lH = nTime / 10000;
			int lM = (nTime / 100) % 100;		// 返回第几分钟
			int lS = nTime % 100;

			if (lS != 0)		// 有秒数时进到下一分钟
			{
				if (lM == 59)		// 因为是秒是进1的，所以只在分钟的最后一个上才做此转换
				{
					lH++;
					lM = 0;
				}
				else
					lM++;
			}
			sHhmm = (short) (lH * 100 + lM);

			if (sStation == 4)	// 09:16～11:30、13:01～15:15
			{
				// Below 09:16 clamps to 09:16, 11:31 to 13:00 becomes 13:01, and anything after
				// 15:15 becomes 15:15.
				if (sHhmm < 916)
					sHhmm = 916;
				else if (sHhmm <= 1130) // 09:16～11:30
					sHhmm = sHhmm;
				else if (sHhmm < 1301)
					sHhmm = 1301;
				else if (sHhmm <= 1515) // 13:01～15:15
					sHhmm = sHhmm;
				else
					sHhmm = 1515;
			}
			else	// 国内通用 09:31～11:30、13:01～15:00
			{
				if (sHhmm < 931)
					sHhmm = 931;
				else if (sHhmm <= 1130) // 09:31～11:30
					sHhmm = sHhmm;
				else if (sHhmm < 1301)
					sHhmm = 1301;
				else if (sHhmm <= 1500) // 13:01～15:00
					sHhmm = sHhmm;
				else
					sHhmm = 1500;
			}
		}
		return sHhmm;
	}

	/**
	 * 把时间（hhmmss）换算为交易时段内的时分（hhmm）
	 * @param nTime
	 * @param bIsHK
	 * @return
	 */
	public static short Time2Min(int nTime, boolean bIsHK)
	{
		// Same steps as the station overload, with true choosing the station 3 layout and false
		// the default one. This overload has no station 4 layout.
		short sHhmm = 0;

		if (bIsHK)
		{
			if (nTime > 123000 && nTime < 143000)
				nTime = 123000;
			int lH = nTime / 10000;
			int lM = (nTime / 100) % 100;		// 返回第几分钟
			int lS = nTime % 100;

			if (lS != 0)		// 有秒数时进到下一分钟
			{
				if (lM == 59)		// 因为是秒是进1的，所以只在分钟的最后一个上才做此转换
				{
					lH++;
					lM = 0;
				}
				else
					lM++;
			}
			sHhmm = (short) (lH * 100 + lM);

			if (sHhmm < 1001)
				sHhmm = 1001;
			else if (sHhmm <= 1230) // 10:01～12:30
				sHhmm = sHhmm;
			else if (sHhmm < 1431)
				sHhmm = 1431;
			else if (sHhmm <= 1600) // 14:31～16:00
				sHhmm = sHhmm;
			else
				sHhmm = 1600;
		}
		else
		{
			if (nTime > 113000 && nTime < 130000)
				nTime = 113000;

			int lH = nTime / 10000;
			int lM = (nTime / 100) % 100;		// 返回第几分钟
			int lS = nTime % 100;

			if (lS != 0)		// 有秒数时进到下一分钟
			{
				if (lM == 59)		// 因为是秒是进1的，所以只在分钟的最后一个上才做此转换
				{
					lH++;
					lM = 0;
				}
				else
					lM++;
			}
			sHhmm = (short) (lH * 100 + lM);

			if (sHhmm < 931)
				sHhmm = 931;
			else if (sHhmm <= 1130) // 09:31～11:30
				sHhmm = sHhmm;
			else if (sHhmm < 1301)
				sHhmm = 1301;
			else if (sHhmm <= 1500) // 13:01～15:00
				sHhmm = sHhmm;
			else
				sHhmm = 1500;
		}
		return sHhmm;
	}

	/**
	 * 把时分（hhmm）换算为分时图上的位置
	 * @param sHhmm
	 * @param bIsHK
	 * @return
	 */
	public static int Min2Pos(short sHhmm, boolean bIsHK)
	{
		// Same mapping as the station overload, with true giving the station 3 layout and false
		// the default layout.
		int nRetPos = 0;

		if (bIsHK)
		{
			if (sHhmm < 1001)
				nRetPos = 0;
			else if (sHhmm <= 1230) // 10:01～12:30
			{
				int lH = sHhmm / 100;
				int lM = sHhmm % 100;
				nRetPos = (lH - 10) * 60 + lM - 1;
			}
			else if (sHhmm < 1431)
				nRetPos = 149;
			else if (sHhmm <= 1600) // 14:31～16:00
			{
				int lH = sHhmm / 100;
				int lM = sHhmm % 100;
				nRetPos = (lH - 14) * 60 + lM + 119;
			}
			else
				nRetPos = 239;
		}
		else
		{
			if (sHhmm < 931)
				nRetPos = 0;
			else if (sHhmm <= 1130) // 09:31～11:30
			{
				int lH = sHhmm / 100;
				int lM = sHhmm % 100;
				nRetPos = (lH - 9) * 60 + (lM - 30) - 1;
			}
			else if (sHhmm < 1301)
				nRetPos = 119;
			else if (sHhmm <= 1500) // 13:01～15:00
			{
				int lH = sHhmm / 100;
				int lM = sHhmm % 100;
				nRetPos = (lH - 13) * 60 + 119 + lM;
			}
			else
				nRetPos = 239;
		}
		return nRetPos;
	}

	public static int Pos2Min(int nPos, boolean bIsHK)
	{
		// Inverse of Min2Pos, turning a 0-based slot back into hhmm as an int. In the default
		// layout slot 0 gives 09:31, 28 gives 09:59, 29 gives 10:00, 119 gives 11:30, 120 gives
		// 13:01 and 239 gives 15:00. In the HK layout slot 0 gives 10:01, 149 gives 12:30 and 150
		// gives 14:31. Slots past 239 return the closing time.
		int sHhmm = 0;
		int lH = 0;
		int lM = 0;
		if (bIsHK)
		{
			if (nPos <= 149)	// 0~149, 10:01 ~ 12:30
			{
				lH = (nPos + 1) / 60 + 10;
				lM = (nPos + 1) % 60;
			}
			else if (nPos <= 239)	// 150~239, 14:31 ~ 16:00
			{
				lH = (nPos - 119) / 60 + 14;
				lM = (nPos - 119) % 60;
			}
			else
			{
				lH = 16;
				lM = 0;
			}
		}
		else
		{
			if (nPos <= 119)	// 0~119, 09:31 ~ 11:30
			{
				lH = (nPos + 31) / 60 + 9;
				lM = (nPos + 31) % 60;
			}
			else if (nPos <= 239)	// 120~239, 13:01~15:00
			{
				lH = (nPos - 119) / 60 + 13;
				lM = (nPos - 119) % 60;
			}
			else
			{
				lH = 15;
				lM = 0;
			}
		}

		if (lM == 60)
		{
			lH++;
			lM = 0;
		}

		sHhmm = lH * 100 + lM;
		return sHhmm;
	}
	
	static public String ID2String(short sFieldID)
	{		
		String strName = "";

		// Returns the column label for a field ID, or an empty string for IDs not listed. -93 and
		// -42 are the negated ZDF5 and ZDF IDs and have labels of their own.
		switch (sFieldID)
		{
		case -93:	// 负的 5 日涨幅字段
			strName = "5\u65e5\u8dcc\u5e45";
			break;

		case -42:	// 负的涨幅字段
			strName = "\u8dcc\u5e45";
			break;

		case PRICE:
			strName = "\u73b0\u4ef7";
			break;

		case VOLUMN:
			strName = "\u603b\u624b";
			break;

		case AMOUNT:
			strName = "\u603b\u989d";
			break;

		case CUR_OI:
            strName = "\u73b0\u589e\u4ed3";
            break;

		case TODAY_OI:
			strName = "\u65e5\u589e\u4ed3";
			break;		

		case OPENINTEREST:
			strName = "\u6301\u4ed3\u91cf";
			break;

		case SETTLEMENT:
			strName = "\u7ed3\u7b97\u4ef7";
			break;
			
		case SETTLEMENT_PER:
			strName = "\u524d\u7ed3\u7b97";
			break;
			
		case JICHA:
			strName = "\u57fa\u5dee";
			break;
			
		case JICHA_PER:
			strName = "\u57fa\u5dee%";
			break;

		case BIGAMT:
			strName = "\u4e3b\u529b\u51c0\u4e70";
			break;

		case BIGAMT5:
			strName = "5\u65e5\u51c0\u4e70";
			break;

		case BIGVOL:
			strName = "\u4e3b\u529b\u5f3a\u4e70";
			break;

		case BIGVOL10:
			strName = "10\u65e5\u589e\u4ed3";
			break;

		case BIGVOL20:
			strName = "20\u65e5\u589e\u4ed3";
			break;

		case CURVOL:
			strName = "\u73b0\u624b";
			break;

		case LIANGBI:
			strName = "\u91cf\u6bd4";
			break;

		case ZD:
			strName = "\u6da8\u8dcc";
			break;

		case ZDF:
			strName = "\u6da8\u5e45";
			break;

		case ZHENFU:
			strName = "\u9707\u5e45";
			break;

		case ZHANGSU:
			strName = "\u6da8\u901f";
			break;

		case HSL:
			strName = "\u6362\u624b";
			break;

		case HSL5:
			strName = "5\u65e5\u6362\u624b";
			break;

		case ZDF5:
			strName = "5\u65e5\u6da8\u5e45";
			break;
		}

		return strName;
	}
	
	public boolean IsOpenFund()
	{
		return false;
	}
	
	// 是否为指数
	public boolean IsBigBoard()
	{
		// Linear scan of the fixed g_plZS list. Unlike IsZS, it matches exact IDs only.
		for (int i = 0; i < g_plZS.length; i++)
		{
			if (g_plZS[i] == m_nGoodsID)
			{
				return true;
			}
		}
		return false;
	}

	// 用来判断是否是板块或细分行业代码
	public boolean IsBK()
	{
		// Accepts IDs 2001000 to 2003999.
		int nSubName = m_nGoodsID/1000;
		return (nSubName >= 2001 && nSubName <= 2003) ;
	}
	
	public boolean IsHK()
	{
		if (m_nGoodsID/1000000 == 3)
			return true;
		else
			return false;
	}

	public short Station()
	{
		// The station is the millions part of the ID. Time2Min, Min2Pos and the volume-ratio case
		// branch on it, and stations 3 and 4 get their own session layouts.
		return (short)(m_nGoodsID/1000000);
	}

	public long GetVBuy()
	{
		// Sums indices 9 down to 5, which hold buy levels 1 to 5. If any of them is null the whole
		// result is 0.
		if (m_pxMMPVol[9] == null
				||m_pxMMPVol[8] == null
				||m_pxMMPVol[7] == null
				||m_pxMMPVol[6] == null
				||m_pxMMPVol[5] == null)
			return 0;
		return m_pxMMPVol[9].GetValue()
				+ m_pxMMPVol[8].GetValue()
				+ m_pxMMPVol[7].GetValue()
				+ m_pxMMPVol[6].GetValue()
				+ m_pxMMPVol[5].GetValue();
	}
	public long GetVSell()
	{
		// Sums indices 10 to 14, which hold sell levels 1 to 5, with the same all-or-nothing null
		// rule.
		if (m_pxMMPVol[10] == null
				||m_pxMMPVol[11] == null
				||m_pxMMPVol[12] == null
				||m_pxMMPVol[13] == null
				||m_pxMMPVol[14] == null)
			return 0;
		return m_pxMMPVol[10].GetValue()
				+ m_pxMMPVol[11].GetValue()
				+ m_pxMMPVol[12].GetValue()
				+ m_pxMMPVol[13].GetValue()
				+ m_pxMMPVol[14].GetValue();
	}
	
	/**
	 * Both ladder arrays share one layout: indices 0 to 9 hold buy levels 10 down to 1, and
	 * indices 10 to 19 hold sell levels 1 to 10. The entries of m_pxMMPVol stay null until Initial
	 * fills them.
	 */
	public int[] m_pnMMP = new int[20];
	public XInt32[] m_pxMMPVol = new XInt32[20];

	// 大盘指数代码
	static private int[] g_plZS = {1,
			1399001,
			1399106,
			1399101,
			2, 1399002,
			1399107,
			3, 1399003,
			1399108,
			1399300,
			10,
			   16,
			1399004,
			11,
			1399305
			};
}
