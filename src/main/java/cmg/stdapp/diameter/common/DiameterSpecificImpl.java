/*
 * Supplies the base Diameter accounting setup. It holds the AVP template lists for incoming and
 * outgoing messages, the record-type and record-number codes and values, and the logic that
 * resolves the interim interval. createAvpsOut builds the outgoing list and stores it in
 * defAvpsOut, so getAvpsOut returns null until createAvpsOut has run. That list holds the same
 * defaultRecordTypeAvp and defaultRecordNumAvp instances that updateRecordType later finds by
 * reference at indexes 4 and 5 and then replaces or removes. getAcctInterim chooses an interim
 * period, and updateAcctInterimInterval saves it in the session on start records and reuses it on
 * interim records.
 */
package cmg.stdapp.diameter.common;

import cmg.runtime.engine.session.SessionData;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRecordNumberAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRecordTypeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctInterimIntervalAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AuthApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginStateIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/* The purpose of this class is to provide all information in a single point of interest
 * For a multi version implementation.
 */
public class DiameterSpecificImpl implements DiameterVariant {
	
	/**
	 * Holds the last list built by createAvpsOut; it is null before that call and is replaced by
	 * each new call.
	 */
	private Avp[] defAvpsOut = null;
	
	/**
	 * Placeholder that updateRecordType detects by reference (==), so this exact object must sit
	 * at index 4 of the outgoing list.
	 */
	private final Avp defaultRecordTypeAvp;
	
	/**
	 * Placeholder detected by reference at index 5 of the outgoing list, in the same way as the
	 * record-type placeholder.
	 */
	private final Avp defaultRecordNumAvp;
	
	/**
	 * Built once per instance; getAvpsIn returns this array itself, so every caller shares the
	 * same entries.
	 */
	private final Avp[] defAvpsIn; 
	
	private Logger myLogger;
	
	
	public DiameterSpecificImpl(Logger logger) {
		
		// Rejecting a null logger here lets getAcctInterim call myLogger without null checks.
		if (null == logger) {
			throw new NullPointerException();
		}
		
		this.myLogger = logger;
		
		defaultRecordTypeAvp = new AccountingRecordTypeAvp();
		defaultRecordNumAvp = new AccountingRecordNumberAvp();
		
		defAvpsIn = new Avp[] { //SessionIdAvp
                new SessionIdAvp(),
                // OriginHostAvp
                new OriginHostAvp(),
                // OriginRealmAvp
                new OriginRealmAvp(),
                // DestinationRealmAvp
                new DestinationRealmAvp(),
                // Accounting-Record-Type
                new AccountingRecordTypeAvp(),
                // Accounting-Record-Number AVP
                new AccountingRecordNumberAvp(),
                // Acct-Application-Id AVP
                new AcctApplicationIdAvp(),
                new AuthApplicationIdAvp(),
                new OriginStateIdAvp(),
                new AcctInterimIntervalAvp()};
		
	}

	public Avp getDefaultRecordTypeAvp() {
		return defaultRecordTypeAvp;
	}

	public Avp getDefaultRecordNumberAvp() {
		return defaultRecordNumAvp;
	}

	public Avp[] getAvpsIn() {
		return defAvpsIn;
	}

	/**
	 * Index order matters: Result-Code is at 1, record type at 4 and record number at 5. The M-bit
	 * steps below and updateRecordType depend on these positions.
	 */
	public Avp[] createAvpsOut(String originHost, String originRealm, int appId, int originStateId) {
		defAvpsOut = new Avp[] { 
                // SessionIdAvp
                new SessionIdAvp(),
                // ResultCodeAvp
                new ResultCodeAvp( 5012 ),
                // OriginHostAvp
                new OriginHostAvp(originHost),
                // OriginRealmAvp
                new OriginRealmAvp(originRealm),
                // Accounting-Record-Type
                defaultRecordTypeAvp,
                // Accounting-Record-Number AVP
                defaultRecordNumAvp,
                // OriginStateIdAvp AVP
                new OriginStateIdAvp(originStateId),};
    
        // With seven entries, i runs from 0 to 5, so the M bit is set on every entry except the
        // last, Origin-State-Id.
        for(int i=0;i<defAvpsOut.length-1;i++){
            defAvpsOut[i].setMBit(true);
        }
        
        defAvpsOut[defAvpsOut.length-1].setMBit( false );
        
        // Result-Code is sent without the M bit
        defAvpsOut[1].setMBit(false);
        // The same array is kept in defAvpsOut, so a later getAvpsOut returns it.
        return defAvpsOut;
        
	}
	
	
	/**
	 * Numbers are truncated by intValue; anything else is parsed from its string form, so a
	 * missing parameter becomes the text "null", fails to parse, and gives null.
	 */
	private Integer getInt(String name , MapEvent m) {
		Object tmp = null;
		tmp = m.getParameter(name);
		
		Integer i = null;
		if ( tmp instanceof Number ) {
			i = ((Number)tmp).intValue();
		} else {
			try {
				i = Integer.parseInt( String.valueOf(tmp) );
			} catch ( Exception e ) {
				//still null
			}
		}
		
		return i;
	}
	
	public void populateMapEventForParsing(MapEvent m) {
		
		String acctRecTypeName = "Accounting-Record-Type";
		String acctRecNumName = "Accounting-Record-Number";
		
		Integer acctRecType=null;
		Integer acctRecNum=null;
    	Object tmp = null;
    	
    	// acctRecType stays null when the parameter is absent or not numeric; the event itself is
    	// not modified.
    	tmp = m.getParameter(acctRecTypeName);
    	if ( tmp instanceof Number ) {
			acctRecType = ((Number)tmp).intValue();
		} else {
			try {
				acctRecType = Integer.parseInt( String.valueOf(tmp) );
			} catch ( NumberFormatException e ) {
				//still null
			}
		}
    	
		if (  m.getParameter(acctRecTypeName) != null && "".equals(acctRecType) ) {
		}
	}
	
	public Avp[] getAvpsOut() {
		return defAvpsOut;
	}

	/**
	 * Expects at least six entries. Index 5 is handled before index 4 because removing index 4
	 * first would shift the record number down to index 4. Example: with the E flag set, both
	 * placeholders are removed and a seven-entry list shrinks to five.
	 */
	public void updateRecordType(List<Avp> avps,boolean isEFlagSet, com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest tmpDiamReq) {
		if(avps.get(5) == getDefaultRecordNumberAvp()){

			Avp recordNumberAvp = null;
			if (!isEFlagSet) {
				// When the E flag is set, the request is not consulted and the placeholder is
				// simply removed.
				recordNumberAvp = tmpDiamReq.getAvp( getRecordNumberCode() );
			}		  
			if(!isEFlagSet && recordNumberAvp!=null){
				avps.set(5,recordNumberAvp );  
			} else {
				avps.remove(5);
			}
		}

		// Removing index 5 shifts only later entries, so the record type is still at index 4 here.
		if(avps.get(4) == getDefaultRecordTypeAvp()){
			Avp recordType = tmpDiamReq.getAvp( getRecordTypeCode() );
			if(!isEFlagSet && recordType!=null){
				avps.set(4,recordType );
			} else {
				avps.remove(4);
			}
		}
	}

	/**
	 * Sources in priority order are the configured BASE_INTERIM_PERIOD, the answer's AVP 85 and
	 * then the request's AVP 85. At each step a value of zero or less falls through to the next
	 * source. Example: config "0" and answer 600 give 600.
	 */
	public long getAcctInterim(DiameterAnswer answer, com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest request, MapEvent mapEvent) {
		long tmpInterimPeriod = -1;
		Avp tmp = null;
		Object o = null;
		
		o = mapEvent.getParameter(DiameterProfile.BASE_INTERIM_PERIOD);
		if (o != null) {
			try {
				// A non-numeric setting is logged as severe and the method moves on to the answer.
				int mapEventPeriod = Integer.parseInt(o.toString());
				if ( mapEventPeriod > 0) {
					tmpInterimPeriod = mapEventPeriod;
					if (myLogger.isLoggable(Level.FINER)){
						myLogger.finer( "Using Accounting Interim Interval in MapEvent. " +"Value is: "+tmpInterimPeriod);
					}
					
					return tmpInterimPeriod;
				}
			} catch (NumberFormatException ne) {
				myLogger.severe("Problem parsing Accounting Interim Interval in MapEvent : "+ne);
			}
		}
		
		// Acct-Interim-Interval AVP (code 85)
		tmp = answer.getAvp( 85 );
		if ( tmp != null ) {
			try {
				// The answer's value is read as unsigned, while the request's value below is read
				// as signed.
				tmpInterimPeriod = tmp.getAsUint();
				if(tmpInterimPeriod >0){
					if (myLogger.isLoggable(Level.FINER)){
						myLogger.finer( "Using Accounting Interim Interval in Answer. " +"Value is: "+tmpInterimPeriod);
					}
					return tmpInterimPeriod;
				}
				
			} catch (AvpDataException e) {
				if (myLogger.isLoggable(Level.FINER)){
					myLogger.finer( "Problem reading value in AcctInterimInterval Avp: " + e.toString() );
				}
			}
		}

		//Now check Request AVP
		tmp = request.getAvp( 85 );
		try {
			if ( tmp == null ) {
				if (myLogger.isLoggable(Level.FINER)){
					myLogger.finer("Using default Accounting Interim Interval");
				}
			} else {
				tmpInterimPeriod = tmp.getAsInt();
				
				if(tmpInterimPeriod >0){
					if (myLogger.isLoggable(Level.FINER)){
						myLogger.finer( "Using Accounting Interim Interval in Request AVP. " +"Value is: "+tmpInterimPeriod);
					}
					return tmpInterimPeriod;
				}
			}
		} catch (AvpDataException e) {
			if (myLogger.isLoggable(Level.FINER)){
				myLogger.finer("Unable to read Accounting Interim Interval from request." +e);
			}
		}
		
		if (myLogger.isLoggable(Level.FINER)){
			myLogger.finer("Using default Accounting Interim Interval");
		}// if all above checks fail, the default Accounting Interim Interval -1 is used.
		
		// -1 means no interval was found; updateAcctInterimInterval replaces -1 with the session's
		// stored period on interim records.
		return -1;
	}

	// Accounting-Record-Number AVP code
	public int getRecordNumberCode() {
		return 485;
	}

	// Accounting-Record-Type AVP code
	public int getRecordTypeCode() {
		return 480;
	}

	/**
	 * Example: a start record (2) with 300 stores 300 and returns 300; a later interim record (3)
	 * with -1 returns the stored 300; stop and event records return the input unchanged. The cast
	 * to int truncates the long.
	 */
	public long updateAcctInterimInterval(SessionData session, long accountingInterimInterval, int recordType) {
		
		
		long tmpInterval = accountingInterimInterval;
		
		// 2 = start record, 3 = interim record
		if ( recordType == 2 ) {
			session.setInterimPeriod( (int)accountingInterimInterval );
        } else if ( recordType == 3 &&  tmpInterval == -1) {
        	tmpInterval = session.getInterimPeriod();
        }

		return tmpInterval;
	}

	/**
	 * Returns true when the record type is absent or unreadable, or when it equals the interim
	 * value 3. Start, stop and event records give false.
	 */
	public boolean willSessionContinue(com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest request) {
		Avp  recordTypeAvp = null;
		boolean continueSession = true;

		recordTypeAvp = request.getAvp (getRecordTypeCode());
		if ( recordTypeAvp != null ) {
			try {
				int recordType = recordTypeAvp.getAsInt();
				continueSession = recordType == getInterimRecordTypeValue();
			} catch (AvpDataException e) {
				continueSession = true;
			}
		}

		return continueSession;
	}

	public int getStartRecordTypeValue() {
		return 2;
	}

	public int getInterimRecordTypeValue() {	
		return 3;
	}

	/**
	 * @return the stopRecordTypeValue
	 */
	public int getStopRecordTypeValue() {
		return  4;
	}

	/**
	 * @return the eventRecordTypeValue
	 */
	public int getEventRecordTypeValue() {
		return  1;
	}

	public int getCommandCodeValue() {
		return 0;
	}


	
	
}
