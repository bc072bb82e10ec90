/* Part of the stand-in servers (see StubServer). */
package stubs;

class WatchList
{
	static void register(StubServer server)
	{
	}
}
