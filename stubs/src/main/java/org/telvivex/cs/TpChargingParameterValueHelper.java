/*
 * Marshals the union as its discriminator followed by the selected branch; only id, read and write
 * exist here, while a generated IDL helper also has insert, extract and type.
 */
package org.telvivex.cs;

/*
 * Stand-in for TpChargingParameterValueHelper of the Parlay API (IDL-generated there, not served),
 * written from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: the repository id and
 * marshalling of TpChargingParameterValue.
 */
public abstract class TpChargingParameterValueHelper
{
	public static String id()
	{
		return "IDL:org/telvivex/cs/TpChargingParameterValue:1.0";
	}

	public static org.telvivex.cs.TpChargingParameterValue read(org.omg.CORBA.portable.InputStream in)
	{
		org.telvivex.cs.TpChargingParameterValue value = new org.telvivex.cs.TpChargingParameterValue();
		switch (org.telvivex.cs.TpChargingParameterValueTypeHelper.read(in).value())
		{
		case org.telvivex.cs.TpChargingParameterValueType._P_CHS_PARAMETER_INT32:
			value.IntValue(in.read_long());
			break;
		case org.telvivex.cs.TpChargingParameterValueType._P_CHS_PARAMETER_FLOAT:
			value.FloatValue(in.read_float());
			break;
		case org.telvivex.cs.TpChargingParameterValueType._P_CHS_PARAMETER_STRING:
			value.StringValue(in.read_string());
			break;
		case org.telvivex.cs.TpChargingParameterValueType._P_CHS_PARAMETER_BOOLEAN:
			value.BooleanValue(in.read_boolean());
			break;
		default:
			throw new org.omg.CORBA.BAD_OPERATION();
		}
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, org.telvivex.cs.TpChargingParameterValue value)
	{
		org.telvivex.cs.TpChargingParameterValueTypeHelper.write(out, value.discriminator());
		switch (value.discriminator().value())
		{
		case org.telvivex.cs.TpChargingParameterValueType._P_CHS_PARAMETER_INT32:
			out.write_long(value.IntValue());
			break;
		case org.telvivex.cs.TpChargingParameterValueType._P_CHS_PARAMETER_FLOAT:
			out.write_float(value.FloatValue());
			break;
		case org.telvivex.cs.TpChargingParameterValueType._P_CHS_PARAMETER_STRING:
			out.write_string(value.StringValue());
			break;
		case org.telvivex.cs.TpChargingParameterValueType._P_CHS_PARAMETER_BOOLEAN:
			out.write_boolean(value.BooleanValue());
			break;
		default:
			throw new org.omg.CORBA.BAD_OPERATION();
		}
	}
}
