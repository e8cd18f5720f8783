/*
 * Carries out account finder lookups over jdns clients and handles failover between a primary and
 * an optional secondary server. Each send opens a fresh MessageChannel on the client chosen by
 * getClient, encodes a DNS question, reads one reply and wraps it in an FSC_AFDnsResponse. When a
 * client cannot be opened or answered within the retries, startLiveCheck raises an alarm, sets
 * that client to null so it is skipped, and schedules a LiveChecker that probes it and puts it
 * back once it answers. Subclasses supply the clients, their setters and the checkers. State
 * shared across calls is the request id counter, the failovered flag, the two checker timers and
 * the alarm flags kept in AFClient.
 */
package cmg.stdapp.lookups.af.fsc;

import cmg.stdapp.lookups.af.client.AFClient;
import cmg.stdapp.lookups.af.client.AFDnsResponse;

import com.ericsson.charging.auv.accountadminext.communicationid.util.CommunicationIdUtil;
import com.ericsson.charging.auv.accountadminext.communicationid.util.DnsResponse;
import com.ericsson.charging.auv.accountadminext.communicationid.util.DnsResponseHandler;
import com.ericsson.charging.auv.accountadminext.communicationid.util.Identifier;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles.SubscriptionIdTypePrioProfile;
import com.ericsson.fds.general.StandardException;
import com.ericsson.fsc.jdns.client.Client;
import com.ericsson.fsc.jdns.common.MessageChannel;
import com.ericsson.fsc.jdns.common.MessageDecoder;
import com.ericsson.fsc.jdns.common.MessageDecodingException;
import com.ericsson.fsc.jdns.common.MessageEncoder;
import com.ericsson.fsc.jdns.common.RecordType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class for the communication with the account finder
 * 
 */
public abstract class FSC_AFClient extends AFClient {
    /**
     * Source of request ids; see prepareRequestId for the range and wrap-around.
     */
    private AtomicInteger mySequenceNo = new AtomicInteger(0);
    /**
     * Set by getClient when it falls back to the secondary and cleared by failedBack;
     * startLiveCheck reads it to tell whether the failing client is the secondary or the primary.
     */
    private boolean failovered = false;
    /**
     * Checker timers, cancelled by cleanup, failedBack and failedBackSecondary; a null timer is
     * ignored by cancelTimer.
     */
    private Timer secondaryChecker = null;
    private Timer primaryChecker = null;

    /**
     * Periodic probe of a client that has been taken out of use, run on the thread of its own
     * Timer.
     */
    protected abstract class LiveChecker extends TimerTask {
        Client client;
        /**
         * Latches to true; once set, the task has already cancelled itself and restored the
         * client.
         */
        boolean responding = false;

        protected LiveChecker(Client aClient) {
            client = aClient;
        }

        /**
         * An IOException leaves responding false, so the same probe runs again at the next period.
         * On success the task is cancelled first so it stops firing, then the client is handed
         * back through setClient, then clearAlarm cancels the timer and ceases the alarm.
         */
        @Override
        public void run() {
            try {
                if (finer()) {
                    logger.log(Level.FINER, Thread.currentThread().getName() + ": active.");
                }
                responding = isResponding();
            } catch (IOException e) {
                // server not responding yet
            } catch (AFException e) {
                logger.severe("Account Finder Lookup: Internal error when checking if server is alive.");
            }
            if (responding) {
                cancel();
                setClient(client);
                clearAlarm();
            }
        }

        protected abstract boolean isResponding() throws IOException, AFException;

        protected abstract void setClient(Client theClient);

        protected abstract void clearAlarm();

    }

    public FSC_AFClient(Logger aLogger) {
        super(aLogger);
    }

    /**
     * Tries theClient.open() up to retries times and returns the first channel; returns null after
     * all attempts fail, and also at once if retries is zero or negative.
     */
    private MessageChannel open(Client theClient) {
        for (int i = 0; i < retries; i++) {
            try {
                return theClient.open();
            } catch (IOException e) {
                if (warning()) {
                    logger.log(Level.WARNING, "Failed to open connection to account finder.");
                }
            }
        }
        return null;
    }

    /**
     * Returns an open channel or throws. Trace: the primary fails, so startLiveCheck sets it to
     * null; a secondary exists, so the loop repeats and getClient now returns the secondary. If
     * that also fails, it is set to null too, failoverPossible turns false and the IOException is
     * thrown.
     */
    private MessageChannel open() throws IOException {
        // Local loop flag, separate from the failovered field, which only getClient and failedBack
        // change.
        boolean failovered = true;
        while (failovered) {
            Client client = getClient();
            // Both clients may be null, in which case only failoverPossible decides whether to
            // loop again.
            if (client != null) {
                MessageChannel channel = open(client);
                if (channel != null) {
                    return channel;
                } else {
                    startLiveCheck(client);
                }
            }
            failovered = failoverPossible();
        }
        throw new IOException(CONNECTION_REFUSED_COMPLETELY);
    }

    /**
     * 
     * Starts a client checker for the primary or secondary client if not already started.
     * 
     * @param aClient
     *            to be tested.
     */
    private void startLiveCheck(Client aClient) {
        // The failovered field being true means the secondary was in use, so the secondary alarm
        // is raised; the handled flags stop a second checker being started for the same outage.
        if (failovered && !isFailoverFailedHandled()) {
            informFailoverFailed();
            LiveChecker aChecker = getSecondaryChecker(aClient);
            // With the client set to null, getClient and failoverPossible skip it until the
            // checker's setClient restores it.
            setSecondaryClient(null);
            secondaryChecker = new Timer("AF: Secondary checker", true);
            // First probe after 1000 ms, then every 2500 ms; the timer thread is a daemon.
            secondaryChecker.schedule(aChecker, 1000, 2500);
        } else if (!isFailoverOccuredHandled()) {
            informFailingOver();
            LiveChecker aChecker = getPrimaryChecker(aClient);
            setPrimaryClient(null);
            primaryChecker = new Timer("AF: Primary checker", true);
            primaryChecker.schedule(aChecker, 1000, 2500);
        }
    }

    private boolean failoverPossible() {
        // Failover is only possible while a secondary client is set, so a secondary that is
        // already out of use ends the loops in open and send.
        return getSecondaryClient() != null;
    }

    /**
     * Prefers the primary and falls back to the secondary when the primary is null, recording the
     * failover. Returns null when both are null.
     */
    private Client getClient() {
        Client theClient = getPrimaryClient();
        if (theClient == null) {
            theClient = getSecondaryClient();
            failovered = true;
        }
        return theClient;
    }

    /**
     * internalSend() runs up to retries times, each on a newly opened channel, and a null result means a
     * send or receive IOException. An AFException propagates at once, with no failover. When all
     * attempts fail, the current client goes to startLiveCheck(), and the next round runs while a
     * secondary is set.
     */
    @Override
    public AFDnsResponse send(SubscriptionIdTypePrioProfile.PropertyPair theSubscriptionIdType, String theQueryParameter) throws IOException,
            AFException {
        boolean failovered = true;
        while (failovered) {
            // open() either returns a channel or throws, so the retry loop always has a channel to
            // send on.
            MessageChannel channel = open();
            if (channel != null) {
                for (int i = 0; i < retries; i++) {
                    if (i > 0) {
                        // internalSend closes its channel in every case, so each retry after the
                        // first needs a new channel.
                        channel = open();
                    }
                    AFDnsResponse response = internalSend(theSubscriptionIdType, theQueryParameter, channel);
                    if (response != null) {
                        return response;
                    }
                    if (i <= retries && finer()) {
                        logger.log(Level.FINER, COMMUNICATION_RETRYING + ": " + (i + 1));
                    }
                }
            }
            // If last client was primary this start secondary or vice versa
            startLiveCheck(getClient());
            // After startLiveCheck has taken the failing client out, the loop goes on only while a
            // secondary remains.
            failovered = failoverPossible();
        }
        throw new IOException(CONNECTION_REFUSED_COMPLETELY);
    }

    /**
     * Returns null on a send or receive IOException and throws AFException on a decode failure or
     * a message id mismatch. The three timestamps are taken before the send, after the send and
     * after the receive. The channel is closed in the finally block on every path.
     */
    private AFDnsResponse internalSend(SubscriptionIdTypePrioProfile.PropertyPair theSubscriptionIdType, String theQueryParameter,
            MessageChannel aChannel) throws AFException, IOException {
        short theRequestId = prepareRequestId();
        Identifier theIdentifier = mapIdentifier(theSubscriptionIdType.type);
        ByteBuffer theQuery = prepareQuery(theQueryParameter, theRequestId, theIdentifier);
        try {
            long prepTime = System.currentTimeMillis();
            aChannel.send(theQuery);
            long queriedTime = System.currentTimeMillis();
            // The reply is read into a 1024-byte buffer, which is flipped before decoding so the
            // decoder reads from its start.
            ByteBuffer theReceivedResponse = ByteBuffer.allocate(1024);
            if (finer()) {
                logger.log(Level.FINER, ACCOUNT_FINDER_QUERY_SENT);
            }
            aChannel.receive(theReceivedResponse);
            long responseTime = System.currentTimeMillis();
            if (finer()) {
                logger.log(Level.FINER, ACCOUNT_FINDER_QUERY_RECEIVED);
            }
            theReceivedResponse.flip();
            DnsResponse theResponse;
            try {
                theResponse = createDnsResponse(theReceivedResponse);
            } catch (StandardException e) {
                StringBuilder builder = new StringBuilder();
                builder.append("Exception while handling response from Account Finder: ").append(e.getMessage());
                builder.append("\nResponse: ").append(theReceivedResponse);
                AFException afException = new AFException(ERROR_MAPPING.STANDARD_EXCEPTION, builder.toString());
                throw afException;
            }
            // A reply whose message id differs from the id just sent is rejected rather than
            // returned as an answer to this query.
            if (theResponse.getMessageId() != theRequestId) {
                throw new AFException(ERROR_MAPPING.REQUEST_ID_MISSMATCH);
            }
            return new FSC_AFDnsResponse(theResponse, theIdentifier, prepTime, queriedTime, responseTime);
        } catch (IOException e) {
            if (warning()) {
                logger.log(Level.WARNING, COMMUNICATION_FAILED);
            }
            return null;
        } finally {
            try {
                if (aChannel != null) {
                    aChannel.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Failed to close the message channel after querying the account finder", e);
            }
        }
    }

    /**
     * Prepares the query buffer
     * 
     * @throws AFException
     */
    protected ByteBuffer prepareQuery(String theQueryParameter, short theRequestId, Identifier theIdentifier) throws AFException {
        // Builds a question of type 1 for the identifier encoded by CommunicationIdUtil. A
        // StandardException from the encoding is wrapped in an AFException carrying the id type,
        // parameter and request id.
        try {
            ByteBuffer theQuery = createQueryRequestBuffer((short) 1,
                    CommunicationIdUtil.encodeIdentifier(theIdentifier, theQueryParameter), theRequestId);
            return theQuery;
        } catch (StandardException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("Exception while creating Query request buffer: ").append(e.getMessage());
            builder.append("\nQuestionTypes: ").append(QTypeMapping.A);
            builder.append("Subscription-Id-Type: ").append(theIdentifier);
            builder.append("Parameter: ").append(theQueryParameter);
            builder.append("RequestId: ").append(theRequestId);
            throw new AFException(ERROR_MAPPING.STANDARD_EXCEPTION, builder.toString());
        }
    }

    /**
     * The compare-and-set loop gives concurrent callers distinct ids. Ids run from 1 to 32766 and
     * then wrap: a current value of 32766 gives next 1, so 0 is never returned and the cast to
     * short cannot overflow.
     */
    private short prepareRequestId() {
        if (mySequenceNo == null) {
            mySequenceNo = new AtomicInteger(0);
        }
        int current;
        int next;
        do {
            current = mySequenceNo.get();
            next = current >= Short.MAX_VALUE - 1 ? 1 : current + 1;
        } while (!mySequenceNo.compareAndSet(current, next));
        return (short) next;
    }

    private Identifier mapIdentifier(com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client.Identifier aType) {
        // The configuration Identifier is matched to the library Identifier by constant name.
        return Identifier.valueOf(aType.name());
    }

    /**
     * A decoding failure becomes a StandardException with code 100, which internalSend turns into
     * an AFException.
     */
    private DnsResponse createDnsResponse(ByteBuffer parResponseBuffer) throws StandardException {
        DnsResponse theResponse = new DnsResponse();
        try {
            MessageDecoder.decode(parResponseBuffer, new DnsResponseHandler(theResponse));
        } catch (MessageDecodingException e) {
            throw new StandardException("Dns decoding error", 100);
        }
        return theResponse;
    }

    private ByteBuffer createQueryRequestBuffer(short parType, String parDNSEncodedAddress, short theRequestId) {
        if (finer()) {
            logRequest(parType, parDNSEncodedAddress, theRequestId);
        }
        // Encodes a single-question DNS message with the request id as message id and empty
        // answer, authority and additional sections, into a 512-byte buffer.
        ByteBuffer theBuffer = ByteBuffer.allocate(512);

        MessageEncoder theEncoder = new MessageEncoder(theBuffer);
        theEncoder.beginMessage(theRequestId);
        theEncoder.header(true, 0, false, false, true, false, 0);
        theEncoder.beginSection(RecordType.Question);
        theEncoder.beginRecord();
        // The encoded address is split on dots, so each dot-separated part becomes one name label.
        theEncoder.name(parDNSEncodedAddress.split("\\."));
        theEncoder.type(parType, 1);
        theEncoder.endRecord();
        theEncoder.endSection();
        theEncoder.beginSection(RecordType.Answer);
        theEncoder.endSection();
        theEncoder.beginSection(RecordType.Authority);
        theEncoder.endSection();
        theEncoder.beginSection(RecordType.Additional);
        theEncoder.endSection();
        theEncoder.endMessage();
        // Flipped so the buffer can be sent from its start.
        theBuffer.flip();
        return theBuffer;
    }

    private void logRequest(short parType, String parDNSEncodedAddress, short theRequestId) {
        StringBuilder builder = new StringBuilder();
        builder.append("Summary of Request query:\nQuestion Type: ");
        builder.append(parType);
        builder.append("\nEncoded address: ");
        builder.append(parDNSEncodedAddress);
        builder.append("\nrequestId: ");
        builder.append(theRequestId);
        logger.log(Level.FINER, builder.toString());
    }

    /**
     * Cancels both checkers and sends cease notifications for both alarms whatever their state,
     * which also resets both handled flags.
     */
    @Override
    public void cleanup() throws IOException {
        cancelTimer(primaryChecker);
        cancelTimer(secondaryChecker);
        clearMinorAlarm();
        clearMajorAlarm();
    }

    private void cancelTimer(Timer aTimer) {
        if (aTimer != null) {
            aTimer.cancel();
        }
    }

    /**
     * Call this after the primary has responded.
     */
    protected void failedBack() {
        // If the secondary had also failed while the primary was down, its checker and alarm are
        // cleared as well.
        if (failovered && isFailoverFailedHandled()) {
            failedBackSecondary();
        }
        // Reset so the next failure of the primary is handled as a primary failover again.
        failovered = false;

        cancelTimer(primaryChecker);
        clearMinorAlarm();
    }

    /**
     * Call this after the secondary has responded.
     */
    protected void failedBackSecondary() {
        cancelTimer(secondaryChecker);
        clearMajorAlarm();
    }

    /**
     * A setter called with null takes that client out of use, and getClient and failoverPossible
     * then skip it.
     */
    protected abstract LiveChecker getSecondaryChecker(Client aClient);

    protected abstract LiveChecker getPrimaryChecker(Client aClient);

    protected abstract Client getPrimaryClient();

    protected abstract Client getSecondaryClient();

    protected abstract void setPrimaryClient(Client theClient);

    protected abstract void setSecondaryClient(Client theClient);

}
