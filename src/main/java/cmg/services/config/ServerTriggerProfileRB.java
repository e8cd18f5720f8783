/*
 * Supplies the "Triggers" title plus labels and help texts for samplingInterval and windowSize.
 * getContents stays protected, as ListResourceBundle declares it, while the other bundles here
 * make it public.
 */
package cmg.services.config;

import java.util.ListResourceBundle;

/**
 * Localised Strings for the ServerTriggerProfile
 */
public class ServerTriggerProfileRB extends ListResourceBundle {

    protected Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
    	{ "name", "Triggers" },
    	{ "samplingInterval.name", "Sampling Interval" },
    	{ "samplingInterval.help", 
    		"It refers to the delay between successive iterations of controllable thread where counters are checked." },
    	{ "windowSize.name", "Window Size" },
    	{ "windowSize.help", "It represents the window size for counter triggers." }
    };
}
