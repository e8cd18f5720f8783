package cmg.services;

import cmg.services.events.GuiMessage;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine.RuntimeEngineInterface;

import java.util.concurrent.Callable;

/**
 * Responsible for pausing processing for transactions.
 */
public class TransactionPauser implements Callable<Boolean> {
    /**
     * The configuration this pauser acts on, fixed at construction.
     */
    Configuration config;

    /**
     * Initiate this pauser.
     * @param configToPause Configuration needing to be paused.
     */
    public TransactionPauser(Configuration configToPause) {
        config = configToPause;
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Boolean call() throws Exception {
        Boolean returnFlag = false;
        
        //Verify that the configuration is running
        RuntimeEngineInterface runTimeEngine = config.getRuntimeEngine();
        // A configuration that is not running counts as paused and returns true.
        if(runTimeEngine == null) {
            sendGuiMessage(config.getName() + " is not running.\n");
            return true;
        }
        
        //Attempt to pause the config
        try
        {
            // pauseProcessing may block. It returns false when the pause does not happen, and then
            // no GUI message is sent.
            Boolean paused = runTimeEngine.getTransactionHandler().pauseProcessing();
            if(paused) {
                sendGuiMessage(config.getName() + " paused.\n");
            }
            returnFlag = paused;
        }
        catch(InterruptedException e)
        {
            // An interrupt while waiting is rethrown unchecked, with the cause and configuration
            // name attached.
            throw new IllegalStateException("Failed to pause transaction handling for configuration " + config.getName(), e);
        }
        return returnFlag;
    }
    
    /**
     * Get the configuration being handled by this pauser.
     * @return Configuration the configuration being handled by this pauser.
     */
    public Configuration getConfiguration() {
        return config;
    }

    /**
     * Sends a message from this pauser to the gui.
     * @param message String information about the pauser's progress.
     */
    private void sendGuiMessage(String message) {
        // The tab indents this pauser's line within the GUI output.
        Services.raise(new GuiMessage("\t" + message));
    }
}
