package IACC;

/*
 * Stand-in for RemoteExceptionHelper of the IACC interface (IDL-generated there, not served), written
 * from its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of RemoteException.
 */
public abstract class RemoteExceptionHelper
{
	public static String id()
	{
		return "IDL:IACC/RemoteException:1.0";
	}

	public static IACC.RemoteException read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.RemoteException value = new IACC.RemoteException();
		in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.RemoteException value)
	{
		out.write_string(id());
	}
}
