package cmg.services.compiler;

import cmg.services.compiler.java.CompilerException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A source queued for compiling, with its reporter, and the compiled instance once there is one.
 * The class that the source declares first, in the package that it declares, is the one compiled
 * into the instance.
 *
 * @param <T> the type that the compiled class implements
 */
public abstract class CompilableContext<T> {

  private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;");

  private static final Pattern CLASS = Pattern.compile("\\bclass\\s+(\\w+)");

  private final String source;

  private final CompilerReporter<T> reporter;

  private final String className;

  private volatile T compiledObject;

  protected CompilableContext(String source, CompilerReporter<T> reporter) {
    this.source = source;
    this.reporter = reporter;
    String code;
    try {
      code = comments2whitespace(source);
    } catch (CompilerException e) {
      code = source;
    }
    Matcher pkg = PACKAGE.matcher(code);
    Matcher cls = CLASS.matcher(code);
    String name = cls.find() ? cls.group(1) : "";
    this.className = pkg.find() ? pkg.group(1) + '.' + name : name;
  }

  public String getSource() {
    return source;
  }

  public CompilerReporter<T> getReporter() {
    return reporter;
  }

  /**
   * @return the binary name of the class that the source declares
   */
  public String getClassName() {
    return className;
  }

  /**
   * @return the compiled instance, or null before the source has been compiled
   */
  public T getCompiledObject() {
    return compiledObject;
  }

  public void setCompiledObject(T compiledObject) {
    this.compiledObject = compiledObject;
  }

  /**
   * Replaces each comment of a Java source with blanks, keeping its line breaks, so that the line
   * numbers stay and nothing can hide in a comment. String and character literals and text blocks
   * are left as they are.
   *
   * @throws CompilerException when a comment is not closed
   */
  public static String comments2whitespace(String code) throws CompilerException {
    StringBuilder out = new StringBuilder(code);
    int i = 0;
    int n = code.length();
    while (i < n) {
      char c = code.charAt(i);
      if (code.startsWith("\"\"\"", i)) {
        int end = code.indexOf("\"\"\"", i + 3);
        while (end > 0 && code.charAt(end - 1) == '\\') end = code.indexOf("\"\"\"", end + 1);
        i = end < 0 ? n : end + 3;
      } else if (c == '"' || c == '\'') {
        i++;
        while (i < n && code.charAt(i) != c && code.charAt(i) != '\n') {
          i += code.charAt(i) == '\\' ? 2 : 1;
        }
        i++;
      } else if (code.startsWith("//", i)) {
        while (i < n && code.charAt(i) != '\n' && code.charAt(i) != '\r') out.setCharAt(i++, ' ');
      } else if (code.startsWith("/*", i)) {
        int end = code.indexOf("*/", i + 2);
        if (end < 0) {
          throw new CompilerException("Comment started at line " + (lineOf(code, i)) + " is not closed.");
        }
        for (; i < end + 2; i++) {
          if (code.charAt(i) != '\n' && code.charAt(i) != '\r') out.setCharAt(i, ' ');
        }
      } else {
        i++;
      }
    }
    return out.toString();
  }

  private static int lineOf(String code, int index) {
    int line = 1;
    for (int i = 0; i < index; i++) {
      if (code.charAt(i) == '\n') line++;
    }
    return line;
  }
}
