/*
 * Computes pricing throughput counters from formula expressions and reports to the manager how
 * much each one changed. A ten-minute scheduler calls updateThroughPutCounters, which evaluates
 * each ini-loaded formula: it tokenizes it, converts it to postfix in the static stacks shared by
 * all instances, and sums the per-configuration counters that the formula names.
 * calculateDiffAndSendToManager then subtracts the stored baselines and sends the differences
 * keyed by counter type ordinal. Transaction baselines advance on every send, while data-record
 * baselines advance only on manager acknowledgement or at the daily reset just after midnight.
 */
package cmg.services.counter;

import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.services.ConfigurableNode;
import cmg.services.ConfigurableNodeImpl;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.priceparameter.data.PriceParameterCounterTypes;
import com.ericsson.cm.common.priceparameter.event.PriceParameterCounterEvent;
import com.ericsson.cm.common.priceparameter.event.PriceParameterCounterResponseCommand;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.MapWrap;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PricingParameterCounterHandler {

    /**
     * When this system property equals "true", the first send happens one minute after start and
     * later sends follow every two minutes, instead of on ten-minute clock boundaries.
     */
    private static final String PP_TEST_PROPERTY = System.getProperty("cmg.priceparameter.test");
    private static final CounterHandler COUNTER_HANDLER = CounterHandler.getInstance();

    public static final String SRM_DATARECORDS = "SRM DataRecords";
    public static final String BSS_DATARECORDS = "BSS DataRecords";
    public static final String SRM_TRANSACTIONS = "SRM Transactions";
    public static final String BSS_TRANSACTIONS = "BSS Transactions";
    public static final String DSA_TRANSACTIONS = "DSA Transactions";
    public static final String DCF_DATARECORDS = "DCF DataRecords";
    public static final String TTF_TRANSACTIONS = "TTF Transactions";

    /**
     * Maps each display counter name to the ordinal of its PriceParameterCounterTypes constant;
     * these ordinals are the keys of the diff map sent to the manager and of the map it returns.
     */
    private Map<String, Integer> counterNameMapping = new HashMap<String, Integer>();
    /**
     * Data-record baselines, copied from currentCounterValues when the manager acknowledges or
     * when the midnight reset runs.
     */
    private Map<String, Long> lastCDRCounterValues = new HashMap<String, Long>();
    /**
     * Transaction baselines, replaced by the current values on every send, so each report holds
     * only that interval's increase.
     */
    private Map<String, Long> lastTpsCounterValues = new HashMap<String, Long>();
    /**
     * Latest formula results by name, filled only by updateThroughPutCounters(true); every name in
     * both baseline maps must be present here before a diff is taken, because the values are
     * unboxed.
     */
    private Map<String, Long> currentCounterValues = new HashMap<String, Long>();
    /**
     * Totals carried over from unprovisioned configurations, which getCounterValue adds to every
     * evaluation; it must contain every counter name a formula is evaluated under, because the
     * lookup is unboxed.
     */
    private Map<String, Long> unprovisionedConfigCounterValues = new HashMap<String, Long>();

    private Logger myLogger;
    
	private final String identifier;
    private Counter counter = null;
    private static long COUNTER_RESET_DURATION = 24L; // 24 hours
    private static long COUNTER_SENDING_DURATION = 10L; // 10 minutes
    
    private ScheduledExecutorService midnightResetScheduler;
    private ScheduledExecutorService counterSendingScheduler;
        
    private HashMap<Integer, Long> counterDiffMap;

    /**
     * Operator stack and postfix output of the evaluator; they are static, so all instances share
     * them, and evalInfix clears both before each evaluation.
     */
    private static final Stack<String> stackOperator = new Stack<String>();
	private static final LinkedList<String> stackOperand = new LinkedList<String>();
	private static HashMap<String, String> licThroughPutCounter = null;
    
    private static final String DELIMITER = ";";

	/**
	 * A FileNotFoundException while loading the ini file is only logged and construction
	 * continues, so both schedulers still start; initMaps runs after them.
	 */
	public PricingParameterCounterHandler(String identifier, Logger myLogger) {				
		this.identifier = identifier;
                this.myLogger = myLogger;
                try{
                    licThroughPutCounter = getLicenseThroughPutCounter();
                }catch(FileNotFoundException e)
                {
                    myLogger.severe("Unable to initialize Pricing Counters. Error: " + e.getMessage());
                }
                initMidnightResetScheduler();
                initCounterSendingScheduler();
                initMaps();
	}
        
        private void initMidnightResetScheduler() {
            long schedulingTime = TimeUnit.MILLISECONDS.convert(COUNTER_RESET_DURATION, TimeUnit.HOURS);
            Calendar calendar = Calendar.getInstance();
            midnightResetScheduler = Executors.newScheduledThreadPool(1);
            // The first reset runs 20 seconds past the next midnight; later runs follow 24 hours
            // after each run ends, since scheduleWithFixedDelay measures the delay from
            // completion.
            midnightResetScheduler.scheduleWithFixedDelay(new ResetThroughputAtMidnightTask(), millisToMidnight(calendar) + 20000L, schedulingTime, TimeUnit.MILLISECONDS);
        }
        
        private void initCounterSendingScheduler() {
            long schedulingTime = TimeUnit.MILLISECONDS.convert(COUNTER_SENDING_DURATION, TimeUnit.MINUTES);
            Calendar calendar = Calendar.getInstance();
            counterSendingScheduler = Executors.newScheduledThreadPool(1);
           
            if (PP_TEST_PROPERTY != null && PP_TEST_PROPERTY.equals("true")) {
                counterSendingScheduler.scheduleWithFixedDelay(new CounterSenderTask(), 1 * 60 * 1000L, 2 * 60 * 1000L, TimeUnit.MILLISECONDS);
            } else {
                // The first send is aligned to the next ten-minute mark of the wall clock, and
                // each later send follows ten minutes after the previous run ends.
                counterSendingScheduler.scheduleWithFixedDelay(new CounterSenderTask(), millisToNextSchedulingPeriod(calendar), schedulingTime, TimeUnit.MILLISECONDS);
            }
    }

        private void initMaps() {
            // Only these seven names are diffed and reported; data-record names get a CDR baseline
            // and transaction names a TPS baseline below.
            counterNameMapping.put( BSS_DATARECORDS, PriceParameterCounterTypes.BSSCDR.ordinal());
            counterNameMapping.put( BSS_TRANSACTIONS, PriceParameterCounterTypes.BSSTPS.ordinal());
            counterNameMapping.put( SRM_DATARECORDS, PriceParameterCounterTypes.SRMCDR.ordinal());
            counterNameMapping.put( SRM_TRANSACTIONS, PriceParameterCounterTypes.SRMTPS.ordinal());
            counterNameMapping.put( DSA_TRANSACTIONS, PriceParameterCounterTypes.DSATPS.ordinal());
            counterNameMapping.put( DCF_DATARECORDS, PriceParameterCounterTypes.DCFCDR.ordinal());
            counterNameMapping.put( TTF_TRANSACTIONS, PriceParameterCounterTypes.TTFTPS.ordinal());
            
            // Initialize unprovisioned counters
            unprovisionedConfigCounterValues.put( BSS_DATARECORDS, 0L);
            unprovisionedConfigCounterValues.put( SRM_DATARECORDS, 0L);
            unprovisionedConfigCounterValues.put( DCF_DATARECORDS, 0L);
            unprovisionedConfigCounterValues.put( DSA_TRANSACTIONS, 0L);
            unprovisionedConfigCounterValues.put( TTF_TRANSACTIONS, 0L);
            unprovisionedConfigCounterValues.put( BSS_TRANSACTIONS, 0L);
            unprovisionedConfigCounterValues.put( SRM_TRANSACTIONS, 0L);
            
            // Initialize CDR counters
            lastCDRCounterValues.put( BSS_DATARECORDS, 0L);
            lastCDRCounterValues.put( SRM_DATARECORDS, 0L);
            lastCDRCounterValues.put( DCF_DATARECORDS, 0L);
            
            // Initialize TPS counters
            lastTpsCounterValues.put( DSA_TRANSACTIONS, 0L);
            lastTpsCounterValues.put( TTF_TRANSACTIONS, 0L);
            lastTpsCounterValues.put( BSS_TRANSACTIONS, 0L);
            lastTpsCounterValues.put( SRM_TRANSACTIONS, 0L);
                    
        }

	/**
	 * Evaluates every formula; each evaluation also updates the named counter through
	 * getthroughputCounter, but the result goes into currentCounterValues only when forLicensing
	 * is true. Any exception, including a formula map that was never loaded, is logged and ends
	 * the loop.
	 */
	public void updateThroughPutCounters(boolean forLicensing) {
		try {
			Map<String,String> throughPutCounter = getThroughPutCounterFormula();
			for (Map.Entry<String, String> counterEntry : throughPutCounter.entrySet()) {
                                String key = counterEntry.getKey();
				long throughputCounterValue = getThroughputCounterValue(key, counterEntry.getValue());
                                if( forLicensing ) {
                                    currentCounterValues.put( key, throughputCounterValue);
                                    if( myLogger.isLoggable( Level.INFO)) {
                                        myLogger.log( Level.INFO, "Counter " + key + " = " + throughputCounterValue);
                                    }
                                }
			}
		}catch(Exception e){
			myLogger.severe("Unable to get ThroughPutCounters.");
		}
	}

        
        /**
         *  Get the counter value
         * @param counterName Counter name to retrieve
         * @param counterDefinition Counter definition from INI file
         * @return the counter value
         */
        public long getThroughputCounterValue(String counterName, String counterDefinition) {
            return getthroughputCounter(identifier, counterName, counterDefinition);
        }

	/**
	 * An invalid definition logs a warning and stores 0 in the PEG counter, so a bad formula looks
	 * the same as a zero total to callers.
	 */
	public long getthroughputCounter(String serverName,	String counterName, String throughPutCounterDefinition) {
		long throughPutCounterValue = 0;
		try {
			throughPutCounterValue = evalInfix(throughPutCounterDefinition, counterName);
		} catch (Exception e) {
			myLogger.log(Level.WARNING, "The ThroughPut :"+ throughPutCounterDefinition + " is Invalid ");
		}
		counter = COUNTER_HANDLER.createCounter(serverName, counterName, 1,
				ValueType.PEG, counterName);
		counter.setValue(throughPutCounterValue);
		return counter.getValue();
	}

	/**
	 * A blank expression or one ending in an operator is rejected before parsing, and every parse
	 * or lookup failure is rethrown as a single "Invalid expression..." exception.
	 */
	long evalInfix(String infix, String counterName) throws Exception {
		stackOperator.clear();
		stackOperand.clear();
		if (infix.trim().equalsIgnoreCase("")) {
			throw new Exception("Invalid expression...");
		}

		if (isOperator(infix.substring(infix.length() - 1, infix.length()))) {
			throw new Exception("Invalid expression...");
		}
		try {
			convert2Postfix(infix, counterName);
			return evaluatePostfix();
		} catch (Exception e) {
			throw new Exception("Invalid expression...");
		}
	}

	/**
	 * Reads stackOperand from the front, where the postfix output sits in order; operands go onto
	 * a local stack and each operator pops the right operand (op1) before the left (op2). Example:
	 * "10", "4", "-" pushes 10 and 4, pops op1=4 and op2=10, then pushes 6. Any failure, such as
	 * too few operands or a non-numeric token, makes the result 0.
	 */
	private static long evaluatePostfix() {
		try {
			Stack<Long> stack = new Stack<Long>();
			while (!stackOperand.isEmpty()) {
				String str = stackOperand.pop();
				if (isOperator(str)) {
					long op1 = stack.pop();
					long op2 = stack.pop();
					long result = 0;
					if (str.equals("*")) {
						result = op1 * op2;
					} else if (str.equals("/")) {
						result = op2 / op1;
					}
					else if (str.equals("+")) {
						result = op2 + op1;
					}
					else if (str.equals("-")) {
						result = op2 - op1;
					}
					stack.push(result);
				} else
					stack.push(Long.parseLong(str));
			}
			return stack.pop();
		} catch (Exception e) {
			return 0;
		}
	}

        /**
         * Shunting-yard conversion: operand tokens are replaced by their summed counter values and
         * appended to stackOperand, while operators wait on stackOperator. Operators of equal
         * precedence are popped first, so "a - b - c" becomes a b - c - and evaluates left to
         * right.
         */
        private void convert2Postfix(String infixExpr, String counterName)
			throws Exception {
		String populatedExpr = populateInfixStrArray(infixExpr.trim());
		int openParanthesis = 0;
		int closeParanthesis = 0;
		boolean previousWasOperator = false;
		for (String str : populatedExpr.split(DELIMITER)) {
                    
                    	// Adjacent delimiters leave empty pieces, e.g. ";x;;+;" splits into "",
                    	// "x", "", "+".
                    	if (str.trim().length() == 0) {
				continue;
			} 
                        
                        if (isOperator(str)) {
				// Two operators in a row, as in "a + * b", are rejected.
				if (previousWasOperator) {
					throw new Exception("Invalid Expression");
				}
                                
				// Stops at an open parenthesis, so operators inside a group stay on the stack
				// until its ")" arrives.
				while (!stackOperator.isEmpty()
						&& !stackOperator.peek().equalsIgnoreCase("(")
						&& operatorGreaterOrEqual(stackOperator.peek(), str)) {
					stackOperand.add(stackOperator.pop());
				}
				stackOperator.push(str);
				previousWasOperator = true;
			} else if (str.equals("(")) {
				openParanthesis++;
				stackOperator.push(str);
				previousWasOperator = false;
				if (closeParanthesis >= openParanthesis) { 
						throw new Exception("Invalid Expression");
				}
			}
			 else if (str.equals(")")) {
				closeParanthesis++;
				previousWasOperator = false;
				// Moves operators to the output back to the matching "(", which is then discarded
				// rather than output.
				while (!stackOperator.isEmpty()
						&& !stackOperator.peek().equalsIgnoreCase("("))
					stackOperand.add(stackOperator.pop());
				if (!stackOperator.isEmpty())
					stackOperator.pop();

				// More closing than opening parentheses so far, as in "a) + (b", fails at once.
				if (closeParanthesis > openParanthesis) {
					throw new Exception("Invalid Expression");
				}
			}
			else {
				// Any other token is looked up as a counter definition; unquoted digits never get
				// here because populateInfixStrArray drops them.
				str = getCounterValue(str.trim(), counterName); 
				stackOperand.add(str);
				previousWasOperator = false;
			}
		}
                
		// Unbalanced parentheses, e.g. "(a + b", fail here.
		if (openParanthesis != closeParanthesis) {
				throw new Exception("Invalid Expression");
		}

		while (!stackOperator.empty()) {
                        
			if (openParanthesis != closeParanthesis) {
				throw new Exception("Invalid Expression");
			} else {
                        	stackOperand.add(stackOperator.pop());
                        }
		}
	}

	private static int getPrecedence(String operator) {
		if (operator.equalsIgnoreCase("-")
				|| operator.equalsIgnoreCase("+"))
		    return 1;
		else if (operator.equalsIgnoreCase("*")
				|| operator.equalsIgnoreCase("/"))
			return 2;

		return 0;
	}

	/**
	 * Sums the values of ConfigCounterId counters in all configurations whose definition text
	 * equals the token. A counter is added toward TTF transactions when its configuration holds
	 * CXC4010200/651, toward DCF data records with /602, and toward DSA transactions with /700. It
	 * is added toward the four BSS and SRM counters only when the configuration holds none of
	 * those three keys. A null configuration is skipped, and an IllegalConfigurationException
	 * aborts the evaluation. The method is synchronized with configurationUnprovisioned on this
	 * instance.
	 */
	synchronized String getCounterValue(String counterDefinition, String counterName)
			throws Exception {
		long counterValue = 0;
                MapWrap<ConfigId, ConcurrentHashMap<String, Counter>> configThroughPutCounters = COUNTER_HANDLER.getConfigThroughPutCounterMap();
                for (ConfigId configId : configThroughPutCounters.keySet()) {
                    ConcurrentHashMap<String, Counter> counters = configThroughPutCounters.get(configId);
                    for( String name : counters.keySet()) {
                        Counter counter = counters.get(name);
                        if( counter.getcounterDefinition().equals( counterDefinition)) {
                            CounterId counterId = counter.getCounterId();
                            if( counterId instanceof ConfigCounterId) {
                                Configuration configuration = getConfigurationbyName(configId);
                                if((configuration !=null) && configuration.isLicensedConfiguration("CXC4010200/651") && TTF_TRANSACTIONS.equals(counterName)) {
                                    counterValue += counter.getValue();
                                } else if((configuration !=null) && configuration.isLicensedConfiguration("CXC4010200/602") && DCF_DATARECORDS.equals(counterName)) {
                                    counterValue += counter.getValue();
                                } else  if((configuration !=null) && configuration.isLicensedConfiguration("CXC4010200/700") && DSA_TRANSACTIONS.equals(counterName)) {
                                    counterValue += counter.getValue();
                                }
                                else if((configuration !=null) &&
                                        !configuration.isLicensedConfiguration("CXC4010200/651") &&
                                        !configuration.isLicensedConfiguration("CXC4010200/602") &&
                                        !configuration.isLicensedConfiguration("CXC4010200/700") && 
                                   (BSS_TRANSACTIONS.equals(counterName) || SRM_TRANSACTIONS.equals(counterName) || BSS_DATARECORDS.equals(counterName) || SRM_DATARECORDS.equals(counterName)) && 
                                   !TTF_TRANSACTIONS.equals(counterName) && 
                                   !DCF_DATARECORDS.equals(counterName) && 
                                   !DSA_TRANSACTIONS.equals(counterName)) {
                                    counterValue += counter.getValue();
                                }
                           }
                        }
                    }
                }

                // Also add in the values for counters coming from unprovisioned configs
                counterValue += unprovisionedConfigCounterValues.get( counterName);
		return String.valueOf(counterValue);
	}

        public Configuration getConfigurationbyName(ConfigId configId) throws IllegalConfigurationException {
            final ConfigurableNode configurableNode = ConfigurableNodeImpl.getInstance();
            final Configuration configuration = configurableNode.getConfiguration(configId);
            return configuration;
        }

	/**
	 * True when op1 binds at least as tightly as op2: "*" against "+" and "+" against "-" give
	 * true, while "+" against "*" gives false.
	 */
	private static boolean operatorGreaterOrEqual(String op1, String op2) {
		boolean result = false;
		result = getPrecedence(op1) >= getPrecedence(op2) ? true : false;
		return result;
	}

	/**
	 * Splits the expression into delimiter-separated tokens; quoted text becomes
	 * one token, operators and parentheses become single tokens, other characters
	 * outside quotes are dropped.
	 */
	private static String populateInfixStrArray(String infixExpr) {
		String str = "";
		StringBuilder buff = new StringBuilder();
                int i;
		char[] chars = infixExpr.toCharArray();
		for (i = 0; i < chars.length; i++) {
			if (chars[i] == '"') {
				int j;
                                
                                // Example: "bss.transactions"+"srm.transactions" (with its quotes)
                                // becomes ";bss.transactions;;+;;srm.transactions;".
                                buff.append(DELIMITER);
				// An unterminated quote runs past the array end; the exception surfaces from
				// evalInfix as an invalid expression.
				for (j = 1; chars[i + j] != '"'; j++)
					buff.append(String.valueOf(chars[i + j]));
				// Moves past the closing quote, so the character just after it is classified in
				// this same iteration.
				i = (i + j) + 1;
				buff.append(DELIMITER);
			}
			if (i < chars.length) {
				if (chars[i] == '+' || chars[i] == '-' || chars[i] == '*' || chars[i] == '/') 
                                    buff.append(DELIMITER + String.valueOf(chars[i]) + DELIMITER); 
				else if (chars[i] == '(') 
                                    buff.append(DELIMITER + String.valueOf(chars[i]) + DELIMITER);
				else if (chars[i] == ')') 
                                    buff.append(DELIMITER + String.valueOf(chars[i]) + DELIMITER);
				else if (chars[i] == ' ') {}
			}
		}
                str = buff.toString();
		return str;
	}

	private static boolean isOperator(String val) {
		boolean result = false;
		if (val.equalsIgnoreCase("+") || val.equalsIgnoreCase("-")
				|| val.equalsIgnoreCase("*") || val.equalsIgnoreCase("/"))
			result = true;
		return result;
	}

	/**
	 * Returns the map from counter name to definition text that setValues loads; it is null until
	 * setValues has run.
	 */
	public Map<String,String> getThroughPutCounterFormula( ) {
        	return PricingParameterThroughputCounterHandler.getThroughPutCounterDefinition();
	}

	/**
	 * Loads the throughput counter ini file and returns the license key to counter name map.
	 */
	private HashMap<String, String> getLicenseThroughPutCounter() throws FileNotFoundException {
                // setValues loads only on its first call, so every later instance reuses the
                // definitions loaded first.
                PricingParameterThroughputCounterHandler.setValues( new IniFile( ConfigurableNodeImpl.class.getClassLoader().getResource("cmg/services/counter/PricingParameterThroughPutCounter.ini")));
                licThroughPutCounter = PricingParameterThroughputCounterHandler.getThroughPutCounterLicense();
                return licThroughPutCounter;
	}
        
     /**
      * Moves both baselines to the current values, so data-record increases that the manager has
      * not yet acknowledged are not reported again.
      */
     class ResetThroughputAtMidnightTask implements Runnable {

        public void run() {
            if( myLogger.isLoggable( Level.INFO)) {
                myLogger.log(Level.INFO, "Running Reset Task");
            }
            resetAllDiffCounters();
        }
    }
        
    class CounterSenderTask implements Runnable {

        public void run() {
            updateThroughPutCounters( true);
            calculateDiffAndSendToManager();
        }
    }
    
    /**
     * Each diff is the current value minus the baseline, keyed by type ordinal. Example: a TPS
     * counter at 1500 with baseline 1200 reports 300, and its baseline becomes 1500. A CDR
     * baseline stays put, so an unacknowledged increase is reported again together with new
     * growth. A lower current value gives a negative diff.
     */
    private void calculateDiffAndSendToManager() {
        counterDiffMap = new HashMap<Integer, Long>();
        // Calculate diff for each of the counters and store in the diff map
        for( String counterName : lastCDRCounterValues.keySet()) {
            long counterValueDiff = currentCounterValues.get( counterName) - lastCDRCounterValues.get( counterName);
            counterDiffMap.put( counterNameMapping.get( counterName), counterValueDiff);            
        }
        for( String counterName : lastTpsCounterValues.keySet()) {
            long counterValueDiff = currentCounterValues.get( counterName) - lastTpsCounterValues.get( counterName);
            counterDiffMap.put( counterNameMapping.get( counterName) ,  counterValueDiff);
        }
        // Reset the TPS counters as we are sending them every time
        resetTransactionDiffForTPSCounters();
        // Send to manager
        MM_Message pricePrameterCounterEvent = MessageFactory.createEventMessage();
        pricePrameterCounterEvent.setBody(new PriceParameterCounterEvent(counterDiffMap) );
        getManagerResponseHandler().sendCommandReply( pricePrameterCounterEvent);
    }
    
    ManagerResponseHandler getManagerResponseHandler() {
        return ManagerResponseHandler.getInstance();
    }

    /**
     * Example at 12:07:30.250: (3-1)*60000 + (30-1)*1000 + 750 = 149750 ms, which reaches
     * 12:10:00.000; exactly on a boundary the result is a full 600000 ms.
     */
    private static long millisToNextSchedulingPeriod( Calendar calendar) {
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        
        int minutesToNextSchedulingPeriod = 10 - minutes%10;                        
        int secondsToNextSchedulingPeriod = 60 - seconds;
        int millisToNextSchedulingPeriod = 1000 - millis;
        
        return ( minutesToNextSchedulingPeriod - 1) * 60 * 1000 + (secondsToNextSchedulingPeriod - 1) * 1000 + millisToNextSchedulingPeriod;
    }
    
    /**
     * Example at 18:30:00.000: 5*3600000 + 29*60000 + 59*1000 + 1000 = 19800000 ms, which is five
     * and a half hours.
     */
    private static long millisToMidnight( Calendar calendar) {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        
        int hoursToMidnight = 24 - hours;
        int minutesToMidnight = 60 - minutes;
        int secondsToMidnight = 60 - seconds;
        int millisToMidnight = 1000 - millis;
        
        return ( hoursToMidnight - 1) * 60 * 60 * 1000 + (minutesToMidnight - 1) * 60 * 1000 + (secondsToMidnight - 1) * 1000 + millisToMidnight;
    }

    private void resetTransactionDiffForTPSCounters() {
        for( String counterName : lastTpsCounterValues.keySet()) {
            lastTpsCounterValues.put( counterName, currentCounterValues.get( counterName));
        }
    }
    
    private void resetTransactionDiffForCDRCounters() {
        for( String counterName : lastCDRCounterValues.keySet()) {
            lastCDRCounterValues.put( counterName, currentCounterValues.get( counterName));
        }
    }

    private void resetAllDiffCounters() { 
        resetTransactionDiffForCDRCounters();
        resetTransactionDiffForTPSCounters();
    }

    
    /**
     * Sends one last report with freshly evaluated values before stopping both schedulers.
     */
    public void cleanUp() {
        updateThroughPutCounters( true);
        calculateDiffAndSendToManager();        
        counterSendingScheduler.shutdown();
        midnightResetScheduler.shutdown();
    }
    
    /**
     * Logs what the manager processed for each counter type, then sets the data-record baselines
     * to the values current at acknowledgement time, so the next report holds only growth since
     * then. The message body must be a PriceParameterCounterResponseCommand, or the cast fails.
     */
    public void countersAcknowledgedFromManager( MM_Message message) {
        PriceParameterCounterResponseCommand responseBody = (PriceParameterCounterResponseCommand) message.getBody();
        Map<Integer, Long> counters = responseBody.getCounters();
        if( myLogger.isLoggable( Level.INFO)) {
            myLogger.log(Level.INFO, "Counters Acknowledged by Manager.");
            for( String counterName : counterNameMapping.keySet()) {
                myLogger.log(Level.INFO, "Diff Processed for "+ counterName + " = " + counters.get( counterNameMapping.get( counterName)));
            }            
        }
        resetTransactionDiffForCDRCounters();
    }
    
    /**
     * Folds the removed configuration's counter values into the carried-over totals that
     * getCounterValue adds. The checks run in order: /700 adds bss.transactions to DSA, /651 adds
     * bss.transactions to TTF, and /602 adds bss.datarecords to DCF. Otherwise all four bss/srm
     * values go to the matching totals. Every counter read must exist, since getValue is called on
     * each lookup result.
     */
    public synchronized void configurationUnprovisioned( Configuration config) {
        ConfigId configId = config.getConfigId();
        
        Counter bssTransactions = COUNTER_HANDLER.getCounter( configId, "bss.transactions");
        Counter srmTransactions = COUNTER_HANDLER.getCounter( configId, "srm.transactions");
        Counter bssDataRecords = COUNTER_HANDLER.getCounter( configId, "bss.datarecords");
        Counter srmDataRecords = COUNTER_HANDLER.getCounter( configId, "srm.datarecords");
        
        if (config.isLicensedConfiguration("CXC4010200/700")) {
            Long unprovisionedDsaTransctions = unprovisionedConfigCounterValues.get( DSA_TRANSACTIONS);
            unprovisionedConfigCounterValues.put( DSA_TRANSACTIONS, unprovisionedDsaTransctions + bssTransactions.getValue());
        } else if (config.isLicensedConfiguration("CXC4010200/651")) {
            Long unprovisionedTtfTransctions = unprovisionedConfigCounterValues.get( TTF_TRANSACTIONS);
            unprovisionedConfigCounterValues.put( TTF_TRANSACTIONS, unprovisionedTtfTransctions + bssTransactions.getValue());
        } else if (config.isLicensedConfiguration("CXC4010200/602")) {
            Long unprovisionedDcfTransactions = unprovisionedConfigCounterValues.get( DCF_DATARECORDS);
            unprovisionedConfigCounterValues.put( DCF_DATARECORDS, unprovisionedDcfTransactions + bssDataRecords.getValue());
        } else {
            unprovisionedConfigCounterValues.put( BSS_TRANSACTIONS, unprovisionedConfigCounterValues.get( BSS_TRANSACTIONS) + bssTransactions.getValue());
            unprovisionedConfigCounterValues.put( BSS_DATARECORDS, unprovisionedConfigCounterValues.get( BSS_DATARECORDS) + bssDataRecords.getValue());
            unprovisionedConfigCounterValues.put( SRM_TRANSACTIONS, unprovisionedConfigCounterValues.get( SRM_TRANSACTIONS) + srmTransactions.getValue());
            unprovisionedConfigCounterValues.put( SRM_DATARECORDS, unprovisionedConfigCounterValues.get( SRM_DATARECORDS) + srmDataRecords.getValue());
        }
    }

}
