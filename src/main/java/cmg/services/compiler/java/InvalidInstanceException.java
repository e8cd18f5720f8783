package cmg.services.compiler.java;

/**
 * The compiled class could not be made into an instance, or its activity refused the instance.
 */
public class InvalidInstanceException extends CompilerException {

  private static final long serialVersionUID = 1L;

  public InvalidInstanceException(String message) {
    super(message);
  }

  public InvalidInstanceException(String message, Throwable cause) {
    super(message, cause);
  }
}
