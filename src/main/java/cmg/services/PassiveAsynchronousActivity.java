/*
 * Asynchronous activity that accepts every transaction it is given and discards it, first writing
 * a result code of 2 and a description naming the activity onto the transaction's event.
 */
package cmg.services;

import cmg.runtime.engine.activity.AbstractAsynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Arrays;
import java.util.Collection;

/**
 * A blocked activity is marked as passive and whatever traffic it receives we discard it,
 * setting a result code and description on the event
 *
 */
public class PassiveAsynchronousActivity extends AbstractAsynchronousActivity implements MapInput, MapOutput {

    
    /**
     * One fixed signature shared by all instances; listSupportedSignatures and getSignature both
     * return it, whatever the request.
     */
    public static final SignatureMetaData SIGNATURE = new BasicRequestSignature("Passive", "Passive", Integer.valueOf(0), "Request");

    
    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        event.addParameter("PassiveActivityResultCode", 2);
        // For an activity named A the description reads "Activity:A is set to be passive, but got
        // traffic."
        event.addParameter("PassiveActivityResultDesc", "Activity:" + getName() + " is set to be passive, but got traffic.");
        // DISCARD is returned for every transaction, so none is passed on.
        return ProcessingResults.DISCARD;
    }


    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(SIGNATURE);
        
    }


    public SignatureMetaData getSignature(Transaction request) {
        return SIGNATURE;
        
    }


    /**
     * Unlike PassiveActivity, no initialize call is made here.
     */
    @Override
    protected void localInitialize() throws ActivitySetupException {
        
    }

    @Override
    protected void localCleanup() {
        
    }

    



  
    
}
