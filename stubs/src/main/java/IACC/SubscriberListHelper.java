package IACC;

/*
 * Stand-in for SubscriberListHelper of the IACC interface (IDL-generated there, not served), written
 * from its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of the IDL sequence
 * SubscriberList.
 */
public abstract class SubscriberListHelper
{
	public static String id()
	{
		return "IDL:IACC/SubscriberList:1.0";
	}

	public static IACC.Subscriber[] read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.Subscriber[] value = new IACC.Subscriber[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = IACC.SubscriberHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.Subscriber[] value)
	{
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			IACC.SubscriberHelper.write(out, value[i]);
	}
}
