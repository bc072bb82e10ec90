/*
 * Accumulates big-endian binary values in an in-memory buffer through a DataOutputStream. Callers
 * write values, then take the bytes with getBytes. Close drops both streams, so later writes throw
 * NullPointerException and getBytes returns an empty array.
 */
package cn.galvizo.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class DataWriter 
{
	/*
	 * 名称
	 */
	protected String m_strWriterName = null;
	
	/*
	 * 数据流对象
	 */
	protected DataOutputStream 	m_dosStream;
	
	/*
	 * 输出字节流
	 */
	public ByteArrayOutputStream 	m_bytOutStream = null;	
	
	public DataWriter()
	{
		Init();
	}

	/*
	 * 构造函数
	 */
	public DataWriter(String strName) 
	{
		m_strWriterName = strName;
		Init();
	}

	/**
	 * Both constructors call this. m_dosStream writes straight into m_bytOutStream, so getBytes
	 * sees everything written so far without a flush.
	 */
	private void Init()
	{
		m_bytOutStream = null;
		m_bytOutStream = new ByteArrayOutputStream();
		m_dosStream = null;
		m_dosStream = new DataOutputStream(m_bytOutStream);
	}
	
	/*
	 * 关闭数据流
	 */
	public void Close()
	{
		// Close failures are ignored, and the fields are cleared either way.
		try
		{
			m_bytOutStream.close();
			m_dosStream.close();
		}
		catch (Exception error)
		{
		}
		m_strWriterName = null;
		m_bytOutStream = null;
		m_dosStream = null;
	}
	
	public byte[] getBytes()
	{
		if (m_bytOutStream == null)
		{
			return new byte[0];
		}
		// toByteArray returns a copy, so later writes do not change an array already handed out.
		byte[] data = m_bytOutStream.toByteArray();
		if (data == null)
		{
			data = new byte[0];
		}
		return data;
	}

	public void writeBytes(byte[] data) throws Exception
	{
		if (m_dosStream == null)
		{
			throw new NullPointerException("{DataWriter} writeBytes error.");
		}
		m_dosStream.write(data);
	}
	
	public void writeInt(int nValue) throws Exception
	{
		if (m_dosStream == null)
		{
			throw new NullPointerException("{DataWriter} writeInt error, Stream is null");
		}
		m_dosStream.writeInt(nValue);
	}

	public void writeByte(byte byteValue) throws Exception
	{
		if (m_dosStream == null)
		{
			throw new NullPointerException("{DataWriter} writeInt error, Stream is null");
		}
		m_dosStream.writeByte(byteValue);
	}
	
	public void writeShort(short sValue) throws Exception
	{
		if (m_dosStream == null)
		{
			throw new NullPointerException("{DataWriter} writeInt error, Stream is null");
		}
		m_dosStream.writeShort(sValue);
	}

	public void writeString(String strValue) throws Exception
	{
		if (m_dosStream == null)
		{
			throw new NullPointerException("{DataWriter} writeInt error, Stream is null");
		}
		// writeUTF emits a two-byte length and then modified UTF-8, so an encoded string longer
		// than 65535 bytes is rejected with an exception.
		m_dosStream.writeUTF(strValue);
	}
}
