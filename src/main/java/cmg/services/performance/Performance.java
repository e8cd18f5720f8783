package cmg.services.performance;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Provides remote performance statistics.
 *
 */
public interface Performance extends Remote {

  /**
   * Interface fields are implicitly public static final. Every method declares RemoteException
   * because java.rmi.Remote requires it, as any call may fail in transport.
   */
  static final String FRONTEND_BACKEND_STRING="Front-end and Back-end";


  /**
   * Start collecting performance data for server.
   *
   * @param options the configuration options
   */
  public void startPerformanceCollecting(String options) throws RemoteException;

  /**
   * Stop rutine to collect data.
   */
  public void stopPerformanceCollecting() throws RemoteException;

  /**
   * Check if performance collection is started
   */
  public boolean collectingStarted() throws RemoteException;


  /**
   * Get the interval
   */
  public long getCollectingInterval() throws RemoteException;


  /**
   * Set the collection interval manually
   */
  public void setCollectingInterval(long interval) throws RemoteException;

}
