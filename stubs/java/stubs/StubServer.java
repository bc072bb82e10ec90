/*
 * Stand-in for the app's login server and quote server, which can't be had: one small HTTP server on a
 * loopback port. The app keeps its host names; the JVM's http.proxyHost/http.proxyPort point every request
 * at this server, which reads the 12-byte head (0x1122, type, session id, length) and the body, dispatches
 * on the head's data type and answers with head (0x1122, type+1, exact length) and the body the screen reads.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer
{
	/** Answers one request type: reads the body from rq and writes the reply body to out. */
	public interface Handler
	{
		void handle(Request rq, Reply out) throws IOException;
	}

	/** The quote host the login reply names; requests to it reach this server through the proxy setting. */
	public static final String QUOTE_HOST = "quote.server.example:80";

	private final ServerSocket m_socket;
	private final Map<Integer, Handler> m_handlers = new HashMap<Integer, Handler>();
	/** Request types in the order they arrived, for tests that check what the app asked for. */
	public final List<Integer> requests = Collections.synchronizedList(new ArrayList<Integer>());
	/** The last request body of each type. */
	public final Map<Integer, byte[]> lastBodies = Collections.synchronizedMap(new HashMap<Integer, byte[]>());

	public final Market market;
	public final SignIn signIn;

	public StubServer(int port) throws IOException
	{
		m_socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		market = Market.load();
		signIn = new SignIn();
		signIn.register(this);
		Quotes.register(this);
		News.register(this);
		Articles.register(this);
		Charts.register(this);
		Account.register(this);
		WatchList.register(this);
		Thread t = new Thread(this::acceptLoop, "stub-server");
		t.setDaemon(true);
		t.start();
	}

	/** The rows of a data file in stubs/data: each line split at its tabs, comment (#) and blank lines left out. */
	public static List<String[]> rows(String file)
	{
		List<String[]> rows = new ArrayList<String[]>();
		try
		{
			for (String line : Files.readAllLines(Paths.get("stubs", "data", file), StandardCharsets.UTF_8))
				if (!line.startsWith("#") && line.trim().length() > 0)
					rows.add(line.split("\t"));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("can't read stubs/data/" + file, e);
		}
		return rows;
	}

	public int port()
	{
		return m_socket.getLocalPort();
	}

	public void on(int type, Handler h)
	{
		m_handlers.put(type, h);
	}

	/** Points this JVM's HTTP requests, to any host, at this server. */
	public StubServer pointJvmAtIt()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port()));
		return this;
	}

	public void close() throws IOException
	{
		m_socket.close();
	}

	private void acceptLoop()
	{
		while (!m_socket.isClosed())
		{
			try
			{
				Socket s = m_socket.accept();
				Thread t = new Thread(() -> serve(s), "stub-conn");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private void serve(Socket s)
	{
		try (Socket sock = s)
		{
			InputStream in = sock.getInputStream();
			String requestLine = readLine(in);
			int length = 0;
			for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in))
			{
				int colon = h.indexOf(':');
				if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
					length = Integer.parseInt(h.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(length);
			byte[] reply = requestLine != null && requestLine.startsWith("POST ") ? answer(body) : null;
			OutputStream out = sock.getOutputStream();
			String status = reply == null ? "404 Not Found" : "200 OK";
			if (reply == null)
				reply = new byte[0];
			out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
					+ reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply);
			out.flush();
		}
		catch (IOException e)
		{
			// the client went away; nothing to answer
		}
	}

	/** Head and body of the reply to one request, or null when nothing answers its type. */
	byte[] answer(byte[] request) throws IOException
	{
		if (request.length < 12)
			return null;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(request));
		short headId = dis.readShort();
		int type = dis.readShort() & 0xffff;
		int session = dis.readInt();
		dis.readInt();
		Handler h = m_handlers.get(type);
		if (headId != 0x1122 || h == null)
			return null;
		byte[] body = new byte[request.length - 12];
		dis.readFully(body);
		requests.add(type);
		lastBodies.put(type, body);
		Request rq = new Request(type, session, body, signIn.userOf(session));
		Reply out = new Reply();
		h.handle(rq, out);
		byte[] data = out.toByteArray();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream head = new DataOutputStream(bos);
		head.writeShort(0x1122);
		head.writeShort(type + 1);
		head.writeInt(rq.session);
		head.writeInt(data.length);
		head.write(data);
		return bos.toByteArray();
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return c < 0 && sb.length() == 0 ? null : sb.toString();
	}
}
