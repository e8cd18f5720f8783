package IACC;

/*
 * Stand-in for SubscriberHelper of the IACC interface (IDL-generated there, not served), written from
 * its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of Subscriber.
 */
public abstract class SubscriberHelper
{
	public static String id()
	{
		return "IDL:IACC/Subscriber:1.0";
	}

	public static IACC.Subscriber read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.Subscriber value = new IACC.Subscriber();
		value.info = IACC.OneAttributeListHelper.read(in);
		value.request_id = in.read_long();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.Subscriber value)
	{
		IACC.OneAttributeListHelper.write(out, value.info);
		out.write_long(value.request_id);
	}
}
