/*
 * Turns a configured message into a thrown ExecutionException, and can also emit equivalent Java
 * source through a renderer. init must run first to load the text of the single Message element.
 * Both execute and toJava substitute the placeholders $$VALUE$$ and $$DATATYPE$$ into that text:
 * execute does it at once, and toJava does it in generated code that reads the value from
 * resultMap.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.breaker;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.Vector;

import org.w3c.dom.Node;

public class Break extends AbstractBaseOperation {
    
    private static final String TAG_MESSAGE = "Message";
    
    private String    message = "";
    
    
    public Break()
    {
        super();
    }


    /**
     * Never returns normally, because every call throws. For a null input $$VALUE$$ becomes
     * "null", and $$DATATYPE$$ is left in the text because there is no class to name.
     */
    public Object execute(Object value) throws ExecutionException {
        
        String eMsg = message;
        eMsg = replaceTo( eMsg, "$$VALUE$$", String.valueOf( value ));
        if( value != null )
            eMsg = replaceTo( eMsg, "$$DATATYPE$$", value.getClass().getName());
        
        ExecutionException breakException = new ExecutionException( eMsg );
        
        throw breakException;
    }
    
    
    public void init( Node config ) throws InitException
    {
        super.init( config );
        
        Vector<Node> nodes = XMLMethods.getElementsByTagName( TAG_MESSAGE, config );
        
        // Zero Message elements and several Message elements are both rejected.
        if( nodes.size() != 1 )
            throw_ToManyOrNoneTagException( TAG_MESSAGE );
        
        String a_message   = XMLMethods.getCurrentElementValue( nodes.get( 0 ));
        
        if( a_message != null )
            message = a_message;
    }
    
    
    /**
     * Replaces every occurrence of from, resuming the search after each inserted replacement.
     */
    public static String replaceTo (String source, String from, String to )
    {
        int index = source.indexOf( from );
    
        while( index != -1 )
        {
            source = source.substring( 0, index ) + to + source.substring( index + from.length(), source.length());
            // Searching from index + to.length() skips the text just inserted, so a replacement
            // that contains from, such as "a" to "aa" in "a", ends after one pass instead of
            // looping.
            index = source.indexOf( from, index + to.length() );
        }
        return source;
    }
    

    public void toJava( JavaFormatterRenderer ren )
    {
        // Suffixes from the renderer keep these variable names apart from the other names it
        // generates.
        String varMsg = "msg_" + ren.nextSuffix();
        String varVal = "val_" + ren.nextSuffix();
        
        ren.println( "String " + varMsg + " = \"" + escape( message ) + "\";");
        ren.println( "Object " + varVal + " = resultMap.get(\"" + paramName + "\");");
        
        ren.println( varMsg + " = " + varMsg + ".replace( \"$$VALUE$$\",    String.valueOf( " + varVal + " ) );");
        
        ren.println( "if( " + varVal + " != null )")
           .println( "{" )
           .indent();
        
        ren.println( varMsg + " = " + varMsg + ".replace( \"$$DATATYPE$$\", " + varVal + ".getClass().getName() );");
        
        ren.outdent().println( "}" );
        
        
        ren.println( "throw new Exception(" + varMsg + ");");
        
    }

}
