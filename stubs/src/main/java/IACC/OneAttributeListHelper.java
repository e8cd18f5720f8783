package IACC;

/*
 * Stand-in for OneAttributeListHelper of the IACC interface (IDL-generated there, not served), written
 * from its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of the IDL sequence
 * OneAttributeList.
 */
public abstract class OneAttributeListHelper
{
	public static String id()
	{
		return "IDL:IACC/OneAttributeList:1.0";
	}

	public static IACC.OneAttribute[] read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.OneAttribute[] value = new IACC.OneAttribute[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = IACC.OneAttributeHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.OneAttribute[] value)
	{
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			IACC.OneAttributeHelper.write(out, value[i]);
	}
}
