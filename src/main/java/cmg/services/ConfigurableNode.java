/*
 * Defines the contract for a node that holds configurations keyed by ConfigId and drives their
 * lifecycle. It covers adding, updating and replacing configurations; starting, draining and
 * stopping them with their sessions; and reading counters, meters, congestion state and trigger
 * levels. It also covers running activity tests and traces, managing performance monitors, and
 * reading and writing files. It extends Node, and several operations report configuration or
 * permission problems through checked exceptions, which callers must handle.
 */
package cmg.services;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.at.ActivityTesterResult;
import cmg.services.config.ActivityTesterConfiguration;
import cmg.services.config.diff.DiffDataCollection;
import cmg.services.counter.Counter;
import cmg.services.counter.PricingParameterCounterHandler;
import cmg.services.performance.MeterStatisticsHolder;
import cmg.services.performancemonitor.PerformanceMonitorController;
import cmg.services.reporting.ReportingDataGenerator;
import cmg.services.statistics.StatisticLogDataGenerator;
import cmg.services.tracer.common.FilterSettings;

import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event.CongestionLevelChangeEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event.TriggerLevelUpdateEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.revision.ConfigurationStateException;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.performancemonitor.MonitoringProgramVO;
import com.ericsson.cm.common.util.PermissionException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface ConfigurableNode extends Node {

	/**
	 * Any failure propagates as a plain Exception, so callers cannot tell failure kinds apart by
	 * type.
	 */
	public void initialize() throws Exception;

	/**
	 * Takes both the runtime ini values and the triggering message. Besides the boolean result,
	 * implementations can reject the call through four checked exceptions, including
	 * RuntimeProfileChangedException.
	 */
	boolean updateConfiguration(RuntimeIniValues runtimeIniValues, Message event) throws IllegalConfigurationException,
			ServiceNotAvailableException, PermissionException, RuntimeProfileChangedException;
	
	boolean setConfiguration(Configuration configuration) throws IllegalConfigurationException;

	void removeConfiguration(ConfigId theConfigId) throws IllegalConfigurationException;

	Configuration getConfiguration(ConfigId theConfigId) throws IllegalConfigurationException;

	Configuration[] getConfigurations();

	Configuration[] getUnprotectedConfigurations();

	/**
	 * Callers must handle SetPropertyValueException as well as an illegal configuration id.
	 */
	long start(ConfigId theConfigId) throws IllegalConfigurationException, SetPropertyValueException;

	void drain(ConfigId aConfigId) throws ServiceNotAvailableException, IllegalConfigurationException,
			PermissionException;
	
	/**
	 * Three independent flags control waiting for termination, keeping sessions and forcing the
	 * stop; the result is a boolean.
	 */
	boolean stop(ConfigId theConfigId, boolean doWaitForTermination, boolean keepSessions, boolean forceStop) throws IllegalConfigurationException;

	void clearSessions(ConfigId theConfigId) throws IllegalConfigurationException, PermissionException;


	Long getSessionsCount(ConfigId theConfigId) throws IllegalConfigurationException;

	/**
	 * Unlike the per-configuration stop, this takes only the wait flag and can fail only with
	 * PermissionException.
	 */
	void stopAll(boolean doWaitForTermination) throws PermissionException;

	java.util.List<Counter> getCounters();

	/**
	 * Meters for one configuration come back as a map of string keys to inner maps, each keyed by
	 * string to a MeterStatisticsHolder.
	 */
	Map<String, Map<String, MeterStatisticsHolder>> getMetersByOwner(ConfigId theConfigId);

	List<CongestionLevelChangeEvent> getCurrentCongestionState(ConfigId theConfigId) throws IllegalConfigurationException;

	List<TriggerLevelUpdateEvent> getActiveTriggerLevels(ConfigId theConfigId) throws IllegalConfigurationException;

  /**
   * Activity testing has two entry points: by configuration id with RemoteException, or by a full
   * Configuration with MMException.
   */
  public ActivityTesterResult executeActivityTester(ConfigId aConfigId,
      ActivityTesterConfiguration atConfig) throws RemoteException;
  
  public ActivityTesterResult handleActivityTester(
		  Configuration config,ActivityTesterConfiguration atConfig) throws MMException;
  
  /**
   * Starting a trace takes a filter string, settings, an event cap and a duration, and can fail
   * during activity setup. Stopping needs only the configuration id.
   */
  void startTrace(String filter, ConfigId configId, FilterSettings settings, int maxEvents,
      int duration) throws ActivitySetupException;

  void stopTrace(ConfigId configId);
  
 
  
  boolean getPoolState(String theCongestionPool); 
  
  void setNodeLicense(LicenseKeyValue aLicense1);
  
  public PerformanceMonitorController getPerformanceMonitorController();
  
  /**
   * Two overloads: one narrows the counter by a dimensions map, the other takes provider and id
   * only.
   */
  public long getThroughputCounterValue(String provider, String id, Map<String, String> dimensions);

  public long getThroughputCounterValue(String provider, String id);

  public void createPM(MonitoringProgramVO monitoringProgram);

  public void removePM(String pmKey);
  

	/**
	 * File contents travel as whole byte arrays in both directions; I/O failures surface as
	 * IOException.
	 */
	byte[] getFileContents(String aFileName) throws IOException;
	
	void writeFileContents(String aFileName, byte[] fileContents) throws IOException;
	
  void setConnectionLost(boolean connectionLost)
    throws java.rmi.RemoteException;
  
  /**
   * Sets a configuration for activity tester use and reports it through the same exception as
   * other configuration calls.
   */
  void setConfigurationForActivityTester(Configuration configuration) throws IllegalConfigurationException;
  
  public Map<ConfigRevId,ConfigState> getLatestConfigurationStateOnServer();
  
  /**
   * Applies diff data together with the full configuration and the triggering message. It has the
   * widest exception list in the interface, including configuration-state and class-loading
   * failures.
   */
  public boolean replaceConfigInfo(DiffDataCollection configDiffData, Configuration configuration, Message event) throws IllegalConfigurationException, ServiceNotAvailableException, PermissionException, RuntimeProfileChangedException, ConfigurationStateException, ClassNotFoundException;
  
  public void sendProgressStatusForRuntimeReplaceToGui(String status, Message event);
  

  /**
   * Congestion model updates take a whole Configuration and can fail when a service is unavailable
   * or the configuration is illegal.
   */
  public boolean updateCongestionModel(final Configuration configuration)
		throws ServiceNotAvailableException, IllegalConfigurationException;
  
  public StatisticLogDataGenerator getPerformanceStatisticsDataGenerator();
  
  public ReportingDataGenerator getReportingDataGenerator();
  
  public void stopDiscardedActivities();
  
  public PricingParameterCounterHandler getPricingParameterCounterHandler();
 
}
