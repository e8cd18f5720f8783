/*
 * Stores one value plus its type discriminator; each setter sets both, and each getter throws
 * BAD_OPERATION unless the discriminator matches, so a fresh instance's getters all throw.
 */
package org.telvivex.cs;

/*
 * Stand-in for TpChargingParameterValue of the Parlay API (IDL-generated there, not served), written
 * from its callers in cmg.protocols.parlay and cmg.stdapp.parlay: an IDL union.
 */
public final class TpChargingParameterValue implements org.omg.CORBA.portable.IDLEntity
{
	private java.lang.Object value;
	private org.telvivex.cs.TpChargingParameterValueType discriminator;

	public TpChargingParameterValue()
	{
	}

	public org.telvivex.cs.TpChargingParameterValueType discriminator()
	{
		return discriminator;
	}

	public int IntValue()
	{
		if (discriminator != org.telvivex.cs.TpChargingParameterValueType.P_CHS_PARAMETER_INT32)
			throw new org.omg.CORBA.BAD_OPERATION();
		return (Integer) value;
	}

	public void IntValue(int value)
	{
		discriminator = org.telvivex.cs.TpChargingParameterValueType.P_CHS_PARAMETER_INT32;
		this.value = value;
	}

	public float FloatValue()
	{
		if (discriminator != org.telvivex.cs.TpChargingParameterValueType.P_CHS_PARAMETER_FLOAT)
			throw new org.omg.CORBA.BAD_OPERATION();
		return (Float) value;
	}

	public void FloatValue(float value)
	{
		discriminator = org.telvivex.cs.TpChargingParameterValueType.P_CHS_PARAMETER_FLOAT;
		this.value = value;
	}

	public String StringValue()
	{
		if (discriminator != org.telvivex.cs.TpChargingParameterValueType.P_CHS_PARAMETER_STRING)
			throw new org.omg.CORBA.BAD_OPERATION();
		return (String) value;
	}

	public void StringValue(String value)
	{
		discriminator = org.telvivex.cs.TpChargingParameterValueType.P_CHS_PARAMETER_STRING;
		this.value = value;
	}

	public boolean BooleanValue()
	{
		if (discriminator != org.telvivex.cs.TpChargingParameterValueType.P_CHS_PARAMETER_BOOLEAN)
			throw new org.omg.CORBA.BAD_OPERATION();
		return (Boolean) value;
	}

	public void BooleanValue(boolean value)
	{
		discriminator = org.telvivex.cs.TpChargingParameterValueType.P_CHS_PARAMETER_BOOLEAN;
		this.value = value;
	}
}
