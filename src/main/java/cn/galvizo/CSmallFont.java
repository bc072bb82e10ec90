/*
 * Turns a glyph's byte grid of width by height into one ARGB int per byte, adding a byte-scaled
 * alpha multiple to one base colour.
 */
package cn.galvizo;

class CSmallFont 
{	
	//按点阵数据生成像素颜色
	int[] getData(int nRGB, int nHeight)
	{
		int nData =nHeight*m_bWidth;
		int[] pnRGB = new int[nData];

		
		for(int j=0;j<nData;j++)
		{
			int nB = 0xFF&((int)m_pbData[j]);
			pnRGB[j] = 0xFF000000*nB + nRGB;
		}
		return pnRGB;
	}
	byte m_bWidth;
	byte[] m_pbData;
}
