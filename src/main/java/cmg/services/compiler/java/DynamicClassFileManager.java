/*
 * Forwards all work to a standard file manager except output and class loading. Each class file
 * the compiler writes goes into an in-memory object registered under its name with one
 * ByteArrayClassLoader. That loader is returned for every location, so compiled classes load
 * straight from memory.
 */
package cmg.services.compiler.java;

import java.io.IOException;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;

class DynamicClassFileManager<FileManager> extends ForwardingJavaFileManager<JavaFileManager> {

  private ByteArrayClassLoader classLoader = null;

  DynamicClassFileManager(StandardJavaFileManager mgr) {
    super(mgr);
    try {
      classLoader = new ByteArrayClassLoader();
    } catch (Exception ex) {
      ex.printStackTrace(System.out);
    }
  }

  @Override
  public JavaFileObject getJavaFileForOutput(Location location, String name, JavaFileObject.Kind kind, FileObject sibling) throws IOException {
    // Location and sibling are ignored, so every output, of whatever kind, is kept in memory and
    // never written to disk.
    ByteArrayJavaFileObject co = new ByteArrayJavaFileObject(name, kind);
    classLoader.put(name, co);
    return co;
  }

  @Override
  public ClassLoader getClassLoader(Location location) {
    return classLoader;
  }

}
