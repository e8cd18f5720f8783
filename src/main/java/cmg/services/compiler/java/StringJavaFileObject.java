package cmg.services.compiler.java;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * A Java source held in a string, named after its class, e.g. "a.b.C" is a.b/C.java.
 */
class StringJavaFileObject extends SimpleJavaFileObject {

  private final String code;

  StringJavaFileObject(String fullName, String code) {
    super(URI.create("string:///" + fullName.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
    this.code = code;
  }

  @Override
  public CharSequence getCharContent(boolean ignoreEncodingErrors) {
    return code;
  }
}
