/*
 * Builds a string from the input value, then a configured literal, then the output of nested
 * operations. init reads the literal and the nested operations from the one optional Value element
 * of the configuration node, and the map-taking execute uses them on each call.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.appendvalue;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.DefinitionParser;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

public class AppendValue extends AbstractBaseOperation{
    
    /**
     * Set from the value attribute of the Value element, and stays empty when that attribute or
     * element is absent.
     */
    private String prefix = "";
    
    private static final String TAG_ADD    = "Value";
    private static final String ATTR_VALUE = "value";
    
    /**
     * Nested operations parsed from the Value element; null when init found no such element, so
     * execute then skips them.
     */
    protected List<ParameterOperation> operations;
 
    
    public AppendValue()
    {
        super();
    }
    
 
    public Object execute(Object value, Map<String, Object> collection ) throws ExecutionException
    {
        // A null input yields null rather than the literal on its own.
        if( value == null )
            return null;
        
        StringBuilder strBuf = new StringBuilder();
        
        strBuf.append( String.valueOf( value ));
        // With literal " kb" and no nested operations, input 46 gives "46 kb".
        strBuf.append( prefix );
        
        if ( operations != null && operations.size() > 0 )
            strBuf.append( executeOperations( operations, value, collection) );
        
        return strBuf.toString();
    }
    
    
    public void init( Node config ) throws InitException
    {
        Vector<Node> nodes = XMLMethods.getElementsByTagName( TAG_ADD, config );
        
        // Two or more Value elements are rejected, while none leaves the defaults in place.
        if( nodes.size() > 1 )
            throw_ToManyTagsException( TAG_ADD );
        
        if( nodes.size() == 1 )
        {
            String pre = XMLMethods.getAttributeValue( ATTR_VALUE, nodes.get( 0 ));
            if( pre != null )
                prefix = pre;
            
            try {
                operations  = DefinitionParser.buildParameterOperationArray( nodes.get( 0 ));
            }
            catch (ConfigException e) {
              
                // Parse errors surface as an InitException tagged with this operation's name.
                throw new InitException( operationName + " : " + e.getMessage());
            }
        }    
            
    }
    
 
    /**
     * Always throws, so callers must use the map-taking execute.
     */
    public Object execute(Object value) throws ExecutionException {
        throw new ExecutionException("Method not supported. A map collection is requried.");
    }
    
}
