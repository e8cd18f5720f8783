/*
 * Extends java.util.Timer so its worker thread can be named and prioritised: the constructor
 * schedules a one-shot task that does this on that thread, then waits for the task's signal.
 */
package cmg.stdapp.airnable.protocol;

import java.util.TimerTask;

public class Timer extends java.util.Timer
{
    
    public Timer(String name)
    {
        this(Thread.currentThread().isDaemon(), name, 0);
    }
    
    
    public Timer(boolean isDaemon, String name, int priority)
    {
        super(isDaemon);
        
        Init init  = new Init(name, priority);
        // Holding init's lock while scheduling keeps the task's notify from running before wait
        // releases the lock, so the signal is not lost.
        synchronized (init)
        {
            schedule(init, 0);
            
            // Wait until init has run.
            try
            {
                init.wait();
            }
            catch (InterruptedException e)
            {
                // Take no action if interrupted.
            }
		}
    }
    
    
    private static class Init extends TimerTask
    {
        private final String m_name;
        
        private final int m_priority;
        
        
        Init(String name, int priority)
        {
            m_name = name;
            m_priority = priority;
        }

        
        @Override
        public void run()
        {
            Thread thread = Thread.currentThread();
            
            if (null != m_name)
            {
                thread.setName(m_name);
            }
            
            // Out-of-range values are skipped, so priority 0 from the one-argument constructor
            // keeps the thread's existing priority.
            if ((Thread.MIN_PRIORITY <= m_priority) && ( m_priority <= Thread.MAX_PRIORITY ))
            {
                thread.setPriority(m_priority);
            }
            
            synchronized (this)
            {
                notify();
            }
        }
    }
    
    
}
