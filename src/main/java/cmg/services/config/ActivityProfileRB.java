/*
 * Supplies English labels and help texts, keyed as the field name plus ".name" or ".help", for the
 * restartOnFailure and priority settings through the standard ListResourceBundle lookup.
 */
package cmg.services.config;

import java.util.ListResourceBundle;

public class ActivityProfileRB extends ListResourceBundle {

    public Object[][] getContents() {
	return contents;
    }

    static final Object[][] contents = {

	    { "restartOnFailure.name", "Restart on Failure" },
	    { "restartOnFailure.help", "Restarts the activity if it fails." },
	    { "priority.name", "Execution Priority" },
	    {
		    "priority.help",
		    "What priority this activity has compared to others in the job. Can be set between 1 and 10 with 10 being the highest priority." }, 
		    };
}
