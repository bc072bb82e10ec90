/*
 * Wraps one LocalData bound to a context, a database and a table. It saves blobs into that table
 * and can load from any named table in the same database.
 */
package cn.galvizo.data;

import android.content.Context;

/**
 * 本地存储代理
 */
public class LocalProxy 
{
    public static final String STORE_PARAM_NAME = "estock";
    public static final String MAIN_RECORDSTORE_NAME = "emstock.db";
    
	private LocalData m_rLocalData = null;
	
	
	private Context m_context = null;
	private String m_strDBName = null;
	private String m_strTBName = null;
	
	public LocalProxy(Context context, String strDBName, String strTBName)
	{
		m_context = context;
		m_strDBName = strDBName;
		m_strTBName = strTBName;

		m_rLocalData = LocalData.createLocalData(context, strDBName, strTBName);
	}
	public LocalData getData()
	{
		return m_rLocalData;
	}    

	/**
	 * Returns true even when updateData fails, for example after CloseData.
	 */
	public boolean saveData( String strRecordName, byte []data)
	{
		m_rLocalData.updateData( strRecordName, data);
		return true;
	}
	
	public byte[] loadData(String strTableName, String strRecordName)
	{
		if (m_rLocalData == null)
		{
			return null;
		}
		// Each load closes and reopens the database, recreating the configured table if needed,
		// and then reads from strTableName.
		m_rLocalData.CloseData();
		m_rLocalData = null;
		
		m_rLocalData = LocalData.createLocalData(m_context, m_strDBName, m_strTBName);

		return m_rLocalData.ReadData(m_rLocalData.getDBStore(), m_strDBName, strTableName, strRecordName);
	}
	
	public void CloseData()
	{
		if (m_rLocalData != null)
		{
			m_rLocalData.CloseData();
		}
	}
}
