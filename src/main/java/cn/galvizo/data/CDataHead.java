package cn.galvizo.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Fixed 12-byte message header, all values big-endian as written by DataOutputStream.
 */
public class CDataHead 
{
	public short m_sHeadID;
	public short m_sDataType;
	public int m_nSessionID;
	public int m_nDataLength;
	/**
	 * 2 + 2 + 4 + 4 bytes: two shorts and two ints.
	 */
	public static int g_nDataHeadLength = 12;
	
	/**
	 * Field order here must match Read exactly. Write errors are rethrown unchecked.
	 */
	public void	Write(DataOutputStream dos)
	{
	    try {
	    	dos.writeShort(m_sHeadID);
	    	dos.writeShort(m_sDataType);
	    	dos.writeInt(m_nSessionID);
	    	dos.writeInt(m_nDataLength);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * On a short or failed read, the error is rethrown unchecked.
	 */
	public void	Read(DataInputStream dis)
	{
        try {
        	m_sHeadID = dis.readShort();
        	m_sDataType = dis.readShort();
        	m_nSessionID = dis.readInt(); 
        	m_nDataLength = dis.readInt();  
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
