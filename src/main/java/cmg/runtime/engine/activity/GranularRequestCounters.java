/*
 * Keeps request counters per network element, created on first use: the first lookup for an
 * element and signature builds one PEG counter for every RequestTypes value through the
 * GranularCounterHandler singleton. They are cached in a three-level map keyed by network element,
 * signature identifier and request type id. incCounter increments only while the handler reports
 * isReportingStatus and otherwise returns -1 without creating anything. The outer map is
 * concurrent, while the signature-level maps are read and filled only inside one shared lock.
 */
package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.services.counter.Counter;
import cmg.services.counter.GranularCounterHandler;
import cmg.services.counter.ValueType;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class GranularRequestCounters implements GranularCountable {

    GranularRequestCounters(final GranularCounterHandler counterHandler, final BaseSystem sys, Collection<SignatureMetaData> signatures, Logger logger) {
        this.sys = sys;
        this.logger = logger;
    }

    /**
     * Network element, then signature identifier, then request type id, to counter; the innermost
     * maps are filled completely before being stored.
     */
    protected final Map<NetworkElementInfo, Map<Integer, Map<Integer, Counter>>> granularCounters = new ConcurrentHashMap<>();
    private final Logger logger;
    private final BaseSystem sys;
    /**
     * One lock for all network elements, guarding every signature-level HashMap.
     */
    private Object lock = new Object();

    @Override
    public long incCounter(SignatureMetaData requestSignature, RequestTypes type, NetworkElementInfo neInfo) {
        // With reporting off, no counter is looked up or created.
        if (GranularCounterHandler.getInstance().isReportingStatus()) {
            Counter counter = getCounter(requestSignature, type, neInfo);
            if (null != counter) {
                return counter.inc();
            }
        }

        // -1 means nothing was incremented, because reporting is off or no counter exists for the
        // type id.
        return -1;
    }

    public long incCounter(SignatureMetaData requestSignature, RequestTypes type) {
        return incCounter(requestSignature, type, new NetworkElementInfoImpl(""));
    }

    private static final SignatureMetaData unknownCounterSignature = new UnknownCounterSignature();

    /**
     * Used for a null signature; the fixed identifier Integer.MAX_VALUE makes all such requests
     * share one counter set named "Unknown Counter".
     */
    static class UnknownCounterSignature implements SignatureMetaData {

        @Override
        public int getBlockingRatio() {
            return 0;
        }

        @Override
        public String getCounterName() {
            return "Unknown Counter";
        }

        public String getDescription() {
            return "Unknown Counter";
        }

        @Override
        public String getName() {
            return "Unknown Counter";
        }

        @Override
        public Integer getIdentifier() {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public Counter getCounter(SignatureMetaData requestSignature, RequestTypes type, NetworkElementInfo neInfo) {
        // A null element skips to the end and retries with an element built from an empty string.
        if (null != neInfo && !"".equals(neInfo)) {
            Map<Integer, Map<Integer, Counter>> neRequestCounters = granularCounters.get(neInfo);
            Map<Integer, Counter> counterMap = null;
            if (null == neRequestCounters) {
                // Counter not found, create it.
                logger.warning(String.format("Granular counter not found for info %s. Create it dynamically.", neInfo));
                // The outer map is read again under the lock because another thread may have
                // stored the element since the unlocked get.
                synchronized (lock) {
                    if (granularCounters.get(neInfo) == null) {
                        neRequestCounters = new HashMap<>();
                        counterMap = getRequestCounter(neRequestCounters, requestSignature, type, neInfo);
                        // The element's map is stored only after its first signature's counters
                        // are in it, so other threads never see it empty.
                        granularCounters.put(neInfo, neRequestCounters);
                    } else {
                        neRequestCounters = granularCounters.get(neInfo);
                        counterMap = getRequestCounter(neRequestCounters, requestSignature, type, neInfo);
                    }
                }
            } else {
                synchronized (lock) {
                    counterMap = getRequestCounter(neRequestCounters, requestSignature, type, neInfo);
                }
            }
            // createCounterMap fills every RequestTypes id, so this lookup only misses for an id
            // it did not create.
            return counterMap.get(type.getId());
        }

        return getCounter(requestSignature, type, new NetworkElementInfoImpl(""));

    }

    /**
     * Callers hold the lock, since neRequestCounters is a plain HashMap that this method may add
     * to.
     */
    private Map<Integer, Counter> getRequestCounter(Map<Integer, Map<Integer, Counter>> neRequestCounters, SignatureMetaData requestSignature, RequestTypes type, NetworkElementInfo neInfo) {
        if (requestSignature == null) {
            requestSignature = unknownCounterSignature;
        }

        Map<Integer, Counter> counters = neRequestCounters.get(requestSignature.getIdentifier());
        if (null == counters) {
            // Counter not found, create it.

            logger.warning(String.format("Granular counter not found with Request signature id %d. Create it dynamically.", requestSignature.getIdentifier()));

            GranularCounterHandler counterHandler = GranularCounterHandler.getInstance();
            counters = createCounterMap(counterHandler, requestSignature, sys, neInfo);
            // Signature maps are keyed by identifier only, so two signatures sharing an identifier
            // share counters, named after whichever came first.
            neRequestCounters.put(requestSignature.getIdentifier(), counters);
        }
        return counters;
    }

    public Counter getCounter(SignatureMetaData requestSignature, RequestTypes type) {
        return getCounter(requestSignature, type, new NetworkElementInfoImpl(""));
    }

    /**
     * Example: system "sys" of type "T", counter name "Req" and a type whose getType() is "x" give
     * counter "sys.Req.x" with definition "T.Req.x", tied to neInfo.
     */
    private Map<Integer, Counter> createCounterMap(GranularCounterHandler counterHandler, SignatureMetaData signature, BaseSystem sys, NetworkElementInfo neInfo) {
        final String counterName = signature.getCounterName();
        final ConfigId configId = sys.getConfig().getConfigId();
        final Map<Integer, Counter> counterMap = new HashMap<>();
        for (RequestTypes type : RequestTypes.values()) {
            final String activityName = sys.getName();
            final String cName = activityName + "." + counterName + "." + type.getType();
            final String activityType = sys.getType().getName();
            final String cDef = activityType + "." + counterName + "." + type.getType();
            counterMap.put(type.getId(), counterHandler.createCounter(configId, cName, ValueType.PEG, cDef, neInfo));
        }
        return counterMap;
    }
}
