package ericsson.services.mms.pips.sdk.paroper.operations.math;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.DataTypeException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.holders.DataTypeHelper;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.DefinitionParser;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** <p>Method adds, subtracts, multiplies and divides individual values or specified filed value with
 * the current field value.
 *
 *
 */
public class Aritmethic extends AbstractBaseOperation {

  private static final String TAG_PLUS     = "Plus";
  private static final String TAG_MINUS    = "Minus";
  private static final String TAG_DIVIDE   = "Divide";
  private static final String TAG_MULTIPLY = "Multiply";

  private static final String ATTR_NUMBER = "number";

  private static final short OPERATION_PLUS     = 1;
  private static final short OPERATION_MINUS    = 2;
  private static final short OPERATION_DIVIDE   = 3;
  private static final short OPERATION_MULIPLY  = 4;

  /**
   * Holds either a Double or a List of ParameterOperation per step. Index i here matches
   * mathOperations[i].
   */
  private List numberObjects = new ArrayList();
  private short[] mathOperations;

  /**
   * Initializes the operation object with data from the configuration file.
   *
   * @param config    The xml data from the configuration file that describes this parameter operation element.
   *
   * @exception  InitException     if illegal or missing attributes are indetified in the config information.
   */
  public void init( Node config ) throws InitException
  {
    super.init( config );

    Node n;
    String nodeName;
    List<String> operationArray = new ArrayList<String>();


    // Steps run in document order with no operator precedence. Example: value 4 with Plus 2 then
    // Multiply 3 gives (4+2)*3 = 18.
    NodeList items = config.getChildNodes();
    for( int i=0 ; i < items.getLength() ; i++ )
    {
      n = items.item(i);
      if( n.getNodeType() == Node.ELEMENT_NODE )
      {
        nodeName = n.getNodeName();

        // Tag names are matched without regard to case.
        if( nodeName.equalsIgnoreCase( TAG_PLUS ) ||  nodeName.equalsIgnoreCase( TAG_MINUS ) || nodeName.equalsIgnoreCase( TAG_DIVIDE ) || nodeName.equalsIgnoreCase( TAG_MULTIPLY ) )
        {
          Object objectToAdd = null;
          String number = XMLMethods.getAttributeValue( ATTR_NUMBER, n );
          // A missing or empty "number" attribute means the step's operand comes from the nested
          // operations inside the element.
          if( number == null || number.equals("") )
          {
            try{ objectToAdd = DefinitionParser.buildParameterOperationArray( n ); }
            catch( ConfigException e ){ throw new InitException( operationName + " : " + e.getMessage() ); }
          }
          else
          {
            try{ objectToAdd = new Double( number );}
            catch( NumberFormatException e ){ throw new InitException( operationName + " : " + "The attributes '" + ATTR_NUMBER + "' in <" + nodeName + "> is not a number." );}
          }

          // A step whose nested operation list is empty is dropped.
          if( objectToAdd instanceof List && ((List)objectToAdd).size()==0 )
          {
            objectToAdd = null;
          }

          // The operand and its tag name are added together, which keeps both lists the same
          // length and in the same order.
          if( objectToAdd != null )
          {
            numberObjects.add( objectToAdd );
            operationArray.add( nodeName );
          }
        }
        else System.out.println("Warning! Tag <" + nodeName + "> is unknown.");
      }
    }

    String name;

    // Has one entry per kept step, aligned with numberObjects.
    mathOperations = new short[ operationArray.size() ];
    for( int i=0 ; i < operationArray.size() ; i++ )
    {
      name = operationArray.get(i);
      if( name.equalsIgnoreCase( TAG_PLUS ) ) mathOperations[i] = OPERATION_PLUS;
      else if( name.equalsIgnoreCase( TAG_MINUS ) )  mathOperations[i] = OPERATION_MINUS;
      else if( name.equalsIgnoreCase( TAG_DIVIDE ) ) mathOperations[i] = OPERATION_DIVIDE;
      else if( name.equalsIgnoreCase( TAG_MULTIPLY ) ) mathOperations[i] = OPERATION_MULIPLY;
    }
  }

  /**
   * This method executes the operation with the given filed value and a map collection of fields.
   * If the value object specified for the current or any other field in the input data can not be 
   * converted to a numerical (double) value, then a ExecutionException is thrown.
   *
   * @param  value The current field value.
   * @param  collection The map collection for fields.
   * @return     The result of the executed operation.
   *
   * @exception  ExecutionException     if any errors occur during the execution.
   */
  public Object execute( Object value, Map<String,Object>collection ) throws ExecutionException
  {
    double sum=0;
    double number=0;

    // The running result starts from the current field value, which must convert to a double.
    try{ sum = DataTypeHelper.getDoubleValue( value ); }
    catch( DataTypeException e ){ throw new ExecutionException(operationName + ": " + e.getMessage()); }

    Object operationsOrDouble;
    Object numericalValue;

    for( int i=0 ; i < numberObjects.size() ; i++ )
    {
      operationsOrDouble = numberObjects.get(i);
      if( operationsOrDouble instanceof Double )
      {
        number = ((Double)operationsOrDouble).doubleValue();
      }
      else if( operationsOrDouble instanceof List )
      {
        // Nested operations receive the running result, not the original value. Example: 10 with
        // Plus 5 and then a nested step passes 15 to the nested operations.
        numericalValue = executeOperations( (List<ParameterOperation>)operationsOrDouble, new Double( sum ), collection );
        try{ number = DataTypeHelper.getDoubleValue( numericalValue ); }
        catch( DataTypeException e ){ throw new ExecutionException(operationName + ": caused error. " + e.getMessage());}
      }

      if( mathOperations[i] == OPERATION_PLUS )   sum += number;
      else if( mathOperations[i] == OPERATION_MINUS )  sum -= number;
      else if( mathOperations[i] == OPERATION_DIVIDE )
      {
        // Only an operand of exactly zero is rejected. Double division would otherwise yield
        // Infinity or NaN.
        if (number == 0) throw new ExecutionException(operationName + " : " + "Cannot perform a division with zero.");
        sum /= number;
      }
      else if( mathOperations[i] == OPERATION_MULIPLY )
      {
        sum *= number;
      }
    }
    // The result is always a Double, even when every input was a whole number.
    return new Double(sum);
  }

  /**
   * This method does not need to be supported.
   *
   * @exception  ExecutionException     if a map collection is required
   */
  public Object execute( Object value ) throws ExecutionException
  {
    // This operation only runs through the overload that takes the field map.
    throw new ExecutionException( "Method not supported. A map collection is requried." );
  }

  public void toJava( JavaFormatterRenderer ren )
  {
    String sum    = "sum_"    + ren.nextSuffix();
    String number = "number_" + ren.nextSuffix();

    // The generated code starts from the value in resultMap under this parameter.
    ren.println( "double " + sum + " = DataTypeHelper.getDoubleValue( resultMap.get(\"" + paramName + "\") ); // throws DataTypeException" );
    ren.println( "double " + number + " = 0.0;" );
    
    // Process the arithmetic operations
    for( int i=0 ; i < numberObjects.size() ; i++ )
    {
      Object operationsOrDouble = numberObjects.get(i) ; 
      
      if( operationsOrDouble instanceof Double )
      {
        // The literal is the Double's text form, for example 2.0. The trailing "\n" adds a blank
        // line.
        ren.println( number + " = ((Double)" + operationsOrDouble + ").doubleValue();\n" );
      }
      else if( operationsOrDouble instanceof List )
      {
        // The braces keep variables declared by the nested operations' generated code local to
        // this step.
        ren.println("{").indent();
        ren.println( "resultMap.put(\"" + paramName + "\", new Double( " + sum + " ) );" );
        for ( ParameterOperation operation : (List<ParameterOperation>)operationsOrDouble )
          operation.toJava( ren );
        // The nested operations' generated code leaves its result in resultMap under this
        // parameter, and it is read back from there.
        ren.println( number + "  = DataTypeHelper.getDoubleValue( resultMap.get( \"" + paramName + "\" ) ); // throws DataTypeException" );        
        ren.outdent().println("}");
      }

      if( mathOperations[i] == OPERATION_PLUS )
      {
        ren.println( sum + " += " + number + ";" ); 
      }
      else if( mathOperations[i] == OPERATION_MINUS )
      {
        ren.println( sum + " -= " + number + ";" ); 
      }
      else if( mathOperations[i] == OPERATION_DIVIDE )
      {
        // Mirrors the zero check in execute within the generated code.
        ren.println( "if( " + number + " == 0 )" );
        ren.indent().println( "throw new Exception(\"" + operationName + " : Cannot perform a division with zero.\");" ).outdent();
        
        ren.println( sum + " /= " + number + ";" );
      }
      else if( mathOperations[i] == OPERATION_MULIPLY )
      {
        ren.println( sum + " *= " + number + ";" );      
      }
    }
    
    // store result
    ren.println( "" );
    // The final result is written to resultMap after all steps.
    ren.println( "resultMap.put(\"" + paramName + "\", new Double( " + sum + " ) );" );
  }
}
