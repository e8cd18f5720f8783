/*
 * Collects the annotation instances of one type found on the classes of a package, with
 * ReflectionsUtil supplying the class list.
 */
package cmg.util;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides utility functions for manipulating Java annotations.
 */
public class AnnotationsUtil
{

  public static <T extends Annotation> Collection<T> listClassesWithAnnotationWithinPackage(Class<T> annotation,
                                                                                            String packageName)
  {
    Collection<T> result = new ArrayList<T>();
    Collection<Class<?>> classes = ReflectionsUtil.getClassesInPackage(packageName);
    for (Class<?> cl : classes)
    {
      T agent = cl.getAnnotation(annotation);
      // Classes without the annotation yield null and are skipped, so the result may be empty but
      // never holds nulls.
      if (null != agent)
        result.add(agent);
    }
    return result;
  }

}
