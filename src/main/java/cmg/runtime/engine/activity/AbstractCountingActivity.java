package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.services.ActivityImpl;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.GranularCounterHandler;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

import java.util.Collection;

/**
 * This class offers the Activity access to counters. Request counters and
 * granular request counters are created when the activity is assigned, and
 * counters are looked up and updated by request signature.
 */
public abstract class AbstractCountingActivity<T> extends ActivityImpl
        implements Countable
{
    /**
     * Null until assignTo runs.
     */
    protected Countable requestCounters;

    protected GranularCountable granularRequestCounters;

    @Override
    public void assignTo(final ConfigId id)
    {
        // The parent assignment runs first, so getSystem and getLogger are set before the counters
        // are built.
        super.assignTo(id);

        final CounterHandler counterHandler = CounterHandler.getInstance();
        // Each call to assignTo builds new counter objects and replaces the previous ones.
        requestCounters = createRequestCounters(counterHandler);

        final GranularCounterHandler granularCounterHandler =
                GranularCounterHandler.getInstance();
        granularRequestCounters =
                createGranularRequestCounters(granularCounterHandler);
    }

    /**
     * If your activity need a custom made instance of the
     * {@link RequestCounters} this is a proper place to override the creation
     * of these
     * 
     * By default the {@link AbstractCountingActivity#requestCounters} field
     * will be set to the object built by this method. If you do not
     * need to extend the functionality this will suffice
     * 
     * @param counterHandler
     * @return a object of RequestCounters or inheriting class
     */
    protected Countable createRequestCounters(final CounterHandler counterHandler)
    {
        // listSupportedSignatures is called during assignTo, so subclasses must be able to answer
        // at that point.
        return new RequestCounters(counterHandler, getSystem(),
                listSupportedSignatures(), getLogger());
    }

    /**
     * If your activity need a custom made instance of the
     * {@link GranularRequestCounters} this is a proper place to override the
     * creation of these
     * 
     * By default the {@link AbstractCountingActivity#granularRequestCounters}
     * field will be set to the object built by this method. If you do not
     * need to extend the functionality this will suffice
     * 
     * @param counterHandler
     * @return a object of GranularRequestCounters or inheriting class
     */
    protected GranularCountable createGranularRequestCounters(
            final GranularCounterHandler counterHandler)
    {
        return new GranularRequestCounters(counterHandler, getSystem(),
                listSupportedSignatures(), getLogger());
    }

    @Override
    public long incCounter(final SignatureMetaData requestSignature,
            final RequestTypes type)
    {
        // Plain request counters; the overload with NetworkElementInfo uses the granular counters
        // instead.
        return requestCounters.incCounter(requestSignature, type);
    }

    public long incCounter(final SignatureMetaData requestSignature,
            final RequestTypes type, final NetworkElementInfo neInfo)
    {
        return granularRequestCounters.incCounter(requestSignature, type,
                neInfo);
    }

    @Override
    public Counter getCounter(final SignatureMetaData requestSignature,
            final RequestTypes type)
    {
        return requestCounters.getCounter(requestSignature, type);
    }

    public Counter getCounter(final SignatureMetaData requestSignature,
            final RequestTypes type, final NetworkElementInfo neInfo)
    {
        return granularRequestCounters.getCounter(requestSignature, type,
                neInfo);
    }

    /**
     * This method should return all signatures that this activity expects to
     * see. They are used when the request counters are created.
     * 
     * @return All signatures that this Activity should know how to detect and
     *         handle.
     * 
     */
    public abstract Collection<SignatureMetaData> listSupportedSignatures();

    /**
     * This method should return the signature metadata for a T transaction to
     * use.
     * 
     * @param input
     *            The Transaction
     * @return the signature of the input
     */
    public abstract SignatureMetaData getSignature(T input);

    public Integer getCounterType()
    {
        // Null means no generic counters. Subclasses here return 2 or 4.
        return null; // no generic counters
    }
}
