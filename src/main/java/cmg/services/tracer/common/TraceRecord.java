/*
 * Decides whether a master transaction is traced and copies it into a serializable snapshot.
 * getLoggingState enforces a per-collection limit and every-nth sampling, then checks sub
 * transactions against the filter settings: time window, activities, requests and parameter
 * filters. getLogRecord fills this record's public fields from the master transaction and builds
 * one SingleTransactionRecord per sub transaction. Each kept trace hop becomes a MapEventEntry,
 * and each of its parameters a MapDetails. Three static counter tables, keyed by trace collection
 * name, are shared by every instance and by both methods, and clearTraceColCount resets all three
 * for one collection. Text placed in records is passed through StringProcessing.escapeApostrophe.
 */
package cmg.services.tracer.common;

import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.TraceEntry;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionState;
import cmg.services.Services;
import cmg.services.tracer.TraceableActivities;
import cmg.services.tracer.common.exception.ConnectionException;
import cmg.util.StringProcessing;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.servermanagement.event.TracerStopEvent;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A FINEST LogRecord with an empty message whose public fields carry the trace data; getLogRecord
 * fills them on this same instance and returns it.
 */
public class TraceRecord extends LogRecord implements Serializable {

    private static final long serialVersionUID = -4683294066249057634L;

    public long masterTransactionID;
    public long masterTransactionLogTime;
    /**
     * The start time comes from the master transaction, but getLogRecord sets the end and log
     * times from this record's own time stamp, so end minus start is the span up to when the
     * record was made.
     */
    public long masterTransactionStart;
    public long masterTransactionEnd;
    public String masterTransactionSessionID;
    public String masterTransactionState;
    public String masterTransactionDescription;
    public String masterTransactionRequest;
    public String masterTransactionInitiator;
    /**
     * Numbered from the caller's ids[1] counter, not from the transaction itself.
     */
    public int masterTransactionNo;
    public int serverId;
    /**
     * One entry per sub transaction, in the order the master transaction lists them.
     */
    public ArrayList<SingleTransactionRecord> singleTransaction;

    /**
     * Inner, non-static class, so each instance keeps a reference to its enclosing TraceRecord and
     * serializing it serializes that record too; holds one sub transaction's timings, state and
     * kept hops.
     */
    public class SingleTransactionRecord implements Serializable {

        private static final long serialVersionUID = -5755094146143730603L;
        private final long stateDeltaTime;
        private final long totalTime;
        private final int seqNo;
        private final String state;
        private final String description;
        private int transactionNumber;
        private String originator;
        /**
         * Starts empty; getLogRecord appends to the live list returned by getMapEventEntry, while
         * setMapEventEntry swaps the whole list.
         */
        private ArrayList<MapEventEntry> mapEventEntry = new ArrayList<MapEventEntry>();

        public SingleTransactionRecord(final long stateDeltaTime, final long totalTime,
                final int seqNo, final String state,
                final String description) {


            this.stateDeltaTime = stateDeltaTime;
            this.totalTime = totalTime;
            this.seqNo = seqNo;
            // State and description are stored apostrophe-escaped; timings and seqNo are kept as
            // given.
            this.state = StringProcessing.escapeApostrophe(state);
            this.description = StringProcessing.escapeApostrophe(description);
        }

        /**
         * @return the stateDeltaTime
         */
        public long getStateDeltaTime() {
            return stateDeltaTime;
        }

        /**
         * @return the totalTime
         */
        public long getTotalTime() {
            return totalTime;
        }

        /**
         * @return the seqNo
         */
        public int getSeqNo() {
            return seqNo;
        }

        /**
         * @return the state
         */
        public String getState() {
            return state;
        }

        /**
         * @return the description
         */
        public String getDescription() {
            return description;
        }

        /**
         * @return the transactionNumber
         */
        public int getTransactionNumber() {
            return transactionNumber;
        }

        /**
         * @param transactionNumber the transactionNumber to set
         */
        public void setTransactionNumber(int transactionNumber) {
            this.transactionNumber = transactionNumber;
        }

        /**
         * @return the originator
         */
        public String getOriginator() {
            return originator;
        }

        /**
         * @param originator the originator to set
         */
        public void setOriginator(String originator) {
            // Escaped like the other text fields, so getOriginator returns the escaped form.
            this.originator = StringProcessing.escapeApostrophe(originator);
        }

        /**
         * @return the mapEventEntry
         */
        public ArrayList<MapEventEntry> getMapEventEntry() {
            return mapEventEntry;
        }

        /**
         * @param mapEventEntry the mapEventEntry to set
         */
        public void setMapEventEntry(ArrayList<MapEventEntry> mapEventEntry) {
            this.mapEventEntry = mapEventEntry;
        }
    }

    /**
     * One kept hop inside a trace: sender and receiver activity, a number from the caller's ids[4]
     * counter, the hop's position in the trace list and the entry time stamp.
     */
    public class MapEventEntry implements Serializable {

        private static final long serialVersionUID = 4674474673298671771L;
        private final String sender;
        private final String receiver;
        private final int mapEventNo;
        private final int seqNo;
        private final ConfigRevId configName;
        private final boolean eventNotNull;
        private final long timeStamp;
        /**
         * Stays null, with paramCount left at 0, when the hop carried no event; getLogRecord sets
         * both together from the event's parameter container.
         */
        private ArrayList<MapDetails> parameters = null;
        private int paramCount = 0;

        public MapEventEntry(final String sender, final String receiver,
                final int mapEventNo, final int seqNo,
                final ConfigRevId configRevId, final boolean eventNotNull,
                final long timeStamp) {
            this.sender = StringProcessing.escapeApostrophe(sender);
            this.receiver = StringProcessing.escapeApostrophe(receiver);
            this.mapEventNo = mapEventNo;
            this.seqNo = seqNo;
            // Receives the filter settings' config revision as given.
            this.configName = configRevId;
            this.eventNotNull = eventNotNull;
            this.timeStamp = timeStamp;
        }

        /**
         * @return the parameters
         */
        public ArrayList<MapDetails> getParameters() {
            return parameters;
        }

        /**
         * @param params the parameters to set
         */
        public void setParameters(ArrayList<MapDetails> params) {
            this.parameters = params;
        }

        /**
         * @return the mapEventNo
         */
        public int getMapEventNo() {
            return mapEventNo;
        }

        /**
         * @return the timeStamp
         */
        public long getTimeStamp() {
            return timeStamp;
        }

        /**
         * @return the sender
         */
        public String getSender() {
            return sender;
        }

        /**
         * @return the receiver
         */
        public String getReceiver() {
            return receiver;
        }

        /**
         * @return the seqNo
         */
        public int getSeqNo() {
            return seqNo;
        }

        /**
         * @return the paramCount
         */
        public int getParamCount() {
            return paramCount;
        }

        /**
         * @param paramCount the paramCount to set
         */
        public void setParamCount(int paramCount) {
            this.paramCount = paramCount;
        }

        /**
         * @return the configName
         */
        public ConfigRevId getConfigName() {
            return configName;
        }

        /**
         * @return the eventNotNull
         */
        public boolean isEventNotNull() {
            return eventNotNull;
        }
    }

    /**
     * One event parameter flattened to text: escaped key, value text and a type name.
     */
    public class MapDetails implements Serializable {

        private static final long serialVersionUID = -6948784161981904025L;
        private final String mapKey;
        private final String mapValue;
        private final String optype;

        public MapDetails(final String mapKey, final Object mapValue) {

            this.mapKey = StringProcessing.escapeApostrophe(mapKey);
            if (mapValue != null) {
                // The runtime class name decides both whether the value is escaped and which type
                // name is recorded.
                String tempOptype = mapValue.getClass().getName();
                // Only values whose class name matches java.lang.String (ignoring case) are
                // apostrophe-escaped; every other value uses its toString as is.
                String tempMapValue = (tempOptype.equalsIgnoreCase("java.lang.String")) ? StringProcessing.escapeApostrophe(mapValue.toString()) : mapValue.toString();
                // Truncation to 2000 characters happens after escaping, so added escape characters
                // count toward the limit; a 2500-character value keeps only its first 2000
                // characters.
                this.mapValue = (tempMapValue.length() > 2000) ? tempMapValue.substring(0, 2000) : tempMapValue;
                // Types whose class name starts with java.lang keep that name, so the Integer 5 is
                // stored as "5" with type java.lang.Integer; any other type, such as
                // java.util.Date, is stored through toString and labelled java.lang.String.
                this.optype = (tempOptype.startsWith("java.lang")) ? StringProcessing.escapeApostrophe(tempOptype) : "java.lang.String";
            } else {
                // A null value becomes the placeholder "--", typed as java.lang.String.
                this.mapValue = "--";
                this.optype = "java.lang.String";
            }

        }

        /**
         * @return the mapKey
         */
        public String getMapKey() {
            return mapKey;
        }

        /**
         * @return the mapValue
         */
        public String getMapValue() {
            return mapValue;
        }

        /**
         * @return the optype
         */
        public String getOptype() {
            return optype;
        }
    }
    /**
     * Per-collection count of master transactions accepted by getLoggingState; it is checked
     * against the configured maximum before any filtering.
     */
    private static Hashtable<String, Integer> traceColCountFiltering = new Hashtable<String, Integer>();

    /**
     * Per-collection count of records built by getLogRecord; it drives the auto stop event.
     */
    private static Hashtable<String, Integer> traceColCountCollection = new Hashtable<String, Integer>();

    /**
     * Per-collection count of every call that reaches the sampling step, including calls later
     * rejected by the filters; nth sampling is taken from this count.
     */
    private static Hashtable<String, Integer> traceColCountMap = new Hashtable<String, Integer>();
    /**
     * Stays -1 until getLogRecord copies in the caller's collection id.
     */
    public int traceColId = -1;
    public String tracecollectionName;

    /**
     * Level FINEST with an empty message; the LogRecord time set here is later read by
     * getLogRecord as both log time and end time.
     */
    public TraceRecord() {
        super(Level.FINEST, "");
    }

    /**
     * Synchronized on the class, so the static counters and checks run as one step across threads.
     * Acceptance increments traceColCountFiltering, and count is an offset added to that tally in
     * the limit check. Steps run in order: limit checks, sampling, then per-sub-transaction
     * filtering.
     */
    public static synchronized boolean getLoggingState(
            final MasterTransaction masterTransaction,
            final FilterSettings filterSettings, final String traceCollectionName,
            final int count, Logger myLogger) {

        // Never set to true; each accepting path returns true directly, so reaching the end means
        // no sub transaction matched.
        boolean log = false;

        try {
            // A maximum of zero stops the trace by filter name and rejects at once.
            if (filterSettings.getMaxNumberOfTransactionsPerConfig() == 0) {
                Services.getTraceManager().stopTrace(filterSettings.getFilter_name());
                return false;
            } else if (traceColCountFiltering != null && traceCollectionName != null
                    && traceColCountFiltering.get(traceCollectionName) != null
                    && (traceColCountFiltering.get(traceCollectionName)
                    + count >= filterSettings.getMaxNumberOfTransactionsPerConfig())) {
                // Rejects when the accepted tally plus count reaches the maximum; with max 10,
                // count 2 and 8 accepted, 10 >= 10 rejects. A collection with no accepted records
                // yet is not limited here.
                return false;
            }


            //----Increment the counter that counts every nth record
            addTraceColRecord(traceColCountMap, traceCollectionName,
                    filterSettings);
            // The sampling counter is incremented just before this test, so with nth 3 the calls
            // counting 1 and 2 are rejected and call 3 passes; nth 0 turns sampling off.
            int nthTransactionValue = filterSettings.getValueOfNthTransaction();
            //-only every nth record passes
            if (nthTransactionValue != 0 && traceColCountMap.get(traceCollectionName)
                    % nthTransactionValue != 0) {
                return false;
            }

            //-------------------------------------------------------------------------------
            //---Checking the request for a particular filter---------------------------------
            String request = masterTransaction.getRequest().getSignatureMetaData().getName();

            // Sub transactions are checked in order, and the first match accepts the whole master
            // transaction; one outside the time window or matching nothing is skipped.
            List<Transaction> transactions = masterTransaction.getTransactions();
            for (Transaction transaction : transactions) {

                // The window is half open: totalTime must be at least timeGreaterThan and strictly
                // below timeLessThan.
                if (transaction.getTotalTime() < filterSettings.getTimeLessThan()
                        && transaction.getTotalTime() >= filterSettings.getTimeGreaterThan()) {
                    List<TraceEntry> traceEntries = transaction.getTrace();

                    //---------Adjusting the activity names
                    String activityName = traceEntries.get(0).getOwner().getName().
                            substring(traceEntries.get(0).getOwner().getName().indexOf("/") + 1);
                    // Removes everything up to the second '/' of the first trace entry's owner
                    // name, so "a/b/c" becomes "c" and a name with no '/' stays whole. An empty
                    // trace list throws here and ends as a rejection in the catch.
                    activityName = activityName.substring(activityName.indexOf("/") + 1);

                    // Activity filtering applies only when the list exists and has no empty-string
                    // entry; otherwise control goes to the trace level branch.
                    if (filterSettings.getActivitiesList() != null
                            && !filterSettings.getActivitiesList().contains("")) {

                        if (filterSettings.getActivitiesList().contains(activityName)) {
                            // A null request list, or one holding an empty string, accepts on the
                            // activity match alone.
                            if (filterSettings.getRequestList() == null
                                    || filterSettings.getRequestList().contains("")) {
                                addTraceColRecord(traceColCountFiltering,
                                        traceCollectionName, filterSettings);
                                return true;
                            }
                            // With named requests, the request's signature name must be listed;
                            // after that, each adjacent pair of trace entries is examined as a
                            // sender-to-receiver hop.
                            if (filterSettings.getRequestList().contains(request)) {

                                // The loop starts at 1 so that entry i-1 is the sender and entry i
                                // the receiver; a trace with one entry has no hops and cannot be
                                // accepted on this path.
                                for (int i = 1; i < traceEntries.size(); i++) {
                                    String currentActivity = traceEntries.get(i - 1).getOwner().getName().
                                            substring(traceEntries.get(i - 1).getOwner().getName().indexOf("/") + 1);
                                    currentActivity = currentActivity.substring(currentActivity.indexOf("/") + 1);
                                    String nextActivity = traceEntries.get(i).getOwner().getName().
                                            substring(traceEntries.get(i).getOwner().getName().indexOf("/") + 1);
                                    nextActivity = nextActivity.substring(nextActivity.indexOf("/") + 1);

                                    // With neither processing map configured, the first hop
                                    // accepts.
                                    if ((filterSettings.getSourceProcessingMap() == null
                                            || filterSettings.getSourceProcessingMap().size() <= 0)
                                            && (filterSettings.getDestProcessingMap() == null
                                            || filterSettings.getDestProcessingMap().size() <= 0)) {

                                        addTraceColRecord(traceColCountFiltering,
                                                traceCollectionName, filterSettings);
                                        return true;

                                    }

                                    // The source map is keyed by sender activity; its value is the
                                    // parameter filter map, checked against the receiving entry's
                                    // event.
                                    if (filterSettings.getSourceProcessingMap() != null && filterSettings.getSourceProcessingMap().containsKey(currentActivity)) {
                                        MapEvent mapEvent = traceEntries.get(i).getEvent();
                                        if (isMapEventLoggable(currentActivity, mapEvent,
                                                (HashMap) filterSettings.getSourceProcessingMap().get(currentActivity),
                                                myLogger)) {
                                            addTraceColRecord(traceColCountFiltering,
                                                    traceCollectionName, filterSettings);
                                            return true;
                                        }
                                    }

                                    // The destination map is keyed by receiver activity and uses
                                    // the same entry's event; a match in either map is enough.
                                    if (filterSettings.getDestProcessingMap() != null && filterSettings.getDestProcessingMap().containsKey(nextActivity)) {
                                        MapEvent mapEvent = traceEntries.get(i).getEvent();
                                        if (isMapEventLoggable(nextActivity, mapEvent,
                                                (HashMap) filterSettings.getDestProcessingMap().get(nextActivity),
                                                myLogger)) {
                                            addTraceColRecord(traceColCountFiltering,
                                                    traceCollectionName, filterSettings);
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Level "All" accepts any sub transaction inside the time window, and
                        // "Interfaces" needs the current activity's system type to be traceable.
                        // Any other level accepts nothing here.
                        if (filterSettings.getTraceLevel().equals("All")) {

                            addTraceColRecord(traceColCountFiltering,
                                    traceCollectionName, filterSettings);
                            return true;
                        } else if (filterSettings.getTraceLevel().equals("Interfaces")) {

                            String activityType = transaction.getCurrentActivity().getSystem().getType().getName();
                            if (TraceableActivities.isTraceable(activityType)) {

                                addTraceColRecord(traceColCountFiltering,
                                        traceCollectionName, filterSettings);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the transaction or filters, such as a null request or an
            // empty trace, is logged and counts as a rejection.
            myLogger.warning("Transaction can not be verified for storing or not due to :" + e.getMessage()
                    + ". Exception is " + e);
            return false;
        }
        return log;

    }

    /**
     * Every parameter filter must pass, and the first failing one returns false; an empty filter
     * map accepts any event, even a null one.
     */
    private static boolean isMapEventLoggable(String activityName,
            MapEvent mapEvent,
            HashMap<String, FilterSettings.ParameterFilter> parameterFilters,
            Logger myLogger) {
        //----If HashMap is 0 means every parameter should be ok
        if (parameterFilters.size() == 0) {
            return true;
        }

        for (String key : parameterFilters.keySet()) {
            String parameterName = key;

            // ----Get all the parameters of that filter---
            FilterSettings.ParameterFilter paramFilter = parameterFilters.get(parameterName);
            // State 7 rejects outright, and states 1 and 2 test only presence or absence, skipping
            // the value checks through continue. State 3 tests equality, and its break leaves only
            // the switch, so the value checks still run; any other state goes straight to them.
            switch (paramFilter.getState()) {

                case 7: //----state NONE
                    return false;

                case 1: //---state PRESENCE
                    if (mapEvent == null || !mapEvent.containsKey(parameterName)) {
                        return false;

                    }

                    continue;
                case 2: //---state ABSENCE
                    if (mapEvent != null && mapEvent.containsKey(parameterName)) {

                        return false;

                    }
                    continue;
                case 3: // state EQUALTO
                    try {
                        // Compared as text: the event value is built with "" +, so a null value
                        // becomes the text "null", and a null event throws and rejects.
                        if (!paramFilter.getValueEquals().equals("" + mapEvent.get(parameterName))) {
                            return false;

                        }
                    } catch (Exception e) {
                        return false;
                    }
                    break;
            }
            try {

                Object value = mapEvent.get(parameterName);



                // The value checks need a non-null value; a null event throws on the get above and
                // rejects via the catch.
                if (value == null) {
                    return false;
                } else {
                    // valueNotEquals is matched against the value's text form with contains.
                    if (paramFilter.getValueNotEquals() != null && paramFilter.getValueNotEquals().contains("" + value)) {
                        return false;
                    }
                }

                // Rejects when compare(greaterThan, value) is true, and also when the value's text
                // equals greaterThan exactly, so equality never passes this bound.
                if (paramFilter.getValueGreaterThan() != null) {

                    if (paramFilter.compare(paramFilter.getValueGreaterThan(), value)) {
                        return false;
                    } else {
                        if (paramFilter.getValueGreaterThan().equals("" + value)) {
                            return false;
                        }
                    }
                }

                // Rejects when compare(lessThan, value) is false; what compare tests is defined in
                // FilterSettings.ParameterFilter.
                if (paramFilter.getValueLessThan() != null) {
                    if (!paramFilter.compare(paramFilter.getValueLessThan(), value)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // Errors in the value checks are logged and reject the event rather than
                // propagate.
                myLogger.warning("Transaction can not be verified for storing or not due to :" + e.getMessage()
                        + ". Exception is " + e);
                return false;
            }

        }

        // Reached only after every filter in the map has passed.
        return true;
    }

    /**
     * Increments the collection's counter in the given table: a missing key starts at 1, otherwise
     * the value goes up by one, and a null name leaves the table unchanged. The lock is the class
     * lock that getLoggingState also takes; getLogRecord locks its instance instead.
     */
    public static synchronized void addTraceColRecord(
            Hashtable<String, Integer> traceColCount,
            final String traceCollectionName,
            final FilterSettings filterSettings)
            throws java.rmi.RemoteException, ServiceNotAvailableException {
        if (traceColCount == null) {
            traceColCount = new Hashtable<String, Integer>();
            if (traceCollectionName != null) {
                traceColCount.put(traceCollectionName, 1);
            }
        } else {
            if (traceCollectionName != null) {
                if (traceColCount.get(traceCollectionName) == null) {
                    traceColCount.put(traceCollectionName, 1);
                } else {
                    traceColCount.put(traceCollectionName, (traceColCount.get(traceCollectionName) + 1));
                }
            }
        }
    }

    /**
     * Fills this record from the master transaction and returns this. ids is a caller-owned
     * counter array updated in place: ids[1] numbers master records, ids[3] traced sub
     * transactions and ids[4] kept hops, so it needs at least five slots.
     */
    public synchronized TraceRecord getLogRecord(final MasterTransaction masterTransaction,
            final FilterSettings filterSettings1,
            final int traceColId, final String traceCollectionName,
            final int[] ids, final int count, Logger myLogger)
            throws java.rmi.RemoteException, ServiceNotAvailableException,
            SQLException, ConnectionException {

        // Declared outside the sub-transaction loop, so at "Interfaces" level the last traceable
        // activity carries over from one sub transaction to the next.
        String lastTraceableActivity = null;

        // Counted before building, so the auto stop check below already includes this record.
        addTraceColRecord(traceColCountCollection, traceCollectionName,
                filterSettings1);
        this.traceColId = traceColId;
        masterTransactionNo = ++ids[1];
        masterTransactionID = masterTransaction.getId();
        masterTransactionLogTime = getMillis();

        masterTransactionStart = masterTransaction.getStartTime();
        // getMillis returns this record's own time stamp, so the log time and end time are equal.
        masterTransactionEnd = getMillis();
        // A missing session or initiator is stored as a single space.
        masterTransactionSessionID = (masterTransaction.getRequest().getSessionData() != null)
                ? StringProcessing.escapeApostrophe(masterTransaction.getRequest().getSessionData().getID()) : " ";
        masterTransactionDescription = StringProcessing.escapeApostrophe(masterTransaction.getDescriptionText());
        masterTransactionState = StringProcessing.escapeApostrophe(masterTransaction.getState());
        masterTransactionInitiator = (masterTransaction.getRequest().getInitiator() != null)
                ? StringProcessing.escapeApostrophe(masterTransaction.getRequest().getInitiator().getIdentifier()) : " ";

        masterTransactionRequest = (masterTransaction.getRequest() != null)
                ? StringProcessing.escapeApostrophe(masterTransaction.getRequest().getSignatureMetaData().getName()) : " ";


        // serverId comes from the filter settings, not from the transaction.
        serverId = filterSettings1.getServerId();

        List<Transaction> transactions = masterTransaction.getTransactions();
        singleTransaction = new ArrayList<SingleTransactionRecord>(transactions.size());
        for (Transaction transaction : transactions) {
            SingleTransactionRecord singleTransactionRec = new SingleTransactionRecord(
                    transaction.getStateDeltaTime(), transaction.getTotalTime(),
                    transaction.getSeqNo(), String.valueOf(transaction.getState()),
                    transaction.getDescriptionText());


            List<TraceEntry> traces = transaction.getTrace();
            // A sub transaction with no trace entries still gets a record, but with no number,
            // originator or hops.
            if (null != traces && traces.size() > 0) {

                try {
                    // Only traced sub transactions take a number from ids[3].
                    singleTransactionRec.setTransactionNumber(++ids[3]);
                    singleTransactionRec.setOriginator(traces.get(0).getOwner()
                            .getSystem().getName());
                    // Iteration i describes the hop into entry i: the sender is taken from entry
                    // i's previous activity and the receiver from entry i's owner, trimmed as in
                    // getLoggingState.
                    for (int i = 1; i < traces.size(); i++) {
                        String currentActivity = traces.get(i).getPreviousActivity().getName().
                                substring(traces.get(i - 1).getOwner().getName().indexOf("/") + 1);
                        currentActivity = currentActivity.substring(currentActivity.indexOf("/") + 1);
                        String nextActivity = traces.get(i).getOwner().getName().
                                substring(traces.get(i).getOwner().getName().indexOf("/") + 1);
                        nextActivity = nextActivity.substring(nextActivity.indexOf("/") + 1);

                        // At "Interfaces" level only hops into traceable types are kept, and a
                        // non-traceable sender is replaced by the last traceable activity seen.
                        // For A (traceable), X (not) and B (traceable), hop A to X is skipped but
                        // remembers A, and hop X to B is kept as A to B.
                        if (filterSettings1.getTraceLevel().equals("Interfaces")) {

                            String currentActivityType = traces.get(i).getPreviousActivity().getSystem().getType().getName();
                            String nextActivityType = traces.get(i).getOwner().getSystem().getType().getName();
                            if (TraceableActivities.isTraceable(currentActivityType)) {
                                lastTraceableActivity = currentActivity;
                                if (TraceableActivities.isTraceable(nextActivityType)) {
                                    lastTraceableActivity = nextActivity;
                                } else {
                                    // next activity is not traceable, skip this entry
                                    continue;
                                }
                            } else {
                                if (TraceableActivities.isTraceable(nextActivityType)) {
                                    // A traceable receiver with no earlier traceable activity only
                                    // seeds the bridge and is not recorded.
                                    if (lastTraceableActivity == null) {
                                        lastTraceableActivity = nextActivity;
                                        continue;
                                    }
                                    currentActivity = lastTraceableActivity;
                                    lastTraceableActivity = nextActivity;
                                } else {
                                    continue;
                                }

                            }
                        }
                        //------- To check for the source vs. processing map entries
                        //------- To check for the destination vs. processing map entries
                        boolean toContinue = true;

                        // A hop is dropped only when the source map is non-empty and lacks the
                        // sender and the destination map is non-empty and lacks the receiver; an
                        // empty or null map lets that side through.
                        if (filterSettings1.getSourceProcessingMap() != null
                                && filterSettings1.getSourceProcessingMap().size() > 0) {
                            if (!filterSettings1.getSourceProcessingMap().containsKey(currentActivity)) {
                                //-----The source is not among the map keys
                                toContinue = false;
                            }
                        }


                        if (!toContinue && filterSettings1.getDestProcessingMap() != null
                                && filterSettings1.getDestProcessingMap().size() > 0) {
                            if (!filterSettings1.getDestProcessingMap().containsKey(nextActivity)) {
                                continue;
                                //----Neither source nor destination is found in the map keys, so there is no
                                //---need to process it further.
                            }
                        }



                        TraceEntry trace = traces.get(i);
                        // Only entries in PROCESSING state become hops; map event numbers go only
                        // to hops that pass every check.
                        if (trace.getState() != TransactionState.PROCESSING) {
                            continue;
                        }
                        String sender = currentActivity;
                        String receiver = nextActivity;
                        int mapEventNo = ++ids[4];

                        //---Returning the map event entries
                        MapEventEntry mapEventEntry = new MapEventEntry(sender,
                                receiver, mapEventNo, i,
                                filterSettings1.getConfigName(), true,
                                trace.getTimestamp());
                        // With no event, parameters stay null and paramCount stays 0.
                        MapEvent event = trace.getEvent();

                        if (event != null) {
                            int paramCount;
                            Map<String, Object> mapEventsContainer = event.getParameterContainer();
                            // Map keys are unique, so paramCount equals the number of MapDetails
                            // built; three parameters give three entries.
                            paramCount = mapEventsContainer.size();
                            ArrayList<MapDetails> parameters = new ArrayList<MapDetails>();
                            for (String key : mapEventsContainer.keySet()) {
                                MapDetails mapDetails = new MapDetails(key, mapEventsContainer.get(key));
                                parameters.add(mapDetails);
                            }
                            //---Adding all the parameter details to the array list.
                            mapEventEntry.setParameters(parameters);
                            mapEventEntry.setParamCount(paramCount);
                        }
                        //---Adding the map entry to the single transaction record.
                        singleTransactionRec.getMapEventEntry().add(mapEventEntry);
                    }
                } catch (Exception e) {
                    // Exception in filtered activities.
                    myLogger.log(Level.SEVERE, "The trace record cannot be saved due to reason:"
                            + e.getMessage(), e);
                }
            }
            // Added even when the hop loop failed; it keeps the hops collected before the error,
            // which is logged at SEVERE.
            singleTransaction.add(singleTransactionRec);

        }



        // Once the built count plus count reaches the maximum, a TracerStopEvent with autoStop set
        // is sent as an event message. With max 100 and count 0, it fires on the 100th record and
        // on every later one until the counter is cleared.
        if (traceColCountCollection != null && traceCollectionName != null
                && traceColCountCollection.get(traceCollectionName) != null
                && (traceColCountCollection.get(traceCollectionName) + count
                >= filterSettings1.getMaxNumberOfTransactionsPerConfig())) {

            MM_Message guiResponse = MessageFactory.createEventMessage();
            TracerStopEvent event = new TracerStopEvent(filterSettings1.getFilter_name());
            event.setAutoStop(true);
            guiResponse.setBody(event);
            ManagerResponseHandler.getInstance().sendCommandReply(guiResponse);
        }

        return this;
    }

    /**
     * Removes the collection from all three counters, so its limit, sampling and auto stop start
     * again from zero; a null name does nothing.
     */
    public static void clearTraceColCount(String traceColName) {
        if (traceColCountCollection != null && traceColName != null
                && traceColCountCollection.get(traceColName) != null) {
            traceColCountCollection.remove(traceColName);
        }
        if (traceColCountFiltering != null && traceColName != null
                && traceColCountFiltering.get(traceColName) != null) {
            traceColCountFiltering.remove(traceColName);
        }
        if (traceColCountMap != null && traceColName != null
                && traceColCountMap.get(traceColName) != null) {
            traceColCountMap.remove(traceColName);
        }
    }
}
