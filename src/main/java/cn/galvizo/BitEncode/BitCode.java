/*
 * Holds one bit-code table entry: the code bits and their length, plus the data type, data length
 * and storage offset tied to that code. The no-argument constructor sets every field to zero.
 */
package cn.galvizo.BitEncode;

public class BitCode {
	short m_wCodeBits; //实际的位编码值
	byte m_cCodeLen; //位编码的长度
	byte m_cDataType;  //数据的类型
	byte m_cDataLen;  //数据的长度
	int m_dwDataBias; //数据中存储时的偏移量
	
	public BitCode()
	{
		m_wCodeBits = 0;
		m_cCodeLen = 0;
		m_cDataType = 0;
		m_cDataLen = 0;
		m_dwDataBias = 0;
	}
	
	public BitCode(short wCodeBits,
				   byte  cCodeLen,
				   byte  cDataType,
				   byte  cDataLen,
				   int   dwDataBias)
	{
		m_wCodeBits = wCodeBits;
		m_cCodeLen = cCodeLen;
		m_cDataType = cDataType;
		m_cDataLen = cDataLen;
		m_dwDataBias = dwDataBias;				
	}
	
	public BitCode(int   wCodeBits,
	   			   int   cCodeLen,
	   			   char  cDataType,
	   			   int   cDataLen,
	   			   int   dwDataBias)
	{
		// Each cast silently truncates, so a length of 300 is stored as the byte 44.
		m_wCodeBits = (short)wCodeBits;
		m_cCodeLen = (byte)cCodeLen;
		m_cDataType = (byte)cDataType;
		m_cDataLen = (byte)cDataLen;
		m_dwDataBias = dwDataBias;				
	}

}
