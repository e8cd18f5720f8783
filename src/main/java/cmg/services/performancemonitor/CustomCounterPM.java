package cmg.services.performancemonitor;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.performancemonitor.CustomExpressionParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Performance monitor whose value is an infix expression over other counters, each named in double
 * quotes. An example of the expression form is "\"a\" / 2".
 */
public class CustomCounterPM extends PerformanceMonitor {

	private static final String DELIMITER = ";";
	private Logger myLogger;
	private PerformanceMonitorControllerImpl controller = null;
	private LinkedHashMap<String, String[]> availablePerformanceMonitors = null;
	private Hashtable<String, PerformanceMonitor> htCounterToClassInstanceMap = null;
	private ArrayList<String> counterNamesInExpr = null;


	public CustomCounterPM () {
		super();
		controller = PerformanceMonitorControllerImpl.getInstance();
		htCounterToClassInstanceMap = new Hashtable<String, PerformanceMonitor>();
		counterNamesInExpr = new ArrayList<String>();
		myLogger = getLogger();
	}

	private Logger getLogger(){
		return LoggerFactory.createLogger("business.cmg.services.CustomCounterPM");
	}

    /**
     *  Retrieve the actual requested data.
     * 
     * @return double The requested amount as a double.
     */     
	@Override
	public double getData() throws Exception {
	    double toReturn = 0;
		try{
			// argument holds the expression, and it is passed to the configured method, normally
			// evaluateExpression.
			if(argument.isEmpty())
				toReturn = Double.parseDouble(method.invoke(this).toString());                  
			else
				toReturn = Double.parseDouble(method.invoke(this, argument).toString());	
	            
		}  catch(Exception e){
			// errorCode 3 is recorded before the exception goes back to the caller.
			errorCode = 3;
			// rethrow the same exception to the caller
			throw e;
		}

		return(toReturn);
	}

	public String evaluateExpression(String expr) throws Exception{

		double result = 0;
		try{

			// Values already present in this map are used directly, except for custom counters.
			Hashtable<String, String> htCounterAVP = getSchedularTask().getMonitorAVP();

			// create an ArrayList of String, which contains all the counter names used in expression string.
			populateCounterNames(expr);

			// replace all variables in Expression with their respective values.
			expr = replaceVariablesInExpression(expr, htCounterAVP);

			result = Double.parseDouble(CustomExpressionParser.evalInfix(expr));

		} catch(Exception e){
			// Only the "Unknown element found" message is kept. Any other failure is replaced by a
			// generic message.
			if(e.getMessage().equalsIgnoreCase("Unknown element found")){
				throw new Exception(e.getMessage() + " while evaluating mathematical expression."); 
			}
			else{
				throw new Exception("Failed while evaluating mathematical expression.");
			}
		}

		myLogger.log(Level.INFO, "custom expression : " + expr + ", Result : " + result);

		// Returned as text because getData() parses the result of toString().
		return  result+""; 

	}

	/**
	 * Helper method to populate the Counter Names used in the Expression String
	 * The counter name should always be within a pair of double quotes.
	 * @param expr - custom counter expression.
	 */
	private void populateCounterNames(String expr) {

		counterNamesInExpr.clear();
		char[] array = expr.toCharArray(); 
		int index = 0;    
		StringBuffer counterName = new StringBuffer();

		// Quotes must come in pairs. An unclosed quote makes the inner loop run past the end of
		// the array and throw.
		while(index<array.length){
			if(array[index]=='"'){
				index++;
				while(array[index] != '"') {
					counterName.append(array[index]);
					index++; 
				}
				index++;
				counterNamesInExpr.add(counterName.toString());
				counterName = new StringBuffer();
			}
			else{
				index++;
			}
		}     

		removeAllBlanks();
	}

	private void removeAllBlanks() {
		for(int index = 0; index<counterNamesInExpr.size(); index++){
			// Empty names come from an empty pair of quotes in the expression.
			if(counterNamesInExpr.get(index).equalsIgnoreCase("")){
				counterNamesInExpr.remove(index);
			}
		}
	}

	private String removeAllDoubleQuotesFromString(String expr) {
		char[] array = expr.toCharArray();
		StringBuffer buff =  new StringBuffer();

		for(int index = 0; index<array.length; index++){
			if(array[index]!='"'){
				buff.append(array[index]);
			}
		}

		return buff.toString();   
	}

	/**
	 * Evaluates the expression and replaces all variables(counters) with there respective values.
	 * @param expr the Infix expression
	 * @param htCounterAVP : the Counters/Values av pair.
	 * @return Returns the infix expression with all counter names replaced by values.
	 * @throws Exception if an element of the expression cannot be resolved.
	 */
	private String replaceVariablesInExpression(String expr, Hashtable<String, String> htCounterAVP) throws Exception {

		myLogger.log(Level.INFO, "Custom expression to evaluate : "+ expr);
		StringBuffer buff = new StringBuffer();
		// The order matters. Delimiters are added while quotes still mark the names, so operators
		// inside a name are not split. Example: "\"a-b\"/2" becomes "\"a-b\";/;2", then "a-b;/;2",
		// which splits into a-b, / and 2.
		expr = populateInfixStrArray(expr);
		expr = removeAllDoubleQuotesFromString(expr);
		String[] tokens = expr.split(DELIMITER);
		for(String str : tokens){
			str = str.trim();
			// Adjacent delimiters produce empty tokens, which are skipped here.
			if(!(str.equalsIgnoreCase(""))){
			    if(htCounterAVP.containsKey(str) && !getSchedularTask().isCustomCounter(str)){ //nested custom counters should not be in this loop since values will be recalculated in getValue method (recursion works!)
					buff.append(htCounterAVP.get(str));
				}
				else if(!str.equalsIgnoreCase(DELIMITER) && isOperator(str)){
					buff.append(str);
				}
				else if(!str.equalsIgnoreCase(DELIMITER)){ 	
					try{
						if(counterNamesInExpr.contains(str)) { // it is counter name
							try{
								double value = getValue(str);
								buff.append(value);
							}  catch(Exception e1){
								throw new Exception("Unknown element found");
							}
						} 
						else // might be an integer.
						{
							// Only integer literals pass here. A token such as 2.5 fails and is
							// then looked up as a counter name in the catch below.
							Long.parseLong(str);
							buff.append(str);
						}      
					}catch (Exception e){
						try {
							double value = getValue(str);
							buff.append(value);
						} catch(Exception e1) {
							throw new Exception("Unknown element found");
						}
					}
				}
			}	
		}

		return buff.toString();
	}

	private double getValue(String counterName) throws Exception {
		// The settings are read again on every lookup.
		availablePerformanceMonitors = controller.getAvailableSettings();
		return getCounterData(counterName);		
	}

	private double getCounterData(String counterName) throws Exception{

		//flag that indicates whether Counter is custom or normal counter.   
		boolean flagCustomCounter = false;
		PerformanceMonitor pm = null;
		String[] availableMonitorStrings = availablePerformanceMonitors.get(counterName);

		String expr = "";
		//Custom counters carry their expression in the settings
		String category = availableMonitorStrings == null ? "" : availableMonitorStrings[1];
		if(category.equalsIgnoreCase("Custom Counters")){
			expr =  availableMonitorStrings[4];
		}

		if(!availablePerformanceMonitors.containsKey(counterName) && expr.equalsIgnoreCase("")){ //not listed in the available settings and not a custom counter
			return 0;
		} else if(!availablePerformanceMonitors.containsKey(counterName) && !expr.equalsIgnoreCase("")){ //not listed in the available settings but custom counter
			flagCustomCounter = true;
		} else { //listed in the available settings
			flagCustomCounter = false;  
		}
		pm = getPMClass(counterName, availableMonitorStrings, flagCustomCounter);

		return pm.getData();
	}

	/**
	 * This method returns the PerformanceMonitor Class instance.
	 *  
	 * @param counterName
	 * @param availableMonitorStrings
	 * @param isCustomCounter
	 * @return the cached or newly created PerformanceMonitor for the counter
	 * @throws Exception if the class cannot be loaded or instantiated
	 */
	private PerformanceMonitor getPMClass(String counterName, String[] availableMonitorStrings, boolean isCustomCounter) throws Exception{

		// One instance is cached per counter name. Delta-based monitors therefore keep their
		// baselines between evaluations.
		PerformanceMonitor pmClass =  htCounterToClassInstanceMap.get(counterName);

		if(pmClass == null){
			Class<?> c = null;
			if(!isCustomCounter){ // Counter Listed in Counter Categories
				c = Class.forName(availableMonitorStrings[2]);    
				pmClass = (PerformanceMonitor) c.newInstance();	
				pmClass.setInformation(counterName, availableMonitorStrings[3], availableMonitorStrings[4]);
			} 
			else // NOT Listed in Counter Categories
			{
				c = Class.forName("cmg.services.performancemonitor.CustomCounterPM");
				pmClass = (PerformanceMonitor) c.newInstance();
				pmClass.setInformation(counterName, "evaluateExpression", availableMonitorStrings[4], null);
			}
			htCounterToClassInstanceMap.put(counterName, pmClass);
		}
		return pmClass;	
	}

	/**
	 * Surrounds operators and parentheses with ';' so the expression
	 * can be split into tokens. Quoted counter names are copied unchanged.
	 * @param infixExpr the infix expression
	 * @return the expression with ';' separated tokens
	 */
	private static String populateInfixStrArray( String infixExpr) { 

		char[] array = infixExpr.toCharArray();

		StringBuffer counterName = new StringBuffer();
		StringBuffer buff =  new StringBuffer();

		for(int index = 0; index<array.length; index++){
			if(array[index]=='"'){

				counterName.append(array[index]);
				index++;

				// Same rule as populateCounterNames(): an unclosed quote runs past the end of the
				// array and throws.
				while(array[index] != '"'){
					counterName.append(array[index]);
					index++; 
				}
				counterName.append(array[index]);

				buff.append(counterName);  	
				counterName =  new StringBuffer();
			} else if(array[index] != '"') {

				// Each operator and parenthesis is wrapped in ';'. Example: "(\"a\"+1)" becomes
				// ";(;\"a\";+;1;);". A minus sign always becomes its own token.
				if(array[index] == '+' || array[index] == '-' || array[index] == '*' || array[index] == '/') {
					buff.append(DELIMITER + array[index] +DELIMITER);
				} else if(array[index] == '('){
					buff.append(DELIMITER + array[index] +DELIMITER);
				} else if(array[index] == ')'){
					buff.append(DELIMITER + array[index] +DELIMITER);
				} else {
					buff.append(String.valueOf(array[index]));
				}
			}
		}

		return buff.toString();

	}

	/**
	 * To check if the passed argument is a valid Arithmetic operator or parenthesis.
	 * @param token
	 * @return true if the token is an operator or parenthesis
	 */
	private boolean isOperator(String token) {

		if(token.equalsIgnoreCase("+") ||
				token.equalsIgnoreCase("-") ||
				token.equalsIgnoreCase("/") ||
				token.equalsIgnoreCase("*") ||
				token.equalsIgnoreCase("(") ||
				token.equalsIgnoreCase(")")){
			return true;
		} else
			return false;

	}

    /**
     *  Set the basic information so we can use this to get the correct 
     *  information later on.
     * 
     * @param name PM Counter name.
     * @param method the method name.
     * @param args the expression.
     */     
	@Override
	public void setInformation(String name, String method, String args)
    {
      this.name = name;
      argument = args;
      errorCode = 0;
        
      try
      {
          // The argument is the expression. When one is present, the form taking one String is
          // looked up.
          if(args.isEmpty())
          {
              this.method = getClass().getMethod(method);                     
          }
          else
          {
              this.method = getClass().getMethod(method, new Class[]{String.class});                  
          }            
      }
      catch(NoSuchMethodException nsme)
      {
          // Lookup failures are recorded as errorCode 3 instead of being thrown. The method field
          // then stays as it was.
          errorCode = 3;
      }
      catch(Exception e)
      {
          errorCode = 3;
      }

    }

	@Override
	public boolean isCustomCounter() {
		return true;
	}
}
