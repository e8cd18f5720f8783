/*
 * Holds PEG counters per request signature and request type, created in the constructor for the
 * given signatures and on first use for any other. A concurrent map keyed by signature identifier
 * maps to per-signature maps from RequestTypes id to counter, and incCounter increments whatever
 * getCounter returns. Unlike GranularRequestCounters there is no network element level and no
 * reporting-status check.
 */
package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class RequestCounters implements Countable {

    RequestCounters(final CounterHandler counterHandler, final BaseSystem sys, Collection<SignatureMetaData> signatures, Logger logger) {
        this.sys = sys;
        this.logger = logger;
        // sys must be assigned before this call because createCounterMap reads it for names and
        // config id.
        initialize(counterHandler, signatures);
    }

    protected void initialize(CounterHandler counterHandler, Collection<SignatureMetaData> signatures) {
        // Pre create counters
        for (SignatureMetaData signature : signatures) {
            // A later signature with the same identifier replaces the counter map of an earlier
            // one.
            requestCounters.put(signature.getIdentifier(), createCounterMap(counterHandler, signature, sys));
        }
    }

    protected final Map<Integer, Map<Integer, Counter>> requestCounters = new ConcurrentHashMap<>();

    private final Logger logger;
    private final BaseSystem sys;

    public long incCounter(SignatureMetaData requestSignature, RequestTypes type) {
        final Counter counter = getCounter(requestSignature, type);
        if (null != counter) {
            return counter.inc();
        }

        // -1 means no counter exists for this type id, so nothing was incremented.
        return -1;
    }

    private static final SignatureMetaData unknownCounterSignature = new UnknownCounterSignature();

    /**
     * Substituted for a null signature; its identifier Integer.MAX_VALUE gives all such requests
     * one shared "Unknown Counter" set.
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

    public Counter getCounter(SignatureMetaData requestSignature, RequestTypes type) {

        if (requestSignature == null) {
            requestSignature = unknownCounterSignature;
        }

        // Known identifiers are served from the concurrent map without locking.
        final Map<Integer, Counter> counters = requestCounters.get(requestSignature.getIdentifier());
        if (null == counters) {
            logger.warning(String.format("Request counter not found with id %d. Create it dynamically. ", requestSignature.getIdentifier()));
            // Counter not found, create it.
            final CounterHandler counterHandler = CounterHandler.getInstance();
            final SignatureMetaData signature = requestSignature;
            // computeIfAbsent builds the map atomically, so threads racing on a new identifier get
            // the same counters, though each may log the warning.
            Map<Integer, Counter> counterMap = requestCounters.computeIfAbsent(signature.getIdentifier(),
                    id -> createCounterMap(counterHandler, signature, sys));
            return counterMap.get(type.getId());
        }

        return counters.get(type.getId());
    }

    /**
     * Example: system "sys" of type "T", counter name "Req" and a type whose getType() is "x" give
     * counter "sys.Req.x" with definition "T.Req.x", one per RequestTypes value.
     */
    private Map<Integer, Counter> createCounterMap(CounterHandler counterHandler, SignatureMetaData signature, BaseSystem sys) {

        final String counterName = signature.getCounterName();
        final ConfigId configId = sys.getConfig().getConfigId();
        final Map<Integer, Counter> counterMap = new HashMap<>();

        for (RequestTypes type : RequestTypes.values()) {
            final String activityName = sys.getName();
            final String cName = activityName + "." + counterName + "." + type.getType();
            final String activityType = sys.getType().getName();
            final String cDef = activityType + "." + counterName + "." + type.getType();
            counterMap.put(type.getId(), counterHandler.createCounter(configId, cName, ValueType.PEG, cDef));
        }
        return counterMap;
    }
}
