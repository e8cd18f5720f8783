/*
 * Constructing an instance only calls LoggerFactory.doRestore and keeps no state.
 */
package cmg.logging;

import com.ericsson.cm.common.logging.LoggerFactory;

public class LoggingConfig {

	public LoggingConfig() {
		/*
		 * Restore the loggers
		 */

		LoggerFactory.doRestore();
	}

}
