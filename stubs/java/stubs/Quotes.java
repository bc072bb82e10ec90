/* Part of the stand-in servers (see StubServer). */
package stubs;

class Quotes
{
	static void register(StubServer server)
	{
	}
}
