/*
 * Tracks the CGF nodes built from configuration and picks which one to send to by priority. The
 * constructor calls init, which builds one CGF for each node that has a destination key, registers
 * this manager as its status listener and files it in two maps: a priority-ordered map of active
 * nodes and an address-keyed map of all nodes. Status callbacks move a node between the active map
 * and the inactive list, raising or ceasing alarms and bumping a counter. Redirection lends the
 * target node the source node's priority, records it in redirectionMap, and resetRedirection
 * undoes it. cleanup stops every node and nulls the collections, after which getCGF and getAllCGF
 * throw CGFNotFoundException.
 */
package cmg.stdapp.gtp.gtpprime.backend.cgf;

import cmg.stdapp.gtp.gtpprime.backend.GTPBackendAlarms;
import cmg.util.distribution.counter.CounterHandlerInterface;
import cmg.util.tcpconnection.DestinationKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GTPPCgfManagerImpl implements GTPPCgfManager,
		CGFStatusListener {

	private ArrayList<CGF> inActiveCGFList; // Holds OUT_OF_ORDER CGF
	
	/**
	 * Keyed by current priority. The lowest key is the primary, because getPrimaryCGf takes
	 * firstEntry. A key holds one CGF, so putting a second CGF with the same priority replaces the
	 * first.
	 */
	private TreeMap<Integer, CGF> activeCGFPriorityMap; // Holds CGF according to their Priorities
	
	private HashMap<String, CGF> allCGFMap; // Holds all the CGF Used
	
	/**
	 * Maps a redirected-from IP address to the CGF that was given that address's priority.
	 */
	private HashMap<String, CGF> redirectionMap;
	
	private Logger communicationLogger;
	private Logger initializationAndCleanupLogger;
	private Logger messageProcessingLogger;
	private Logger workflowLogger;
	
	private final GTPPCGFManagerProperty  property;
	private final GTPBackendAlarms gtpBackendAlarms;
	private CounterHandlerInterface backEndCounterHandler;
		
	/**
	 * Constructor for the CGFManager 
	 */
	public GTPPCgfManagerImpl(GTPPCGFManagerProperty property, GTPBackendAlarms gtpBackendAlarms, 
							Logger communicationLogger, CounterHandlerInterface backEndCounterHandler, Logger initializationAndCleanupLogger,
							Logger messageProcessingLogger, Logger workflowLogger){
		
		this.property = property;
		this.gtpBackendAlarms = gtpBackendAlarms;
		this.communicationLogger =  communicationLogger;
		this.initializationAndCleanupLogger = initializationAndCleanupLogger;
		this.messageProcessingLogger = messageProcessingLogger;
		this.workflowLogger = workflowLogger;
		this.backEndCounterHandler =  backEndCounterHandler;
		redirectionMap = new HashMap<String, CGF>();
		init(property.getCgfNodes());
		
	}
	
	/**
	 * Creates and initializes a CGF for every node that has a destination key.
	 * 
	 * @param cgfNodes
	 */
	private void init(ArrayList<CGFProperty> cgfNodes) {
		// A null or empty list leaves the existing collections as they are. If the constructor
		// passes such a list, they stay null.
		if (cgfNodes != null && cgfNodes.size()!= 0) {
			// Fresh collections are built on every call, so CGFs from an earlier init are stopped
			// and no longer tracked.
			if (allCGFMap != null) {
				for (CGF oldCgf : allCGFMap.values()) {
					oldCgf.stopEcho();
					oldCgf.cleanUp();
				}
			}
			activeCGFPriorityMap = new TreeMap<Integer, CGF>();
			allCGFMap = new HashMap<String, CGF>();
			inActiveCGFList = new ArrayList<CGF>(1);
			
			Iterator<CGFProperty> cgfPropertyIterator  = cgfNodes.iterator();
			
			while (cgfPropertyIterator.hasNext()) {
				CGFProperty cgfProperty = cgfPropertyIterator.next();
				DestinationKey destinationKey = cgfProperty.getDestinationKey();
				
				if (destinationKey!= null) {
					try {
						CGF cgf = new CGF(cgfProperty, property, gtpBackendAlarms, 
										communicationLogger, initializationAndCleanupLogger,
										messageProcessingLogger, workflowLogger);
						cgf.addListener(this);
						ceaseAlarm(CGFStatus.ACTIVE,"Initializing CGF", cgf);
						// Both maps are filled before initialize, so a CGF whose initialize throws
						// is only logged and stays tracked as active.
						activeCGFPriorityMap.put(cgf.getCurrentPriority(), cgf);
						// Keyed by IP address, so two nodes with the same address leave only the
						// later CGF in the map.
						allCGFMap.put(destinationKey.getIpAddress(), cgf);
						cgf.initialize();
						
						if (property.isEchoEnabled()) {
							cgf.startEcho();
						}
						
					}
					catch (CGFInitializationException e) { 
						initializationAndCleanupLogger.log(Level.SEVERE, "Unable to initialize CGF:" + destinationKey.toString(), e);
					}
				}
				
			}
		}
	}


	@Override
	public synchronized void setCGFStatus(String nodeAddress, CGFStatus cgfStatus,
			CGFStatusChangeReason cgfStatusChangeReason)
										throws CGFNotFoundException {
		
		// An unknown address throws here, before any state is changed.
		CGF cgf = getCGF(nodeAddress);
		
		if (cgfStatus.equals(CGFStatus.ACTIVE)) {
			resetRedirection(nodeAddress);
			
			// remove returns true only if the CGF was inactive. Re-initialization, the cease alarm
			// and the counter therefore run only on a real OUT_OF_ORDER to ACTIVE transition. A
			// repeated ACTIVE report only restarts echo and re-puts the entry.
			boolean status = inActiveCGFList.remove(cgf); //Removing from the inactive list
			//now the cgf can be re-initialize
			if (status) {
				try {
					cgf.initialize();
				} catch (CGFInitializationException e) {
					initializationAndCleanupLogger.log(Level.SEVERE, "Unable to initialize the transport while activating CGF:" + cgf.toString(), e);
				}
				ceaseAlarm(cgfStatus,cgfStatusChangeReason.getValue(), cgf);
				backEndCounterHandler.increaseCGFStatusChangedCount();
			
			}
			
			// now to start echo of the cgf
			cgf.setActive(true);
			cgf.setEchoResponseRecieved(true);
			
			this.startEchoPolling(nodeAddress);
			// Re-put under the current priority. Any other CGF already holding that key is
			// displaced.
			activeCGFPriorityMap.put(cgf.getCurrentPriority(), cgf);
			
			
		} else if(cgfStatus.equals(CGFStatus.OUT_OF_ORDER)) {
				
				if (!inActiveCGFList.contains(cgf)) {
					inActiveCGFList.add(cgf);
				}
				CGF activeCgf = null;
				// Removes the entry only if it belongs to this CGF, because another CGF can hold
				// the same key. For example, after "to" takes over priority 1 from "from", get(1)
				// returns "to". An OUT_OF_ORDER report for "from" then removes nothing and raises
				// no alarm.
				if (cgf.equals(activeCGFPriorityMap.get(Integer.valueOf(cgf.getCurrentPriority())))) {
					activeCgf = activeCGFPriorityMap.remove(Integer.valueOf(cgf.getCurrentPriority()));
				}
				
				cgf.setActive(false);
				
				// The alarm and counter fire only when this call actually took the CGF out of the
				// active map.
				if (activeCgf!=null) {
					raiseAlarm(cgfStatus,cgfStatusChangeReason.getValue(), cgf);
					backEndCounterHandler.increaseCGFStatusChangedCount();
				}
		}
	}
	
	@Override
	public void handleRedirection(String nodeAddress) throws CGFNotFoundException {
		// Undoes any redirection away from this node, marks it OUT_OF_ORDER, then closes its
		// transport.
		resetRedirection(nodeAddress);
		setCGFStatus(nodeAddress, CGFStatus.OUT_OF_ORDER, CGFStatusChangeReason.REDIRECTION_REQUEST);
		CGF cgf = getCGF(nodeAddress);
		//stopping TCP connection
		cgf.cleanUp();
	}

	/**
	 * @throws CGFNotFoundException 
	 */
	@Override
	public CGFStatus getCGFStatus(String nodeAddress) throws CGFNotFoundException {
		CGF cgf = getCGF(nodeAddress);
		// Status comes from membership in the active map rather than from a flag stored on the
		// CGF.
		if (activeCGFPriorityMap.containsValue(cgf)) {// when contained it is Active, else OUT_OF_ORDER
			return CGFStatus.ACTIVE;
		} else {
			return CGFStatus.OUT_OF_ORDER;
		}
	}
	
	@Override
	public CGF getPrimaryCGf() throws CGFNotFoundException{
		CGF primaryCGF = null;
		if (activeCGFPriorityMap.firstEntry() != null) {
			primaryCGF = activeCGFPriorityMap.firstEntry().getValue();
		}
		if (primaryCGF == null) {
			throw new CGFNotFoundException("There is no Primary/Active CGF");
		}
		return primaryCGF;
	}
	

	/**
	 * Walks the active CGFs in ascending priority order without wrapping around.
	 */
	@Override
	public CGF getNextCGF(CGF lastUsedCGF) throws CGFNotFoundException {
		
		if (lastUsedCGF == null) {
			return  getPrimaryCGf();
		}
		
		CGF nextCGF = null;
		// Example with active priorities 1, 3 and 5. If the last CGF used has priority 3,
		// ceilingEntry finds that same CGF, so higherEntry gives 5. If the last CGF used has
		// priority 2 and is no longer active, ceilingEntry gives 3 directly. After 5 there is no
		// entry, so the method throws.
		Map.Entry<Integer,CGF> nextEntry = activeCGFPriorityMap.ceilingEntry(lastUsedCGF.getCurrentPriority());
		
		if (nextEntry != null && nextEntry.getValue().equals(lastUsedCGF)) { //check for Same CGF
			nextEntry = activeCGFPriorityMap.higherEntry(lastUsedCGF.getCurrentPriority());
		}
		
		if (nextEntry != null) {
			nextCGF = nextEntry.getValue();
		}
		
		if (nextCGF == null) {
			throw new CGFNotFoundException("There is no CGF left");	
		}
		
		return nextCGF;
	}
	
	
	@Override
	public ArrayList<CGF> getListOfCGF(CGFStatus cgfStatus) {
		if (cgfStatus.equals(CGFStatus.ACTIVE)) {
			return getActiveCGFList();
		} else if (cgfStatus.equals(CGFStatus.OUT_OF_ORDER)) {
			// Returns the live internal list, so callers see later changes. Any other status
			// yields null.
			return inActiveCGFList;
		}
		return null;
	}
	
	/**
	 * Used by the Redirection handling to give the "to CGF" the priority
	 * of the "from CGF" on Redirection request
	 */
	@Override
	public synchronized void assignPriority(String fromIpAddress, String toIpAddress) throws CGFNotFoundException {
		
		CGF fromCGf = getCGF(fromIpAddress);
		CGF toCgf = getCGF(toIpAddress);
		
		// The priority is handed over only when toCgf.compareTo(fromCGf) is zero or more.
		// Otherwise nothing changes.
		if (toCgf.compareTo(fromCGf) >= 0) {	
			// Clears an earlier redirection from the same source first, which restores the
			// previous target's priority before the new target takes it.
			resetRedirection(fromIpAddress);
			//Setting the priority of "to CGF" to priority of "from CGF"
			setCGFPriority(toCgf, fromCGf.getCurrentPriority());	
			redirectionMap.put(fromIpAddress, toCgf);
		}
	}
	
	
	/**
	 * Set The priority for a CGF
	 */
	private synchronized void setCGFPriority(CGF cgf, int priority) {
		// Removes the entry under the old priority and reinserts under the new key only if
		// something was there, so an inactive CGF only has its priority field changed.
		CGF oldActiveCGF = activeCGFPriorityMap.remove(Integer.valueOf(cgf.getCurrentPriority()));
		cgf.setCurrentPriority(priority);
		if (oldActiveCGF != null) {
			activeCGFPriorityMap.put(cgf.getCurrentPriority(), cgf);
		}
	}
	
	
	private synchronized void resetRedirection(String fromIpAddress) {
		CGF oldRedirectedCGF  = redirectionMap.get(fromIpAddress);
		if (oldRedirectedCGF!= null) {
			// Restores the value from getPriority, as opposed to the current priority that
			// setCGFPriority overwrites.
			setCGFPriority(oldRedirectedCGF, oldRedirectedCGF.getPriority() );
			redirectionMap.remove(fromIpAddress);
		}
	}
	
	/**
	 * This method raises an alarm for an Activity
	 * when the status of CGF changes from ACTIVE to OUT_OF_ORDER
	 * 
	 */
	private void raiseAlarm(CGFStatus cgfStatus,String cgfStatusChangeReason, CGF cgf) {
		workflowlogfiner("CGFManager: Changing Status of CGF:" + cgf.toString()+" to "+cgfStatus.getStatus()+".Reason: "+cgfStatusChangeReason);
		workflowlogfiner("Raising Alarm for change of Status of CGF:" + cgf.toString()+" from ACTIVE to OUT_OF_ORDER.Reason: " + cgfStatusChangeReason);
		// Raising and ceasing both go through raiseAlarmForCGF, distinguished by the status
		// argument, here OUT_OF_ORDER.
		gtpBackendAlarms.raiseAlarmForCGF(property.getActivityName() + ":" + cgf.toString(),"The CGF has become OUT OF ORDER.Reason: " + cgfStatusChangeReason,CGFStatus.OUT_OF_ORDER);
	}
	
	/**
	 * This Method ceases the alarm raised for an activity
	 * due to OUT_OF_ORDER Situation of CGF
	 * 
	 */
	private void ceaseAlarm(CGFStatus cgfStatus,String cgfStatusChangeReason, CGF cgf) {
		workflowlogfiner("CGFManager: Changing Status of CGF:" + cgf.toString()+" to "+cgfStatus.getStatus()+".Reason: "+cgfStatusChangeReason);
		workflowlogfiner("Ceasing Alarm for change of Status of CGF:" + cgf.toString()+" from OUT_OF_ORDER to ACTIVE.Reason: " + cgfStatusChangeReason);
		// Same call as raiseAlarm, but the ACTIVE status marks it as a cease.
		gtpBackendAlarms.raiseAlarmForCGF(property.getActivityName()+":" + cgf.toString(),"The CGF has become Active.Reason: " + cgfStatusChangeReason,CGFStatus.ACTIVE);
	}
	
	/**
	 * Re-initializes the CGFs from the given nodes
	 */
	@Override
	public void resetPriorityALL(ArrayList<CGFProperty> cgfNodes) {
		// Re-running init stops the previous CGFs and replaces all three collections, provided
		// cgfNodes is not empty.
		init(cgfNodes);
	}

	@Override
	public CGF getCGF(String ipAddress) throws CGFNotFoundException {
		
		if (allCGFMap != null && allCGFMap.size() != 0) {
			CGF cgf = allCGFMap.get(ipAddress);
			if (cgf != null) {
				return cgf;
			}
		}
		
		throw new CGFNotFoundException("CGF not found for the ipaddress:"+ipAddress);
		
	}

	@Override
	public Map<String, CGF> getAllCGF() throws CGFNotFoundException {
		if (allCGFMap != null && allCGFMap.size() != 0) {
			return allCGFMap;
		}
		throw new CGFNotFoundException("CGF List is Empty");
	}
	
	private ArrayList<CGF> getActiveCGFList() {
		
		// A copy in ascending priority order, so callers cannot alter the active map through it.
		ArrayList<CGF> activeList = new ArrayList<CGF>(activeCGFPriorityMap.values());
		return activeList;
	}
	
	@Override
	public void startEchoPolling(String nodeAddress) throws CGFNotFoundException {
		CGF cgf = getCGF(nodeAddress);
		if (property.isEchoEnabled()) {
			cgf.startEcho();
		}
	}
	
	@Override
	public void stopEchoPolling(String nodeAddress) throws CGFNotFoundException {
		CGF cgf = getCGF(nodeAddress);
		cgf.stopEcho();
	}

	/**
	 * Delegates to setCGFStatus
	 */
	@Override
	public void cgfStatusChanged(String nodeAddress, CGFStatus cgfStatus,
			CGFStatusChangeReason cgfStatusChangeReason)
			throws CGFNotFoundException {
		// Takes the same lock as other calls because setCGFStatus is synchronized.
		setCGFStatus(nodeAddress, cgfStatus, cgfStatusChangeReason);
	}
	

	@Override
	public void cleanup() {
		
		if (allCGFMap == null) {
			return;
		}
		Set<Map.Entry<String, CGF>> entrySet = allCGFMap.entrySet();
		
		Iterator<Map.Entry<String, CGF>> entry = entrySet.iterator();
		CGF cgf =null;
		while (entry.hasNext()) {
			cgf = entry.next().getValue();
			cgf.stopEcho();
			cgf.cleanUp();
		}
		// Once these are null, getCGF and getAllCGF throw CGFNotFoundException. A new init call is
		// needed before the manager tracks CGFs again.
		activeCGFPriorityMap = null;
		inActiveCGFList = null;
		allCGFMap = null;
	}
	

	private void workflowlogfiner(String log){
		if(workflowLogger.isLoggable(Level.FINER))
			workflowLogger.finer(log);
	}
}
