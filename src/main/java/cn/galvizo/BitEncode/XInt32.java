/*
 * Packs a long into one 32-bit word as a signed 29-bit base times 16 raised to a 3-bit exponent.
 * SetValue divides by 16 with rounding until the base fits, stopping at exponent 7. GetValue
 * multiplies the base back up, and the raw accessors expose the packed word.
 */
package cn.galvizo.BitEncode;

public class XInt32 {
	static int m_nMaxBase = 0x0FFFFFFF;  //268435455 基数的最大值
	static int m_nMinBase = 0xF0000000;  //-268435456 基数的最小值
	static int m_nMaxMul = 0x07;     //指数的最大值
	static int m_nBaseMask = 0x1fffffff;  //整型基数的掩码
	static int m_nMulMask  = 0xe0000000;  //指数的掩码
	//高3位为16的指数 0~7, 低29位为有符号基数
	private int m_nValue;
	public XInt32()
	{
		m_nValue = 0;
	}
	
	public XInt32(long  lValue)
	{
		
		SetValue(lValue);		
	}
	public void SetValue(long  lValue)
	{
		long lBase = lValue;
		int  nMul = 0;
		int  nMod = 0;
		
		while (true)
		{
			if (lBase > m_nMaxBase || lBase < m_nMinBase)
			{
				// 除以16并四舍五入
				nMod = (int)(lBase%16);
				lBase = lBase/16;
				// For example, 0x10000008 leaves remainder 8, so the base rounds up to 0x1000001
				// with exponent 1 and reads back as 0x10000010.
				if (nMod >= 8)
				{
					lBase++;
				}
				else if (nMod <= -8)
				{
					lBase--;
				}
				nMul++;
				if (nMul >= m_nMaxMul)  //最多七次
					break;
			}
			else
				break;
		}
		m_nValue = ((nMul<<29)&m_nMulMask) + ((int)lBase & m_nBaseMask);
	}
	
	public long GetValue()
	{
		long lBase = ((m_nValue<<3)>>3);
		int nMul = (m_nValue>>>29);
		int i = 0;		
		for (i=0;i<nMul;i++)
		{
			lBase = lBase*16;
		}		
		return lBase;
	}
	
	public void  SetRawData(int  nValue)
	{
		m_nValue = nValue;
	}
	
	public int GetRawData()
	{
		return m_nValue;
	}
}
