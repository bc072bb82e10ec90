/*
 * Persists a named array of short column IDs in the local database "emstock.db", under "estock". A
 * record holds the name, an int offset, the marker "x" and then the shorts in order. loadPsId also
 * reads records without the marker, fills the caller's array in place, and reports whether every
 * slot was filled.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.galvizo.data.DataReader;
import cn.galvizo.data.DataWriter;
import cn.galvizo.data.LocalData;
import cn.galvizo.l2.CStock;

public class CBlockSetGridColumn extends CBlock {
	final static private int MenuIDSetAs = 0x1388;
	final static private int MenuIDRestore = 0x1389;	
	final static private int MenuIDSave = 0x138a;	

	private boolean m_bMousePressed;
	private int m_pty;
	private short[] m_psID = null;
	private String[] m_pstrName = null;
	int m_nCurrent = 0;

	public CBlockSetGridColumn(Context context) {
		super(context);

	}

	public CBlockSetGridColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Deletes any existing entry first. An empty array therefore leaves nothing stored and returns
	 * false.
	 */
	public static boolean savePsId(String strName, short[] psID) {
		boolean bRet = false;
		LocalData localData = LocalData.createLocalData(CStock.m_instance,
				"emstock.db", "estock");
		try {
			localData.DeleteData(strName);

			DataWriter rWriter = new DataWriter();
			rWriter.writeString(strName);
			// The int stored is the byte length of the name header plus four, the offset just past
			// itself. loadPsId reads it and discards it.
			rWriter.writeInt(rWriter.getBytes().length + 4);

			int nSize = psID.length;
			if (nSize > 0) {
				String strTest = "x";
				rWriter.writeString(strTest);
				for (int i = 0; i < nSize; i++) {
					rWriter.writeShort(psID[i]);
				}
				rWriter.m_bytOutStream.close();

				localData.updateData(strName, rWriter.m_bytOutStream
						.toByteArray());

				rWriter.Close();

				bRet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			localData.CloseData();
		}

		return bRet;
	}
	
	/**
	 * Returns false at once if the database file does not exist. Success requires exactly
	 * psID.length values: with 5 slots and 3 stored shorts, the first 3 slots are filled and the
	 * result is false. Any values beyond the array are ignored.
	 */
	public static boolean loadPsId(String strName, short[] psID) {
		boolean bRet = false;
		if (!LocalData.isInDataBase(CStock.m_instance,
				"emstock.db"))
			return bRet;

		LocalData localData = LocalData.createLocalData(CStock.m_instance,
				"emstock.db", "estock");
		byte[] bytData = localData.ReadData(strName);
		try {
			if (bytData != null && bytData.length > 0) {
				DataReader rReader = new DataReader(strName, bytData);
				rReader.readString();
				rReader.readInt();

				String strTest = rReader.readString();
				if (strTest.equals("x")) {
					int index = 0;
					while (rReader.available() > 0 && index < psID.length) {
						psID[index] = rReader.readShort();
						index++;
					}

					if (index == psID.length)
						bRet = true;
				}else{
					// older format: values stored in reverse order, first one as text
					int index = psID.length-1;
					// With four slots and marker text "7", 7 goes to psID[3] and the next shorts
					// fill slots 2, 1 and 0, so success means index ends at -1. Text that is not a
					// number throws, and the catch returns false.
					psID[index--] = Short.parseShort(strTest);
					while (rReader.available() > 0 && index >= 0) {
						psID[index--] = rReader.readShort();
					}

					if (index == -1)
						bRet = true;
				}
				rReader.Close();
			}
		} catch (Exception e) {
			bRet = false;
		} finally {
			localData.CloseData();
		}

		return bRet;
	}

}
