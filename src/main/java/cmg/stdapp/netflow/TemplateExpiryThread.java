/*
 * Runs a background sweep that ages out flow templates. Every three seconds it locks the
 * collector's shared map of exporter address to template key to Records. It removes each template
 * whose receive time is older than the configured refresh interval and adds that key to the
 * collector's discarded set for the same address, so later processing can skip it. Both maps are
 * the collector's own instances, so removals made here are seen directly by the collector. The
 * loop runs until end() is called.
 */
package cmg.stdapp.netflow;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TemplateExpiryThread extends Thread
{
    /**
     * Minutes; the constructor overwrites this default from config, and -1 turns expiry off.
     */
    private long refreshInterval = 30;
    private int refreshPackets = 30;
    private Map<String, Map<Long, Records>> activeRecordsMap;
    private Map<String, Set<Long>> discardedRecordsMap; 
    private NetflowCollector collector;
    private int lastPacket;
    private volatile boolean wait;
    /**
     * Checked once per pass, so after end() the thread finishes its current sweep and sleep, up to
     * about three seconds, before exiting.
     */
    private volatile boolean end;
    
    public TemplateExpiryThread(NetflowCollector collector)
    {
        this.refreshInterval = collector.getConfig().refreshTimer.getIntValue().intValue();
        this.refreshPackets = collector.getConfig().refreshPacket.getIntValue();
        this.activeRecordsMap = collector.getActiveTemplateRecords();
        this.discardedRecordsMap = collector.getDiscardedTemplateRecords();
        this.collector = collector;
    }
    
    @Override
    public void run() 
    {
        while(!end)
        {
            // Holds the shared map's monitor for the whole sweep, so other code locking the same
            // map cannot add or remove templates mid-iteration.
            synchronized (activeRecordsMap)
            {
                if(activeRecordsMap!=null)
                {
                    Set<Map.Entry<String, Map<Long, Records>>> activeRecordsSet = activeRecordsMap.entrySet();
                    Iterator<Map.Entry<String, Map<Long, Records>>> itr = activeRecordsSet.iterator();
                    
                    while (itr.hasNext())
                    {
                        Map.Entry<String, Map<Long, Records>> mapEntry = itr.next();
                        Map<Long, Records> recordMap = mapEntry.getValue();
                        String addr = mapEntry.getKey();
                        Set<Map.Entry<Long, Records>> setRec = recordMap.entrySet();
                        Iterator<Map.Entry<Long, Records>> itr1 = setRec.iterator();

                        while (itr1.hasNext())
                        {
                            Map.Entry<Long, Records> entry = itr1.next();
                            //find the expired templates with the help of their own receive time
                            //and if found then store them in discarded template map. These discarded templates
                            //would be used to avoid their processing.
                            Records record = entry.getValue();
                            long templateKey = entry.getKey();
                            long receiveTime = record.getReceiveTime();
                            long currTime = System.currentTimeMillis();
                            int rcvPackets = record.getExportPackets();
                            lastPacket = collector.getLastPacketReceived();
                            
                            if(refreshInterval!=-1)
                            {
                                // refreshInterval is a long, so the product is computed in long
                                // arithmetic; with 30 minutes a template expires once it is more
                                // than 1,800,000 ms old.
                                if ((currTime - receiveTime) > (refreshInterval*60 *1000))
                                {
                                    Set<Long> discardedRecordSet = discardedRecordsMap.get(addr);
                                    synchronized (discardedRecordsMap)
                                    {
                                        if(discardedRecordSet == null)
                                        {
                                            // The first expiry for an exporter creates its
                                            // discarded set and registers it in the map.
                                            discardedRecordSet = new HashSet<Long>();
                                            discardedRecordsMap.put(addr, discardedRecordSet);
                                        }
                                        
                                            discardedRecordSet.add(templateKey);
                                          
                                    }
                                    // Removing through the iterator lets the entry leave the live
                                    // map during iteration without a
                                    // ConcurrentModificationException.
                                    itr1.remove();
                                }
                            }                       
                        }
                    }
                }
            }
            
            try
            {
                sleep(3000);
            } 
            catch (InterruptedException e)
            {
                // An interrupt only prints the trace and the loop carries on; end() is the only
                // way to stop it.
                e.printStackTrace();
            }
            
        }
    }
    public void end()
    {
        end = true;
    }

    public boolean isWait()
    {
        return this.wait;
    }

    public void setWait(boolean wait)
    {
        this.wait = wait;
    }
    
}
