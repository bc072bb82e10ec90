/*
 * Wraps a DataInputStream, either passed in or built over a byte array, and reads big-endian ints,
 * shorts, bytes and length-prefixed UTF strings from it. After Close, every read throws
 * NullPointerException and available returns 0.
 */
package cn.galvizo.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DataReader 
{
	// 名称
	protected String            m_strReaderName = null;
	// 数据流
	protected DataInputStream   m_inStream = null;
	
	/*
	 * 构造函数
	 */
	public DataReader(DataInputStream inStream) 
	{
		m_inStream = null;
		m_inStream = inStream;
	}

	/*
	 * 构造函数
	 */
	public DataReader(String strName, byte[] data) 
	{
		m_strReaderName = null;
		m_strReaderName = strName;
		ByteArrayInputStream bytInStream;
		bytInStream = new ByteArrayInputStream(data);
		m_inStream = null;
		m_inStream = new DataInputStream(bytInStream);
	}

	/* 
	 * 关闭数据流
	 */
	public void Close()
	{
		// Errors on close are swallowed, and the stream reference is cleared only if close did not
		// throw.
		try
		{
			m_strReaderName = null;
			if (m_inStream != null)
			{
				m_inStream.close();
			}
			m_inStream = null;
		}
		catch (Exception error)
		{
		}
	}
	
	/*
	 * 读取avalable
	 */
	public int available()
	{
	    // Returns 0 both when the reader is closed and when the stream reports an I/O error, so 0
	    // alone does not mean the data is exhausted.
	    if (m_inStream!=null){
	    try {
			return  m_inStream.available();
		} catch (IOException error) {
			error.printStackTrace();
		}}
	    return 0;
		
		
	}
	/* 
	 * 从文件或网络中读取整型
	 */
	public int readInt() throws Exception
	{
		if (m_inStream == null)
		{
			throw new NullPointerException("readInt error.");
		}
		return m_inStream.readInt();
	}
	
	/* 
	 * 从文件或网络中读取字节
	 */
	public byte readByte() throws Exception
	{
		if (m_inStream == null)
		{
			throw new NullPointerException("readByte error.");
		}
		return m_inStream.readByte();
	}
	
	/* 
	 * 从文件或网络中读取短整型
	 */
	public short readShort() throws Exception
	{
		if (m_inStream == null)
		{
			throw new NullPointerException("readShort error.");
		}
		return m_inStream.readShort();
	}

	/* 
	 * 从文件或网络中读取字符串
	 */
	public String readString() throws Exception
	{
		if (m_inStream == null)
		{
			throw new NullPointerException("readString error.");
		}
		// readUTF expects a two-byte length followed by modified UTF-8, which matches
		// DataWriter.writeString.
		return m_inStream.readUTF();
	}
}
