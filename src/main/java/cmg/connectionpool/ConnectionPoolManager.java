/*
 * Keeps one ConnectionPool per pool class behind a lazily created, process-wide instance. getPool
 * creates a missing pool by reflection and announces it as CONNECTED. remove drops a pool and
 * announces it as DISCONNECTED; ConnectionPool.unsubscribe calls it once its last subscriber
 * leaves. Both announcements are event messages sent through CommunicationManager and labelled
 * with the server name, host and pool name. getPool, remove and exists share the map under the
 * instance lock.
 */
package cmg.connectionpool;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.services.Services;
import cmg.services.events.PoolStateChanged;

import com.ericsson.cm.common.annotations.NodeInfo;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class responsible for providing and tracking connections pools.
 * 
 */
public class ConnectionPoolManager {
  /**
   * Keyed by the pool's class, so each class has at most one pool whatever its name.
   */
  protected HashMap<Class, ConnectionPool> myPools = new HashMap<Class, ConnectionPool>();

  private static ConnectionPoolManager myInstance = null;

  private Logger myLogger = LoggerFactory
      .createLogger("module.Communication.ConnectionPool");

  private String myServerName = Services.getComponentName();

  /**
   * Read from a system property. When it is unset or empty, the constructor falls back to the
   * local IP address.
   */
  private String host = System
      .getProperty("cmg.pkg.name");
  

  private ConnectionPoolManager() {
    if (host == null || host.length() == 0) {
      try {
        // If the lookup fails, the exception is ignored and host keeps its earlier value, which
        // may be null.
        host = InetAddress.getLocalHost().getHostAddress();
      }
      catch (Exception ex) {
        // ignored
      }
    }
    if (myLogger.isLoggable(Level.FINER))
      myLogger
          .finer("Connection Pool Manager instance created");
  }

  /**
   * Synchronized so that two concurrent first calls cannot create two instances.
   */
  public static synchronized ConnectionPoolManager getInstance() {
    if (myInstance == null)
      myInstance = new ConnectionPoolManager();
    return (myInstance);
  }

  /*
   * Return the pool of the given class, creating and registering it if it does
   * not exist yet
   */
  @SuppressWarnings("unchecked")
  public synchronized <T extends ConnectionPool> T getPool(Class<T> aPoolClass) {

    if (!myPools.containsKey(aPoolClass)) {
      if (myLogger.isLoggable(Level.FINER)) {
        myLogger.finer("CPM: no instance of pool "
            + aPoolClass.getName() + " found, creating");
      }
      try {
        T newPool = aPoolClass.newInstance();
        broadcastMessage(new PoolStateChanged(
            PoolStateChanged.State.CONNECTED, myServerName + "@" + host
                + "." + newPool.getName()));
        myPools.put(aPoolClass, newPool);
        if (myLogger.isLoggable(Level.FINER))
          myLogger.finer("CPM: added pool "
              + newPool.getName());
      }
      catch (IllegalAccessException iae) {
        myLogger
            .severe("CPM: IllegalAccessException when adding new pool");
        // Nothing is stored on failure, so a later call tries to create the pool again.
        return (null);
      }
      catch (InstantiationException ie) {
        myLogger
            .severe("CPM: InstantiationException when adding new pool");
        return (null);
      }
    }
    // The unchecked cast holds because each entry is stored under its own class.
    return ((T) myPools.get(aPoolClass));
  }

  /*
   * Remove identified pool from list of pools.
   */
  public synchronized void remove(Class<? extends ConnectionPool> aPoolClass) {

    ConnectionPool oldPool = myPools.remove(aPoolClass);
    // A class with no pool is a no-op, and no message is sent.
    if (oldPool == null)
      return;
    broadcastMessage(new PoolStateChanged(
        PoolStateChanged.State.DISCONNECTED, myServerName + "@" + host
            + "." + oldPool.getName()));
    if (myLogger.isLoggable(Level.FINER))
      myLogger
          .finer("CPM: removed pool " + oldPool.getName());
  }

  /*
   * Method to look through the list of pool, and see if a given pool already
   * exists
   */
  public synchronized boolean exists(String aPoolName) {
    // Matches on getName, not on class, and is synchronized like getPool and remove.
    for (ConnectionPool pool : myPools.values()) {
      if (pool.getName().equals(aPoolName)) {
        return (true);
      }
    }
    return (false);
  }

  private void broadcastMessage(PoolStateChanged thePoolStateChanged) {
    Message theReplyMsg = MessageFactory.createEventMessage();
    // Every pool state event is sent with message id -1.
    theReplyMsg.getHeader().getId().setMessageId(-1);
    theReplyMsg.setBody(thePoolStateChanged);

    try {
      // A send failure is swallowed, so pool creation and removal go ahead even when the event
      // cannot be delivered.
      CommunicationManager.getInstance().sendMessage(theReplyMsg);
    }
    catch (MMException e) {
    }
  }

  /**
   * The method is empty; it exists only to carry the annotation that lists the pool profile
   * classes.
   */
  @NodeInfo(profiles = {
      "com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles.SCAPDiameterPoolProfile",
      "com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere.EREPoolProfile",
      "com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpConnectionPoolProfile",
      "com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.databasepool.DatabasePoolProfile",
      "com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.lookuppool.LookupPoolProfile" })
  public static void profiles() {
  }
}
