/*
 * Supplies the "Logging" title and a label and help text for each of the seven LoggingProfile
 * fields, keyed by the field name plus ".name" or ".help".
 */
package cmg.services.config;

import java.util.ListResourceBundle;

public class LoggingProfileRB extends ListResourceBundle {

    public Object[][] getContents() {
	return contents;
    }

    static final Object[][] contents = {
	    { "name", "Logging" },
	    { "logSize.name", "Log File Size" },
	    { "logSize.help",
		    "Indicates maximum size of the log file. When this size is reached a new file will be created" },
	    { "filter.name", "Log Filter" },
	    { "filter.help",
		    "Indicates logging filter for the log file (0=Alarms, 1=0 + Errors, 2=1+Warnings, 3=2+Traces, 4=3+Debug" },
	    { "terminalFilter.name", "Terminal Log Filter" },
	    { "terminalFilter.help",
		    "Indicates log filter for the terminal (0=Alarms, 1=0 + Errors, 2=1+Warnings, 3=2+Traces, 4=3+Debug" },
	    { "globalTrace.name", "Enable Trace" },
	    { "globalTrace.help",
		    "If disabled the whole trace system is disabled and system performance is increased. Overrides filter settings above." },
	    { "globalDebug.name", "Enable Debug" },
	    { "globalDebug.help",
		    "If disabled the whole debug system is disabled and system performance is increased. Overrides filter settings above" },
	    { "stackDump.name", "Log Stack Dump" },
	    { "stackDump.help", "Enable stack dump in the log file" },
	    { "caller.name", "Log Calling Class" },
	    { "caller.help", "Enable calling class in log file" }, };
}
