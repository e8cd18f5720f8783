package cmg.services.statistics;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.performance.MeterStatisticsHolder;
import cmg.services.performancemonitor.PerformanceMonitor;
import cmg.services.performancemonitor.PerformanceMonitorController;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.statistics.command.StatisticLogDataCommand;
import com.ericsson.cm.common.statistics.event.StatisticLogDataEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds statistics events for one server from the global counters, the meters of the server's
 * configurations and the predefined performance monitors. It sends them either as a reply to a
 * manager request or as a spontaneous event.
 */
public class StatisticLogDataGenerator {

	/**
	 * The logger namespace for the StatisticLogDataGenerator class
	 */
	private static final String LOGGER_NAMESPACE = "module.Performance Management.Counter Collector";
	/**
	 * Logger used by the StatisticLogDataGenerator class
	 */
	private static final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
	/**
	 * The data structure  we use to look for PerformanceMonitor instances.
	 */
	private final Map<String, ArrayList<PerformanceMonitor>> htserverPMsListMap = new Hashtable<String, ArrayList<PerformanceMonitor>>();
	/**
	 * The server this counter entity represents
	 */
	private final ConfigurableNodeImpl serverNode;
	/**
	 * The default constructor for the counters entity. Will fill inn available
	 * counters.
	 */
	public StatisticLogDataGenerator(ConfigurableNodeImpl serverNode) {
		this.serverNode = serverNode;
		// Monitors are created only here, so predefined monitors are read once per generator.
		addAllPreDefinedCounters();
	}
	/**
	 * Creates all predefined PerformanceMonitor instances of the server.
	 */
	private void addAllPreDefinedCounters() {
		Hashtable<String, PerformanceMonitorController> htServerMap = new Hashtable<String, PerformanceMonitorController>();
		String serverName = null;
		serverName = serverNode.getIdentifier();
		htServerMap.put(serverName, serverNode.getPerformanceMonitorController());
		LinkedHashMap<String, String[]> allMonitors = serverNode.getPerformanceMonitorController().getPredefinedPerformanceMonitors();	
		// Without predefined monitors the generator holds no monitors, and getServerInformation
		// then returns an empty string.
		if (allMonitors == null){
			return;
		}
		for(Map.Entry<String, String[]> monitorEntry : allMonitors.entrySet()) {
			// Each value array is read by position. Element 2 is the class to instantiate, and
			// elements 3 and 4 go to setInformation, so every array needs at least five elements.
			String [] availableMonitorStrings = monitorEntry.getValue();	
			PerformanceMonitor pm = getPMClass(serverName, monitorEntry.getKey(),  availableMonitorStrings[2]);
			if (pm != null) {
				pm.setInformation(monitorEntry.getKey(), availableMonitorStrings[3], availableMonitorStrings[4]);
			}
		}
	}
	/**
	 * Creates the monitor through its no-argument constructor and appends it to the server's list,
	 * creating that list on first use.
	 */
	private PerformanceMonitor getPMClass(String serverName, String monitorName, String className){
		PerformanceMonitor pmClass = null;
		Class<?> c = getPmClass(className);
		/**
		 * List of PerformanceMonitor instances that might contain the PerformanceMonitor instance we are looking for.
		 */
		ArrayList<PerformanceMonitor> pmList = htserverPMsListMap.get(serverName);
		if ( pmList == null ){
			pmList = new ArrayList<PerformanceMonitor>();
		}
		pmClass = null;
		if (c == null) {
			return null;
		}
		try {
			pmClass = (PerformanceMonitor) c.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		if (pmClass == null) {
			return null;
		}
		pmList.add(pmClass);
		// Stored on every call because a newly created list is not yet in the map.
		htserverPMsListMap.put(serverName, pmList);
		return pmClass;
	}
	/**
	 * Loads the PerformanceMonitor class by name.
	 *
	 * @param className the fully qualified class name
	 * @return the loaded class, or null if it could not be found
	 */
	private Class<?> getPmClass(String className){
		Class<?> c = null;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return c;
	}	

	public String[] generateStatisticsData(MM_Message message) {
		StatisticLogDataCommand command = (StatisticLogDataCommand)message.getBody();
		String[] statisticsData = new String[3];

		/**
		 * Retrieve the last updated Throughput counters before we start reading it.
		 */
		serverNode.getPricingParameterCounterHandler().updateThroughPutCounters(false);

		MM_Message response = MessageFactory.createEventMessage();
		StatisticLogDataEvent event = new StatisticLogDataEvent(getCountersInfo(),getMeters(), getServerInformation(command.getManagerTimeOfRequest()),command.getManagerTimeOfRequest(), serverNode.getName()+"@"+serverNode.getHostAddress(),serverNode.getHostAddress());
		// Copying the request's message and session ids lets the manager match this reply to its
		// request.
		response.getHeader().getId().setMessageId(message.getHeader().getId().getMessageId());
		response.getHeader().getId().setSessionId(message.getHeader().getId().getSessionId());
		response.setBody(event);

		ManagerResponseHandler.getInstance().sendCommandReply(response);

		return statisticsData;
	}

	/**
	 * Sends the same data unsolicited. It passes -1 as the manager time, which
	 * getServerInformation writes as the text Manager-Time. A send failure is printed and not
	 * rethrown.
	 */
	public String[] generateStatisticsData() {
		String[] statisticsData = new String[3];

		/**
		 * Retrieve the last updated Throughput counters before we start reading it.
		 */
		serverNode.getPricingParameterCounterHandler().updateThroughPutCounters(false);

		MM_Message response = MessageFactory.createEventMessage();
		response.setBody(new StatisticLogDataEvent(getCountersInfo(),getMeters(), getServerInformation(-1),-1, serverNode.getName()+"@"+serverNode.getHostAddress(),serverNode.getHostAddress()));
		//send spontaneous event
		try {
			CommunicationManager.getInstance().sendMessage(response);
		} catch (MMException e) {
			e.printStackTrace();
		}
		return statisticsData;
	}
	/**
	 * Returns one CSV line per monitor, for example
	 * "Manager-Time,<host>,<server>,<monitor>,<data>", followed by one extra empty line.
	 */
	private String getServerInformation (long managerTime){
		// A new formatter on each call, because SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat countersDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStamp = null;
		if ( managerTime != -1 ){
			timeStamp = countersDateFormat.format(managerTime);
		}else{
			timeStamp = "Manager-Time";
		}
		String serverName = serverNode.getIdentifier();
		String hostName = serverNode.getHost();
		StringBuilder buff;
		List<PerformanceMonitor> pmList = htserverPMsListMap.get(serverName);
		if ( pmList == null || pmList.size() == 0 ){
			return "";
		}
		buff = new StringBuilder();
		for ( PerformanceMonitor pm : pmList ){
			// A monitor that throws is logged, and the loop continues with the next one.
			int recordStart = buff.length();
			try {
				buff.append(timeStamp);
				buff.append(",");
				buff.append(hostName);
				buff.append(",");
				buff.append(serverName);
				buff.append(",");
				buff.append(pm.getName());
				buff.append(",");
				buff.append(pm.getData());
				buff.append("\n");
			} catch (Exception e) {
				buff.setLength(recordStart);
				myLogger.log(Level.SEVERE, "Server information could not be logged. ServerName : "+pm.getServerName()+", Counter Name : "+pm.getName()+", Exception : "+e.getCause());
			}
		}
		buff.append("\n");
		return new String(buff);
	}
	/**
	 * @return the current value of all available counters.
	 */
	public List<Counter> getCountersInfo(){
		return CounterHandler.getInstance().getCounters();
	}

	/** Private method to create a Map of all registered Meters in a server
	 * @return a map of Flow Entry Id and Metername and Corresponding MeterStatisticsHolder
	 */
	private Map<String, Map<String, MeterStatisticsHolder>> getMeters (){
		// Meters of all configurations are merged by flow entry key. When two configurations use
		// the same key, the configuration iterated later wins.
		Map<String, Map<String, MeterStatisticsHolder>> allMeters = new HashMap<String, Map<String, MeterStatisticsHolder>>();

		try {
			for (Configuration configuration : serverNode.getConfigurations() ){
				@SuppressWarnings("unchecked")
				Map<String, Map<String, MeterStatisticsHolder>> metersForConfig = serverNode.getMetersByOwner(
						configuration.getConfigId());
				if (metersForConfig != null){
					for (String flowEntry: metersForConfig.keySet()){
						allMeters.put(flowEntry, metersForConfig.get(flowEntry));
					}
				}
			}
		} catch (Exception e) {
			//Couldn't build the Meters Map. The meters collected so far are returned.
		}
		return allMeters;
	}
}
