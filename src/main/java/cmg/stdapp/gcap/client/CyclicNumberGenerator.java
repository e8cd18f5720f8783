/*
 * Produces numbers that grow by a fixed step and wrap past a limit; reset sets the last number to
 * zero, so the next call returns the step itself.
 */
package cmg.stdapp.gcap.client;

public class CyclicNumberGenerator implements NumberGenerator {
  private final long increment;

  private final long limit;

  private long lastNumber;

  private static final long DEFAULT_MAX = 4294967296L;

  public CyclicNumberGenerator(long incrementWith) {
    this(incrementWith, DEFAULT_MAX);
  }

  public CyclicNumberGenerator(long incrementWith, long maxNumber) {
    this.increment = incrementWith;
    this.limit = maxNumber;
  }
  
  public long getNextNumber() {
    // With step 2 and limit 4294967296, the sequence after 4294967294 wraps to 0.
    this.lastNumber = (this.lastNumber+this.increment)%this.limit;
    return this.lastNumber;
  }

  public void reset() {
    this.lastNumber = 0;
  }
}
