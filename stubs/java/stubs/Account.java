/* Part of the stand-in servers (see StubServer). */
package stubs;

class Account
{
	static void register(StubServer server)
	{
	}
}
