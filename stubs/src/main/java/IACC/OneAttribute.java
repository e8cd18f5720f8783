package IACC;

/*
 * Stand-in for OneAttribute of the IACC interface (IDL-generated there, not served), written from its
 * callers in cmg.stdapp.nokia_iacc: an IDL struct.
 */
public final class OneAttribute implements org.omg.CORBA.portable.IDLEntity
{
	public int level = 0;
	public String name = null;
	public String value = null;

	public OneAttribute()
	{
	}

	public OneAttribute(int level, String name, String value)
	{
		this.level = level;
		this.name = name;
		this.value = value;
	}
}
