/* Part of the stand-in servers (see StubServer). */
package stubs;

class Articles
{
	static void register(StubServer server)
	{
	}
}
