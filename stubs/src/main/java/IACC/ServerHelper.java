package IACC;

/*
 * Stand-in for ServerHelper of the IACC interface (IDL-generated there, not served), written from its
 * callers in cmg.stdapp.nokia_iacc: the repository id, narrowing and marshalling of Server references.
 */
public abstract class ServerHelper
{
	public static String id()
	{
		return "IDL:IACC/Server:1.0";
	}

	public static IACC.Server narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof IACC.Server)
			return (IACC.Server) obj;
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		return stub(obj);
	}

	public static IACC.Server read(org.omg.CORBA.portable.InputStream in)
	{
		org.omg.CORBA.Object obj = in.read_Object();
		return obj == null || obj instanceof IACC.Server ? (IACC.Server) obj : stub(obj);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.Server value)
	{
		out.write_Object(value);
	}

	private static IACC.Server stub(org.omg.CORBA.Object obj)
	{
		_ServerStub stub = new _ServerStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		return stub;
	}
}
