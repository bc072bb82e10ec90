/* Part of the stand-in servers (see StubServer). */
package stubs;

class Charts
{
	static void register(StubServer server)
	{
	}
}
