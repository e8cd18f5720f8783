/*
 * Reports per-interface network bandwidth counters that the controller keeps for the owning task's
 * server instance. initialize asks the controller to populate the NICBandwidthCounter for that
 * instance and then executes it. getData reflectively invokes getRxBytesNic or getTxBytesNic,
 * which read the counter named by the argument. Both paths use the task's server instance id, so
 * setInformation must have been called with a parent task.
 */
package cmg.services.performancemonitor;

import java.util.HashMap;

public class NetworkPM extends PerformanceMonitor {

	/**
	 * Controller singleton that holds one NICBandwidthCounter per server instance id.
	 */
	PerformanceMonitorController pmCont = PerformanceMonitorControllerImpl.getInstance();

	/*
	 * Bandwidth counters of the network interfaces, one inbound and one
	 * outbound counter per interface.
	 */
	public enum InterfaceCounterList {
		 HW_NIC1_IN_BANDWIDTH("HW_NIC1_IN_BANDWIDTH"),
		 HW_NIC1_OUT_BANDWIDTH("HW_NIC1_OUT_BANDWIDTH"),
		 HW_NIC2_IN_BANDWIDTH("HW_NIC2_IN_BANDWIDTH"),
		 HW_NIC2_OUT_BANDWIDTH("HW_NIC2_OUT_BANDWIDTH"),
		 HW_NIC3_IN_BANDWIDTH("HW_NIC3_IN_BANDWIDTH"),
		 HW_NIC3_OUT_BANDWIDTH("HW_NIC3_OUT_BANDWIDTH"),
		 HW_NIC4_IN_BANDWIDTH("HW_NIC4_IN_BANDWIDTH"),
		 HW_NIC4_OUT_BANDWIDTH("HW_NIC4_OUT_BANDWIDTH"),
		 HW_NIC5_IN_BANDWIDTH("HW_NIC5_IN_BANDWIDTH"),
		 HW_NIC5_OUT_BANDWIDTH("HW_NIC5_OUT_BANDWIDTH");

		/**
		 * Equal to the constant name; lookups use valueOf on the constant name, not on this value.
		 */
		String value;

		private InterfaceCounterList(String v) {
			value = v;
		}
		public String getValue() {
			return value;
		}
	}

	@Override
	public void setInformation(String name, String methodName, String args) {
		this.name = name;
		this.argument = args;
		errorCode = NO_ERROR;
		method = null;
		try {
			if(args.isEmpty())
				method = getClass().getMethod(methodName);
			else
				method = getClass().getMethod(methodName, String.class);
		}
		catch (NoSuchMethodException nsme) {
			errorCode = METHOD_ERROR;
		}
		catch (Exception e) {
			errorCode = METHOD_ERROR;
		}
	}

	@Override
	public double getData() throws Exception {
		double toReturn = 0d;
		try {
			if(argument.isEmpty())
				toReturn = Double.parseDouble(method.invoke(this).toString());
			else
				toReturn = Double.parseDouble(method.invoke(this, this.argument).toString());
		}catch (Exception e) {
			errorCode = METHOD_ERROR;
		}
		return toReturn;
	}

	/**
	 * Receive and transmit share one lookup, so the direction comes only from the counter name
	 * passed, e.g. HW_NIC2_OUT_BANDWIDTH.
	 */
	public double getRxBytesNic(String interfaceName) {
		return getBandwidthCounters(interfaceName);
	}

	public double getTxBytesNic(String interfaceName) {
		return getBandwidthCounters(interfaceName);
	}

	private double getBandwidthCounters(String interfaceName) {
		long value = 0;

		HashMap<String, NICBandwidthCounter> htMap = pmCont.getHtMPBWCounters();
		// When this server instance has no entry, the next call throws, and getData reports
		// METHOD_ERROR with 0.0.
		NICBandwidthCounter nicObj = htMap.get(getSchedularTask().getServerInstanceId());
		HashMap<InterfaceCounterList , Long> bandwithCounter = nicObj.getPerformanceMonitors();

		if (bandwithCounter == null) {
			return value;
		}

		// An unknown name makes valueOf throw IllegalArgumentException, and a counter missing from
		// the map unboxes null and throws. Each case reads its own constant, so a new constant
		// needs its own case or the default returns 0.
		switch (InterfaceCounterList.valueOf(interfaceName)) {
		case HW_NIC1_IN_BANDWIDTH:
		 value = bandwithCounter.get(InterfaceCounterList.HW_NIC1_IN_BANDWIDTH);
			break;
		case HW_NIC2_IN_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC2_IN_BANDWIDTH);
			break;
		case HW_NIC3_IN_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC3_IN_BANDWIDTH);
			break;
		case HW_NIC4_IN_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC4_IN_BANDWIDTH);
			break;
		case HW_NIC5_IN_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC5_IN_BANDWIDTH);
			break;
		case HW_NIC1_OUT_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC1_OUT_BANDWIDTH);
			break;
		case HW_NIC2_OUT_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC2_OUT_BANDWIDTH);
			break;
		case HW_NIC3_OUT_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC3_OUT_BANDWIDTH);
			break;
		case HW_NIC4_OUT_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC4_OUT_BANDWIDTH);
			break;
		case HW_NIC5_OUT_BANDWIDTH:
			value = bandwithCounter.get(InterfaceCounterList.HW_NIC5_OUT_BANDWIDTH);
			break;

		default:
			break;
		}

		return value;
	}

	@Override
	public void initialize() {

		// Populating comes first so the map holds this instance's entry before it is executed.
		pmCont.populateNICCounters(getSchedularTask().getServerInstanceId());
		HashMap<String, NICBandwidthCounter> htMap = pmCont.getHtMPBWCounters();
		htMap.get(getSchedularTask().getServerInstanceId()).execute();

		return;
	}
}
