package IACC;

/*
 * Stand-in for Server of the IACC interface (IDL-generated there, not served), written from its
 * callers in cmg.stdapp.nokia_iacc: an IDL interface.
 */
public interface Server extends ServerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
