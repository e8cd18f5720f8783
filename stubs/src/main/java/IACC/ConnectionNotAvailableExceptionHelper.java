package IACC;

/*
 * Stand-in for ConnectionNotAvailableExceptionHelper of the IACC interface (IDL-generated there, not
 * served), written from its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of
 * ConnectionNotAvailableException.
 */
public abstract class ConnectionNotAvailableExceptionHelper
{
	public static String id()
	{
		return "IDL:IACC/ConnectionNotAvailableException:1.0";
	}

	public static IACC.ConnectionNotAvailableException read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.ConnectionNotAvailableException value = new IACC.ConnectionNotAvailableException();
		in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.ConnectionNotAvailableException value)
	{
		out.write_string(id());
	}
}
