package cmg.stdapp.javaformatter.definition;

import cmg.stdapp.javaformatter.DataObject;

/**
 * The code of a Java Formatter: initialize runs once when it has been compiled, format on each map
 * event that passes.
 */
public interface JavaFormatterInterface {

    public void initialize();

    public void format(DataObject data) throws Exception;
}
