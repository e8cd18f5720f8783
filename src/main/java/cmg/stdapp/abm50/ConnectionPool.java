package cmg.stdapp.abm50;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The hub for ABM connections. It's responsibilities are to monitor and manage the connections. This
 * means that it strives to keep all of it's opened connections alive and serve the activity with
 * 'getNextConnection' and 'returnConnection' which the ABM activity uses to get a connection when it
 * has a message to send. An additional responsibility is to open and close the defined connections.
 * 
 */
public class ConnectionPool {

  /**
   * Read by the watcher, monitor and repair threads as their stop signal. stop() sets it before
   * interrupting the watcher, so a woken loop sees it and exits.
   */
  private volatile boolean shutdownRequested;
  private Receiver receiver;
  private static final String CLIENT_ID_PREFIX = ".AbmConnection_";

  private Logger logger;

  /**
   * Row order is the failover order. Each ServerInfo's id equals its index here, and
   * AbmConnection.getOwnerListId() is used as an index into this list.
   */
  private List<ServerInfo> serverList;
  private boolean useAsFailOverList;
  private int currentUsedServer;
  private BlockingQueue<AbmConnection> currentAbmConnectionList;
  AbmConnectionWatcher connectionWatcher;
  private String activitySource;

  /*
   * Thread responsible for handling lost connection(s). A thread and not a method so that the
   * connectionLost and undoFailover won't be called recursively.
   */
  private class AbmConnectionWatcher extends Thread {
    // Inbox for incoming notifications about broken connection
    private BlockingQueue<ServerInfo> inbox = new LinkedBlockingQueue<ServerInfo>();
    private List<ServerInfo> brokenServers = new ArrayList<ServerInfo>();
    private MonitorThread monitorThread;
    // No synchronized wrapper for ArrayList since we do not need it to be thread safe, only to have
    // mutual exclusive access
    private List<RepairThread> activeRepairThreads = new ArrayList<RepairThread>();
    private int reparationThreadReconnectionInterval;

    // One RepairThread instance for each broken connection
    private class RepairThread extends Thread {
      // The server to repair
      private ServerInfo fixMe;
      // How often a new reconnection attempt is made
      private int reconnectionInterval;

      public RepairThread(ServerInfo fixMe, int reconnectionInterval) {
        this.fixMe = fixMe;
        this.reconnectionInterval = reconnectionInterval;
      }

      public void run() {
        if (logger.isLoggable(Level.FINEST))
          logger.finest("RepairThread for " + fixMe.getName() + " started");
        boolean allDone = false;
        // Each round reconnects only the clients that are down, then checks the whole list. The
        // sleep also runs after the round that succeeds, so the repair is reported one interval
        // after the last client is up.
        while (!allDone && !shutdownRequested) {
          if (logger.isLoggable(Level.INFO))
            logger.info("Attempting reconnection to " + fixMe.getName());
          for (AbmConnection connection : fixMe.getClientList()) {
            if (!connection.isConnected())
              connection.reconnect();
          }
          // Check if all connections are up
          allDone = true;
          for (AbmConnection connection : fixMe.getClientList()) {
            if (!connection.isConnected())
              allDone = false;
          }
          try {
            Thread.sleep(reconnectionInterval);
          } catch (InterruptedException e) {
            // Interrupted, thread shutdown
            return;
          }
        }
        if (!shutdownRequested) {
          // Problem solved, inform
          serverRepaired(fixMe, this);
        }
        if (logger.isLoggable(Level.FINER))
          logger.finer("RepairThread for " + fixMe.getName() + " finished");
      }
    }

    // Only used to check if a broken connection should be notified to the inbox
    private class MonitorThread extends Thread {
      /**
       * Polls every client every 20 ms. The watcher drops repeat reports for a server already
       * being repaired, so this may report the same server many times.
       */
      public void run() {
        logger.finer("MonitorThread started");
        while (!shutdownRequested) {
          for (ServerInfo server : serverList) {

            for (AbmConnection client : server.getClientList()) {
              if (!client.isConnected()) {
                // Connection failed, inform and wait
                serverDown(serverList.get(client.getOwnerListId()));
                // One report per server per scan is enough, because the watcher works per server,
                // not per connection.
                break;
              }
            }

          }
          try {
            Thread.sleep(20);
          } catch (InterruptedException e) {
            ; // Ignore
          }
        }
        logger.finer("MonitorThread finished");
      }
    }

    AbmConnectionWatcher(int reconnectIntervalMillis) {
      monitorThread = new MonitorThread();
      reparationThreadReconnectionInterval = reconnectIntervalMillis;
    }

    private void serverRepaired(ServerInfo fixedServer, RepairThread responsibleThread) {
      synchronized (brokenServers) {
        brokenServers.remove(fixedServer);
        logger.info("ABM master " + fixedServer.getName() + " reconnected");
        // True only when every server was down before this one came back. Example: 3 servers all
        // broken, one repaired, leaves 2 == 3 - 1.
        boolean weUsedToBeAllOutOfServers = brokenServers.size() == serverList.size() -1 ;
        if (useAsFailOverList) {
          // In failover mode traffic moves back only to the primary (id 0), or to whichever server
          // returns first after all were lost.
          ServerInfo newServer = undoFailOver(fixedServer, weUsedToBeAllOutOfServers);
          if (newServer != null) {
            String message = "Traffic redirected to ABM master " + newServer.getName();
            logger.info(message);
            if (newServer.getServerInfoID() == 0)
              Services.notify(activitySource,
                  NotificationId.getNotificationId("ABM_CONN_FAILOVER_CEASE"), message, "");
            if (weUsedToBeAllOutOfServers)
              Services.notify(activitySource,
                  NotificationId.getNotificationId("ABM_CONN_FAILOVER_DEPLETED_CEASE"), message,
                  "");
          }
        } else {
          // Puts the repaired server's connections back into the shared load-balancing queue.
          switchInRestoredServer(fixedServer);
          if (weUsedToBeAllOutOfServers)
            Services.notify(activitySource,
                NotificationId.getNotificationId("ABM_CONN_LOADBALANCE_DEPLETED_CEASE"),
                "At least one load balancing ABM master restored", "");
        }
      }
      synchronized (activeRepairThreads) {
        activeRepairThreads.remove(responsibleThread);
      }
    }

    public void serverDown(ServerInfo brokenServer) {
      inbox.offer(brokenServer);
    }

    public void run() {
      logger.finer("Connectionwatcher started");
      monitorThread.start();
      while (!shutdownRequested) {
        try {
          // Wait for connection error notification
          ServerInfo brokenServer = inbox.take();
          // Make initial attempts at reconnection and switch out connection with backup
          // Disable a broken server from server list
          synchronized (brokenServers) {
            // The monitor and connectionLost can both report the same server. Only the first
            // report starts a repair thread.
            if (brokenServers.contains(brokenServer))
              continue;
            else {
              brokenServers.add(brokenServer);
              for (AbmConnection client : brokenServer.getClientList())
                client.reportDisconnected();
            }

            // Checked after the add, so this counts the server just lost.
            boolean allLost = brokenServers.size() == serverList.size();

            logger.severe("Connection lost to ABM master " + brokenServer.getName());
            // Only losing the server in use triggers a failover. Other broken servers just get a
            // repair thread.
            if (useAsFailOverList && currentUsedServer == brokenServer.getServerInfoID()) {
              ServerInfo nextServer = failOver(brokenServer);
              // A null result means the lost server was last in the list. Moving forward stops
              // there and does not wrap around.
              if (!allLost && nextServer != null) {
                if (brokenServer.getServerInfoID() == 0) {
                  String message = "Primary ABM master "+ brokenServer.getName() +
                    " lost, failover to " + nextServer.getName();
                  logger.severe(message);
                  Services.notify(activitySource, NotificationId.getNotificationId("ABM_CONN_FAILOVER"),
                      "Primary ABM master ["+brokenServer.getName()+"],failover host ["+
                      nextServer.getName()+"]", "");
                } else {
                  logger.severe("Failover from ABM master " + brokenServer.getName() + " to " +
                    nextServer.getName());
                }
              } else {
                logger.severe("Connection lost to all ABM masters");
                Services.notify(activitySource, NotificationId.getNotificationId("ABM_CONN_FAILOVER"),
                    "Failover from primary ABM master " + brokenServer.getName(), "");
                Services.notify(activitySource, NotificationId.getNotificationId("ABM_CONN_FAILOVER_DEPLETED"),
                    "", "");
              }
            } else if (!useAsFailOverList) {
              if (allLost) {
                String message = "Connection lost to all load balancing ABM masters";
                logger.severe(message);
                Services.notify(activitySource,
                    NotificationId.getNotificationId("ABM_CONN_LOADBALANCE_DEPLETED"), "", "");
              } else {
                switchOutBrokenServer(brokenServer);
              }
            }
          }
          // Set up a new repair threaded to handle reconnection
          RepairThread repairThread =
              new RepairThread(brokenServer, reparationThreadReconnectionInterval);
          repairThread.start();
          synchronized (activeRepairThreads) {
            activeRepairThreads.add(repairThread);
          }
        } catch (InterruptedException e) {
        }
      }
      // The monitor is stopped first so no new reports arrive. Repair threads are then interrupted
      // out of their sleep and joined.
      try {
        monitorThread.interrupt();
        monitorThread.join();
        List<RepairThread> repairThreads;
        synchronized (activeRepairThreads) {
          repairThreads = new ArrayList<RepairThread>(activeRepairThreads);
        }
        for (RepairThread repairThread : repairThreads) {
          repairThread.interrupt();
          repairThread.join();
        }
      } catch (InterruptedException e) {
      }
      logger.finer("Connectionwatcher finished");
    }
  }

  /**
   * Main (only) constructor for the connection pool.
   * 
   * @param serverTable The connection configuration taken from the architecture variable.
   * @param loadBalancing if true the pool will do load balancing between the configured servers,
   *        else it will do fail over
   * @param reconnectIntervalSeconds How often the pool should attempt reconnecting to a broken
   *        connection
   * @throws ActivitySetupException Some kind of semantic check failed on the supplied configuration
   */
  public ConnectionPool(Object serverTable[][] , boolean loadBalancing,
                            int reconnectIntervalSeconds, Logger logger)
      throws ActivitySetupException {

    this.logger = logger;
    // Seconds to milliseconds for Thread.sleep. For example, 5 becomes 5000.
    int reconnectIntervalMillis = reconnectIntervalSeconds * 1000;
    connectionWatcher = new AbmConnectionWatcher(reconnectIntervalMillis);
    useAsFailOverList = !loadBalancing;
    serverList = new ArrayList<ServerInfo>();

    // Row columns are: 0 role label, 1 host, 2 port, 3 client count, 4 timeout in seconds. Only
    // the first cell is checked for emptiness.
    if (serverTable[0][0] != null) {
      // Must run before the loop below, because a row's position becomes its server id. In
      // failover mode, id 0 is then always the primary.
      if (useAsFailOverList)
        movePrimaryToTop(serverTable);

      for (int i = 0; i < serverTable.length; i++) {

        String hostname = "";
        try {
          hostname = serverTable[i][1].toString();
          int thePort = Integer.parseInt(serverTable[i][2].toString());
          int numberOfClients = Integer.parseInt(serverTable[i][3].toString());
          int theTimeout = Integer.parseInt(serverTable[i][4].toString());

          ServerInfo serverInfo =
              new ServerInfo(hostname, thePort, numberOfClients, theTimeout * 1000, serverList
                  .size());
          serverList.add(serverInfo);
          if (logger.isLoggable(Level.FINER)) {
            String message = "Added an ABM master (" + serverInfo.getName() + ") to the serverlist.";
            logger.finer(message);
          }
        } catch (NumberFormatException e) {
          throw new ActivitySetupException("Some of the values for the host " + hostname
              + " are not valid numbers.");
        }
      }
    } else
      throw new ActivitySetupException("No server(s) is defined.");
  }

  /**
   * Rows above the primary shift down one place and keep their order. Example: [B, Primary, C]
   * becomes [Primary, B, C]. With several "Primary" rows the last one wins. The caller's array is
   * changed in place, and column 0 must hold Strings.
   */
  private void movePrimaryToTop(Object[][] theTable) throws ActivitySetupException {
    int primaryIndex = -1;
    for (int i = 0; i < theTable.length; i++) {
      if (((String) theTable[i][0]).equals("Primary"))
        primaryIndex = i;
    }
    if (primaryIndex >= 0) {
      Object[] primaryRow = theTable[primaryIndex];
      for (int i = primaryIndex; i > 0; i--) {
        theTable[i] = theTable[i - 1];
      }
      theTable[0] = primaryRow;
    } else
      throw new ActivitySetupException("No primary server defined");
  }

  private void setCurrentAbmConnectionList(List<AbmConnection> clientList) {
    // Capacity equals the client count. The contains checks before each put keep duplicates from
    // filling it.
    currentAbmConnectionList = new LinkedBlockingQueue<AbmConnection>(clientList.size());
    for (AbmConnection client : clientList) {
      currentAbmConnectionList.add(client);
    }
  }

  /**
   * Inform the connection pool that one of the managed connections has been lost. The server
   * owning the connection is reported to the connection watcher.
   * 
   * @param brokenConnection The lost connection
   * 
   */
  public void connectionLost(AbmConnection brokenConnection) {
    ServerInfo brokenServer = serverList.get(brokenConnection.getOwnerListId());
    connectionWatcher.serverDown(brokenServer);
  }

  /**
   * Call to ask connection pool for establishing the next server in the list. Is not equal to
   * initiating a connection, it should only be called if the current server has problems.
   * 
   * @throws IllegalStateException Thrown if the pool is not configured as a failover service
   * @param lostServer info of the originally connected server
   * @return The next server, or null if there is no further server in the list
   * 
   */
  public ServerInfo failOver(ServerInfo lostServer) {
    // With a single server there is nothing to fail over to.
    if (serverList.size() > 1) {
      if (useAsFailOverList) {
        // Moves to the next id whose server is not broken. For example, in use 1 of 3 moves to 2,
        // and in use 2 of 3 returns null.
        int nextId = currentUsedServer + 1;
        while (nextId < serverList.size()
            && connectionWatcher.brokenServers.contains(serverList.get(nextId)))
          nextId++;
        if (!changeToServer(nextId)) {
          return null;
        } else {
          return serverList.get(currentUsedServer);
        }
      } else {
        throw new IllegalStateException("Not in failover mode");
      }
    } else
      return null;
  }

  /*
   * Remove an entire server's supply of ABM connections from the pool
   */
  private void switchOutBrokenServer(ServerInfo brokenServer) {
    synchronized (currentAbmConnectionList) {
      if (useAsFailOverList)
        throw new IllegalStateException("Not in load balance mode");
      for (AbmConnection connectionToRemove : brokenServer.getClientList()) {
        currentAbmConnectionList.remove(connectionToRemove);
      }
    }
  }

  /*
   * Restore the removed connections to a server (to their pool)
   */
  private void switchInRestoredServer(ServerInfo restoredServer) {
    if (!useAsFailOverList) {
      synchronized (currentAbmConnectionList) {
        for (AbmConnection restoredConnection : restoredServer.getClientList()) {
          if (!currentAbmConnectionList.contains(restoredConnection))
            currentAbmConnectionList.add(restoredConnection);
        }
        // In case activity is waiting for something to enter the pool
        currentAbmConnectionList.notify();
      }
    } else {
      throw new IllegalStateException("Not in load balance mode");
    }
  }

  /**
   * Tell the connection pool to swap it's operational connection list to a previous used server,
   * or in fact any of the configured servers. Only possible if failover is configured.
   * 
   * @param restoredServer The reconnected server
   * @param majorReconnect Indicates if other servers in the configuration previously has been unavailable
   * @return The server where traffic has been redirected
   * 
   */
  private ServerInfo undoFailOver(ServerInfo restoredServer, boolean majorReconnect) {
    if (useAsFailOverList) {
      int serverId = restoredServer.getServerInfoID();
      // A returning backup does not take traffic from the server in use unless every server had
      // been lost.
      if (serverId == 0 || majorReconnect) {
        changeToServer(serverId);
        return serverList.get(currentUsedServer);
      } else
        return null;
    } else {
      throw new IllegalStateException("Not in failover mode");
    }
  }

  private boolean changeToServer(int toID) {
    if (toID >= 0 && toID < serverList.size()) {
      ServerInfo currentServer = serverList.get(currentUsedServer);
      ServerInfo nextServer = serverList.get(toID);
      if (logger.isLoggable(Level.FINER)) {
        String message = "Switching from server " + currentServer.getName() + " to server "
            + nextServer.getName();
        logger.finer(message);
      }

      // Replaces the queue rather than refilling it, so connections borrowed from the old server
      // are not accepted back (see returnConnection).
      BlockingQueue<AbmConnection> previousList = currentAbmConnectionList;
      setCurrentAbmConnectionList(nextServer.getClientList());
      currentUsedServer = toID;
      // Wake callers waiting on the replaced queue so they move to the new one.
      synchronized (previousList) {
        previousList.notifyAll();
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Opens and connects the channels specified in the architecture.
   * 
   * @param activitySource used to name the connection threads
   * @param triggerId passed on in connection establishment notifications
   * 
   */
  public void start(String activitySource, String triggerId) {

    this.activitySource = activitySource;
    receiver = new Receiver("ABM Demultiplexing receiver", logger);
    receiver.start();
    for (ServerInfo serverInfo : serverList) {
      String namePrefix = activitySource + CLIENT_ID_PREFIX + serverInfo.getName();
      // Setup each socket channel
      List<AbmConnection> clientList = new ArrayList<AbmConnection>();
      for (int i = 0; i < serverInfo.getClientsAmount(); i++) {
        String theHostName = serverInfo.getHostName();
        int thePort = serverInfo.getPort();
        AbmConnection abmConnection =
            AbmConnectionFactory.createAbmConnection(
                this, namePrefix + "_socket#" + i, theHostName, thePort,
                serverInfo.getTimeout(), logger);
        abmConnection.setOwnerListId(serverInfo.getServerInfoID());

        try {
          // Failed connects still end up in the list as disconnected clients. The monitor then
          // reports their server and a repair thread reconnects them.
          connect(abmConnection);
        } catch (ClosedChannelException e) {
          Services.notify(abmConnection.getConnectionName(),
              NotificationId.getNotificationId("ABM_CONN_ESTAB_ERROR"), theHostName, triggerId);
          logger.severe(abmConnection.getConnectionName() + "> Could not connect, "
              + e.getMessage());
        } catch (IOException e) {
          Services.notify(abmConnection.getConnectionName(),
              NotificationId.getNotificationId("ABM_CONN_ESTAB_ERROR"), theHostName, triggerId);
          logger.severe(abmConnection.getConnectionName() + "> Could not connect to remote system, "
              + e.getMessage());
        } finally {
          // Don't care if connection fails, supply with broken ones
          clientList.add(abmConnection);
        }
      }
      serverInfo.setClientList(clientList);
    }
    
    // Set up specifics for each mode
    if (useAsFailOverList) {
      currentUsedServer = 0;
      // Failover always starts on row 0, the primary.
      setCurrentAbmConnectionList(serverList.get(0).getClientList());
    } else {
      currentUsedServer = -1; // No main
      // Construct load balance list from lists from each connection
      // One from server #1, one from server #2...
      int mostAmountOfClients = 0; 
      for (ServerInfo serverInfo : serverList) {
        if (serverInfo.getClientsAmount() > mostAmountOfClients)
          mostAmountOfClients = serverInfo.getClientsAmount();
      }
      List<AbmConnection> clientList = new ArrayList<AbmConnection>();
      // Interleaves servers so consecutive takes spread across them. Example: A with 3 clients and
      // B with 1 gives A0, B0, A1, A2. Null entries are skipped.
      for (int i = 0; i < mostAmountOfClients; i++) {
        for (ServerInfo serverInfo : serverList) {
          AbmConnection abmConnection = serverInfo.getClientAtIndex(i);
          if (null != abmConnection)
              clientList.add(abmConnection);
        }
      }
      setCurrentAbmConnectionList(clientList);
      
    }
    // Started last because the monitor iterates client lists, which are set above.
    connectionWatcher.start();
  }

  /**
   * Stops any running connections.
   * 
   */
  public void stop() {
    // Flag indicating exit for tester threads
    this.shutdownRequested = true;
    connectionWatcher.interrupt();
    try {
      connectionWatcher.join();
    } catch (InterruptedException e1) {
    }

    for (ServerInfo serverInfo : serverList) {
      List<AbmConnection> clientList = serverInfo.getClientList();
      // The client list is only set by start(), so stop() before start() finds none.
      if (null != clientList) {
        for (AbmConnection client : clientList) {
          client.terminate();
        }
      }
    }
    
    if (null == receiver)
      return;
    receiver.stopRunning();
    
    try {
      // Waits up to 2 s for the select loop, whose timeout is 10 s, to see the stop flag, then
      // interrupts it.
      receiver.join(2000);
      receiver.interrupt();
    } catch (InterruptedException e) {
      logger.severe("Force stopped ABM receiver.");
    }
  }

  public void connect(AbmConnection connection) throws IOException {
    connection.connect();
    receiver.registerChannel(connection.channel(), connection);
    // The receiver thread performs the queued registration itself after select returns. Wakeup
    // makes that happen now rather than after the 10 s timeout.
    receiver.getSelector().wakeup();
  }

  /**
   * Gets the next free connection.
   * @return the next free connection. May be null if no connection was found.
   */
  public AbmConnection getNextConnection() {

    AbmConnection connection = null;
    try {
      // Get next free connection or wait until one is available
      while (null == connection) {
        BlockingQueue<AbmConnection> queue = currentAbmConnectionList;
        synchronized (queue) {
          // Blocks until returnConnection or switchInRestoredServer calls notify, or the queue is
          // replaced. Returns null if interrupted while waiting.
          if (queue != currentAbmConnectionList)
            continue;
          if (queue.size() <= 0)
            queue.wait();
          else
            connection = queue.take();
        }
      }
    } catch (InterruptedException e) {

      logger.warning("Thread was interrupted while waiting for ABM connection");
    }
    return connection;
  }

  /**
   * Returns a connection to the pool again
   * 
   * @param connection The connection that is no longer in use
   */
  public void returnConnection(AbmConnection connection) {
    // put throws at once on an interrupted thread, so the flag is set aside while the connection
    // goes back and restored afterwards.
    boolean wasInterrupted = Thread.interrupted();
    try {
      int ownerId = connection.getOwnerListId();

      synchronized (currentAbmConnectionList) {
        if (useAsFailOverList) {
          // In failover mode only connections of the server in use are taken back. Others are
          // dropped from circulation.
          if (ownerId == currentUsedServer) {
            if (!currentAbmConnectionList.contains(connection))
              currentAbmConnectionList.put(connection);
          }
        } else {
          // Connections of a switched out server stay out until the server is restored.
          if (!currentAbmConnectionList.contains(connection)
              && !connectionWatcher.brokenServers.contains(serverList.get(ownerId)))
            currentAbmConnectionList.put(connection);
        }
        // Wakes one thread waiting in getNextConnection.
        currentAbmConnectionList.notify();
      }
    } catch (InterruptedException e) {
      
      connection = null;
      logger.finer("Interrupted exception when trying to return ABM connection, error message: " +
                   e.getMessage());
    }
    if (wasInterrupted)
      Thread.currentThread().interrupt();
  }
  
  /**
   * Counts configured clients, including disconnected ones.
   */
  public int getAmountOfClients(){
  	
  	int amountOfClients = 0;
  	
    for (ServerInfo serverInfo : serverList) {
    	amountOfClients += serverInfo.getClientsAmount();
    }
    
    return amountOfClients;
  }
}
