package cmg.component;

/**
 * Class representing Controllable thread
 * 
 * 
 */
public abstract class ControllableThread implements Runnable {
  
  /**
   * Different states for thread
   */
  private enum RunState {
    RUN, PAUSE, STOP
  }

  /**
   * State of thread
   */
  private volatile RunState runState = RunState.RUN;

  /**
   * Take care of different states. In default RUN state runImpl() is called.
   * Only in STOP state thread is dead.
   */
  public final void run() {
    // Exceptions from runImpl and pauseImpl are printed and swallowed, so only shutDown ends this
    // loop.
    while (this.runState != RunState.STOP) {
      if (this.runState == RunState.RUN) {
        try {
          runImpl();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        // The sleep also runs after a failed runImpl, so a failing runImpl is retried once per
        // getRunDelay.
        runningSleep();
      }
      else {
        try {
          pauseImpl();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        smallSleep();
      }
    }
  }

  /**
   * Main thread function (here implement thread logic)
   * 
   * @throws Exception
   */
  public abstract void runImpl() throws Exception;

  /**
   * Function for PAUSE state (here implement logic if thread is in PAUSE state -
   * this method is run over and over again while thread is in PAUSE). Can be
   * empty. Also runImpl() isn't called while in PAUSE.
   * 
   * @throws Exception
   */
  public abstract void pauseImpl() throws Exception;

  public abstract long getRunDelay();

  /**
   * "sleep" for getRunDelay() while in RUN state
   */
  private void runningSleep() {
    try {
      // getRunDelay is in milliseconds and must not be negative, because Thread.sleep rejects
      // negative values. An interrupt only cuts the sleep short and does not change the state.
      Thread.sleep(getRunDelay());
    }
    catch (InterruptedException e) {
    }
  }

  /**
   * Small "sleep" while in PAUSE state
   */
  private void smallSleep() {
    try {
      // While paused, a state change is noticed within about 20 ms plus the time pauseImpl takes.
      Thread.sleep(20); // put myself to sleep
    }
    catch (InterruptedException e) {
    }
  }

  /**
   * Initiate shutdown
   */
  public void shutDown() {
    // Does not interrupt the thread. The loop ends only after the current runImpl and its full run
    // delay have finished.
    this.runState = RunState.STOP;
  }

  /**
   * Initiate pause
   */
  public void pause() {
    this.runState = RunState.PAUSE;
  }

  /**
   * Initiate resume from pause
   */
  public void resume() {
    this.runState = RunState.RUN;
  }

}
