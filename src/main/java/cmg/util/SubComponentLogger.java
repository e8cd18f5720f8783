/*
 * Creates one logger per sub component passed to the constructor, each named
 * business.configRevId.activityName.componentName and wrapped in MyLogger, and keeps them in a
 * concurrent map that getLogger reads; any other sub component gets a wrapper on the
 * activity-level name instead.
 */
package cmg.util;

import cmg.logging.MyLogger;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.SubComponent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class SubComponentLogger {

    private final String prefixString;
    private ConcurrentHashMap<SubComponent, Logger> loggerMap;

    public SubComponentLogger(String configRevId, String activityName, SubComponent... loggerUsed) {

        // For example, configRevId r1 and activityName act give the prefix business.r1.act.
        prefixString = "business".concat(".").concat(configRevId).concat(".").concat(activityName);

        loggerMap = new ConcurrentHashMap<SubComponent, Logger>();
        for (SubComponent component : loggerUsed) {

            Logger logger = LoggerFactory.createLogger(prefixString.concat(".").concat(component.getComponentName()));
            MyLogger myLogger = new MyLogger(logger);

            loggerMap.put(component, myLogger);
        }
    }

    public Logger getLogger(SubComponent component) {
        // On a miss a fresh wrapper is built each call and the map is left unchanged.
        if (loggerMap.containsKey(component)) return loggerMap.get(component);

        // Unknown sub component: fall back to a logger for the activity itself
        Logger logger = LoggerFactory.createLogger(prefixString);
        MyLogger myLogger = new MyLogger(logger);

        return myLogger;

    }
    
}
