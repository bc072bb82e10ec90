/*
 * Pairs a goods ID with its name and a pending-delete flag, which starts false.
 */
package cn.galvizo.data;

public class CGoodsName
{
	public int		m_nGoodsID;
	public String	m_strName;
	public boolean	m_bWillDelete = false;
	public CGoodsName(int nGoodsID, String strName)
	{
		m_nGoodsID = nGoodsID;
		m_strName = strName;
		m_bWillDelete = false;
	}
}
