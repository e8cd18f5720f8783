/*
 * Alarm agent plugin, registered through the annotation with supported standard "None", that
 * delivers nothing: every lifecycle and alarm callback only writes a FINER log entry.
 */
package cmg.mgmt.alarm;

import com.ericsson.cm.common.annotations.AlarmAgentPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An alarm agent that does nothing but log its calls at FINER level.
 */
@AlarmAgentPlugin(getSupportedStandards = "None", 
                  getImplementingClass = "cmg.mgmt.alarm.DummyAgent")
public class DummyAgent implements AlarmAgent {
    
    /**
     * The only state this agent keeps; the handler passed to the constructor is not stored.
     */
    private Logger myLogger;
    
    /** 
     * Constructor.
     * 
     * @param handler the AlarmHandler.
     * @param aLogger the logger to use.
     */
    public DummyAgent(AlarmHandler handler, Logger aLogger) {
        myLogger = aLogger;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void init(AlarmProfile profile) throws AlarmAgentException {
        // The isLoggable guard skips the call when FINER is off; in the alarm methods it also
        // avoids building the alarm's toString.
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Initializing a dummy alarm agent.");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void startup() throws AlarmAgentException {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Starting a dummy alarm agent.");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate(boolean doWaitForTermination) throws AlarmAgentException {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Terminating a dummy alarm agent.");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void reconfigure(AlarmProfile profile) throws AlarmAgentException {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Reconfiguring a dummy alarm agent.");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
        // Matches the getSupportedStandards value given in the annotation.
        return "None";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void raiseAlarm(Alarm theAlarm) {
        // Logs the alarm's toString and nothing more; acknowledge, clear and update behave the
        // same way.
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(theAlarm.toString());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void acknowledgeAlarm(Alarm theAlarm) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(theAlarm.toString());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void clearAlarm(Alarm theAlarm) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(theAlarm.toString());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void updateAlarm(Alarm theAlarm) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(theAlarm.toString());
        }
    }
}
