package cmg.stdapp.diameter.common;

import cmg.runtime.engine.session.SessionData;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;

import java.util.List;

/**
 * The purpose of this interface is to provide all information in a single point 
 * of interest if multiple versions of Diameter Implmentation are added
 */
public interface DiameterVariant {
	
	
	/**
	 * Builds the answer AVPs for the given origin. Implementations also keep the result so that
	 * getAvpsOut returns it.
	 */
	Avp[] createAvpsOut(String originHost, String originRealmString, int appId, int originStateId);
	
		/**
		 * Obtain the default Record Type defined for the implementation
		 * 
		 * @return
		 */
	    Avp getDefaultRecordTypeAvp();
	    
	    /**
	     * Obtain the default Default Record Number defined for the implementation
	     * 
	     * @return
	     */
	    Avp getDefaultRecordNumberAvp();
	    
	    /**
	     * Obtain the AVPs Diameter Stack must pass to the application
	     * From the message received.
	     * 
	     * 
	     * @return
	     */
	    Avp[] getAvpsIn();
	    
	    /**
	     * Obtain the Avps Diameter Stack must pass to the application to set the Stack Type
	     * 
	     * @return
	     */
	    Avp[] getAvpsOut();
	    
	    
	    /**
	     * 
	     * Update the record type 
	     * 
	     * @param avps
	     * @param isEFlagSet
	     * @param tmpDiamReq
	     */
	    void updateRecordType(List<Avp> avps,boolean isEFlagSet, com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest tmpDiamReq);
	    
	  
	    /**
	     * Returns an accounting Interim value based on config 
	     * 
	     * @return
	     */
	    long getAcctInterim(DiameterAnswer answer, com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest request, MapEvent mapEvent);
	    
		  
	    /**
	     *  Obtain the avp Code for Accounting Avp that would represent 
	     *  
	     *  Accounting-Record-Number Avp Code
	     * 
	     * @return
	     */
	    int getRecordNumberCode();
	    
	    /**
	     *  Obtain the avp Code for Accounting Avp that would represent 
	     *  
	     *  Accounting-Record-Type Avp Code
	     * 
	     * @return
	     */
	    int getRecordTypeCode();
	    
	    
	    /**
	     * Acct-Interim-Interval
	     * 
	     * @param session
	     * @param accountingInterimInterval
	     * @param recordType
	     * @return
	     */
	    long updateAcctInterimInterval(SessionData session, long accountingInterimInterval, int recordType);
	    
	    /**
	     * For Rf whether or not we can expect an interim
	     * 
	     * @param request
	     * @return
	     */
	    boolean willSessionContinue(com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest request);
	    
	    /**
	     * Accounting-Record-Type value that marks a start record; updateAcctInterimInterval stores
	     * the interval in the session for it.
	     */
	    int getStartRecordTypeValue();
	    
	    
	    /**
	     * Value that marks an interim record; willSessionContinue returns true only for this value
	     * when the AVP is present and readable.
	     */
	    int getInterimRecordTypeValue();
	    
	    /**
	     * Value that marks a stop record.
	     */
	    int getStopRecordTypeValue();
	    
	    /**
	     * Value that marks an event record.
	     */
	    int getEventRecordTypeValue();
	    
	    /**
	     *  Returns the Command Code for the Implementation 
	     *  Rf/Gy etc...
	     * @return
	     */
	    int getCommandCodeValue();
	
}
