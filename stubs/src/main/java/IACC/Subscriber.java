package IACC;

/*
 * Stand-in for Subscriber of the IACC interface (IDL-generated there, not served), written from its
 * callers in cmg.stdapp.nokia_iacc: an IDL struct.
 */
public final class Subscriber implements org.omg.CORBA.portable.IDLEntity
{
	public IACC.OneAttribute[] info = null;
	public int request_id = 0;

	public Subscriber()
	{
	}

	public Subscriber(IACC.OneAttribute[] info, int request_id)
	{
		this.info = info;
		this.request_id = request_id;
	}
}
