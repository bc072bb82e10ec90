/*
 * Stores named byte blobs in an Android SQLite database, one row per record, in a table with the
 * columns record_name and record_value. A Context is needed to open the database: openData opens
 * it once, and setTBName then creates the table if it is missing, so the context and database name
 * must be in place before the table name. The public wrappers pass the held database and names to
 * the overloads that take a SQLiteDatabase. CloseData() closes the held database and clears the
 * names, after which the wrappers read and write nothing until the instance is reconfigured.
 */
package cn.galvizo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LocalData 
{
	/*
	 * The maximum size of the record
	 */
	protected static int RECOR_MAX_SIZE = 131072;
	
	/*
	 * The name of the DB
	 */
	protected String m_strDBName = "emstock.db";

	/*
	 * The name of the Table
	 */
	protected String m_strTBName = null;
	
	/*
	 * The context
	 */
	protected Context m_rContext = null;
	
	/*
	 * The DB store
	 */
	protected SQLiteDatabase m_rDBStore = null;
	
	/*
	 * The open flag
	 */
	private boolean m_bOpened = false;
	
	/*
	 * Constructor
	 */
	protected LocalData()
	{
	}
	/*
	 * Constructor
	 */
	protected LocalData(Context context, String strDBName)
	{
		this();
		
		m_rContext = context;
		m_strDBName = strDBName;
		
		// openData runs before any table exists. The three-argument constructor then calls
		// setTBName, which needs the open database to create the table.
		openData();
	}
	
	/*
	 * Constructor
	 */
	protected LocalData(String strDBName, String strTBName)
	{
		this();
		
		m_strDBName = strDBName;
		
		// No context is set here, so the database stays unopened and setTBName below only records
		// the name. A later setContext opens the database, but the table is created only by
		// another setTBName call.
		openData();
		
		setTBName(strTBName);
	}
    
	/*
	 * Constructor
	 */
	protected LocalData(Context context, String strDBName, String strTBName)
	{
		this(context, strDBName);
		
		setTBName(strTBName);
	}
    
	public void openData()
	{
		if ((m_strDBName != null) && (m_strDBName.length() != 0))
		{
			// The flag makes openData do nothing once a database is open, so setDBName after
			// opening keeps the old database. CloseData resets the flag.
			if (! m_bOpened)
			{
				try
				{
					// MODE_PRIVATE creates the file if it is absent. Any failure, including a null
					// m_rContext, is swallowed and leaves m_bOpened false, so a later call can
					// retry.
					m_rDBStore = m_rContext.openOrCreateDatabase(m_strDBName, Context.MODE_PRIVATE, null);
					m_bOpened = true;
				}
				catch (Exception error)
				{
				}
			}
		}
	}

	/*
	 * 创建本地存储
	 */
    public static LocalData createLocalData()
    {
    	return new LocalData();
    }
	/*
	 * 创建本地存储
	 */
    public static LocalData createLocalData(Context context, String strDBName, String strTBName)
    {
    	return new LocalData(context, strDBName, strTBName);
    }
    
	/*
	 * 创建本地存储
	 */
    public static LocalData createLocalData(String strDBName, String strTBName)
    {
    	return new LocalData(strDBName, strTBName);
    }
    
	/*
	 * 创建本地存储
	 */
    public static LocalData createLocalData(Context context, String strDBName)
    {
    	return new LocalData(context, strDBName);
    }

    /**
     * 更新单个存储
     */
	public boolean updateData(String strRecordName, byte[] data)
	{
		if ((m_rDBStore != null) && (m_strDBName != null) && (data != null) && (strRecordName != null))
		{
			return updateData(m_rDBStore, m_strDBName, m_strTBName, strRecordName, data);
		}
		return false;
	}
	
	/**
	 * 更新单个存储
	 */
	public boolean updateData(SQLiteDatabase rDBStore, String strDBName, String strTBName, String strRecordName, byte[] data)
	{
		// Works as an upsert: an existing row is detected by reading it back. The result is true
		// whenever the arguments are non-null, whatever insert or update returned, and update
		// rewrites every row with that name.
		if ((strRecordName != null) && (rDBStore != null) && (data != null) && (strDBName != null) && (strTBName != null))
		{
			ContentValues rCv = new ContentValues();
			rCv.put("record_name", strRecordName);
			rCv.put("record_value", data);
			
			if (ReadData(rDBStore, strDBName, strTBName, strRecordName) == null)
			{
				rDBStore.insert(strTBName, null, rCv);
			}
			else
			{
				String where = "record_name=?";
				String[] whereArgs = { strRecordName };
				rDBStore.update(strTBName, rCv, where, whereArgs);
			}
			return true;
		}
		return false;
	}   

	public SQLiteDatabase getDBStore() 
	{
		return m_rDBStore;
	}

	public void setDBStore(SQLiteDatabase rDBStore) 
	{
		m_rDBStore = null;
		m_rDBStore = rDBStore;
	}

	public Context getContext() 
	{
		return m_rContext;
	}

	public void setContext(Context context) 
	{
		m_rContext = null;
		m_rContext = context;
		
		openData();
	}

	public String getDBName() 
	{
		return m_strDBName;
	}

	public void setDBName(String strDBName) 
	{
		m_strDBName = null;
		m_strDBName = strDBName;
		
		openData();
	}

	public void setTBName(String strTBName)
	{
		m_strTBName = null;
		m_strTBName = strTBName;
		
		if (m_rDBStore != null)
		{
			// The table name is concatenated into the SQL, so it must be a plain identifier.
			// ReadData relies on record_value being the second column.
			String strCreateTable = "create table if not exists " + strTBName + " (record_name text not null, record_value blob);";
			m_rDBStore.execSQL(strCreateTable);
		}
	}
	
	public String getTBName() 
	{
		return m_strTBName;
	}
	
	protected boolean isInDataBase()
	{
		return isInDataBase(m_rContext, m_strDBName);
	}
	
	/**
	 * 判断数据库是否存在
	 */
	public static boolean isInDataBase(Context context, String strDBName)
	{
		boolean bIn = false;
		
		if ((strDBName == null) || (strDBName.length() == 0))
		{
			return false;
		}
		
		if (context == null)
		{
			return false;
		}
		
		// A database counts as existing only if its name appears in the context's database list.
		String[] strStoreList = context.databaseList();
		if ((strStoreList != null) && (strStoreList.length != 0))
		{
			if (strDBName == null)
			{
				return false;
			}
			
			for (int nStore = 0; nStore < strStoreList.length; nStore++)
			{
				if (strDBName.equals(strStoreList[nStore]))
				{
					bIn = true;
					break;
				}
			}
		}
		return bIn;
	}

	/**
	 * 读取单个存储
	 */
	public byte[] ReadData(SQLiteDatabase rDBStore, String strDBName, String strTBName, String strRecordName)
	{
		byte[] bytResult = null;
		
		if ((strRecordName != null) && (rDBStore != null) && (strDBName != null) && (strTBName != null))
		{
			if ((strRecordName.length() != 0) && (strTBName.length() != 0) && (strDBName.length() != 0))
			{
				String selection = "record_name=?";
				String[] selectionArgs = { strRecordName };
				
				// With a null projection all columns come back in table order, so index 1 is
				// record_value. Only the first matching row is read; null means no row was found
				// or an argument was null or empty.
				Cursor rCursor = rDBStore.query(strTBName, null, selection, selectionArgs, null, null, null);
				if (rCursor != null)
				{
					if (rCursor.moveToFirst())
					{
						bytResult = rCursor.getBlob(1);
					}
					rCursor.close();
				}
			}
		}
		return bytResult;
	}

	/**
	 * 读取单个存储
	 */
	public byte[] ReadData(String strRecordName)
	{
		byte []data = null;
		if ((strRecordName != null) && (m_rDBStore != null) && (m_strTBName != null) && (m_strDBName != null))
		{
			data = ReadData(m_rDBStore, m_strDBName, m_strTBName, strRecordName);
		}
		return data;
	}

	/**
	 * 删除单个记录
	 */
	public void DeleteData(String strRecordName)
	{
		if ((strRecordName != null) && (strRecordName.length() != 0))
		{
			if (m_rDBStore != null)
			{
				DeleteData(m_rDBStore, m_strDBName, m_strTBName, strRecordName);
			}
		}
	}

	/**
	 * 删除单个表
	 */
	public void DeleteTBData(String strTBName)
	{
		if ((strTBName != null) && (strTBName.length() != 0))
		{
			if (m_rDBStore != null)
			{
				DeleteTBStore(m_rDBStore, m_strDBName, strTBName);
			}
		}
	}

	public int DeleteData(SQLiteDatabase rDBStore, String strDBName, String strTBName, String strRecordName)
	{
		// -1 marks rejected arguments; otherwise the result is the count of deleted rows, which
		// may be 0.
		int nDelCount = -1;
		
		if ((rDBStore == null) || (strTBName == null) || (strDBName == null) || (strRecordName == null))
		{
			return nDelCount;
		}
		
		if ((strDBName.length() == 0) || (strTBName.length() == 0) || (strRecordName.length() == 0))
		{
			return nDelCount;
		}
		
		String where = "record_name=?";
		String[] whereValue = { strRecordName };
		
		nDelCount = rDBStore.delete(strTBName, where, whereValue);
		return nDelCount;
	}
	
	/*
	 * 删除全部存储
	 */
	public void DeleteTBStore(SQLiteDatabase rDBStore, String strDBName, String strTBName)
	{
		if ((rDBStore != null) && (strDBName != null) && (strTBName != null))
		{
			if ((strDBName.length() == 0) || (strTBName.length() == 0))
			{
				return;
			}
			// Drops the table with all its rows, so setTBName must run again before the table is
			// used.
			String strDeleteTable = "drop table if exists " + strTBName;
			rDBStore.execSQL(strDeleteTable);
		}
	}
	
	/**
	 * 删除数据存储
	 */
	public static void DeleteDBStore(Context context, String strDBName)
	{
		// The database file is deleted only when the context lists it.
		if (! isInDataBase(context, strDBName))
		{
			return;
		}
		
		if (context == null)
		{
			return;
		}
		
		if ((strDBName == null) || (strDBName.length() == 0))
		{
			return;
		}
		
		context.deleteDatabase(strDBName);
	}

	/**
	 * 关闭存储
	 */
	public void CloseData(SQLiteDatabase rDBStore)
	{
		// The names and the open flag are cleared even when no database is passed, so openData
		// does nothing until setDBName supplies a name.
		if (m_strDBName != null)
		{
			m_strDBName = null;
		}
		
		if (m_strTBName != null)
		{
			m_strTBName = null;
		}
		
		m_bOpened = false;
		
		if (rDBStore != null)
		{
			try
			{
				// Only the held database is cleared from the field; a different database passed in
				// is closed, but m_rDBStore keeps its own.
				if (m_rDBStore.equals(rDBStore))
				{
					m_rDBStore.close();
					m_rDBStore = null;
				}
				else
				{
					rDBStore.close();
				}
			}
			catch (Exception error)
			{
			}
		}
	}
	
	/**
	 * 关闭存储
	 */
	public void CloseData()
	{
		CloseData(m_rDBStore);
	}
}
