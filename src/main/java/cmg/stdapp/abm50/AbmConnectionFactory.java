package cmg.stdapp.abm50;

import java.util.logging.Logger;

/**
 * Produces correct implementations of the @ref AbmConnection class.
 * For the ABM application.
 */
public class AbmConnectionFactory
{
   /**
    * Static factory only; not instantiable.
    */
   private AbmConnectionFactory()
   {
   }

   /**
    * Method for constructing AbmConnection implementations.
    * @param owner The connection pool owning the connection.
    * @param name The name of this connection.
    * @param host The hostname of the remote ABM system.
    * @param port The port number.
    * @param timeout ABM timeout value.
    * @param logger The logger to report log entries to.
    * @return An AbmConnection object.
    */
   public static AbmConnection createAbmConnection(ConnectionPool owner, String name, String host, int port, long timeout, Logger logger)
   {
      // Always returns AbmConnectionImpl, whatever the arguments.
      return new AbmConnectionImpl(owner, name, host, port, timeout, logger);
   }
}
