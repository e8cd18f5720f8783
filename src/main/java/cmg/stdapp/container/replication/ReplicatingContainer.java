/*
 * Keeps an in-memory map of keyed entities mirrored to one peer container over TCP. Local puts and
 * deletes lock the affected keys, send the change to the peer through a connection pool and then
 * update the local map. Commands from the peer arrive through the listener's handler in
 * executeReplicationCommand, which dispatches on a one-byte command code and writes a reply
 * (status byte, 4-byte command id, optional payload) back into the received buffer. An inner
 * monitor turns local and remote update counts into rates every two seconds, derives a PRIMARY or
 * SECONDARY role, and raises notifications on role switches and on updates flowing both ways. When
 * the pool reports a new replication link, the two nodes exchange peer info, decide which one
 * pushes its whole map with PUT_MANY, and raise or cease the sync-needed notification; periodic
 * checks also compare the two system clocks.
 */
package cmg.stdapp.container.replication;

import cmg.component.jmx.Agent;
import cmg.mgmt.notification.NotificationHandler;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.mapevent.MapSerializer;
import cmg.stdapp.container.ContainerIntf;
import cmg.stdapp.container.ContainerStatisticsHolder;
import cmg.stdapp.container.Entity;
import cmg.stdapp.container.EntityException;
import cmg.stdapp.container.EntityListener;
import cmg.util.socket.TcpConnection;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.HostValidator;
import com.ericsson.cm.common.util.I18nUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as the container, as the listener for pool events and as the pool's connection checker; the
 * constructor hands this instance to the pool for both roles.
 */
public class ReplicatingContainer implements ContainerIntf,
        ConnectionWorkerListener,
        ConnectionChecker
{

    /**
     * Clock-skew alarm thresholds in milliseconds: it is raised above 1000 and ceased below 900,
     * so a skew between 900 and 1000 ms leaves the current alarm state unchanged and the alarm
     * does not flap around one value.
     */
    private static final int CLOCK_SKEW_RAISE_LEVEL = 1000;

    private static final int CLOCK_SKEW_CEASE_LEVEL = 900;

    /**
     * Setup order matters: both ids are parsed and checked first, then the monitor is started
     * before the listener because incoming commands update its meters, and the pool is started
     * last. Any failure is reported as ActivitySetupException.
     */
    public ReplicatingContainer(String ownId,String peerId,
                                NotificationHandler syncNeededNotifier,
                                NotificationHandler clockOutOfSyncNeededNotifier,
                                NotificationHandler connectionFailureNotifier,
                                NotificationHandler parallelReplicationNotifier, 
                                NotificationHandler roleSwitchNotifier,
                                Logger initializingLogger,
                                Logger communicationLogger,
                                Logger workflowLogger,
                                EventFactory eventFactory,
                                ContainerStatisticsHolder containerStatsHolder)
        throws ActivitySetupException
    {
        this.syncNeededNotifier=syncNeededNotifier;
        this.clockOutOfSyncNotifier=clockOutOfSyncNeededNotifier;
        this.connectionFailureNotifier=connectionFailureNotifier;
        this.parallelReplicationNotifier=parallelReplicationNotifier;
        this.roleSwitchNotifier=roleSwitchNotifier;
        this.eventFactory=eventFactory;
        this.containerStatsHolder = containerStatsHolder;
        // Replication counters are keyed by the own id, so each container instance gets its own
        // set.
        this.containerStatsHolder.createReplicationCountersAndMeters(ownId);

        try{
            // When HostValidator extracts an IPv6 host, the URI is built from host and port parts;
            // otherwise "//" is prefixed so that a value such as host:7000 is parsed as an
            // authority with host "host" and port 7000, rather than as scheme "host" with no host
            // or port.
            String host = HostValidator.getIPV6HostAddressFromURI(ownId);
            int port = -1;
            if(host != null)
            {
                port = HostValidator.getIPV6PortFromURI(ownId);
                ownUri  = new URI(null, null, host, port,
                        null, null, null);
            }
            else 
            {
                ownUri  = new URI(ownId.startsWith("//")?ownId:"//"+ownId);
            }
        } catch (URISyntaxException e) {
            throw new ActivitySetupException("Syntax error in own url '"+ownId+"'",e);
        }
        try{
            // Same parsing as for the own id, applied to the peer id.
            String host = HostValidator.getIPV6HostAddressFromURI(peerId);
            int port = -1;
            if(host != null)
            {
                port = HostValidator.getIPV6PortFromURI(peerId);
                peerUri  = new URI(null, null, host, port,
                        null, null, null);
            }
            else 
            {
                peerUri  = new URI(peerId.startsWith("//")?peerId:"//"+peerId);
            }
        } catch (URISyntaxException e) {
            throw new ActivitySetupException("Syntax error in peer url '"+peerId+"'",e);
        }


        // Only ids with equal ports can clash. Loopback hosts are replaced by the local canonical
        // name, so "localhost:7000" and "myhost:7000" on one machine resolve to the same
        // addresses. If any resolved own address equals any peer address, the node would replicate
        // to itself, so setup fails.
        if(ownUri.getPort()==peerUri.getPort()){
            try {
                String ownHost=InetAddress.getByName(ownUri.getHost()).isLoopbackAddress()?
                        InetAddress.getLocalHost().getCanonicalHostName():ownUri.getHost();
                String peerHost=InetAddress.getByName(peerUri.getHost()).isLoopbackAddress()?
                        InetAddress.getLocalHost().getCanonicalHostName():peerUri.getHost();

                InetAddress[] ownNames = InetAddress.getAllByName(ownHost);
                InetAddress[] peerNames = InetAddress.getAllByName(peerHost);
                for(InetAddress ownAdr:ownNames){
                    for(InetAddress peerAdr:peerNames){
                        if(ownAdr.equals(peerAdr)){
                            throw new ActivitySetupException(ownUri+" and "+peerUri+" refer to the same container instance");
                        }
                    }
                }

            } catch (UnknownHostException e) {
                // The message of UnknownHostException is used as the host name in the setup error.
                throw new ActivitySetupException("Unknown host '"+e.getMessage()+"'",e);
            }
        }

        this.logger=null;
        this.initializationAndCleanupLogger=initializingLogger;
        this.communicationLogger=communicationLogger;
        this.workflowLogger=workflowLogger;
        // map holds the replicated entities; locks holds keys currently being updated, see lock
        // and unlock.
        map = new ConcurrentHashMap<String, Entity>();
        locks = new ConcurrentHashMap<String, Entity>();
        // The same limit of 10 is used for inbound connections on the listener and outbound
        // connections in the pool.
        int maxConnections=10;
        // this will raise the alarm that sync is needed
        syncNeededNotifier.raise("");
        // create metering device
        updateMonitor=new UpdateMonitor(ownId,peerId,2,2,this.workflowLogger);
        // setup listening
        try{
            // Each message read by the listener is passed to executeReplicationCommand, and the
            // returned buffer is written back as the reply; connect and disconnect events need no
            // action here.
            listener=new ConnectionListener(ownUri.getPort(),ownUri.getHost(),maxConnections, new ConnectionListener.MessageHandler(){
                public ByteBuffer handleMessage(ByteBuffer msg) {
                    return executeReplicationCommand(msg);
                }
                public void notifyDisconnect(int activeConnections) {
                }
                public void notifyConnection(int activeConnections,TcpConnection connection) {
                }
            },this.communicationLogger);
        } catch(Exception e){
            // Stops the monitor's scheduler thread so it does not keep running after a failed
            // construction.
            updateMonitor.shutdown();
            throw new ActivitySetupException("Failed to create connection listener '"+ownUri+"'. "+e.getMessage(),e);
        }
        // setup pool of connections to peers listener
        pool=new ConnectionWorkerImpl(new SocketConnectionFactory(peerUri),maxConnections,this,this,this.communicationLogger);
        pool.startup();
        // register with the JMX agent
        registerWithJmxAgent();
    }

    /**
     * Read-only JMX view that forwards to the container; it holds no state of its own.
     */
    public static class ReplicatingContainerInspector implements ReplicatingContainerInspectorMBean{
        final ReplicatingContainer c;
        public ReplicatingContainerInspector(ReplicatingContainer cont){
            c=cont;
        }

        /**
         * Exceptions from the container are swallowed so a JMX client gets an empty array instead
         * of an error.
         */
        public String[] getKeySet() {
            Set<String> set=null;
            try {
                set = c.getKeySet();
            } catch (Exception e) {
            }
            return set==null?new String[0]:set.toArray(new String[0]);
        }

        public double getLocalTps() {
            return c.getLocalTps();
        }

        public double getRemoteTps() {
            return c.getRemoteTps();
        }

        public int getSize() {
            return c.getSize();
        }
    }
    /**
     * A colon is not allowed in an unquoted ObjectName value, so ':' in the URI is replaced by
     * '/', e.g. //host:7000 becomes //host/7000. unregisterWithJmxAgent must build the identical
     * name.
     */
    private void registerWithJmxAgent(){
        Agent.registerComponentMonitoring("Activities:type=ReplicatingContainerInspector,name="+ownUri.toString().replace(":","/"),
                                          new ReplicatingContainerInspector(this));
    }
    private void unregisterWithJmxAgent(){
        Agent.unregisterComponentMonitoring("Activities:type=ReplicatingContainerInspector,name="+ownUri.toString().replace(":","/"));
    }
    /**
     * INCONCLUSIVE is only produced by amItheReplicationMaster; the monitor's own role is PRIMARY
     * or SECONDARY.
     */
    enum ReplicationRole{
        PRIMARY,SECONDARY,INCONCLUSIVE
    }
    /**
     * Counts local and remote updates and, on each scheduled run, converts them to rates and
     * derives this node's role. The counters are written by put threads and reset by the scheduler
     * thread.
     */
    class UpdateMonitor implements Runnable{

        UpdateMonitor(String ownId,String peerId,int initial,int rate,Logger logger) {
            this.ownId=ownId;
            this.peerId=peerId;
            // Field initializers run before this body, so the scheduler and counters already exist
            // when scheduling starts.
            scheduler.scheduleAtFixedRate(this, initial,rate, TimeUnit.SECONDS);
            lastRoleSwitch=last=System.currentTimeMillis();
            this.logger=logger==null?Logger.getAnonymousLogger():logger;
        }
        /**
         * Rate is the count since the previous run divided by elapsed seconds; e.g. 10 local
         * updates over 2000 ms give locTps 5.0. The node is PRIMARY when it originates more
         * updates than it receives, otherwise SECONDARY.
         */
        public void run() {
            long now = System.currentTimeMillis();
            // getAndSet(0) reads and resets atomically, so an increment from another thread lands
            // in exactly one interval.
            int locCnt = localCnt.getAndSet(0);
            int remCnt = remoteCnt.getAndSet(0);
            
            locTps=locCnt / ((now-last)/1000.0);
            remTps=remCnt / ((now-last)/1000.0);
            last = now;
            
            ReplicationRole currentState=locTps>remTps?ReplicationRole.PRIMARY:ReplicationRole.SECONDARY;
            String msg="\n\t"+ownUri+"/local  tps      : "+(locTps==0.0?0.0:locTps)+"\n\t"+
                             ownUri+"/remote tps      : "+(remTps==0.0?0.0:remTps);
            // A period with no traffic on either side keeps the previous role instead of flipping
            // to SECONDARY on a 0.0 versus 0.0 comparison.
            if(role!=currentState && (locTps!=0.0 || remTps!=0.0)){
                msg+="ownid="+ownId +", Peerid"+peerId;
                msg+="\n\t"+ownId+" went from "+role+" to "+currentState;
                roleSwitchNotifier.raise(msg);
                role=currentState;
                lastRoleSwitch=now;
            }
            // A primary that also receives updates means both nodes are writing. The notification
            // is raised on every run while this lasts and ceased once, on the first quiet run,
            // tracked by parallelUpdates.
            if(role==ReplicationRole.PRIMARY){
                if(remTps!=0.0){
                    parallelUpdates=true;
                    msg+="\n\t"+ownId+" is primary but is receiving replication updates from it's peer "+peerId;
                    parallelReplicationNotifier.raise(msg);
                    logger.log(Level.INFO, msg+"\n");
                } else if(parallelUpdates){
                    parallelUpdates=false;
                    msg+="\n\t"+ownId+" is primary and is receiving no replication updates from it's peer "+peerId;
                    parallelReplicationNotifier.cease(msg);                    
                    logger.log(Level.INFO, msg+"\n");
                }
            } 
        }
        private final Logger logger;
        private long startTimestamp=System.currentTimeMillis();
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        /**
         * These counters hold counts since the last run; shutdown sets them to null, which the
         * meter methods check.
         */
        private AtomicInteger remoteCnt=new AtomicInteger(0);
        private AtomicInteger localCnt=new AtomicInteger(0);
        /**
         * Time of the last completed run; the snapshot rates measure from this point.
         */
        private long last;
        private final String ownId;
        private final String peerId;
        private boolean parallelUpdates=false;
        private double locTps;
        private double remTps;
        private long lastRoleSwitch=0;
        private ReplicationRole role=ReplicationRole.SECONDARY;
        /**
         * Called for every entity put received from the peer; the statistics holder is updated
         * even after shutdown has cleared the counter.
         */
        public void updateRemoteMeter() {
            if (remoteCnt != null) {
                remoteCnt.incrementAndGet();
            }
            containerStatsHolder.incRemoteTPS(1);
        }

            /**
             * Called for every local put after it has been sent to the peer.
             */
            public void updateLocalMeter() {
                if(localCnt!=null) {
                    localCnt.incrementAndGet();
                }
                containerStatsHolder.incLocalTPS(1);
        }

        /**
         * Rate of the last completed interval, not of the current one.
         */
        public double getLocalTps(){
            return locTps;
        }
        public double getRemoteTps(){
            return remTps;
        }
        /**
         * Rate over the interval still in progress, e.g. 3 updates 500 ms after the last run give
         * 6.0; used when exchanging peer info so the decision does not wait for the next run.
         */
        public double getLocalTpsSnap(){
            return localCnt.get() / ((System.currentTimeMillis()-last)/1000.0);
        }
        public double getRemoteTpsSnap(){
            return remoteCnt.get() / ((System.currentTimeMillis()-last)/1000.0);
        }
        /**
         * shutdownNow stops future runs; nulling the counters turns later meter updates into
         * statistics-only calls.
         */
        public void shutdown() {
            scheduler.shutdownNow();
            localCnt=null;
            remoteCnt=null;
        }
        public ReplicationRole getRole(){
            return role;
        }
        public long getLastRoleSwitch(){
            return lastRoleSwitch;
        }

        public long getStartTime() {
            return startTimestamp;
        }

        public ReplicationRole amItheReplicationMaster(PeerInfo peerInfo) {
            return amItheReplicationMaster(peerInfo,true);
        }

        /**
         * Decides this node's role for initial synchronization from both nodes' roles, snapshot
         * rates and data sizes. With no data on either side there is nothing to push, so
         * SECONDARY. If either monitor is PRIMARY, the current roles are confirmed only when
         * traffic agrees; otherwise the result is INCONCLUSIVE and the caller retries. If neither
         * is primary, the side holding the only data becomes PRIMARY. Example: we are PRIMARY with
         * local 4.0 and remote 0, peer has local 0 and remote 4.0, so the result is PRIMARY.
         */
        public ReplicationRole amItheReplicationMaster(PeerInfo peerInfo,boolean log) {
            ReplicationRole myRole=ReplicationRole.INCONCLUSIVE;
            double ourLocalTpsSnap = getLocalTpsSnap();
            double ourRemoteTpsSnap = getRemoteTpsSnap();
            double peerLocalTpsSnap = peerInfo.getLocalTps();
            double peerRemoteTpsSnap = peerInfo.getRemoteTps();
            boolean amIprimary = ReplicationRole.PRIMARY == this.getRole();
            boolean isPeerPrimary = ReplicationRole.PRIMARY == peerInfo.getRole();
            boolean isAnyonePrimary = amIprimary || isPeerPrimary;
            
            // Data size is the number of map entries, children included, since children are stored
            // under their own keys.
            int ownDataSize = internalMap().size();
            int peerDataSize = peerInfo.getDataSize();

            boolean isThereData = ownDataSize > 0 || peerDataSize > 0;

            if (!isThereData) {
                myRole = ReplicationRole.SECONDARY;
            } else if (isThereData && isAnyonePrimary) {
                if (amIprimary) {
                    // For non-negative rates this holds exactly when our remote rate is 0: either
                    // we originate updates or nothing flows.
                    boolean amIprimaryNow = (ourLocalTpsSnap > ourRemoteTpsSnap && ourRemoteTpsSnap == 0) ||
                            (ourLocalTpsSnap == 0 && ourRemoteTpsSnap == 0);
                    // For non-negative rates this holds exactly when the peer originates no
                    // updates.
                    boolean isPeerSecondaryNow = (peerLocalTpsSnap < peerRemoteTpsSnap && peerLocalTpsSnap == 0) ||
                            (peerRemoteTpsSnap == 0 && peerLocalTpsSnap == 0);
                    if (amIprimaryNow && isPeerSecondaryNow) {
                        myRole = ReplicationRole.PRIMARY;
                    } else {
                        if (log && logger.isLoggable(Level.WARNING)) {
                            String msg = "Our current role is " + this.getRole() + " but ";
                            msg += (!amIprimaryNow ? "our local TPS(" + ourLocalTpsSnap + ") < our remote TPS(" + ourRemoteTpsSnap + ")" : "");
                            msg += (!isPeerSecondaryNow ? "peer local TPS(" + peerLocalTpsSnap + ") > peer remove TPS(" + peerRemoteTpsSnap + ")" : "");
                            logger.log(Level.WARNING, msg);
                        }
                        myRole = ReplicationRole.INCONCLUSIVE;
                    }
                } else {
                    // Mirror of the primary case: we must originate nothing and the peer must
                    // receive nothing.
                    boolean amIsecondaryNow = (ourLocalTpsSnap < ourRemoteTpsSnap && ourLocalTpsSnap == 0) ||
                            (ourLocalTpsSnap == 0 && ourRemoteTpsSnap == 0);
                    boolean isPeerPrimaryNow = (peerLocalTpsSnap > peerRemoteTpsSnap && peerRemoteTpsSnap == 0) ||
                            (peerRemoteTpsSnap == 0 && peerLocalTpsSnap == 0);

                    if (amIsecondaryNow && isPeerPrimaryNow) {
                        myRole = ReplicationRole.SECONDARY;
                    } else {
                        if (log && logger.isLoggable(Level.WARNING)) {
                            String msg = "Our current role is " + this.getRole() + " but ";
                            msg += (!amIsecondaryNow ? "our local TPS(" + ourLocalTpsSnap + ") > our remote TPS(" + ourRemoteTpsSnap + ")" : "");
                            msg += (!isPeerPrimaryNow ? "peer local TPS(" + peerLocalTpsSnap + ") < peer remove TPS(" + peerRemoteTpsSnap + ")" : "");
                            logger.log(Level.WARNING, msg);
                        }
                        myRole = ReplicationRole.INCONCLUSIVE;
                    }
                }
            } else if (isThereData) {
                // Only we hold data: we push it unless we are currently only receiving updates, in
                // which case the result waits for clearer traffic.
                if (ownDataSize > 0 && peerDataSize == 0) {
                    boolean amIsecondaryNow = ourLocalTpsSnap < ourRemoteTpsSnap && ourLocalTpsSnap == 0;
                    myRole = amIsecondaryNow ? ReplicationRole.INCONCLUSIVE : ReplicationRole.PRIMARY;
                } else if (ownDataSize == 0 && peerDataSize > 0) {
                    myRole = ReplicationRole.SECONDARY;
                } else if (ownDataSize > 0 && peerDataSize > 0) {
                    // Both sides hold data and neither is primary, so no side can be chosen and
                    // the caller retries.
                    myRole = ReplicationRole.INCONCLUSIVE;
                }
            } else {
                myRole = ReplicationRole.SECONDARY;
            }
            if (log && logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, 
                           "Checking replication mastership\n"                     +
                           "  Local role      : " + this.getRole()                 +"\n"+
                           "  Remote role     : " + peerInfo.getRole()             +"\n"+
                           "  Our local tps   : " + ourLocalTpsSnap                +"\n"+
                           "  Peer remote tps : " + peerRemoteTpsSnap              +"\n"+
                           "  Our remote tps  : " + ourRemoteTpsSnap               +"\n"+
                           "  Peer local tps  : " + peerLocalTpsSnap               +"\n"+
                           "  Local data size : " + ownDataSize                    +"\n"+
                           "  Remote data size: " + peerDataSize                   +"\n"+
                           "  Conclusion : " + myRole);
            }
            return myRole;
        }

        public int getDataSize() {
            return internalMap().size();
        }
    }
    AtomicLong    versionGenerator=new AtomicLong(1);
    /**
     * Starts true to match the sync-needed notification raised in the constructor; volatile
     * because pool callbacks and the initialization thread read and write it.
     */
    private volatile Boolean syncNeeded=true;
    private final NotificationHandler syncNeededNotifier;
    private final NotificationHandler clockOutOfSyncNotifier;
    /**
     * Tracks whether the clock alarm is raised so it is ceased only once.
     */
    private boolean isClockOutOfSync = false;
    /**
     * Limits communication-error logging in putRemote to the first failure until a send succeeds
     * again.
     */
    private boolean isConnectionLostReported = false;
    private final NotificationHandler connectionFailureNotifier;
    private final NotificationHandler parallelReplicationNotifier;
    private final NotificationHandler roleSwitchNotifier;
    private final EventFactory eventFactory;
    private final ContainerStatisticsHolder containerStatsHolder;

    AtomicInteger idGenerator=new AtomicInteger((int) System.currentTimeMillis());

    /**
     * Bit flags of the info byte written by serializeEntity: bit 0 marks a parent, bit 1 a child,
     * bit 7 that full child entities follow; CHILD_ID (0) means only child ids are written.
     */
    private static final byte IS_PARENT=1;
    private static final byte IS_CHILD=2;
    private static final byte CHILD_DATA=(byte)0x80;
    private static final byte CHILD_ID=0x0;

    /**
     * Sends one command to the peer and returns the peer's status byte: 0 success, 2 not found, 8
     * entity error, 9 unknown command, 10 failure. When no connection is available it returns 10
     * as well; if an exception occurs after that, the status read so far is returned, initially 1.
     * The connection goes back to the pool in the finally block.
     */
    protected final byte callRemote(Command command,String[] keys,Object obj) throws IOException{
        Connection connection = null;
        byte code=1;
        try{
             try{
                 connection=pool.getConnection();
             }catch(ConnectException e){
                 return 10;
             }
            MapSerializer m = new MapSerializer(I18nUtil.getDefaultCharsetName());
            ByteBuffer reply =connection.getReplyBuffer();
            // id is 4 bytes
            int cmdId=connection.getNextCommandId();
            // Request layout: 4-byte command id, 1-byte command code, then a command-specific
            // payload.
            ByteBuffer cmd = connection.getMessageBuffer();
            cmd.clear();
            cmd.putInt(cmdId);
            cmd.put(command.code);

            // CLEAR carries no payload, PUT encodes the entity's own key and ignores the keys
            // argument, and the key commands encode the whole keys array.
            switch(command){
                case PUT :
                    Entity entity=(Entity) obj;
                    m.encodeValue(entity.getKey(),cmd);
                    serializeEntity(entity,cmd,true);
                break;
                case GET:
                    m.encodeValue(keys,cmd);
                break;
                case REMOVE:
                    m.encodeValue(keys,cmd);
                break;
                case REMOVE_INCL_SUBS:
                    m.encodeValue(keys,cmd);
                break;
                default:
                break;
            }
            // Flip so the peer receives exactly the bytes written, from 0 up to the current
            // position.
            cmd.flip();
            reply=connection.callRemote(cmd);
            reply.flip();
            // Reply layout mirrors the request: status byte first, then the echoed command id.
            code=reply.get();
            int replyId = reply.getInt();
            
            // A mismatched reply id is only logged; the status is still returned to the caller.
            if(replyId!=cmdId){
                String msg = ("Command and reply id mismatch ("+cmdId+" != "+replyId+")");
                workflowLogger.log(Level.SEVERE,msg);
            }
            // Status 10 replies carry an error text encoded by executeReplicationCommand; failing
            // to decode it still logs the failure with an empty text.
            if(code==10) {
                String msg = "";
                try {
                    msg =
                       (String) new MapSerializer(I18nUtil.getDefaultCharsetName()).decodeValue(reply);
                } catch (Exception e) {
                }
                workflowLogger.
                    log(Level.SEVERE,
                        "Our replicating peer failed to execute command '" +
                        command + "' with argument(s) " +
                        Arrays.toString(keys) + ": \"" + msg + "\"");
                
            }
            if(code==1) {
                String msg = ("No reply to id '"+cmdId+"'");
                workflowLogger.log(Level.SEVERE,msg);
                return code;
            } 
            if(code == 8) {
                long expected=0;
                String msg = ("Wrong version of id '"+cmdId+"', expected "+expected+" got ");
                workflowLogger.log(Level.SEVERE,msg);
            }
            return code;
        } catch(Exception  e){
            String msg = ("Failed to execute remote "+command+" command. Key(s): "+Arrays.asList(keys));
            workflowLogger.log(Level.SEVERE,msg,e);
        }
        finally{
            pool.returnConnection(connection);
        }
        return code;
    }

    /**
     * Applies a PUT_MANY batch from remotePutAll: an entity count followed by key and entity
     * pairs. Decoding stops early if the buffer runs out. A failed put sets status 8 but later
     * entities are still applied. Entities are stored as remote so they are not sent back to the
     * peer.
     */
    protected final ByteBuffer executePutMany(ByteBuffer dst,int cmdId){
        byte retCode=0;
        int num = dst.getInt();

        MapSerializer m = getMapSerializer();
        while(num > 0 && dst.remaining()>0){
            num--;
            String name=(String) m.decodeValue(dst);
            Entity entity = deserializeEntity(name, dst);
            try{
                putEntity(entity,false);
            } catch(EntityException e){
                retCode=8;
                workflowLogger.log(Level.SEVERE,"Failed to put entity "+entity,e);
            }
        }
        // The reply overwrites the received buffer: clear, status, command id, flip.
        try{
            dst.clear();
            dst.put(retCode);
            dst.putInt(cmdId);
            dst.flip();
            return dst;
        } catch(RuntimeException e){
            workflowLogger.log(Level.SEVERE,"Failed to create reply for PUT command id:"+cmdId,e);
            throw e;
        }
    }

    /**
     * Applies a single PUT from the peer. The entity is stored as remote, so putEntity skips
     * putRemote and the update does not echo back.
     */
    protected ByteBuffer executePut(ByteBuffer dst,int cmdId){
        byte retCode=0;

        String name=null;
        try {
            name =
                (String) new MapSerializer(I18nUtil.getDefaultCharsetName()).decodeValue(dst);
        } catch (UnsupportedEncodingException e1) {
            
        }
        // deserializeEntity reads expiry, data, the info byte and any child section directly after
        // the key.
        Entity entity = deserializeEntity(name, dst);
        try{
            putEntity(entity,false);
        } catch(EntityException e){
            retCode=8;
            workflowLogger.log(Level.SEVERE,"Failed to put entity "+entity,e);
        }
        try{
            dst.clear();
            dst.put(retCode);
            dst.putInt(cmdId);
            dst.flip();
            return dst;
        } catch(RuntimeException e){
            workflowLogger.log(Level.SEVERE,"Failed to create reply for PUT command id:"+cmdId,e);
            throw e;
        }
    }

    /**
     * Looks up one key. Found: status 0, id and the entity with its children in the same encoding
     * as PUT. Missing: status 2 and id only.
     */
    protected ByteBuffer executeGet(ByteBuffer dst,int cmdId){
        MapSerializer coder = getMapSerializer();
        String key=null;

        try{
            key=(String) coder.decodeValue(dst);
        }catch(RuntimeException e){
            workflowLogger.log(Level.SEVERE,"Failed to decode GET command arguments.\n",e);
            throw e;
        }
        Entity entry = map.get(key);
        try{
            dst.clear();
            if(entry!=null){
                dst.put((byte)0);
                dst.putInt(cmdId);
                serializeEntity(entry,dst,true);
            } else {
                dst.put((byte)2);
                dst.putInt(cmdId);
            }
            dst.flip();
            return dst;
        } catch(RuntimeException e){
            workflowLogger.log(Level.SEVERE,"Failed to create reply for GET command id:"+cmdId,e);
            throw e;
        }
    }

    protected void mkReply(ByteBuffer dst,int cmdId,byte retCode,byte[] data) {
    }

    /**
     * Entry point for every message from the listener; requests need at least 5 bytes for the id
     * and the command code. Unmatched codes resolve to UNKNOWN and are answered with status 9. Any
     * exception yields status 10 with "Error: " plus its message, and id -1 if the header could
     * not be read.
     */
    protected final ByteBuffer executeReplicationCommand(ByteBuffer msg){
        int cmdId=-1;
        byte cmd=CHILD_DATA;
        try{
            if(msg.remaining()<5){throw new IllegalArgumentException("Command message too short");}
            cmdId=msg.getInt();
            cmd=msg.get();
            switch (Command.valueOf(cmd)){
                case PEER_INFO:{
                    return executePeerInfo(msg,cmdId);
                }case CLEAR:{
                    return executeClear(msg,cmdId);
                }case PUT       :{
                    return executePut(msg,cmdId);
                }case GET       :{
                    return executeGet(msg,cmdId);
                }case REMOVE    :{
                    return executeRemove(msg,cmdId,false);
                }case REMOVE_INCL_SUBS:{
                    return executeRemove(msg,cmdId,true);
                } case PUT_MANY:{
                    return executePutMany(msg,cmdId);
                } case GET_TIME:{
                    return executeGetTime(msg,cmdId);
                } default:{
                    return noSuchCommand(msg,cmdId);
                }
            }
        } catch(Exception e){
            workflowLogger.log(Level.SEVERE,"Failed to execute received command",e);
            msg.clear();
            msg.put((byte)10);
            msg.putInt(cmdId);
            try {
                new MapSerializer(I18nUtil.getDefaultCharsetName()).encodeValue("Error: "+e.getMessage(), msg);
            } catch (UnsupportedEncodingException e1) {
            }
            msg.flip();
            return msg;
        }
    }

    /**
     * Reply carries status 0, id and this host's wall-clock time in milliseconds, read by
     * timeSyncWatcherCheck.
     */
    private ByteBuffer executeGetTime(ByteBuffer dst, int cmdId) {
        try{
            dst.clear();
            dst.put((byte)0);
            dst.putInt(cmdId);
            dst.putLong(System.currentTimeMillis());
            dst.flip();
            return dst;
        } catch(RuntimeException e){
            workflowLogger.log(Level.SEVERE,"Failed to create reply for PEER INFO command id:"+cmdId,e);
            throw e;
        }
    }


    /**
     * Status 9 tells the caller the command code has no handler here.
     */
    protected ByteBuffer noSuchCommand(ByteBuffer dst, int cmdId) {
        dst.clear();
        dst.put((byte)9);
        dst.putInt(cmdId);
        dst.flip();
        return dst;
    }
    /**
     * Payload is a key array. Status 0 when every found entry was removed, 2 otherwise, 8 on
     * EntityException. delete runs as remote, so nothing is forwarded back.
     */
    protected ByteBuffer executeRemove(ByteBuffer dst,int cmdId,boolean includeSubEntities){
        MapSerializer coder = getMapSerializer();
        String[] key=(String[]) coder.decodeValue(dst);
        byte retVal=0;

        try{
            if(!delete(false,key,includeSubEntities))
                retVal=2;
        } catch(EntityException e){
            retVal=8;
            workflowLogger.log(Level.SEVERE,"Failed to remove '"+Arrays.toString(key)+"'. Remote call id: '"+cmdId+"'",e);
        }
        dst.clear();
        dst.put(retVal);
        dst.putInt(cmdId);
        dst.flip();
        return dst;
    }

    /**
     * Empties the local map only; unlike clear() it neither contacts the peer nor resets
     * statistics.
     */
    protected ByteBuffer executeClear(ByteBuffer dst,int cmdId){
        map.clear();
        dst.clear();
        dst.put((byte)0);
        dst.putInt(cmdId);
        dst.flip();
        return dst;
    }
    /**
     * Wire codes sent as one byte. UNSUPPORTED_TEST casts Integer.MAX_VALUE to the byte -1. Codes
     * without a case in executeReplicationCommand, UNKNOWN included, are answered with status 9.
     */
    enum Command{
        UNKNOWN(0x0),
        CLEAR(0x1),
        PUT(0x2),
        PUT_MANY(0x3),
        GET(0x4),
        REMOVE(0x5),
        REMOVE_INCL_SUBS(0x6),
        REMOVE_MANY(0x7),
        SYNCH(0x8),
        PEER_INFO(0x9),
        GET_TIME(0xA),
        UNSUPPORTED_TEST(Integer.MAX_VALUE)
        ;
        public final byte code;

        Command(int code){
            this.code=(byte)code;
        }
        /**
         * Linear search; an unmatched byte returns UNKNOWN instead of throwing, so the dispatcher
         * can reply with status 9.
         */
        public static Command valueOf(byte cmd) {
            for(Command c:values()){
                if(c.code==cmd){
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public void putEntity(Entity entity) throws EntityException {
        putEntity(entity,true);
    }
    /**
     * A root entity (parent id null, empty or "*") is locked together with its children. A
     * sub-entity needs an existing parent, else EntityException code 2. If the parent lacks this
     * child, the parent is locked too, gets the child added and is what gets replicated. Locking
     * is all or nothing: a held key fails the put at once. Locks are released in the finally
     * block.
     */
    protected final void putEntity(Entity entity,boolean isLocal) throws EntityException {
        List<Entity> updates=new LinkedList<Entity>();
        updates.add(entity);
        Entity parent=null;
        String parentId = entity.getParentId();
        if(parentId==null || "".equals(parentId) || "*".equals(parentId)){
            for(Entity c:entity.getChildren()){
                updates.add(c);
            }
        } else {
            parent=getEntity(entity.getParentId());
            if(parent==null){
                throw new EntityException("Failed to add sub-entity. Parent '"+entity.getParentId()+"' does not exist.",2);
            } else if(parent.getChild(entity.getKey())==null){
                updates.add(parent);
            } else {
                // The parent already knows this child, so only the entity itself is replicated and
                // the parent is not changed.
                parent=null;
            }
        }
        List<Entity> locked=null;
        try{
            // lock everyone
            locked=lock(updates);
            if(locked.size()>0){
                workflowLogger.log(Level.FINER, (isLocal?"Local":"Remote")+" put of ["+locked+"]");
                Entity replication=entity;
                if(parent!=null){
                    parent.addChild(entity);
                    replication=parent;
                }
                // Local puts are sent to the peer while the locks are held and before the local
                // map changes. putRemote logs and swallows send failures, so the local put still
                // completes when the peer is unreachable.
                if(isLocal){
                    long transactionStartTime = System.currentTimeMillis();
                    putRemote(replication);
                    containerStatsHolder.incExternalTime(System.currentTimeMillis() - transactionStartTime);
                    updateMonitor.updateLocalMeter();
                    containerStatsHolder.incSendCounter(1);
                } else{
                    updateMonitor.updateRemoteMeter();
                    containerStatsHolder.incRecieveCounter(1);
                    // A copy received from the peer expires 1000 ms later than the original; e.g.
                    // expire time T is stored as T+1000, so removeOldEntity on the receiving side
                    // drops it one second after the sender would.
                    entity.setExpireTime(entity.getExpireTime() + 1000);
                }
                // Checked before map.put so a new key counts as a create and an existing one as an
                // update.
                if (map.containsKey(entity.getKey())) {
                    containerStatsHolder.incUpdateCounter(1);
                } else {
                    containerStatsHolder.incCreateCounter(1);
                    containerStatsHolder.updateTotalNoOfEntities(true, 1);
                    if(entity.getChildren().length>0) {
                        containerStatsHolder.updateTotalNoOfParentEntities(true, 1);
                    }
                }
                map.put(entity.getKey(), entity);
                // Children are also stored under their own keys, so they can be looked up, expired
                // and deleted individually.
                for(Entity c:entity.getChildren()) {
                    if(!isLocal){
                        c.setExpireTime(c.getExpireTime() + 1000);
                    }
                    if (map.containsKey(c.getKey())) {
                        containerStatsHolder.incUpdateCounter(1);
                    } else {
                        containerStatsHolder.incCreateCounter(1);
                        containerStatsHolder.updateTotalNoOfEntities(true, 1);
                    }
                    map.put(c.getKey(),c);
                }
            } else {
                throw new EntityException("Failed to put '"+entity.getKey()+"'. A concurrent update holds it or its parent.",2);
            }
        } finally {
            if(locked!=null){
                unlock(locked);
            }
        }
    }
    /**
     * Borrows a pool connection for a full push and returns it even on failure.
     */
    protected final void remotePutAll() throws IOException{
        Connection c = null;
        try {
            c=pool.getConnection();
            remotePutAll(c);
        } finally {
            pool.returnConnection(c);
        }

    }
    /**
     * Pushes every entry in PUT_MANY batches on the given connection. Keys are copied first, so
     * concurrent changes do not disturb the iteration and entries removed meanwhile are skipped.
     * The count at sizePos is a placeholder patched once the batch is built. Each reply's status
     * is read but not acted on; only a mismatched id is reported.
     */
    protected final void remotePutAll(Connection c) throws IOException{
        MapSerializer m = new MapSerializer(I18nUtil.getDefaultCharsetName());
        ByteBuffer msg=c.getMessageBuffer();
        Set<String> ks = map.keySet();
        if(ks!=null){
            int idx=0;
            String[] keys = ks.toArray(new String[0]);
            while(idx<keys.length){
                boolean forceSend=false;
                int lastPos=msg.position();
                msg.clear();
                int cmdId = c.getNextCommandId();
                msg.putInt(cmdId);
                msg.put(Command.PUT_MANY.code);
                int sizePos = msg.position();
                msg.putInt(0);
                int entities=0;
                // A batch keeps growing while the free space exceeds the size of the entity just
                // written. Example with a 1000-byte buffer and 300-byte entities: after the 9-byte
                // header, positions 309 and 609 leave 691 and 391 free, both above 300; at 909
                // only 91 remain, so the batch of three is sent.
                while(idx<keys.length && msg.remaining()>msg.position()-lastPos && !forceSend){
                    String key = keys[idx];
                    Entity e = map.get(key);
                    if(e!=null){
                        lastPos=msg.position();
                        try{
                            m.encodeValue(e.getKey(),msg);
                            serializeEntity(e,msg,true);
                            entities++;
                            forceSend = false;
                        } catch(Exception x){
                            // this item is too large for the buffer. Send what we have
                            forceSend = true;
                            // An entity that does not fit an empty batch can never be sent, so it
                            // is logged and skipped; otherwise idx stays put and the entity starts
                            // the next batch.
                            if(entities==0){
                                workflowLogger.log(Level.SEVERE,"Entity '"+key+"' is too large for a replication message",x);
                                idx++;
                            }
                            // Rolls back to the end of the last complete entity so the partly
                            // written one is not sent.
                            msg.position(lastPos);
                            msg.limit(lastPos);
                            break;
                        }
                    }
                    idx++;
                }

                msg.putInt(sizePos,entities);
                msg.flip();
                ByteBuffer reply=c.callRemote(msg);
                reply.flip();
                reply.get();
                int replyId=reply.getInt();
                if(replyId!=cmdId){
                    String err = ("Command and reply id mismatch ("+cmdId+" != "+replyId+")");
                    System.err.println(err);
                }
            }
        }
    }

    /**
     * Sends one PUT for the given entity. If encoding fails, the update is logged and not
     * replicated. A ConnectException from the pool is ignored, so the caller carries on as if no
     * peer existed.
     */
    protected final void putRemote(Entity replication) {
        Connection c=null;
        try{
            int cmdId=-1;
            ByteBuffer msg=null;
            c=pool.getConnection();
            try{
                cmdId=c.getNextCommandId();
                msg=c.getMessageBuffer();
                msg.clear();
                msg.putInt(cmdId);
                msg.put(Command.PUT.code);
                new MapSerializer(I18nUtil.getDefaultCharsetName())
                    .encodeValue(replication.getKey(),msg);
                serializeEntity(replication,msg,true);
            } catch(Exception e){
                workflowLogger.log(Level.SEVERE,"Failed to compile replication message: "+e.getMessage(),e);
                return;
            }
            try{
                msg.flip();
                ByteBuffer reply=c.callRemote(msg);

                reply.flip();
                reply.get();
                int replyId=reply.getInt();
                if(replyId!=cmdId){
                    String err = ("Command and reply id mismatch ("+cmdId+" != "+replyId+")");
                    workflowLogger.log(Level.SEVERE,err);
                }
                // A successful exchange re-arms the one-time logging of communication errors.
                isConnectionLostReported=false;
            } catch(Exception e){
                if(!isConnectionLostReported){
                    communicationLogger.log(Level.SEVERE,"Communication error when replicating.",e);
                    isConnectionLostReported=true;
                }

            }
        }catch(ConnectException e){
        } finally {
            pool.returnConnection(c);
        }
    }
    /**
     * Removes by key, so it must only be given the list returned by lock, which holds just the
     * keys this caller acquired.
     */
    protected final void unlock(List<Entity> locked){
        for(Entity l:locked)
            locks.remove(l.getKey());
    }
    /**
     * All-or-nothing: putIfAbsent claims each key, and on the first conflict the keys already
     * claimed are released and an empty list is returned, which callers treat as failure. Nothing
     * waits, so callers fail or retry instead of blocking. A key listed twice fails its second
     * claim and so the whole call.
     */
    protected final List<Entity> lock(List<Entity> updates){
        LinkedList<Entity> locked= new LinkedList<Entity>();
        for(Entity e: updates){
            if(locks.putIfAbsent(e.getKey(),e)==null){
                locked.add(e);
            } else {
                // clean up
                for(Entity l:locked)
                    locks.remove(l.getKey());
                locked.clear();
                return locked;
            }
        }
        return locked;
    }
    /**
     * Each new pool connection is a socket to the peer URI; the URI string identifies the factory.
     */
    class SocketConnectionFactory implements ConnectionFactory{
        final URI uri;
        SocketConnectionFactory(URI uri){
            this.uri=uri;
        }
        public Connection createConnection() throws IOException{
            return new SocketConnection(uri,communicationLogger);
        }
        public String getId() {
            return uri.toString();
        }
    }
    /**
     * Reads the layout written by serializeEntity: expiry, data map, info byte, then the parent id
     * for a child or, for a parent with inline data, the child id array followed by each child in
     * the same order.
     */
    protected final Entity deserializeEntity(String key, ByteBuffer buf) {
        MapSerializer m = getMapSerializer();
        // The expiry is decoded as a Long and unboxed; a payload of another type fails with
        // ClassCastException.
        long exptime=(Long) m.decodeValue(buf);
        Map<String,Object> map=(Map<String, Object>) m.decodeValue(buf);

       Entity entity = new Entity(key,exptime);
        
        final MapEvent evt = eventFactory.createEvent();
            
        evt.setParameterContainer(map );
        entity.setData(evt); // some internal info we need to strip off 

        byte info =(Byte) m.decodeValue(buf);
        // The child flag is checked first, so a byte with both flags set is treated as a child.
        if((info&IS_CHILD)==IS_CHILD){
                String parentId = (String) m.decodeValue(buf);
                entity.setParentKey(parentId);
        } else if((info&IS_PARENT)==IS_PARENT) {
            entity.setParentKey("*");
            // ~0x7f keeps bit 7 of the sign-extended byte; e.g. info 0x81 is -127, and -127 &
            // ~0x7f is -128, which equals CHILD_DATA.
            if((info&~0x7f)==CHILD_DATA){
                String[] childIds=(String[]) m.decodeValue(buf);
                for(String childId:childIds){
                    Entity child = deserializeEntity(childId,buf);
                    entity.addChild(child);
                }
            }
        }

        return entity;
    }
    /**
     * Writes expiry, data and an info byte: 0x81 for a parent sent with its children, 0x01 for a
     * parent sent with ids only, 0x02 plus the parent id for a child, 0x00 for a plain entity.
     * With includeChildren each child follows, encoded without its own children. deserializeEntity
     * pairs the i-th id with the i-th child, so getChildIds and getChildren must list children in
     * the same order.
     */
    void serializeEntity(Entity entity,ByteBuffer buf, boolean includeChildren){
        MapSerializer m = getMapSerializer();
        m.encodeValue(entity.getExpireTime(),buf);
        m.encodeValue(entity.getData(),buf);
        byte info=0;
        if(entity.getParentId()!=null){
            if("*".equals(entity.getParentId())){
                info=includeChildren?CHILD_DATA:CHILD_ID;info|=IS_PARENT;m.encodeValue(info,buf);
                Set<String> lst=entity.getChildIds();
                if(includeChildren || lst.size()>0){
                    m.encodeValue(lst.toArray(new String[0]),buf);
                }
            } else{
                info|=IS_CHILD;m.encodeValue(info,buf);
                m.encodeValue(entity.getParentId(),buf);
            }
        } else{
            m.encodeValue(info,buf);
        }

        if(includeChildren){
            Entity[] children=entity.getChildren();
            for(Entity child:children){
                serializeEntity(child,buf,false);
            }
        }
    }
    /**
     * Asks the peer to clear first, ignoring any failure, then clears locally and resets
     * statistics; keys are not locked while this happens.
     */
    public void clear() {
        try{
            callRemote(Command.CLEAR,null,null);
        } catch(Exception e){ }
        map.clear();
        containerStatsHolder.resetGeneralCounters();
        containerStatsHolder.resetReplicationCountersAndMeters();
    }

    /**
     * Deletes each key with its sub-entities; returns false if any key was not fully removed, but
     * still tries the rest.
     */
    public boolean delete(String... key) throws EntityException {
        boolean ok=true;
        for(String k:key){
            if(!delete(k)){
                ok=false;
            }
        }
        return ok;
    }
    public boolean delete(String key) throws EntityException {
        return delete(true,new String[]{key},true);
    }
    protected final boolean delete(boolean isLocal, String key,boolean includeSubEntities) throws EntityException {
        return delete(isLocal,new String[]{key}, includeSubEntities);
    }
    /**
     * Collects each found entry, the parent of any child entry and, if requested, the children,
     * then locks them all. A local delete sends the original keys to the peer before removing
     * locally. Lock conflicts and exceptions cost one of 5 tries; only a local delete not yet
     * replicated retries. Returns true only when every collected key was actually removed.
     */
    protected final boolean delete(boolean isLocal, String[] keys, boolean includeSubEntities) throws EntityException {
        boolean entryRemoved=false;
        int tries = 5;
        boolean isReplicated = false;
        do{
            List<Entity> updates = new LinkedList<Entity>();
            Set<String> removeKeys=new HashSet<String>();
            int removed=0;
            try {
                for(String key:keys){
                    Entity entry = map.get(key);
                    if (entry != null) {
                        updates.add(entry);removeKeys.add(entry.getKey());
                        Entity parent = null;

                        if(entry.getParentId()!=null && "*".equals(entry.getParentId())) {
                            containerStatsHolder.updateTotalNoOfParentEntities(false, 1);
                        }
                        if(entry.getParentId()!=null && !"*".equals(entry.getParentId())){
                            parent=map.get(entry.getParentId());
                            if(parent!=null){
                                updates.add(parent);
                            }
                        }
                        if(includeSubEntities){
                            for(Entity child:entry.getChildren()){
                                updates.add(child);removeKeys.add(child.getKey());
                            }
                        }
                    }
                }
                // None of the keys exist, so nothing is sent to the peer and false is returned.
                if(updates.isEmpty()){
                    return entryRemoved;
                }
                List<Entity> locks = lock(updates);
                if(locks.isEmpty()){
                    // continue in a do-while jumps to the loop condition, so a remote delete ends
                    // after one failed lock attempt while a local one retries at once.
                    tries--;continue;
                }
                try{
                    workflowLogger.log(Level.FINER,(isLocal?"Local":"Remote")+" remove of ["+locks+"]");
                    if (isLocal) {
                        long transactionStartTime = System.currentTimeMillis();
                        this.callRemote(includeSubEntities?Command.REMOVE_INCL_SUBS:Command.REMOVE, keys, null);
                        containerStatsHolder.incExternalTime(System.currentTimeMillis() - transactionStartTime);
                        isReplicated = true;
                        containerStatsHolder.incSendCounter(1);
                    } else{
                        containerStatsHolder.incRecieveCounter(1);
                    }
                    for(String key:removeKeys){
                        Entity r = map.remove(key);
                        if(r!=null)
                            removed++;
                        // Removed children are also detached from their parent entity so the
                        // parent no longer lists them.
                        if(r!=null && r.getParentId()!=null) {
                            Entity parent=map.get(r.getParentId());
                            if(parent!=null){
                                parent.removeChild(r.getKey());
                            }
                        }
                    }
                } finally{
                    unlock(locks);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tries--;
            }
            if (removeKeys != null && removeKeys.size() > 0 && removed == removeKeys.size()) {
                entryRemoved = true;
            }
            containerStatsHolder.incRemoveCounter(removeKeys.size());
            containerStatsHolder.updateTotalNoOfEntities(false, removeKeys.size());
        } while(isLocal && !isReplicated && tries>0);
        return entryRemoved;
    }

    public boolean delete(String key, boolean includeSubEntities)throws EntityException {
        return delete(true,key,includeSubEntities);
    }

    /**
     * Iterates over a copy of the keys; entries removed meanwhile are skipped and a null consumer
     * does nothing.
     */
    public void getEntities(EntityListener consumer)throws EntityException {
        if(consumer==null) return;
        Set<String> c = map.keySet();
        if(c!=null){
            String[] keys = c.toArray(new String[0]);
            for(String key:keys){
                Entity e = map.get(key);
                if(e!=null)
                    consumer.consume(e);
            }
        }
    }

    public Entity getEntity(String key)throws EntityException {
        return map.get(key);
    }

    public Set<String> getKeySet()throws EntityException {
        // Read-only view over the live key set, so it reflects later changes to the map.
        return Collections.unmodifiableSet(map.keySet());
    }

    public int getNumberOfEntities()throws EntityException {
        return getSize();
    }

    public Byte getOwnerId() {
        return null;
    }

    public int getSize() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Returns entities expiring within the next period milliseconds, already expired ones
     * included; e.g. with period 5000 an entity expiring 3000 ms from now is returned.
     */
    public List<Entity> readAhead(int period) {
        List<Entity> expiryCandidates = new LinkedList<Entity>();
        for (Entity entity : map.values()){
            if(entity.getExpireTime()< System.currentTimeMillis()+period){
                expiryCandidates.add(entity);
            }
        }
        return expiryCandidates;
    }

    public void removeFromConfig(String config) {
    }

    /**
     * Deletes entities whose origin host equals host as a local delete without sub-entities, so
     * the removals are sent to the peer. The returned count is the number matched, not the number
     * actually removed.
     */
    public int removeFromHost(String host) throws EntityException {
        int removedEntities=0;
        if(host!=null){
            List<String> lst = new LinkedList<String>();
            for(Map.Entry<String,Entity> s: map.entrySet().toArray(new Map.Entry[0])){
                Entity e = s.getValue();
                if(host.equals(e.getOriginHost())){
                    lst.add(e.getKey());removedEntities++;
                }
            }
            delete(true,lst.toArray(new String[0]),false);
        }
        return removedEntities;
    }

    /**
     * Removes entities past their expire time from the local map only; nothing is sent to the
     * peer, which expires its own copies, 1000 ms later when they came from here.
     */
    public int removeOldEntity() {
        Entity[] entities = map.values().toArray(new Entity[0]);
        long currentTime=System.currentTimeMillis();
        Vector<Entity> out=new Vector<Entity>();
        for (Entity entity : entities) {
            if (currentTime > entity.getExpireTime()) {
                if (workflowLogger!=null && workflowLogger.isLoggable(Level.FINER))
                    workflowLogger.finer("An entity with key " + entity.getKey() + " has been removed from container since expired time has been reached.");
                out.add(map.remove(entity.getKey()));
                containerStatsHolder.incRemoveCounter(1);
                containerStatsHolder.updateTotalNoOfEntities(false, 1);
                if(entity.getParentId()!=null && "*".equals(entity.getParentId())) {
                    containerStatsHolder.updateTotalNoOfParentEntities(false, 1);
                }

            }
        }
        return out.size();
    }

    public void updateEntity(Entity entity) throws EntityException {
        putEntity(entity);
    }
    /**
     * Read-only view used by the monitor to read the map size.
     */
    protected final Map<String,Entity> internalMap(){
        return Collections.unmodifiableMap(map);
    }

    private final ConcurrentHashMap<String, Entity> map;
    /**
     * Key to entity currently being updated; presence of a key is the lock.
     */
    private final ConcurrentHashMap<String,Entity> locks;
    private final URI   ownUri,peerUri;
    private final ConnectionWorker pool;
    private final Logger logger;
    private final Logger initializationAndCleanupLogger;
    private final Logger communicationLogger;
    private final Logger workflowLogger;
    private final UpdateMonitor updateMonitor;
    private final ConnectionListener listener;
    
    /**
     * Polls every 200 ms until the pool yields a connection or maxWait ms have passed; it only
     * waits and the connection is returned straight away. Interrupts during the sleep are
     * swallowed.
     */
    public void waitForConnection(long maxWait){
        Connection c=null;
        long start = System.currentTimeMillis();
        try{
            while(c==null && (System.currentTimeMillis() - start) < maxWait){
                try {
                    c=pool.getConnection();
                } catch (IOException e) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {}
                }
            }
        } finally{
            pool.returnConnection(c);
        }
    }
    public void notifyConnectionFailed(ConnectionWorker worker)
    {
        connectionFailureNotifier.raise("");
    }

    /**
     * Raises the notification only on the change from synced to not synced, so repeated breaks do
     * not raise it again.
     */
    public void notifyReplicationBroken(ConnectionWorker worker) {
        if(!syncNeeded){
            syncNeededNotifier.raise("Replication channel severed");
        }
        syncNeeded=true;
    }

    /**
     * Peer state exchanged with PEER_INFO, 37 bytes on the wire: start time, role byte (1 for
     * PRIMARY, 0 otherwise), last role switch, local rate, remote rate and data size. Any role
     * byte other than 1 reads back as SECONDARY.
     */
    static class PeerInfo{
        final long startTime;
        final long lastSwitchTime;
        final ReplicationRole role;
        final double localTps,remoteTps;
        final int dataSize;

        PeerInfo(long startTime, long lastSwitchTime, ReplicationRole role, double localTps, double remoteTps, int dataSize) {
            this.startTime = startTime;
            this.lastSwitchTime = lastSwitchTime;
            this.role = role;
            this.localTps = localTps;
            this.remoteTps = remoteTps;
            this.dataSize = dataSize;
        }

        public int getDataSize() {
            return dataSize;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getLastSwitchTime() {
            return lastSwitchTime;
        }

        public ReplicationRole getRole() {
            return role;
        }

        public double getLocalTps() {
            return localTps;
        }

        public double getRemoteTps() {
            return remoteTps;
        }

        /**
         * Reads in the same order as the write methods; a shorter buffer throws
         * BufferUnderflowException.
         */
        PeerInfo(ByteBuffer buf){
            startTime=buf.getLong();
            role=buf.get()==1?ReplicationRole.PRIMARY:ReplicationRole.SECONDARY;
            lastSwitchTime=buf.getLong();
            localTps=buf.getDouble();
            remoteTps=buf.getDouble();
            dataSize=buf.getInt();
        }
        void write(ByteBuffer buf){
            buf.putLong(startTime);
            buf.put((byte)(role==ReplicationRole.PRIMARY?1:0));
            buf.putLong(lastSwitchTime);
            buf.putDouble(localTps);
            buf.putDouble(remoteTps);
            buf.putInt(dataSize);
        }
        static void write(ByteBuffer buf,long startTime, long lastSwitchTime, ReplicationRole role, double localTps, double remoteTps,int size){
            buf.putLong(startTime);
            buf.put((byte)(role==ReplicationRole.PRIMARY?1:0));
            buf.putLong(lastSwitchTime);
            buf.putDouble(localTps);
            buf.putDouble(remoteTps);
            buf.putInt(size);
        }
        /**
         * Sends the in-progress snapshot rates rather than the last completed interval.
         */
        static void write(ByteBuffer buffer, UpdateMonitor monitor){
            buffer.putLong(monitor.getStartTime());
            buffer.put((byte)(monitor.getRole()==ReplicationRole.PRIMARY?1:0));
            buffer.putLong(monitor.getLastRoleSwitch());
            buffer.putDouble(monitor.getLocalTpsSnap());
            buffer.putDouble(monitor.getRemoteTpsSnap());
            buffer.putInt(monitor.getDataSize());
        }
    }
    /**
     * Called with a fresh replication connection; loops until a role is decided. Each round sends
     * our PEER_INFO and reads the peer's. SECONDARY leaves the push to the peer; PRIMARY pushes
     * the whole map on this connection. INCONCLUSIVE, a non-zero status or a mismatched id waits 1
     * s and retries. Start times are exchanged but amItheReplicationMaster does not read them.
     */
    public void notifyReplicationInitialization(ConnectionWorker worker, Connection c) {
        ReplicationRole myRole=ReplicationRole.INCONCLUSIVE;
        while(myRole==ReplicationRole.INCONCLUSIVE){
            PeerInfo peerInfo=null;
            int replyId=0;
            int cmdId=0;
            byte code=0;
            ByteBuffer reply=null;
            try {
                communicationLogger.log(Level.INFO,"Synchronization may be needed, requesting peer info for '"+peerUri+"'");
                ByteBuffer msg=c.getMessageBuffer();
                msg.clear();
                cmdId=c.getNextCommandId();
                peerInfoMessage(msg, cmdId);

                msg.flip();
                reply=c.callRemote(msg);
                reply.flip();
                code=reply.get();
                replyId=reply.getInt();
                peerInfo=new PeerInfo(reply);
            } catch (Exception e) {
                // if we do not have the peer info the we cannot risk an initial sync and we cannot
                // afford to miss this synch, so lets assume it has to be done the moment the connection is made
                communicationLogger.log(Level.SEVERE,"Failed to fetch peer info for '"+peerUri+"'"+e.getMessage(),e);
                syncNeeded=true;
                c.close();
                return;
            }
            // If the full push fails, the connection is closed and sync is marked as needed.
            try {
                if(cmdId==replyId && 0==code){
                    myRole=updateMonitor.amItheReplicationMaster(peerInfo);
                    switch (myRole){
                        case SECONDARY:
                            workflowLogger.log(Level.INFO,"'"+peerUri+"' is older than this replication node '"+ownUri+"' and will handle synchronization");
                            syncNeeded=false;
                            break;
                        case PRIMARY:
                            workflowLogger.log(Level.INFO,"This replication node '"+ownUri+"' is older than the peer replication node '"+peerUri+"'. Initiating synchronization ...");
                            remotePutAll(c);
                            syncNeeded=false;
                            break;
                        default:
                            break;
                    }
                }
                connectionFailureNotifier.cease("Connection established");
            } catch(Exception e){
                workflowLogger.log(Level.SEVERE,"Failed to replicate data to peer '"+peerUri+"'"+e.getMessage(),e);
                c.close();
                syncNeeded=true;
            } finally{
                // Runs every round, so while the role stays undecided the sync-needed notification
                // is raised again each second.
                if(syncNeeded){
                    syncNeededNotifier.raise("Replication channel severed");
                } else {
                    syncNeededNotifier.cease("Connection established and synchronization performed");
                }
            }
            if(myRole==ReplicationRole.INCONCLUSIVE){
                // give it time to get some actual traffic
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    public void notifyConnectionSucceeded(ConnectionWorker worker,Connection c) {
        connectionFailureNotifier.cease("Connection established");
    }
    /**
     * Request layout: command id, PEER_INFO code, then this node's 37-byte peer info.
     */
    protected final void peerInfoMessage(ByteBuffer msg, int cmdId){
        msg.putInt(cmdId);
        msg.put(Command.PEER_INFO.code);
        PeerInfo.write(msg,updateMonitor);
    }
    /**
     * Answers PEER_INFO with status 0, the id and this node's own peer info; the requester decides
     * its role from that reply.
     */
    protected final ByteBuffer executePeerInfo(ByteBuffer dst,int cmdId){
        try{
            PeerInfo peerInfo=new PeerInfo(dst);
            updateMonitor.amItheReplicationMaster(peerInfo,false);
            dst.clear();
            dst.put((byte)0);
            dst.putInt(cmdId);
            PeerInfo.write(dst,updateMonitor);
            dst.flip();
            return dst;
        } catch(RuntimeException e){
            workflowLogger.log(Level.SEVERE,"Failed to create reply for PEER INFO command id:"+cmdId,e);
            throw e;
        }
    }

    /**
     * Stops outbound connections, then the listener, then the monitor, and finally removes the JMX
     * registration.
     */
    public void shutdown() {
        initializationAndCleanupLogger.log(Level.WARNING,"Shutting down '"+ownUri+"'");
        pool.shutdown();
        listener.shutdown();
        updateMonitor.shutdown();
        unregisterWithJmxAgent();
    }
    /**
     * Compares clocks first, then reports whether the peer answered PEER_INFO with status 0 and
     * the matching id; I/O errors propagate to the caller.
     */
    public boolean performCheck(Connection c) throws IOException {
        timeSyncWatcherCheck(c);

        return peerInfoCheck(c);
    }

    /**
     * Estimates skew as |local send time - remote time + half the round trip|. Example: sent at
     * 10000, round trip 40 ms, remote 8900 gives |10000 - 8900 + 20| = 1120, above 1000, so the
     * alarm is raised; remote 9950 gives 70, which ceases a raised alarm. The raise repeats on
     * every check while the skew stays above 1000 ms.
     */
    protected final void timeSyncWatcherCheck(Connection connection) throws IOException {
        ByteBuffer msg = connection.getMessageBuffer();
        msg.clear();
        int cmdId = connection.getNextCommandId();
        msg.putInt(cmdId);
        msg.put(Command.GET_TIME.code);
        msg.flip();
        long localTimeInMillis = System.currentTimeMillis();
        long roundTripTime = System.nanoTime();
        ByteBuffer reply = connection.callRemote(msg);
        roundTripTime = System.nanoTime() - roundTripTime;
        reply.flip();
        byte code = reply.get();
        int replyId = reply.getInt();
        if (code == 0 && replyId == cmdId) {
            long remoteTime = reply.getLong();
            // Half the round trip, converted from nanoseconds to milliseconds.
            long deliveryTimeInMillis = roundTripTime / 2 / 1000000;
            long diff = Math.abs(localTimeInMillis - remoteTime + deliveryTimeInMillis);
            if (diff > CLOCK_SKEW_RAISE_LEVEL) {
                isClockOutOfSync = true;
                clockOutOfSyncNotifier.raise("System clocks out of sync by approximately " + diff + " ms.");
            } else if (diff < CLOCK_SKEW_CEASE_LEVEL && isClockOutOfSync){
                isClockOutOfSync = false;
                clockOutOfSyncNotifier.cease("System clock skew " + diff + " ms.");
            }
        }
    }

    protected final boolean peerInfoCheck(Connection c) throws IOException {
        ByteBuffer msg=c.getMessageBuffer();
        msg.clear();
        int cmdId=c.getNextCommandId();
        peerInfoMessage(msg, cmdId);

        msg.flip();
        ByteBuffer reply=c.callRemote(msg);
        reply.flip();
        byte code=reply.get();
        int replyId=reply.getInt();
        return  0==code && replyId==cmdId;
    }

    /**
     * Both rates come from the last completed monitor interval.
     */
    public double getLocalTps(){
        return updateMonitor.getLocalTps();
    }
    public double getRemoteTps(){
        return updateMonitor.getRemoteTps();
    }

    /**
     * Follows the standard MBean naming rule: the implementing class name plus "MBean".
     */
    public static interface ReplicatingContainerInspectorMBean{
        public String[] getKeySet();
        public int getSize();

        double getLocalTps();
        double getRemoteTps();
    }
    /**
     * Returns a new serializer on each call using the default charset name, or null when that name
     * is rejected.
     */
    private MapSerializer getMapSerializer() {
        try {
            return new MapSerializer(I18nUtil.getDefaultCharsetName());
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
