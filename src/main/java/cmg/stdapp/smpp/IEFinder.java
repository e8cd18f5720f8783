package cmg.stdapp.smpp;

import cmg.stdapp.smpp.exception.SecuredHeaderNotFoundException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * Finds the IEs in a MAP event
 */
public class IEFinder {

    /**
     * Keys starting with this prefix are taken as IEs; the rest of the key holds the hex id, then
     * an optional position and scope.
     */
    private final static String IE_IDENTIFIER = "IEI";
    /**
     * Example: "IEI_24_3_once" splits into id 0x24 = 36, position 3, and populated only in the
     * first fragment.
     */
    private final static String SEPARATOR = "_";
    /**
     * Stays -1 until an event with IE 0x70, CP_01_TAR and CP_01_Payload is scanned, and is never reset, so it
     * keeps the last value read across calls.
     */
    private int securedHeader = -1;

    /**
     * Finds all IEs in a MAP event
     * 
     * @param theEvent
     *            the MapEvent to look through
     * 
     * @return a List of InformationElements
     */
    public Vector<InformationElement> findIEs(MapEvent theEvent) throws SecuredHeaderNotFoundException{

        // Returned empty, never null, when the event is null or holds no IE keys.
        Vector<InformationElement> tempIEList = new Vector<InformationElement>();

        if (theEvent != null) {
            Iterator iterator = theEvent.keySet().iterator();
            Object key;
            String keyString;
            while (iterator.hasNext()) {

                key = iterator.next();

                // Needn't really test here because all keys will be Strings
                if (key instanceof String) {
                    keyString = (String) key;

                    // If it's identified as an IE
                    if (keyString.startsWith(IE_IDENTIFIER)) {

                        // Break it up according to SEPARATOR
                        String[] ieIdPos = keyString.split(SEPARATOR);

                        // The IE id is given as a hex value
                        int id = Integer.parseInt(ieIdPos[1], 16);
                        
                        /*If IE value is 0x70 (i.e 112), then we should check if the mandatory parameters, i.e CP_01_TAR and CP_01_Payload are present in the MAP event. */
                        if(id == 112){
                            // IE 0x70 is not added to the list; only its TAR is recorded.
                            if(theEvent.get("CP_01_TAR")!=null && theEvent.get("CP_01_Payload")!=null){
                                // The TAR value must be an Integer, otherwise this cast throws
                                // ClassCastException.
                                securedHeader = (Integer)theEvent.get("CP_01_TAR");
                            } else{
                               throw new SecuredHeaderNotFoundException("Map-Event parameter CP_01_TAR and CP_01_Payload should be set if IE_70 is present.");
                            }
                            
                        } else{                        
                        // IE values must be byte arrays; any other type fails this cast.
                        byte[] data = (byte[]) theEvent.get(key);

                        // Keys with more than three separators fall through every branch and are
                        // skipped silently.
                        if (ieIdPos.length == 2) {
                            // Just IE id given
                            tempIEList.add(new InformationElement(id, data));

                        } else if (ieIdPos.length == 3) {
                            // IE id and position given
                            int position = Integer.parseInt(ieIdPos[2]);
                            tempIEList.add(new InformationElement(id, data,
                                position));

                        } else if (ieIdPos.length == 4) {
                            // IE id, position and scope given
                            int position = Integer.parseInt(ieIdPos[2]);
                            // Any fourth part other than "once", in any case, leaves the IE
                            // populated in every fragment.
                            boolean once = ("once".equalsIgnoreCase(ieIdPos[3]));
                            tempIEList.add(new InformationElement(id, data,
                                position, once));
                        }
                        }
                    }
                }
            }

        }
        // Sort according to position
        Collections.sort(tempIEList);

        // Ascending by position; IEs with no position carry Integer.MAX_VALUE and end up last, and
        // the stable sort keeps equal positions in key order.
        return tempIEList;
    }
    
    /**
     * returns the TAR value (int) of the secured header.
     */
    public int getSecuredHeader(){
        // -1 means no TAR has been read yet.
        return securedHeader;
    }
}
