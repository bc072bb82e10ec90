/* Part of the stand-in servers (see StubServer): one request's head fields and its body. */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Request extends DataInputStream
{
	public final int type;
	/** The session id of the head; the login handler replaces it with the one it hands out. */
	public int session;
	/** The signed-in user of the session: a phone number, "imei:" and the device id for a guest, or null. */
	public final String user;

	Request(int type, int session, byte[] body, String user)
	{
		super(new ByteArrayInputStream(body));
		this.type = type;
		this.session = session;
		this.user = user;
	}

	/** A wire string: short count, then that many UTF-16 code units; a negative count is "". */
	public String readStr() throws IOException
	{
		int n = readShort();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(readChar());
		return sb.toString();
	}
}
