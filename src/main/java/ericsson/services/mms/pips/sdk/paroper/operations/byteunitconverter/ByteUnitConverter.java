/*
 * Converts a numeric input between bit and byte units by scaling it with the two units' bit counts
 * from DataUnits, and can emit equivalent Java source. init reads the Input and Output unit names
 * from the configuration, then the private init turns both into factors and picks integer or float
 * arithmetic. execute and toJava rely on that state, so the public setters have no effect on
 * conversion until the private init runs again.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.byteunitconverter;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import org.w3c.dom.Node;

public class ByteUnitConverter extends AbstractBaseOperation {

    private static final String TAG_INPUT      = "Input";
    private static final String TAG_OUTPUT     = "Output";  
    
    /**
     * Defaults that last only until init replaces them; the configuration must name both units.
     */
    protected String from = DataUnits.TBYTES;
    protected String to  = DataUnits.BITS;
    
    /**
     * Bits per unit of the input and output units; a result is value * firstFactor / secondFactor.
     */
    protected long firstFactor   = 0;
    protected long     secondFactor  = 0;
    
    /**
     * Path 0 keeps a long result when converting to a smaller unit, and path 1 gives a float when
     * the output unit is the same size or larger.
     */
    private short  logicPath     = 0; // 0 = long, 1 = float
    
    
    public ByteUnitConverter()
    {
        super();
    }
 
    
    public void init( Node config ) throws InitException
    {
        super.init( config );
        
         setFrom( XMLMethods.getElementValue( TAG_INPUT,  config ));
         // A null unit name from the configuration is rejected here, before any factor lookup.
         if( from == null )
             throw_ToManyOrNoneTagException( TAG_INPUT );
         
         setTo(XMLMethods.getElementValue( TAG_OUTPUT, config ));
         if( to == null )
             throw_ToManyOrNoneTagException( TAG_OUTPUT );
         
         init();
    }
    
    
    
    public void setFrom (String from )
    {
        this.from = from;
    }
    
    
    public void setTo (String to )
    {
        this.to = to;
    }
   

    public Object execute(Object value) throws ExecutionException
    {
        if( value == null )
            return null;
        
        Object returnValue   = null;
        
        String in      =  value.toString();
        
        // Path 0 example: 3 Kbytes to bits is 3 * 8192 / 1 = 24576. Input with a fractional part,
        // such as 1.5, is rejected on this path rather than parsed as a float.
        if( logicPath == 0 )
        {
            long l_in = 0;
            try {
                l_in = Long.parseLong( in );
                
                l_in = (l_in * firstFactor) / secondFactor;
                
                returnValue = Long.valueOf( l_in );
            }
            catch (NumberFormatException e )
            {
                throw new ExecutionException( operationName + ":" + in + " is not a number.");
            }
        }
        else if( logicPath == 1 )
        {
            float f_in = 0;
            try {
                // Whole-number input is tried first as a long; for example 8192 bits to Kbytes
                // gives (float)(8192 * 1) / 8192 = 1.0.
                long l_in = Long.parseLong( in );
                f_in = ( float )( l_in * firstFactor ) / secondFactor;
                
                returnValue = new Float( f_in );
            }
            catch( NumberFormatException e )
            {
                try {
                    // Fractional input falls back to float parsing; for example 0.5 Kbytes to
                    // Mbytes gives 0.5 * 8192 / 8388608 = 0.00048828125.
                    f_in = Float.parseFloat( in );
                    f_in = (f_in * firstFactor) / secondFactor;
                    
                    returnValue = new Float( f_in );
                }
                catch ( NumberFormatException e2 )
                {
                    throw new ExecutionException( operationName + " : " + in + " is not a number.");
                }
            }
        }
        else
            throw new ExecutionException( operationName + " : " + "Internal error. Logic path not set.");
        
       
        
        return returnValue;
    }
    
    
    
    private void init() throws InitException
    {
        try
        {
            firstFactor   = DataUnits.getFactorFor( from );
            secondFactor  = DataUnits.getFactorFor( to );
            
            // Equal factors choose path 1, so converting a unit to itself yields a float.
            if( firstFactor > secondFactor )
                logicPath = 0;
            else
                logicPath = 1;
        }
        catch (UnsupportedUnitException e)
        {
            // An unknown unit name aborts configuration with the message from the lookup.
            throw new InitException(  operationName + ":" + e.toString());
        }
    }
    
     
    public void toJava( JavaFormatterRenderer ren )
    {
        ren.println( "// Input  : " + from );
        ren.println( "// Output : " + to );
        ren.println( "" );

        
        
        String varValue   = "value_" + ren.nextSuffix();
        String varIn      = "in_" + ren.nextSuffix();
        String varALong   = "l_in_" + ren.nextSuffix();
        String varAFloat  = "f_in_" + ren.nextSuffix();
        
        
        // The generated code reads the parameter from resultMap, skips a null value, and writes
        // the converted value back under the same name.
        ren.println( "Object " + varValue + " = resultMap.get(\"" + paramName + "\");");
        ren.println( "if( " + varValue + " != null )" ).println( "{" ).indent();
        ren.println( "String " + varIn + " = String.valueOf(" + varValue + ");");
        ren.println( "long   " + varALong + " = 0;" );
    
        if( logicPath == 0 )
        {
            ren.println( "try" ).println( "{" ).indent();
            ren.println( varALong + " = Long.parseLong(" + varIn + ");");
            // Path 0 emits a single multiplier. Every factor is a power of two, so the smaller
            // factor divides the larger exactly; Kbytes to bits, for example, emits * 8192.
            ren.println( varALong + " = " + varALong + " * " + ( firstFactor / secondFactor ) + ";");
            ren.println( "resultMap.put(\"" + paramName + "\", Long.valueOf(" + varALong + "));");
            
            ren.outdent().println( "}" );
            
            ren.println( "catch( NumberFormatException e )" );
            ren.println( "{" );
            // The emitted message names the variable, then appends its runtime value.
            ren.indent().println( "throw new Exception(\"" + operationName + ":" + varIn + " (\" + " + varIn + " + \") is not a number.\");" ).outdent();
            ren.println( "}" );
            
        }
        else 
        {
            ren.println( "float  " + varAFloat + " = 0;" );
            ren.println( "try" ).println( "{" ).indent();
            ren.println( varALong + " = Long.parseLong(" + varIn + ");" );
            ren.println( varAFloat + " = (float)(" + varALong + " * " + firstFactor + ")" + " / " + secondFactor + ";");
            ren.println( "resultMap.put(\"" + paramName + "\", Float.valueOf(" + varAFloat + "));");
            ren.outdent().println( "}" );
            ren.println( "catch( NumberFormatException e )" );
            ren.println( "{" ).indent();
            ren.println( "try" ).println( "{" ).indent();
            ren.println( varAFloat + " = (float)(Float.parseFloat(" + varIn + ") * " + firstFactor + ")" + " / " + secondFactor + ";");
            ren.println( "resultMap.put(\"" + paramName + "\", Float.valueOf(" + varAFloat + "));");
            ren.outdent().println( "}" );
            ren.println( "catch( NumberFormatException e2 )" );
            ren.println( "{" ).indent();
            ren.println( "throw new Exception(\"" + operationName + ":" + varIn + " (\" + " + varIn + " + \") is not a number.\");" );
            ren.outdent().println( "}" );
            ren.outdent().println( "}" );
        }
        ren.outdent().println( "}" );
    }
}
