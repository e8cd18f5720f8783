/*
 * Chooses the Diameter variant for the front end from the accounting and auth application ids and,
 * for vendor-specific setups, from the configuration XML. An auth id of 4 selects credit-control
 * mode even when the accounting id is 3; otherwise an accounting id of 3 selects base mode. In
 * every other case, the first RecordDefinition element supplies the record-type values and AVP
 * codes, and each AVP code is resolved to a typed AVP through the AVP_Def elements. Any failure
 * along the way surfaces as an ActivitySetupException.
 */
package cmg.stdapp.diameter.frontend.routingTable;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.diameter.common.DccSpecificImpl;
import cmg.stdapp.diameter.common.DiameterSpecificImpl;
import cmg.stdapp.diameter.common.DiameterVariant;
import cmg.stdapp.diameter.common.VendorSpecificVariant;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer64;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned64;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecordDefinition {
	public static DiameterVariant getDiameterVariant(int acctId, int authId, Document doc,  Logger slogger, Logger flogger) throws ActivitySetupException {
    	Avp defaultRecordTypeAvp;
    	Avp defaultRecordNumberAvp;
    	int startRecordTypeValue;
    	int interimRecordTypeValue;
    	int stopRecordTypeValue;
    	int eventRecordTypeValue;
    	int commandCodeValue;
    	
    	try {
    		if (authId == 4) {
    			//
    			// Diameter Credit-Control
    			//
    			if(slogger.isLoggable(Level.FINER))slogger.finer("Diameter Front End will start in Diameter Credit-Control (DCC) Mode");
    			return new DccSpecificImpl(flogger);
    		}
    		if (acctId == 3) {
    			//
    			// Diameter Base
    			//
    			if(slogger.isLoggable(Level.FINER))slogger.finer("Diameter Front End will start in Diameter Base Mode");
    			return new DiameterSpecificImpl(flogger);
    		}
    		//
    		// Vendor Specific
    		//
			NodeList list;
	    	list = doc.getElementsByTagName("RecordDefinition");
	    	// Without a RecordDefinition element, the vendor-specific variant is filled from a
	    	// base-mode variant's defaults, so the record handling matches base mode under the
	    	// vendor-specific type.
	    	if ( list.getLength() < 1 ) {
	    		DiameterVariant defaultVariant = new DiameterSpecificImpl(flogger);
	    		return new VendorSpecificVariant(defaultVariant.getDefaultRecordTypeAvp(),
						 defaultVariant.getDefaultRecordNumberAvp(),
						 defaultVariant.getStartRecordTypeValue(),
						 defaultVariant.getInterimRecordTypeValue(),
						 defaultVariant.getStopRecordTypeValue(),
						 defaultVariant.getEventRecordTypeValue(),
						 defaultVariant.getCommandCodeValue(),
						 flogger);
			}
	        // Only the first RecordDefinition element is read; any later ones are ignored.
	        Node node = list.item(0);
	        

	        
	        // These attributes are required: a missing or non-integer value throws
	        // IllegalArgumentException, which the outer catch wraps in ActivitySetupException.
	        int recordTypeAvpCode = getAttributeAsInt(node, "recordTypeAvpCode");
	        int recordNumberAvpCode = getAttributeAsInt(node, "recordNumberAvpCode");
	        startRecordTypeValue = getAttributeAsInt(node, "startRecordTypeValue");
	        interimRecordTypeValue = getAttributeAsInt(node, "interimRecordTypeValue");
	        stopRecordTypeValue = getAttributeAsInt(node, "stopRecordTypeValue");
	        eventRecordTypeValue = getAttributeAsInt(node, "eventRecordTypeValue");
	        // The command code alone is optional and falls back to 0 when it is missing or cannot
	        // be parsed.
	        try {
	        	commandCodeValue = getAttributeAsInt(node, "commandCodeValue");
	        } catch (Exception e) {
	        	commandCodeValue = 0;
		       	if(slogger.isLoggable(Level.SEVERE))slogger.finer("Command Code was not defined in Record Definition");
	        }

	        // Either lookup yields null when no AVP_Def has the requested code, and that null is
	        // passed into the variant unchanged.
	        defaultRecordNumberAvp = getAvpFromDef(doc, recordNumberAvpCode);
	        defaultRecordTypeAvp = getAvpFromDef(doc, recordTypeAvpCode);        
        
	        return new VendorSpecificVariant(defaultRecordTypeAvp,
	        		 defaultRecordNumberAvp,
	        		 startRecordTypeValue,
	        		 interimRecordTypeValue,
	        		 stopRecordTypeValue,
	        		 eventRecordTypeValue,
	        		 commandCodeValue,
	        		 flogger);
	        

	        

		} catch ( Exception e ) {
			throw new ActivitySetupException("An error occured while creating record definition handler : " + e.toString(), e);
		}
       		
	}
    
    /**
     * Returns the named attribute's string value, or null when the node has no such attribute.
     */
    private static Object getAttribute(Node node, String name) {
    	Object o = null;
        node = node.getAttributes().getNamedItem(name);
        if ( node != null ) {
        	o = node.getNodeValue();
        }
		return o;
	}

    private static int getAttributeAsInt(Node node, String name) {
    	Object o = getAttribute(node, name);
    	int i;
        try {
        	// A missing attribute becomes the string "null", which fails to parse, so the message
        	// reports "was not found". A value such as "abc" produces "'startRecordTypeValue' is
        	// not an integer value : 'abc'.".
        	i = Integer.parseInt(String.valueOf(o));
        } catch (Exception ex) {
        	throw new IllegalArgumentException("'"+name+"' "+(o==null?"was not found.":"is not an integer value : '"+o+"'."));
        }
		return i;
	}
    
    /**
     * Same parse as the two-argument version, but returns defaultValue instead of throwing.
     */
    private static int getAttributeAsInt(Node node, String name, int defaultValue) {
    	Object o = getAttribute(node, name);
    	int i;
        try {
        	i = Integer.parseInt(String.valueOf(o));
        } catch (Exception ex) {
        	i = defaultValue;
        }
		return i;
	}

   private static boolean getAttributeAsBoolean(Node node, String name, boolean defaultValue) {
    	Object o = getAttribute(node, name);
    	boolean i;
        try {
        	i = Boolean.parseBoolean(String.valueOf(o));
        } catch (Exception ex) {
        	i = defaultValue;
        }
		return i;
	}

	private static Avp getAvpFromDef(Document doc, int avpCode) {
        Avp avp = null;
        NodeList list  = doc.getElementsByTagName("AVP_Def");
        // Stops at the first AVP_Def whose code matches. Every element visited before that must
        // carry an integer code attribute, or the parse throws. A matching element whose type is
        // outside the four handled ones throws IllegalStateException.
        for (int i = 0; i < list.getLength() && avp == null; i++) {
        	Node node = list.item(i);
        	int code = getAttributeAsInt(node, "code");
        	if ( code == avpCode ) {
        		String name = (String)getAttribute(node, "name");
        		String type = (String)getAttribute(node, "type");
        		// Enumerated values are carried in the same Unsigned32 AVP type.
        		if ( "Unsigned32".equals(type) || "Enumerated".equals(type) ) {
        			avp = new Unsigned32(avpCode);
        		}
        		else if ( "Unsigned64".equals(type) ) {
        			avp = new Unsigned64(avpCode);
        		}
        		else if ( "Integer32".equals(type) ) {
        			avp = new Integer32(avpCode);
        		}
        		else if ( "Integer64".equals(type) ) {
        			avp = new Integer64(avpCode);
        		}
        		else {
        			throw new IllegalStateException("Type '"+type+"' is not supported.");
        		}
        	}
        }
        return avp;
    }

}
