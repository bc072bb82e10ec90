/*
 * Holds one entry's type, goods ID, byte offset and length, plus a cleaned title and compress
 * text. The constructors chain into the seven-argument one, which does all the work.
 */
package cn.galvizo.data;

public class CInfo
{
	public short m_sType;
	public int  m_nGoodsID;
	public long m_nOffset;
	public int m_nLength;
	
	public String m_strTitle;
	public String m_strTime;
	public String m_strCompress;
	public int m_nTime;
	
	public CInfo(short sType, int nGoodsID, long nOffset, int nLength, String strTitle, String compress, boolean isNeedTime)
	{
		m_strTitle = "";
		m_strTime = "";
	    m_strCompress = "";

	    m_nTime = 0;
	    String strTitleTemp = strTitle;
	    if (strTitleTemp != null && strTitleTemp.length()>0)
	    {

			// Example: in "News (3月5日)" the 月 is at 7 and '(' at 5, so the title becomes "News".
			// In "News (12月5日)" the '(' is one step further back and the cut moves with it. The
			// search starts 15 characters from the end, or at 0 for shorter titles.
			if(isNeedTime) 
			{
				// Strip a trailing "(M月...)" date suffix from the title
				int nIndex = strTitle.indexOf("月", strTitle.length()-15);
				if(nIndex-2 > 0 && strTitle.charAt(nIndex-2) == '(') {
					strTitleTemp = strTitleTemp.substring(0, nIndex-3);
				} else if(nIndex-3 > 0 && strTitle.charAt(nIndex-3) == '(') {
					strTitleTemp = strTitleTemp.substring(0, nIndex-4);
				}
			}
	    }
			
		m_sType = sType;
		m_nGoodsID = nGoodsID;
		m_nOffset = nOffset;
		m_nLength = nLength;
		// Carriage returns are removed from both stored strings.
		m_strTitle  = strTitleTemp.replace("\r", "");
		m_strCompress = compress.replace("\r", "");		
	}
	
	public CInfo(short sType, int nGoodsID, long nOffset, int nLength, String strTitle, String compress)
	{
		this(sType, nGoodsID, nOffset, nLength, strTitle, compress, true);
	}
	/**
	 * m_nTime is set after delegation because the main constructor resets it to 0.
	 */
	public CInfo(short sType, int nGoodsID, long nOffset, int nLength, int nTime, String strTitle, String compress)
	{
		this(sType, nGoodsID, nOffset, nLength, strTitle, compress);
		m_nTime = nTime;
	}
}
