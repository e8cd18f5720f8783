package cmg.logging;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.logging.Logger;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * OnlineAppender is an implementation of org.apache.log4j.Appender. It simply
 * ensures that anything sent to this appender will be logged using
 * LoggerFactory.
 * 
 * 
 */
public class OnlineAppender extends AppenderSkeleton implements Appender {

  private final Logger myLogger;

  /**
   * If we need to create an OnlineAppender with a different name to that used
   * by default then call this constructor.
   * 
   * @param name
   *          of the Logger to create
   */
  public OnlineAppender(final String name) {
    // The constructor argument is the java.util.logging logger name. It is not related to the
    // log4j appender name.
    myLogger = LoggerFactory.createLogger(name);
  }

  /**
   * The default constructor is preferred for most cases, since it uses a
   * pre-configured Logger
   */
  public OnlineAppender() {
    myLogger = LoggerFactory.createLogger("module.Services.Logging");
  }

  public Logger getLogger() {
    return myLogger;
  }

  /**
   * This method is called every time the Appender needs to output a message.
   * 
   * @param event
   *          The Event which we are to append.
   */
  protected void append(final LoggingEvent event) {
    // WARN maps to warning; ERROR and FATAL map to severe. All other levels, INFO and DEBUG
    // included, map to finer and so show only when the target logger allows FINER. Each record is
    // written as "loggerName # message".
    switch (event.getLevel().toInt()) {
    case Priority.WARN_INT:
      myLogger.warning(event.getLoggerName() + " # " + event.getRenderedMessage());

      break;
    case Priority.ERROR_INT:
    case Priority.FATAL_INT:
      // Only the rendered message text is passed on. A throwable attached to the event is not
      // forwarded.
      myLogger.severe(event.getLoggerName() + " # " + event.getRenderedMessage());
      break;
    default:
      myLogger.finer(event.getLoggerName() + " # " + event.getRenderedMessage());
    }
  }

  /**
   * This method allows the Appender to clean up any open resources. Since we
   * are just wrapping a Logger, we don't need to clean up.
   */
  @Override
  public void close() {
  }

  /**
   * This method is used to specify the format to use for the message. OnlineAppender
   * delegates this completely to the underlying java.util.Logger so this is
   * always false. See LoggerFactory for details on how it chooses the format.
   */
  public boolean requiresLayout() {
    return false;
  }
}
