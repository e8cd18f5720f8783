package IACC;

/*
 * Stand-in for ConnectionExhaustedExceptionHelper of the IACC interface (IDL-generated there, not
 * served), written from its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of
 * ConnectionExhaustedException.
 */
public abstract class ConnectionExhaustedExceptionHelper
{
	public static String id()
	{
		return "IDL:IACC/ConnectionExhaustedException:1.0";
	}

	public static IACC.ConnectionExhaustedException read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.ConnectionExhaustedException value = new IACC.ConnectionExhaustedException();
		in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.ConnectionExhaustedException value)
	{
		out.write_string(id());
	}
}
