package cn.galvizo.l2;

import org.junit.After;
import org.junit.Before;

import stubs.StubServer;

/**
 * What every test against the stand-in server shares: the server, started before each test, and the app driver;
 * after the test the app quits and the server closes. Subclasses run with FreshRunner.
 */
public abstract class AppTest
{
	StubServer server;
	AppDriver app = new AppDriver();

	@Before
	public void startServer() throws Exception
	{
		server = new StubServer(0).pointJvmAtIt();
	}

	@After
	public void quitAppAndCloseServer() throws Exception
	{
		app.quit();
		server.close();
	}
}
