package cmg.stdapp.connector;

/**
 * Exception thrown for a failed push
 */
public class PushFailedException extends Exception {

  /**
   * Changing this value makes instances serialized earlier fail to deserialize.
   */
  private static final long serialVersionUID = 3630865712744429501L;
  /**
   * Set by every constructor. It is 100 whenever no code is passed, so getCode cannot tell that
   * default from an explicit 100.
   */
  private final int code;

  /**
   * Create an new {@code PushFailedException} with only a specified 
   * result code.
   * 
   * @param code
   *          The result code
   */
  public PushFailedException(final int code) {
    super();
    this.code = code;
  }

  /**
   * Create an new {@code PushFailedException} with only a specified 
   * error message. The code is set to 100.
   * 
   * @param message
   *          The error message
   */
  public PushFailedException(final String message) {
    super(message);
    this.code = 100;
  }

  /**
   * Create an new {@code PushFailedException} with a specified
   * error message and result code.
   * 
   * @param code
   *          The result code
   * @param message
   *          The error message
   */
  public PushFailedException(final int code, final String message) {
    super(message);
    this.code = code;
  }

  /**
   * Create an new {@code PushFailedException} with a specified
   * error message and root cause. The code is set to 100.
   * 
   * @param message
   *          The error message
   * @param cause
   *          The root cause
   */
  public PushFailedException(final String message, final Throwable cause) {
    super(message, cause);
    this.code = 100;
  }

  /**
   * Create an new {@code PushFailedException} with a specified
   * root cause. The code is set to 100.
   * 
   * @param cause 
   *         The root cause
   */
  public PushFailedException(final Throwable cause) {
    super(cause);
    this.code = 100;
  }

  /**
   * Get the result code 
   * @return the result code
   */
  public int getCode() {
    return code;
  }

}
