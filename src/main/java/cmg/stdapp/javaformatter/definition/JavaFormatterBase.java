package cmg.stdapp.javaformatter.definition;

import cmg.services.compiler.JavaActivityBase;

/**
 * Super class of the compiled code of a Java Formatter.
 */
public abstract class JavaFormatterBase extends JavaActivityBase implements JavaFormatterInterface {
}
