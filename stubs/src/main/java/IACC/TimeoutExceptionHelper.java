package IACC;

/*
 * Stand-in for TimeoutExceptionHelper of the IACC interface (IDL-generated there, not served), written
 * from its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of TimeoutException.
 */
public abstract class TimeoutExceptionHelper
{
	public static String id()
	{
		return "IDL:IACC/TimeoutException:1.0";
	}

	public static IACC.TimeoutException read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.TimeoutException value = new IACC.TimeoutException();
		in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.TimeoutException value)
	{
		out.write_string(id());
	}
}
