package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * Service unit with type, value and currency code.
 */
public class Unit {
	public Unit(int unitType, double unitValue, int currencyCode) {
		unitTypeM = unitType;
		unitValueM = new UnitValue(unitValue);
		currencyCodeM = currencyCode;
	}

	/**
	 * The currency code stays -1, so getAsAvp leaves out Currency-Code.
	 */
	public Unit(int unitType, double unitValue) {
		unitTypeM = unitType;
		unitValueM = new UnitValue(unitValue);
	}

	/**
	 * A null AVP leaves every field at its default. A member that cannot be decoded throws
	 * IllegalArgumentException. Code 612 is parsed by UnitValue.
	 */
	public Unit(Avp unitAvp) {
		Object[] subAvps;

		if (unitAvp == null)
			return;
		try {
			subAvps = unitAvp.getDataAsGroup().toArray();
			for (int i=0; i<subAvps.length; i++) {
				switch(((Avp) subAvps[i]).getAvpCode()) {
					case 611:
						unitTypeM = ((Avp) subAvps[i]).getAsInt();
						break;
					case 612:
						unitValueM = new UnitValue((Avp) subAvps[i]);
						break;
					case 544:
						currencyCodeM = ((Avp) subAvps[i]).getAsInt();
						break;
				}
			}
		}
		catch (AvpDataException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Unit(int unitType, UnitValue unitValue) {
		unitTypeM = unitType;
		unitValueM = unitValue;
	}

    public Unit(int unitType, UnitValue unitValue, int currencyCode) {
    	unitTypeM = unitType;
    	unitValueM = unitValue;
    	currencyCodeM=currencyCode;
    }
    
    /**
     * Both this unit's value and aUnit must be non-null. Values are compared through
     * UnitValue.equals.
     */
    public boolean equals(Unit aUnit) {
    	if (unitTypeM==aUnit.unitTypeM && unitValueM.equals(aUnit.unitValueM)
    			&& currencyCodeM==aUnit.currencyCodeM) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }

    /**
	 * Builds and returns the AVP with the given AVP code.
	 */
	public Avp getAsAvp(int avpCode) {
		List<Avp> subAvps=new LinkedList<Avp>();

		// Build Sub-Avp Unit-Type 
		Avp unitTypeAvp = new Avp(611, 193);
		// Unit-Type is always sent, even when unset (-1).
		unitTypeAvp.setData(unitTypeM);
		subAvps.add(unitTypeAvp);

		// Build Sub-Avp Unit-Value
		if (unitValueM != null) {
			Avp unitValueAvp = unitValueM.getAsAvp();
			subAvps.add(unitValueAvp);
		}

		// Build Sub-Avp Currency-Code
		if (currencyCodeM>-1) {
			Avp currencyCodeAvp = new Avp(544, 193);
			currencyCodeAvp.setData(currencyCodeM);
			subAvps.add(currencyCodeAvp);
		}


		// Build the new avp

		Avp aUnitAvp = new Avp(avpCode, 193);
		aUnitAvp.setData(subAvps);
		return aUnitAvp;
	}

    public static final int TIME = 0;
    public static final int VOLUME = 1;
    public static final int EVENT = 2;
    public static final int MONEY = 3;


	public int getUnitType() {
		return unitTypeM;
	}

	public void setUnitType(int unitType) {
		this.unitTypeM = unitType;
	}

	public UnitValue getUnitValueInstance() {
		return unitValueM;
	}

	/**
	 * A missing Unit-Value reads as 0.
	 */
	public double getUnitValue() {
		if (unitValueM==null) {
			return 0;
		}
		return unitValueM.getAsDouble();
	}

	public void setUnitValue(UnitValue unitValue) {
		this.unitValueM = unitValue;
	}
	
	public void setUnitValue(double unitValue) {
		this.unitValueM = new UnitValue(unitValue);
	}
	
	@Override
	public String toString() {
		String str = new String();
		str += "Unit values:\n";
		if (unitTypeM<0) {
			str += "Unit-Type not set.\n";
		} else {
			str += "Unit-Type     = " + Integer.toString(unitTypeM) + "\n";
		}
		if (unitValueM!=null) {
			str += unitValueM.toString();
		} else {
			str += "Unit-Value not set.\n";
		}
		if (currencyCodeM<0) {
			str += "Currency-Code not set.\n";
		} else {
			str += "Currency-Code = " + Integer.toString(currencyCodeM) + "\n";
		}
		return str;
	}

	public int getCurrencyCode() {
		return currencyCodeM;
	}
	
	public void setCurrencyCode(int currencyCode)
	{
		this.currencyCodeM = currencyCode;
	}



	private int unitTypeM = -1;
	private UnitValue unitValueM = null;
	private int currencyCodeM = -1;


    /**
	 * Builds and returns a list representing all Used-Service-Unit Avps found
	 * in a given message.
	 * 
	 * @param msgM The message to get the Used-Service-Unit Avp from
	 */
	
	public static List<Unit> getUsedServiceUnitList(DiameterMessage msgM)
	throws AvpDataException {
		Avp[] myUsedServiceUnitAvps;
		// A NullPointerException and a null result both become AvpDataException. An empty array
		// gives an empty list.
		try {
			myUsedServiceUnitAvps=msgM.getAvps(613);
		} catch(NullPointerException e) {
			throw new AvpDataException("No Used-Service-Unit Avp found");
		} catch(Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
		if (myUsedServiceUnitAvps==null) {
			throw new AvpDataException("No Used-Service-Unit Avp found");
		}

		LinkedList<Unit> usedServiceUnits=new LinkedList<Unit>();
		for (int i=0; i<myUsedServiceUnitAvps.length; i++) {
			Unit usedSUnit = new Unit(myUsedServiceUnitAvps[i]);
			usedServiceUnits.add(usedSUnit);
		}
		return usedServiceUnits;
	}

    /**
	 * Builds and returns a list representing all Requested-Service-Unit Avps found
	 * in a given message.
	 * 
	 * @param msg The message to get the Requested-Service-Unit Avp from
	 */
	public static List<Unit> getRequestedServiceUnitList(
			DiameterMessage msg)
	throws AvpDataException {
		Avp[] reqServiceUnitAvps;

		try {
			reqServiceUnitAvps=msg.getAvps(606);
		} catch(NullPointerException e) {
			throw new AvpDataException("No Requested-Service-Unit Avps found");
		} catch(Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
		if (reqServiceUnitAvps==null) {
			throw new AvpDataException("No Requested-Service-Unit Avps found");
		}

		LinkedList<Unit> usedServiceUnits=
				new LinkedList<Unit>();
		// A malformed entry throws IllegalArgumentException from the Unit constructor.
		for (int i=0; i<reqServiceUnitAvps.length; i++) {
			Unit usedSUnit = new Unit(reqServiceUnitAvps[i]);
			usedServiceUnits.add(usedSUnit);
		}
		return usedServiceUnits;
	}

}
