/* Part of the stand-in servers (see StubServer). */
package stubs;

class News
{
	static void register(StubServer server)
	{
	}
}
