/*
 * Builds and patches the AVP lists for Diameter accounting exchanges whose record-type and
 * record-number AVPs may belong to any vendor, taking both AVP codes from the two default AVPs
 * given to the constructor. createAvpsOut builds a fixed seven-slot answer template with those
 * default AVPs at indexes 4 and 5, and updateRecordType later swaps them for the request's own
 * AVPs or removes them. The interim interval is taken from the map event or the answer, with -1
 * meaning none was found, and updateAcctInterimInterval stores it on the session at start and
 * reuses it for interim records. The defAvpsOut field is replaced on each createAvpsOut call and
 * returned by getAvpsOut, so getAvpsOut gives null before the first call.
 */
package cmg.stdapp.diameter.common;

import cmg.runtime.engine.session.SessionData;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginStateIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer64;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned64;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//This implementation of DiameterVariant supports creation of RFC API Diameter
//accounting messages with specific RecordNumber and RecordType avps of any vendor id.
public class VendorSpecificVariant implements DiameterVariant {
	
	private final Logger myLogger;

	/**
	 * Both codes are copied from the default AVPs in the constructor and are used to look up the
	 * matching AVPs in incoming requests.
	 */
	private final int recordTypeAvpCode;
	private final int recordNumberAvpCode;
	
	private final int startRecordTypeValue;
	private final int interimRecordTypeValue;
	private final int stopRecordTypeValue;
	private final int eventRecordTypeValue;
	
	/**
	 * These instances are compared by reference (==) in the update methods, to tell whether a
	 * template slot still holds the default.
	 */
	private final Avp defaultRecordNumberAvp;
	private final Avp defaultRecordTypeAvp;
	
	private final int commandCodeValue;
	
	
	/**
	 * The incoming template holds only a Session-Id AVP.
	 */
	private Avp[] defAvpsIn;
    private Avp[] defAvpsOut; 
    
    private static Object getAttribute(Node node, String name){
		Object o = null;
		node = node.getAttributes().getNamedItem(name);
		if(node != null) {
			o = node.getNodeValue();
		}
		return o;
	}
	/**
	 * String.valueOf(null) yields "null", which parseInt rejects, so a missing attribute and a
	 * non-numeric value, e.g. code="abc", both end in the same IllegalArgumentException.
	 */
	private static int getAttributeAsInt(Node node, String name){
		Object o = getAttribute(node, name);
		try {
			return Integer.parseInt(String.valueOf(o));
		} catch (Exception e) {
			throw new IllegalArgumentException("'" + name + "' was not " +
					"found or not an integer value.");
		}
	}
	
	public VendorSpecificVariant(Avp defaultRecordTypeAvp, Avp defaultRecordNumberAvp, 
								 int startRecordTypeValue, int interimRecordTypeValue,
								 int stopRecordTypeValue, int eventRecordTypeValue,
								 int commandCodeValue,
								 Logger logger) {
		this.myLogger                = logger;
		this.defaultRecordNumberAvp  = defaultRecordNumberAvp;
		this.defaultRecordTypeAvp    = defaultRecordTypeAvp;
		// The AVP codes are read here, so a null default AVP fails at construction rather than
		// later.
		this.recordTypeAvpCode       = defaultRecordTypeAvp.getAvpCode();
		this.recordNumberAvpCode     = defaultRecordNumberAvp.getAvpCode();
		this.startRecordTypeValue    = startRecordTypeValue;
		this.interimRecordTypeValue  = interimRecordTypeValue;
		this.stopRecordTypeValue     = stopRecordTypeValue;
		this.eventRecordTypeValue    = eventRecordTypeValue;
		this.commandCodeValue        = commandCodeValue;
		this.defAvpsIn               = new Avp[]{
                                           new SessionIdAvp()
										};
	}

	
	@Override
	public Avp getDefaultRecordNumberAvp() {
		return this.defaultRecordNumberAvp;
	}

	@Override
	public Avp getDefaultRecordTypeAvp() {
		return this.defaultRecordTypeAvp;
	}
	
	
	@Override
	public Avp[] getAvpsIn() {
		return this.defAvpsIn;
	}
	
	
	/**
	 * Creates the outgoing avps in a fixed sequence; the record type and
	 * record number avps are at index 4 and 5.
	 */
	@Override
	public Avp[] createAvpsOut(String originHost, String originRealm, int appId, int originStateId) {		
	    // The same default AVP instances go into every array built here, so the M-bit loop below
	    // also sets the bit on the shared default objects.
	    this.defAvpsOut              = new Avp[]{
	                                       new SessionIdAvp(),
									       new ResultCodeAvp(5012),
									       new OriginHostAvp(originHost),
									       new OriginRealmAvp(originRealm),							   
									       defaultRecordTypeAvp,
									       defaultRecordNumberAvp,
									       new OriginStateIdAvp(originStateId)
									    };
	    // The loop stops before the last slot, then indexes 6 and 1 are cleared, leaving the M bit
	    // set on indexes 0, 2, 3, 4 and 5 only.
	    for(int i=0; i< defAvpsOut.length-1; i++) {
	    	defAvpsOut[i].setMBit(true);
	    }
	    defAvpsOut[defAvpsOut.length-1].setMBit(false); // Origin State Id
	    defAvpsOut[1].setMBit(false); // Result Code	    
	    return defAvpsOut;
	}
	
	
	@SuppressWarnings("unused")
	private Avp getAvpFromDef(Document protocolDefinition, int avpCode) {
		Avp avp = null;
		NodeList nodeList = protocolDefinition.getElementsByTagName("AVP_Def");
		for(int i=0; i<nodeList.getLength() && avp == null; i++) {
			Node node = nodeList.item(i);
			int code = getAttributeAsInt(node, "code");
			if(code == avpCode) {
				String name = (String)getAttribute(node, "name");            
	            String type = (String)getAttribute(node, "type");
	            // Enumerated is built as Unsigned32, and any other type name, including a missing
	            // one, throws IllegalStateException.
	            if("Unsigned32".equals(type) || "Enumerated".equals(type)){ 
	                avp = new Unsigned32(avpCode);
	            } else if("Unsigned64".equals(type)){
	                avp = new Unsigned64(avpCode);
	            } else if("Integer32".equals(type)){
	                avp = new Integer32(avpCode);                    
	            } else if("Integer64".equals(type)){
	                avp = new Integer64(avpCode);                    
	            } else {
	            	throw new IllegalStateException("Type '" + type + "' is not supported.");	                    	
	            }
	            
			}
		}
		return avp;
	}
	
	@Override
	public Avp[] getAvpsOut() {
		return this.defAvpsOut;
	}

	@Override
	public void updateRecordType(List<Avp> avps, boolean isEFlagSet, 
			DiameterRequest tmpDiamReq) {
		// The list must follow the createAvpsOut layout with at least six entries. Index 5 is
		// handled before index 4 because removing index 4 first would shift the record number into
		// index 4, so get(5) would then read Origin-State-Id.
		if(avps.get(5) == getDefaultRecordNumberAvp()){
			Avp recordNumberAvp = null;
			// The record number is only looked up when the E flag is clear; with the flag set the
			// slot is always removed.
			if(!isEFlagSet){
				recordNumberAvp = tmpDiamReq.getAvp(getRecordNumberCode());
			}                
			if(isEFlagSet || recordNumberAvp == null){
				avps.remove(5);                          
			} else {
				avps.set(5,recordNumberAvp);  
			}
		}
		// The record type is looked up even when the E flag is set, but the flag still forces
		// removal.
		if(avps.get(4) == getDefaultRecordTypeAvp()){
			Avp recordType = tmpDiamReq.getAvp(getRecordTypeCode());
			if(isEFlagSet || recordType == null){
				avps.remove(4);                           
			} else {
				avps.set(4,recordType);  
			}
		}
	}
	
	/**
	 * Does the same as updateRecordType, but finds the record AVPs by code instead of by fixed
	 * index, so it also works when the list layout differs.
	 */
	public void updateRecordType2(List<Avp> avps, boolean isEFlagSet, 
								  DiameterRequest tmpDiamReq) {
		
		List<Integer> recordAvps = new LinkedList<Integer>();
		int idx = 0;
		for (Avp avp : avps) {
			if (avp.getAvpCode() == getRecordNumberCode() ||
				 avp.getAvpCode() == getRecordTypeCode()) {
				recordAvps.add(Integer.valueOf(idx));
			}
			// Stops after the first two matching codes, so any later AVPs with those codes are
			// left untouched.
			if (recordAvps.size() == 2) {
				break;
			}
			idx ++;
		}
		
		// Walks the found indexes from last to first so that a removal cannot shift an index still
		// to be handled. For example, with [4, 5], index 5 is removed first and index 4 stays
		// valid.
		for (int i = recordAvps.size() -1; i >= 0;  i --) {
			int avpListIndex = recordAvps.get(i);
			if (avps.get(avpListIndex) == getDefaultRecordNumberAvp()){
				
				Avp recordNumber = null;
				if(!isEFlagSet){
					recordNumber = tmpDiamReq.getAvp(getRecordNumberCode());
				}                
				if(isEFlagSet || recordNumber == null){
					avps.remove(avpListIndex);                          
				} else {
					avps.set(avpListIndex,recordNumber);  
				}
				
			} else if (avps.get(avpListIndex) == getDefaultRecordTypeAvp()) {
				Avp recordType = null;
				if(!isEFlagSet) {
					recordType = tmpDiamReq.getAvp(getRecordTypeCode());
				}
				if(isEFlagSet || recordType == null){
					avps.remove(avpListIndex);                           
				} else {
					avps.set(avpListIndex,recordType);  
				}				
			}
		}
		
	}
	
	/**
	 * Tries the map event's "interimPeriod" parameter first, then the answer's AVP 85, then
	 * returns -1. A value that is zero, negative or unparsable moves on to the next source.
	 */
	public long getVendorSpecificInterim(DiameterAnswer answer, 
			                             DiameterRequest request, 
			                             MapEvent mapEvent) {
		String typeName = "Experimental";
		String interimPeriodParameterName = "interimPeriod";
		int interimPeriodAvpCode = 85; // Acct-Interim-Interval
		
		Object o = mapEvent.getParameter(interimPeriodParameterName);
		if(o != null) {
			try {
				int tmp = Integer.parseInt(o.toString());
				if(tmp > 0){
					if( this.myLogger.isLoggable(Level.FINER) ) {
						this.myLogger.finer("Using " + typeName + "Interim " +
								"Interval in MapEvent. Value is: " + tmp);
					}
					return tmp;
				}
			} catch (NumberFormatException ne) {
				this.myLogger.severe("Problem parsing " + typeName + 
						"Interim Interval in MapEvent : " + ne );
			}            
		}		
		
		// getAsUint lets this read a value above Integer.MAX_VALUE. A zero value, or one that
		// cannot be read, falls through to -1.
		Avp tmp = answer.getAvp(interimPeriodAvpCode);
		if(tmp != null){	
			try {
				long t = tmp.getAsUint();
				if(t > 0){
					if( this.myLogger.isLoggable(Level.FINER) ) {
						this.myLogger.finer("Using " + typeName + " Interim " +
								"Interval in Answer. Value is: " + t);
					}		
					return t;	                                
				}
			} catch (AvpDataException e) {						
				if(this.myLogger.isLoggable(Level.FINER)){
					this.myLogger.finer("Problem reading value in " + typeName 
							+ " Interim Interval Avp: " + e.toString() );
				}
			}    					
		}
		if(this.myLogger.isLoggable(Level.FINER)) {
			this.myLogger.finer("Using default " + typeName + " Interim Interval");
		}
		return -1; 
	}

	@Override
	public int getRecordNumberCode() {
		return this.recordNumberAvpCode;
	}

	@Override
	public int getRecordTypeCode() {
		return this.recordTypeAvpCode;
	}

	@Override
	public long updateAcctInterimInterval(SessionData session,
			long accountingInterimInterval, int recordType) {
		// A start record stores the interval on the session, storing -1 if none was found. For
		// example, start with 300 stores 300, and a later interim call with -1 returns 300. Stop,
		// event and other record types return the argument unchanged.
		if (recordType == this.getStartRecordTypeValue()) {
			session.setInterimPeriod((int) accountingInterimInterval);
			
		} else if (recordType == this.getInterimRecordTypeValue()){
			if(accountingInterimInterval == -1){
				accountingInterimInterval = session.getInterimPeriod();
			}
		}
		return accountingInterimInterval;
	}

	/**
	 * True only for the interim record type value.
	 */
	public boolean willSessionContinue(int recordType) {
		return recordType ==  this.getInterimRecordTypeValue();
	}

	@Override
	public boolean willSessionContinue(DiameterRequest request) {
		// Defaults to continuing when the request has no record-type AVP or its value cannot be
		// read, so only a readable non-interim type ends the session.
		Avp recordTypeAvp = request.getAvp(this.getRecordTypeCode());
        boolean continueSession = true;
        if (recordTypeAvp != null) {
        	try {
        		int recordType = recordTypeAvp.getAsInt();
				continueSession = recordType == this.getInterimRecordTypeValue();
			} catch (AvpDataException e) {
				// dont care, default behaviour...
			}
        	
        }
        return continueSession;
	}
	
	@Override
	public long getAcctInterim(DiameterAnswer answer, 
            DiameterRequest request, MapEvent mapEvent) {
		
		// Only the map event is consulted here: a positive integer is returned as is. "0" gives -1
		// silently, while "abc" gives -1 after a severe log entry.
		Object o = mapEvent.getParameter(DiameterProfile.DCC_INTERIM_PERIOD);
		if (o != null) {
			try {
				int tmp = Integer.parseInt(o.toString());
				if (tmp > 0) {
					if (this.myLogger.isLoggable(Level.FINER)) {
						this.myLogger.finer("Using Interim Interval from MapEvent. " +
								"Value is '" + tmp + "'");
					}
					return tmp;
				}
			} catch (NumberFormatException ne) {
				this.myLogger.log(Level.SEVERE,
						"Problem parsing " + DiameterProfile.DCC_INTERIM_PERIOD 
						+ "Interim Interval in MapEvent : '" + o + 
						"' can't be parsed as integer.", ne);

			}
		}
		if (this.myLogger.isLoggable(Level.FINER)) {
			this.myLogger.finer("Using default Accounting Interim Interval");
		}

		return -1;
	}

	/**
	 * The four record-type values are plain constructor ints, compared with the recordType
	 * argument in updateAcctInterimInterval and with the AVP's value in willSessionContinue.
	 */
	@Override
	public int getStartRecordTypeValue() {
		return this.startRecordTypeValue;
	}

	@Override
	public int getInterimRecordTypeValue() {
		return this.interimRecordTypeValue;
	}

	@Override
	public int getStopRecordTypeValue() {
		return this.stopRecordTypeValue;
	}

	@Override
	public int getEventRecordTypeValue() {
		return this.eventRecordTypeValue;
	}


	@Override
	public int getCommandCodeValue() {
		return this.commandCodeValue;
	}

}
