package com.a.a.a;

/**
 * The cash machine's calls under descriptive names, each handing on to the native method of b or c
 * that the native library binds. The library must be loaded first (DefaultNativeLibrary.isAvailable).
 * Each int result is the device's status code, 0 meaning success; the array arguments receive the
 * values the device reports back.
 */
public class PaymentNativeBridge extends c
{
	/** Sets the connection string, e.g. "pro:arq;cha:tcp;addr:HOST;port:PORT". */
	public int configure(String connection)
	{
		return a(connection);
	}

	public int connect()
	{
		return a();
	}

	public int disconnect()
	{
		return b();
	}

	/** Opens a session for the terminal, stamped with the time as yyyyMMddHHmmss. */
	public int openSession(String terminalId, String timestamp)
	{
		return a(terminalId, timestamp);
	}

	public int closeSession()
	{
		return d();
	}

	/** Starts taking cash in the given currencies, e.g. {"EUR"}. */
	public int startAcceptance(String[] currencies)
	{
		return a(currencies);
	}

	/** Reads the amount accepted so far, in cents, into amount[0]. */
	public int pollAccepted(int[] amount, String[] unfiled, String[] filed)
	{
		return a(amount, unfiled, filed);
	}

	/** Stops taking cash; amount[0] receives the total accepted, in cents. */
	public int stopAcceptance(int[] amount, byte type, String[] notes, String[] coins)
	{
		return a(amount, type, notes, coins);
	}

	/** Pays out amount[0] cents; amount[0] receives what was actually paid. */
	public int payOut(int[] amount, byte type, String[] notes, String[] coins)
	{
		return b(amount, type, notes, coins);
	}
}
