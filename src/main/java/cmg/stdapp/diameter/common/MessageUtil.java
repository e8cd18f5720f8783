/*
 * Static helpers that move values between MapEvent parameters and Diameter messages. They set the
 * P and T header bits from configured flags and copy header identifiers and flag strings from
 * TracingUtil into an event. They also read event parameters as String, Integer or Boolean, build
 * an ApplicationId, and produce a response counter name from an answer. Each typed getter returns
 * null when the event or key is null, and each MapEventParameterInfo overload delegates to the
 * String overload using the parameter name.
 */
package cmg.stdapp.diameter.common;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEventParameterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterProfile;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.Iterator;
import java.util.List;

/**
 * This Utility class has following methods :
 * 
 * checkP-Flag
 * 
 * checkT-flag
 * 
 *
 *  This class is for implementation of Tracing Inside Diameter Application. 
 * 
 *
 */
public class MessageUtil {
	/**
	 * A null or false setting leaves the bit untouched, so this method can only set the bit, never
	 * clear it; the string "true" counts as set.
	 */
	public static void checkProxiableBit(final MapEvent event,final DiameterMessage request) {
    	Boolean value = getParameterAsBool(event, DiameterProfile.P_FLAG);
    	// Set the P flag only if it is configured as true.
    	if (value != null && value) {
   	    	request.setProxiableBit(value);
    	}
    }
    
    /**
     * Follows the same rule as the P flag, but reads the T_FLAG parameter.
     */
    public static void checkRetransmitBit(final MapEvent event,final DiameterMessage request) {
    	Boolean value = getParameterAsBool(event, DiameterProfile.T_FLAG);
        // Set the T flag only if it is configured as true.
    	 if (value != null && value) {
	    	request.setRetransmitBit(true);
    	 }
    }
    

	/**
	 * Copies the flag string, end-to-end id, hop-by-hop id, application id and command code into
	 * the event under the frontend profile keys.
	 */
	public static void addHeaderInformation(DiameterMessage msg, MapEvent event) {
		String headerFlagValue = TracingUtil.getHeaderFlagsString(msg);
		event.addParameter(
				com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.HEADER_FLAGS,
				headerFlagValue);

		int endToendIdValue = msg.getEndId();
		event.addParameter(
				com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.END_TO_END_ID,
				endToendIdValue);

		int hopByhopIdValue = msg.getHopId();
		event.addParameter(
				com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.HOP_BY_HOP_ID,
				hopByhopIdValue);

		int applicationId = msg.getApplicationId();
		event.addParameter(
				com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.APPLICATION_ID,
				applicationId);
		
		
		if(!event.getParameterContainer().containsKey(com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.COMMAND_CODE)) {
		}

		event.addParameter(
				com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.COMMAND_CODE,
				msg.getCommandCode());
	}
	
	
	
	public static String getParameterAsString(final MapEvent event, final MapEventParameterInfo key) {
    	return getParameterAsString(event, key == null ? null : key.parameterName());
    }
    
	public static String getParameterAsString(final MapEvent event, final String key) {
		// The chained conditional checks the key first and then the event, so neither being null
		// causes a lookup.
		Object value = key == null ? null : event == null ? null : event.get(key);
        return value == null ? null : String.valueOf(value);
    }

	
	
  // if event is null, you get Application-Id = 0
    public static ApplicationId getApplicationId(final MapEvent event) {
    	// A missing or non-numeric id becomes 0. Example: auth id 4 with no acct id gives
    	// ApplicationId(0, 0, 4).
    	Integer i = null;
    	i = getParameterAsInt(event, com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.AUTH_APPLICATION_ID);
		int authAppId = (i == null ? 0 : i);
		i = getParameterAsInt(event, com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.ACCT_APPLICATION_ID);
		int acctAppId = (i == null ? 0 : i);
		return new ApplicationId(0, acctAppId, authAppId);
    }

	public static Integer getParameterAsInt(final MapEvent event, final MapEventParameterInfo key) {
    	return getParameterAsInt(event, key == null ? null : key.parameterName());
    }

    /**
     * A Number is truncated by intValue (3.9 becomes 3). Strings go through Integer.parseInt, so
     * "5.0" or " 5" give null.
     */
    public static Integer getParameterAsInt(final MapEvent event, final String key) {
    	Integer i = null;
        Object value = key == null ? null : event == null ? null : event.get(key);
        if (value != null) {
            if (value instanceof Number) {
                i = ((Number)value).intValue();
            } else {
                try {
                    i = Integer.parseInt(String.valueOf(value));
                } catch (Exception e) {
                    //still null
                }
            }
        }
        return i;
    }

    public static Boolean getParameterAsBool(final MapEvent event, final MapEventParameterInfo key) {
    	return getParameterAsBool(event, key == null ? null : key.parameterName());
    }

    public static Boolean getParameterAsBool(final MapEvent event, final String key) {
    	Boolean b = null;
        Object value = key == null ? null : event == null ? null : event.get(key);
        if (value != null) {
            if (value instanceof Boolean) {
                b = (Boolean)value;
            } else {
                // Boolean.valueOf(String) is true only for "true" in any letter case, so values
                // such as "yes" or "1" give false, not null.
                b = Boolean.valueOf(String.valueOf(value));
            }
        }
        return b;
    }
    

	/**
	 * The generated relayInfo string looks like this:
	 *
	 * <OriginRealm>,<ApplicationId>,<OriginHost>,<SUCCESS|FAILED>
	 * <p>
	 * For example,
	 *
	 * <pre>
	 * realm.example,4,peer.realm.example,SUCCESS
	 * </pre>
	 * <p>
	 *
	 * @param theAnswer
	 *            the Answer that this counter name is based on.
	 * @return the relay info String
	 */
	public static String createResponseCounterName(DiameterAnswer theAnswer) {
		String relayInfo = "";
		String originRealm = "";
		String applicationId = "";
		String peerInfo = "";
		final String DELIMITER = ",";

		Avp experimentalResultCodeAvp = null;

		try {
			// Origin-Host AVP
			final Avp originHostAvp = theAnswer.getAvp(264);
			if (originHostAvp != null) {
				peerInfo = originHostAvp.getAsUTF8String();

			}

			// Origin-Realm AVP
			final Avp originRealmAvp = theAnswer.getAvp(296);
			if (originRealmAvp != null) {
				originRealm = originRealmAvp.getAsUTF8String();
			}

			// Concatenation turns the numeric application id into decimal text.
			applicationId = applicationId + theAnswer.getApplicationId();

			relayInfo = originRealm + DELIMITER + applicationId + DELIMITER + peerInfo;

			int resultCodeAvpVal;
			try {
				//if result code is exist then it will return the value of result code otherwise will throw Exception 
				resultCodeAvpVal = theAnswer.getResultCode(); 
			} catch (Exception e) {
				// An answer without a readable Result-Code is treated as 0, which triggers the
				// Experimental-Result lookup.
				resultCodeAvpVal = 0;
			}

			// if Result Code is 0, then check presence of Experimental-Result-Code AVP
			if (resultCodeAvpVal == 0) {
				// Call the Extract Experimental-Result-Code AVP Function
				experimentalResultCodeAvp = extractExperimentalResultAvp(theAnswer);
			}

			// The result is SUCCESS when Result-Code is in [2000, 3000), or when it is 0 and
			// Experimental-Result-Code is in that range; anything else is FAILED. Example: no
			// Result-Code with an experimental code of 2001 gives "realm,4,host,SUCCESS".
			if (resultCodeAvpVal >= 2000 && resultCodeAvpVal < 3000) {
				relayInfo = relayInfo + DELIMITER + "SUCCESS";
			} else if ((experimentalResultCodeAvp != null) && ((experimentalResultCodeAvp.getAsInt() >= 2000  && experimentalResultCodeAvp.getAsInt() < 3000))) {
				relayInfo = relayInfo + DELIMITER + "SUCCESS";
			}else {
				relayInfo = relayInfo + DELIMITER + "FAILED";
			}

		} catch (AvpDataException e1) {
			// Any read failure returns an empty string instead of a partly built name.
			relayInfo = "";
		} catch (Exception exception) {
			relayInfo = "";
		}

		return relayInfo;
	}

	/**
	 * This method will extract Experimental-Result-Code AVP if present
	 * 
	 * @param theAnswer
	 * @return AVP object
	 * @throws AvpDataException
	 */
	private static Avp extractExperimentalResultAvp(DiameterAnswer theAnswer)
			throws AvpDataException {
		// Experimental-Result AVP
		Avp experimentalResultAvp = theAnswer.getAvp(297);
		Avp experimentalResultCodeAvp = null;

		//AVP 298 noted as a Child AVP of 297 (Experimental-Result)
		if (experimentalResultAvp != null) {

			// Every child is scanned, so if several code-298 children exist, the last one is
			// returned.
			List<Avp> dataAsGroup = experimentalResultAvp.getDataAsGroup();

			for (Iterator iterator = dataAsGroup.iterator(); iterator
					.hasNext();) {
				Avp avp = (Avp) iterator.next();

				if (avp.getAvpCode() == 298) {
					experimentalResultCodeAvp = avp;
				}
			}

		}

		return experimentalResultCodeAvp;
	}
    
    /**
     * Writes under the frontend profile's P_FLAGS key, while checkProxiableBit reads the backend
     * profile's P_FLAG key.
     */
    public static void addPFlag(DiameterMessage diameterMessage,
			MapEvent event) {
		String PFlagValue = TracingUtil.getPFlag(diameterMessage);
		event.addParameter(
				com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.P_FLAGS,
				PFlagValue);
	}

	public static void addTFlag(DiameterMessage diameterMessage,
			MapEvent event) {
		String TFlagValue = TracingUtil.getTFlag(diameterMessage);
		event.addParameter(
				com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.T_FLAGS,
				TFlagValue);	
	}
}
