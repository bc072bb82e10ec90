/* Part of the stand-in servers (see StubServer): a reply body under construction. */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Reply extends DataOutputStream
{
	public Reply()
	{
		super(new ByteArrayOutputStream());
	}

	/** A wire string: short count, then UTF-16 code units, as CGlobal.ReadString reads it. */
	public void writeStr(String s) throws IOException
	{
		writeShort(s.length());
		writeChars(s);
	}

	public byte[] toByteArray()
	{
		return ((ByteArrayOutputStream) out).toByteArray();
	}
}
