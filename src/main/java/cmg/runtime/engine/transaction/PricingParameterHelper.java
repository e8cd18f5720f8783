/*
 * Keeps one configuration's pricing counters and bumps them when a master transaction finishes.
 * The constructor creates four peg counters, for BSS and SRM transactions and data records. It
 * keys them by name and registers them with the counter handler; an intramm counter is made only
 * when first needed. A transaction flags names in its own name-to-flag map, with names built by
 * getPricePrameterCounterType. On success it hands that map and its front-end and back-end flags
 * to incrementPricingParameterCounters, so the names must match exactly.
 */
package cmg.runtime.engine.transaction;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PricingParameterHelper {

	private Counter bss_tps_counter;

	private Counter bss_kdr_counter;

	private Counter srm_tps_counter;

	private Counter srm_kdr_counter;

	private Counter intramm_counter;

	/**
	 * Lookup table for incrementPricingParameterCounters; it holds only the four counters built in
	 * the constructor, never the intramm counter.
	 */
	private final Map<String, Counter> pricingParameterCounterMap = new ConcurrentHashMap<String, Counter>();

	/**
	 * Read only when no back end is present; it must equal one of the four keys in
	 * pricingParameterCounterMap.
	 */
	private String configurationLevelCounterName;

	private final static CounterHandler COUNTER_HANDLER = CounterHandler.getInstance();

	ConfigId configId;

	public PricingParameterHelper(ConfigId configId) {
		this.configId = configId;
		createPricingParameterCounters();
	}

	private void createPricingParameterCounters() {
		bss_tps_counter = COUNTER_HANDLER.createCounter(configId, "bss.transactions",
				ValueType.PEG, "bss.transactions");
		bss_kdr_counter = COUNTER_HANDLER.createCounter(configId, "bss.datarecords",
				ValueType.PEG, "bss.datarecords");
		srm_tps_counter = COUNTER_HANDLER.createCounter(configId, "srm.transactions",
				ValueType.PEG, "srm.transactions");
		srm_kdr_counter = COUNTER_HANDLER.createCounter(configId, "srm.datarecords",
				ValueType.PEG, "srm.datarecords");
		pricingParameterCounterMap.put("bss.transactions", bss_tps_counter);
		pricingParameterCounterMap.put("bss.datarecords", bss_kdr_counter);
		pricingParameterCounterMap.put("srm.transactions", srm_tps_counter);
		pricingParameterCounterMap.put("srm.datarecords", srm_kdr_counter);
		COUNTER_HANDLER.addConfigThroughPutCounters(configId, pricingParameterCounterMap);
	}


	/**
	 * return pricing paramater counter name based on the support system type as
	 * input
	 * 
	 * @param supportSystemType
	 *            support system
	 * @param counterType
	 *            counter type, "tps" for transactions
	 * @return pricing parameter counter name
	 */
	public static String getPricePrameterCounterType(SupportSystemType supportSystemType,
			String counterType) {
		// Example: BSS with "tps" gives "bss.transactions", and BSS with any other counter type
		// gives "bss.datarecords"; a type other than BSS, SRM or INTRAMM keeps this empty string,
		// which matches no counter.
		String counterName = "";
        if (supportSystemType == SupportSystemType.SUPPORTSYSTEM_TYPE_BSS ){
            if(counterType.equals("tps")){
                counterName = "bss.transactions";
            }else{
                counterName = "bss.datarecords";
            }
        }else if (supportSystemType == SupportSystemType.SUPPORTSYSTEM_TYPE_SRM ){
            if(counterType.equals("tps")){
                counterName = "srm.transactions";
            }else{
                counterName = "srm.datarecords";
            }
		}else if (supportSystemType == SupportSystemType.SUPPORTSYSTEM_TYPE_INTRAMM){
			// INTRAMM ignores counterType and always maps to the single data-records name.
			counterName = "intramm.datarecords";
        }
		return counterName;
	}

	public void incrementPricingParameterCounters(boolean isBackEndPresent,
			boolean isResponseSendFromFrontEnd, Map<String, Boolean> pricingParameterMap) {
		// Nothing is counted unless the response was sent from the front end.
		if (isResponseSendFromFrontEnd) {
			if (isBackEndPresent) {
				// Unboxing needs each of the five keys present; MasterTransactionImpl presets all
				// five to false, so only flagged names are counted.
				if (pricingParameterMap.get("bss.transactions")) {
					Counter counterValue = this.pricingParameterCounterMap
							.get("bss.transactions");
					counterValue.inc();
				}
				if (pricingParameterMap.get("bss.datarecords")) {
					Counter counterValue = this.pricingParameterCounterMap
							.get("bss.datarecords");
					counterValue.inc();
				}
				if (pricingParameterMap.get("srm.transactions")) {
					Counter counterValue = this.pricingParameterCounterMap
							.get("srm.transactions");
					counterValue.inc();
				}
				if (pricingParameterMap.get("srm.datarecords")) {
					Counter counterValue = this.pricingParameterCounterMap
							.get("srm.datarecords");
					counterValue.inc();
				}
				if (pricingParameterMap.get("intramm.datarecords")) {
					// Built on first use with this configuration id and never added to the lookup
					// map.
					if (intramm_counter == null) {
						intramm_counter = COUNTER_HANDLER.createCounter(configId,
								"intramm.datarecords", ValueType.PEG, "intramm.datarecords");
					}
					intramm_counter.inc();
				}
			} else {
				// The configuration-level name must be set beforehand, since the counter found
				// here is used without a check.
				Counter counter = pricingParameterCounterMap
						.get(configurationLevelCounterName);
				counter.inc();
			}
		}
	}

	public String getConfigurationLevelCounterName() {
		return configurationLevelCounterName;
	}

	public void setConfigurationLevelCounterName(String configurationLevelCounterName) {
		this.configurationLevelCounterName = configurationLevelCounterName;
	}
}
