package IACC;

/*
 * Stand-in for IACCExceptionHelper of the IACC interface (IDL-generated there, not served), written
 * from its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of IACCException.
 */
public abstract class IACCExceptionHelper
{
	public static String id()
	{
		return "IDL:IACC/IACCException:1.0";
	}

	public static IACC.IACCException read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.IACCException value = new IACC.IACCException();
		in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.IACCException value)
	{
		out.write_string(id());
	}
}
