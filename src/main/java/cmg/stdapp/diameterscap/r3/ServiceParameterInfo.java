/*
 * Converts a grouped Diameter AVP with code 607 to and from a service parameter type and value,
 * which travel as sub-AVPs 608 and 609 with vendor 193. The AVP constructor and
 * getServiceParameterInfoList decode incoming messages. getAsAvp rebuilds the group and leaves out
 * a type still at -1 or a null value. The type codes declared below are plain ints stored in the
 * type field.
 */
package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Service-Parameter-Info AVP holding a service parameter type and value.
 */
public class ServiceParameterInfo extends Avp {

	private static final long serialVersionUID = -226249498972741568L;
	
	public ServiceParameterInfo(Avp spInfoAvp) {
		
		// Sub-AVPs with other codes are ignored, and a repeated 608 or 609 keeps the last one
		// read. Any exception is swallowed, so a malformed AVP keeps whatever was read before the
		// failure and leaves the rest at -1 and null.
		try {
			Iterator iter = spInfoAvp.getDataAsGroup().iterator();
			while (iter.hasNext()) {
				Avp subAvp = (Avp) iter.next();
				switch(subAvp.getAvpCode()) {
				case 608:
					serviceParameterTypeM = subAvp.getAsInt();
					break;
				case 609:
					serviceParameterValueM = subAvp.getAsUTF8String();
					break;
				}
			}
		}
		catch (Exception e) {
			;
		}
	}

	public ServiceParameterInfo(int serviceParameterType, String serviceParameterValue) {
		serviceParameterTypeM = serviceParameterType;
		serviceParameterValueM = serviceParameterValue;
	}

	public boolean equals(ServiceParameterInfo spi) {
		if (spi == null)
			return false;
		// Only the argument's value is dereferenced. A null value in spi therefore throws
		// NullPointerException, while a null value here with a non-null value in spi simply
		// returns false.
		if ((spi.serviceParameterTypeM == serviceParameterTypeM) &&
				spi.serviceParameterValueM.equals(serviceParameterValueM))
			return true;
		else
			return false;		
	}
	

	/**
	 * Builds and returns the AVP.
	 */

	public Avp getAsAvp() {
		Avp servParamInfo = new
				Avp(607,
						193);
		LinkedList<Avp> subAvps = new LinkedList<Avp>();

		// Any negative type counts as unset and is left out. For example, a type of 7 becomes
		// sub-AVP 608 carrying 7, and -1 produces a group with at most the value member.
		if (serviceParameterTypeM > -1) {
			Avp typeAvp = new Avp(608,
					193);
			typeAvp.setData(serviceParameterTypeM);
			subAvps.add(typeAvp);
		}
		if (serviceParameterValueM != null) {
			Avp valueAvp = new Avp(609,
					193);
			valueAvp.setData(serviceParameterValueM);
			subAvps.add(valueAvp);
		}
		servParamInfo.setData(subAvps);

		return servParamInfo;
	}



	// global codes for service parameter types:

    public static final int SERVICE_PROVIDER_ID = 0;
    public static final int EXTENSION_NUMBER_1 = 1;
    public static final int EXTENSION_NUMBER_2 = 2;
    public static final int EXTENSION_NUMBER_3 = 3;
    public static final int EXTENSION_NUMBER_4 = 4;
    public static final int EXTENSION_TEXT = 5;
    public static final int GPRS_QUALITY_OF_SERVICE = 6;
    public static final int REDIRECTING_PARTY_NUMBER = 7;
    public static final int ORIGINATING_LOCATION_INFORMATION = 8;
    public static final int TERMINATING_LOCATION_INFORMATION = 9;
    public static final int REGION_CHARGING_ORIGIN = 10;
    public static final int SUBSCRIPTION_TYPE = 11;
    public static final int SMS_DELIVERY_STATUS = 12;
    public static final int TIMEZONE = 13;
    public static final int TRAFFIC_CASE = 14;
    public static final int DEDICATED_ACCOUNT_ID = 15;
    public static final int CALLING_PARTY_NUMBER = 16;
    public static final int CALLED_PARTY_NUMBER = 17;
    public static final int TELE_SERVICE_CODE = 18;
    public static final int SERVICE_KEY = 19;


	/**
	 * Overrides Avp.getType, so callers treating this as a plain Avp get the service parameter
	 * type.
	 */
	@Override
	public int getType() {
		return serviceParameterTypeM;
	}


	public void setType(int type) {
		this.serviceParameterTypeM = type;
	}


	public String getValue() {
		return serviceParameterValueM;
	}


	public void setValue(String value) {
		this.serviceParameterValueM = value;
	}


	/**
	 * -1 marks no type set, and getAsAvp relies on this marker.
	 */
	private int serviceParameterTypeM = -1;
	private String serviceParameterValueM = null;



    /**
	 * Builds and returns a list representing all Service-Parameter-Info Avps found
	 * in a given message.
	 * 
	 * @param msg The message to get the Service-Parameter-Info Avp from
	 */
	public static List<ServiceParameterInfo> getServiceParameterInfoList(DiameterMessage msg)
	throws AvpDataException {
		Avp[] myServiceParameterInfoAvps;

		try {
			// A NullPointerException from the lookup and a null result are both reported as
			// AvpDataException with the same message.
			myServiceParameterInfoAvps=msg.getAvps(607);
		} catch(NullPointerException e) {
			throw new AvpDataException("No Service-Parameter-Info Avps found");
		} catch(Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
		if (myServiceParameterInfoAvps==null) {
			throw new AvpDataException("No Service-Parameter-Info Avps found");
		}

		LinkedList<ServiceParameterInfo> serviceParameterInfoList =
				new LinkedList<ServiceParameterInfo>();
		
		// Each 607 AVP becomes one entry, in array order. A malformed AVP still adds an entry,
		// because the constructor swallows its decoding errors.
		for (int i=0; i<myServiceParameterInfoAvps.length; i++) {
			ServiceParameterInfo spInfo = new ServiceParameterInfo(myServiceParameterInfoAvps[i]);
			serviceParameterInfoList.add(spInfo);
		}

		return serviceParameterInfoList;
	}

}
