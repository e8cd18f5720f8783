package IACC;

/*
 * Stand-in for OneAttributeHelper of the IACC interface (IDL-generated there, not served), written
 * from its callers in cmg.stdapp.nokia_iacc: the repository id and marshalling of OneAttribute.
 */
public abstract class OneAttributeHelper
{
	public static String id()
	{
		return "IDL:IACC/OneAttribute:1.0";
	}

	public static IACC.OneAttribute read(org.omg.CORBA.portable.InputStream in)
	{
		IACC.OneAttribute value = new IACC.OneAttribute();
		value.level = in.read_long();
		value.name = in.read_string();
		value.value = in.read_string();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, IACC.OneAttribute value)
	{
		out.write_long(value.level);
		out.write_string(value.name);
		out.write_string(value.value);
	}
}
