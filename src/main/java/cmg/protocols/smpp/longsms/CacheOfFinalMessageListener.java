/*
 * Takes CacheObjects from a shared blocking queue on its own thread. For each one it records the
 * request and its session in the SmsServer maps under a nanoTime key, then starts a transaction
 * with that same key. The loop ends on stop() or an interrupt, and any other failure is logged
 * before the next element is taken.
 */
package cmg.protocols.smpp.longsms;

import cmg.stdapp.smsserver.RequestAndDate;
import cmg.stdapp.smsserver.SmsServer;

import com.logica.smpp.pdu.Request;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheOfFinalMessageListener implements Runnable{

	private LinkedBlockingQueue<CacheObject> cacheOfFinalMessages = null;
	private boolean keepRunning=true;
	private SmsServer smsServer=null;
	private Logger myMessageProcessingLogger;
	
	public CacheOfFinalMessageListener(LinkedBlockingQueue<CacheObject> cacheOfFinalMessages, SmsServer smsServer, Logger myMessageProcessingLogger)
	{
		this.cacheOfFinalMessages = cacheOfFinalMessages;
		this.smsServer = smsServer;
		this.myMessageProcessingLogger = myMessageProcessingLogger;
	}

	@Override
	public void run() 
	{		
		// stop() is seen only after take() returns, so a thread waiting on an empty queue also
		// needs an interrupt to end.
		while(keepRunning)
		{
			try
			{
				//this is a blocking method, and will only return when element is taken from the queue
				CacheObject cacheObj = cacheOfFinalMessages.take();
				setTransaction(cacheObj);
			}
			catch(InterruptedException e)
			{
				// Restores the interrupt flag before leaving the loop.
				Thread.currentThread().interrupt();
				break;
			}
			catch(Exception e)
			{
				myMessageProcessingLogger.log(Level.SEVERE, "New transaction could not be started due to the reason:"+e.getMessage(), e);
			}
		}		
	}
	
	public void stop()
	{
		keepRunning=false;
	}
	
	private void setTransaction(CacheObject cacheObj)
	{
		Long currentTime=System.nanoTime();

		// Both map entries are added while the request map's lock is held, so code synchronized on
		// that map never sees only one of them.
		synchronized(smsServer.getRequestMap())
		{
			Request request = cacheObj.getRequest();
			smsServer.setRequestMap(currentTime, new RequestAndDate(request, cacheObj.isSendSubmitSmResponse()));

			smsServer.setRequestSessionMap(request, cacheObj.getSession());
		}
		
		smsServer.createTrans(cacheObj.getRequest(), cacheObj.getMessage(), cacheObj.isShortMessage(), currentTime);
	}
	
}
