package cmg.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Provides utility functions for finding classes by reflection.
 */
public class ReflectionsUtil
{

  /**
   * Returns the classes of the package (not of its sub-packages) found on the class path, in class
   * folders and jar files alike; classes that cannot be loaded are left out.
   */
  public static Collection<Class<?>> getClassesInPackage(String packageName)
  {
    Collection<Class<?>> result = new ArrayList<Class<?>>();
    String path = packageName.replace('.', '/');
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try
    {
      Enumeration<URL> urls = loader.getResources(path);
      while (urls.hasMoreElements())
      {
        URL url = urls.nextElement();
        Collection<String> names = new ArrayList<String>();
        if ("jar".equals(url.getProtocol()))
        {
          JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
          for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
          {
            String name = e.nextElement().getName();
            if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0)
              names.add(name.substring(path.length() + 1));
          }
        }
        else
        {
          String[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).list();
          if (files != null)
            for (String name : files)
              names.add(name);
        }
        for (String name : names)
        {
          if (!name.endsWith(".class"))
            continue;
          try
          {
            result.add(Class.forName(packageName + "." + name.substring(0, name.length() - 6), false, loader));
          }
          catch (Throwable t)
          {
            // not loadable here: left out
          }
        }
      }
    }
    catch (IOException e)
    {
      // the class path cannot be read: nothing is found
    }
    return result;
  }

}
