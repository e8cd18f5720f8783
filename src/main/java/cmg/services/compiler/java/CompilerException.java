package cmg.services.compiler.java;

import java.util.ArrayList;
import java.util.List;

/**
 * Code compiled at run time failed to compile or to be taken into use. The message carries each
 * compiler error with its line, one a line.
 */
public class CompilerException extends Exception {

  private static final long serialVersionUID = 1L;

  private final List<String> errors = new ArrayList<String>();

  public CompilerException(String message) {
    super(message);
  }

  public CompilerException(String message, Throwable cause) {
    super(message, cause);
  }

  public void addError(int line, String message) {
    errors.add("line " + line + ": " + message);
  }

  @Override
  public String getMessage() {
    StringBuilder message = new StringBuilder(super.getMessage());
    for (String error : errors) {
      message.append(error).append('\n');
    }
    return message.toString();
  }
}
