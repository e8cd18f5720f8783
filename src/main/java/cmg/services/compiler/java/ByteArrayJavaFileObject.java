/*
 * Holds a class file that the compiler writes into memory.
 */
package cmg.services.compiler.java;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * A class file that the compiler writes to memory.
 */
class ByteArrayJavaFileObject extends SimpleJavaFileObject {

  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

  ByteArrayJavaFileObject(String name, Kind kind) {
    super(URI.create("bytes:///" + name.replace('.', '/') + kind.extension), kind);
  }

  @Override
  public OutputStream openOutputStream() {
    // Always the same buffer, so a second open appends.
    return bytes;
  }

  byte[] getClassBytes() {
    return bytes.toByteArray();
  }
}
