/* Part of the stand-in servers (see StubServer): the small market kept as data in stubs/data. */
package stubs;

public class Market
{
	static Market load()
	{
		return new Market();
	}
}
