package cmg.stdapp.rpcfe.protocols;

import cmg.stdapp.rpcfe.remotetea.msgnode;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This partial implementation of the RPCMessageHandler interface contains 
 * methods that are common to all kinds of message handler processors. 
 * The main purpose of this class is to make it easier to add new RPC protocols 
 * by requiring its protocol handler classes to only implement three 
 * general kinds of methods:
 * (1) protocol specific parser of incoming TEA messages to MapEvents; 
 * (2) creation of the right protocol-specific response after MapEvent returns
 * (3) creation of the right protocol-specific response when a MapEvent times-out.
 */
public abstract class AbstractRPCMessageHandler  implements RPCMessageHandler  {
    
    /** generic logger which message processors can use */
    protected Logger myLogger = null;
    
    /**
     * Subclass constructors fill this set; getSupportedOperations returns this same set rather
     * than a copy, so every caller sees any change made to it.
     */
    protected final HashSet<String> supportedOperations = 
        new HashSet<String>();
    
    public AbstractRPCMessageHandler(Logger logger) {
        myLogger = logger;
    }

    /** 
     * Returns a reference to the set of operations as a String object, which are supported
     * by this message handler.
     * The set should not be modified, i.e. used as if it was immutable.
     */
    public final Set<String> getSupportedOperations() {
        return supportedOperations;
    }
    
    /**
     * Creates an array of linked list nodes, from the array of String values.
     * Linked list node I will point to node I+1.
     * If values is zero-length, a zero-length array is returned.
     * Each node will have msg_item.value set to the accordingly index 
     * of the values array and next.value set to point to a following node.
     * Returned nodes can be considered as a good start-up for a linked list 
     * of nodes, or the part of it.
     * Returned nodes can be considered a a good start-up for the value
     * of the msgnode pointer of GSAmsgPtr object.
     * 
     * @param values String array representing values in linked list node,
     * in the order that are given in the array. Must not be null
     * 
     * @return array of linked list nodes, which represent values in the String
     * array, in the same order, and linked through the next.value references.  
     * An empty array if the values parameter has zero length.
     */ 
    protected msgnode[] getLinkedMsgNodes( String[] values ) {        
        // Each new node's msg_item and next holders are written directly, so a fresh msgnode must
        // already have both in place. The last node's next.value is left as created.
        int numValues = values.length;        
        msgnode[] toReturn = new msgnode[numValues];
        msgnode node = null;
        for(int x=0; x<numValues; x++ ) {
            node = new msgnode();
            node.msg_item.value = values[x];            
            toReturn[x] = node;
        }
        
        // now linking all
        for( int y=0; y<(numValues-1); y++ ) {
            toReturn[y].next.value = toReturn[y+1];
        }
        
        return toReturn;
    }

    protected boolean isValidKeyValuePair( String keyValue ) {
        if ( keyValue == null ) {
            return false;
        }
        
        // The shortest accepted form is one key character plus "=", e.g. "a=".
        if ( keyValue.length() < 2 ) {
            return false;
        }
        
        int separatorPos = keyValue.indexOf("=");
        // indexOf gives -1 when there is no "=" and 0 when the key is empty, and both are
        // rejected. The text after "=" may be empty.
        if ( separatorPos < 1 ) {
            return false;
        }
        
        // we do not validate key values
        
        return true;
    }
    
}
