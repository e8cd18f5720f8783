/*
 * Class loader that defines classes from compiled bytes held in memory, keyed by class name, with
 * the loader of this class as its parent.
 */
package cmg.services.compiler.java;

import java.util.HashMap;
import java.util.Map;

class ByteArrayClassLoader extends ClassLoader {

  private Map<String, ByteArrayJavaFileObject> cache = new HashMap<String, ByteArrayJavaFileObject>();

  public ByteArrayClassLoader() throws Exception {
    super(ByteArrayClassLoader.class.getClassLoader());
  }

  public void put(String name, ByteArrayJavaFileObject obj) {
    cache.put(name, obj);
  }

  /**
   * Reached from loadClass only after the parent fails to find the name, so a class the parent can
   * see is never taken from the cache. An unknown name, or any failure while reading or defining
   * the bytes, ends in ClassNotFoundException.
   */
  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    Class<?> clazz = null;
    try {
      ByteArrayJavaFileObject co = cache.get(name);
      if (co != null) {
        byte[] clazzBytes = co.getClassBytes();
        clazz = defineClass(name, clazzBytes, 0, clazzBytes.length);
      }
    } catch (Exception ex) {
      throw new ClassNotFoundException("Class name: " + name, ex);
    }
    if (clazz == null) {
      throw new ClassNotFoundException(name);
    }
    return clazz;
  }
}
