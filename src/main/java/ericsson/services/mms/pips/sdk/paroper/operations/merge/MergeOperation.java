package ericsson.services.mms.pips.sdk.paroper.operations.merge;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterGroup;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * The merge operation. It merges a set of parameter values by a given name 
 * pattern value pattern and a separator sign. 
 * The merge opertation looks like following in the xml:
 * <pre>
 * &lt;Operation name="ORIGINAL_GLOBAL_OBJECT"&gt;
 *    &lt;ParamList"&gt;
 *        &lt;Param name="MOID" /&gt;
 *        &lt;Param name="DEFAULT_GLOBAL_OBJECT_VALUE"/&gt;  
 *    &lt;/ParamList&gt;
 *    &lt;Operator className="ericsson.services.mms.paroper.Merge"&gt;
 *       &lt;NamePattern name="IDS" id="ORIGINAL_GLOBAL_OBJECT"&gt;
 *           &lt;!&#91;CDATA&#91;(?i).*_GLOBAL_OBJECTID_\d+&#93;&#93;&gt;
 *       	&lt;/NamePattern&gt;
 *       	&lt;MergeOf&gt;values&lt;/MergeOf&gt; 
 *       	&lt;Separator&gt;,&lt;/Separator&gt;
 *    &lt;/Operator&gt;    
 * &lt;/Operation&gt;
 * </pre> 
 */
public class MergeOperation extends AbstractBaseOperation
{
/** The mergeOf parameter. */ 	
 private static final String MERGEOF_TAG ="MergeOf"; 
 
/** The name pattern param. */
 private static final String N_PATTERN_TAG ="NamePattern"; 
 
/** The value pattern param. */
 private static final String V_PATTERN_TAG ="ValuePattern"; 
 
/** The separator signe param. */
 private static final String SEPARATOR_TAG ="Separator"; 

 /** MergeOf contants */
 public static final int MERGE_NAMES = 0;
 /**
  * init selects this only when MergeOf is exactly "values"; any other text selects MERGE_NAMES.
  */
 public static final int MERGE_VALUES = 1;

 /**  The separator sign for output buffer. */
 protected String separatorSign = "|";

 /**  The parameter source. */
 protected ParameterGroup parameterSource;

 /**  Value type (names or values). */
 private int mergeOfType;
 /**  The name pattern string. */
 private String namePattern;
 /**  The value pattern string. */
 private String valuePattern;

/**
 * Sets the separator sign.
 *
 * @param sign the new separator sign
 */
 public void setSeparatorSign(String sign)
 {
   separatorSign = sign;
 }
 	
 /**
 * Sets the name patern.
 *
 * @param pattern the new name pattern
 */
 public void setNamePattern(String pattern)
 {
   // A null pattern turns off name filtering; with both patterns null, execute selects nothing and
   // returns an empty string.
   namePattern = pattern;
 }
 
 /**
 * Sets the value type.
 *
 * @param mergeType the new merge type
 */
 public void setMergeType(int mergeType)
 {
   // Any value other than MERGE_VALUES joins names, because merge() tests only for MERGE_NAMES and
   // init never sets another value.
   mergeOfType = mergeType;
 }

 /**
 * Sets the value pattern.
 *
 * @param pattern the new value pattern
 */
 public void setValuePattern(String pattern)
 {
   valuePattern = pattern;
 }

/**
 * Initialize an operation. The MergeOf parameter is required; name pattern,
 * value pattern and separator are read as well.
 *
 * @param config the configuration of the operation
 *
 * @exception InitException the init exception this method throws if the operations init fails
 */
 @Override
public void init(Node config)
  throws InitException
 {
   super.init(config);

   // value of merge of
   String mergeOf = XMLMethods.getElementValue(MERGEOF_TAG,config);
     // MergeOf is the only element whose absence stops init.
     if (mergeOf==null) 
      {
       throw new InitException(operationName + 
                                ": <"+MERGEOF_TAG+"> parameter is missing."); 
      }
     // The comparison is case-sensitive, so "Values" or "names" both select MERGE_NAMES.
     if ("values".equals(mergeOf)) 
      {
       mergeOfType = MERGE_VALUES;
      }
     else
      {
       mergeOfType = MERGE_NAMES;
      }

    // fetch NamePattern, ValuePattern and Separator
    namePattern = XMLMethods.getCDataElementValue(N_PATTERN_TAG,config);
    valuePattern = XMLMethods.getCDataElementValue(V_PATTERN_TAG,config);
    // A present Separator replaces the "|" default; without one the default stays.
    String separator = XMLMethods.getElementValue(SEPARATOR_TAG,config);
    if (separator != null) { separatorSign = separator; }
  
 }

 /**
 * Method execute. The Merge operiation will merge the values according to the patterns and separator signe. 
 * @param allParameters the all parameters
 *
 * @return the merged values 
 *
 * @exception ExecutionException the execution exception this method throws if the execute fails.
 */
 @Override
public Object execute(Object allParameters, Map<String, Object>dataContainer  )
 throws ExecutionException
 {
   String parameterName;
   String parameterValue;
   StringBuilder concatString;
   // A map with all the parameters merged.
   Map<String,String> sortedMap = new TreeMap<String,String>();
   // Iterate each parameters to check if the name/value is according to the pattern. 
   for (Map.Entry<String,Object> parameter:dataContainer.entrySet()){
     parameterName  = parameter.getKey();
     // String.valueOf turns a null value into the text "null", which is what a value pattern then
     // sees.
     parameterValue = String.valueOf(parameter.getValue()) ;
     // Check name and or value pattern is according to pattern.
     if (namePattern != null)
     {
       // String.matches must match the whole name, not a part of it, and compiles the pattern
       // again for every entry.
       if ( parameterName.matches(namePattern))
       {
          if (valuePattern != null){
            if (parameterValue.matches(valuePattern)){
            	sortedMap.put(parameterName, parameterValue);
            }
          }
          else{
        	  sortedMap.put(parameterName, parameterValue);
          }
         
        }
      }
      else
      {
       if (valuePattern!=null){
        if(parameterValue.matches(valuePattern)){
         	sortedMap.put(parameterName, parameterValue);
          }
       }
    }
   }
   // The TreeMap orders entries by name as plain strings, not by input order; e.g. "ID_10" comes
   // before "ID_2". merge() adds a separator after every entry, and the block below strips the
   // final one, so "a", "b" with "," gives "a,b,", then "a,b". An empty map gives "".
   concatString = this.merge(sortedMap);
   
   // if the buffer is ends with separator, delete separator sign
   if( concatString.indexOf(separatorSign,concatString.length()-separatorSign.length())!= -1)
   {
     // delete the last separator sign.
	   concatString.delete(concatString.length()-separatorSign.length(), concatString.length());
	   concatString.length();
   }
    return concatString.toString();

 }

 /**
 * Method merge, merges the values according to the merge type: names or values. 
 *
 * @param map the map
 *
 * @return concatBuffer : the merged values
 */
 private StringBuilder merge(Map<String,String > map) {

   StringBuilder concatBuffer = new StringBuilder();
   String value;
   Iterator<String> iterator = null;
    if (mergeOfType == MERGE_NAMES)
    {
      iterator = map.keySet().iterator();
    }
    else
    {
      iterator = map.values().iterator();
    }
      while (iterator.hasNext()){
        value = iterator.next();
        // The separator also follows the last element; execute removes that trailing copy.
        concatBuffer.append(value);
        concatBuffer.append(separatorSign);
          }
   return concatBuffer;
 }



/**
*  sets the parameters . It's not used  by this operation
*/
 public void setParameterGroup(ParameterGroup group)
 {
   parameterSource = group;
 }

 /** 
  * The method is not supported for this operation. Always throws ExecutionException. 
  */
  @Override
public Object execute(Object allParameters) throws ExecutionException{

   // This operation only works on a map of named parameters, so the single-argument form always
   // fails.
   throw new ExecutionException("Method not supported. A map collection is requried.");
 }
 
 /**
  * Emits Java source that builds an equivalent Merge with the same separator, type and patterns,
  * and stores its result in resultMap under paramName.
  */
 @Override
 public void toJava(JavaFormatterRenderer ren)
 {
   String merge = "merge_" + ren.nextSuffix();
   // Only MERGE_VALUES emits the values constant, matching how merge() treats every other type as
   // names.
   String mergeType = (mergeOfType == MERGE_VALUES ? "Merge.MERGE_VALUES" : "Merge.MERGE_NAMES");
   ren.println("Merge "+merge+" = new Merge();");
   ren.println("");
   ren.println(merge+".setSeparatorSign(\"" + escape(separatorSign) + "\");");
   ren.println("");
   ren.println(merge+".setMergeType("+mergeType+");");
   ren.println("");
   ren.println(merge+".setValuePattern(\""+escape(valuePattern)+"\");");
   ren.println("");
   ren.println(merge+".setNamePattern(\""+escape(namePattern)+"\");");
   ren.println("");
   ren.println("resultMap.put(\""+paramName+"\", "+merge+".execute( inputMap ) );");
 }
}
