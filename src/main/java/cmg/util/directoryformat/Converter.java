package cmg.util.directoryformat;

import java.io.IOException;

public abstract class Converter
{
    /**
     * Retrives a value and optionally converts it and maybe even store it as a file and adds it to subFiles
     * @param val
     * @return The value, an url to where it could be find
     * @throws java.io.IOException
     */
    abstract public String convert(String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles) throws IOException;

    /**
     * Reads back the format outputed by the "convert"-method of the Converter.
     * @param type The type of value it is (only usefull if same converter has write the value)
     * @param arg The argument of the type (typical a file name)
     * @param parentPath A prefix that the arg (if a file path) might need to get a absolut or importer root path
     *
     * @return The value that was read (arg might be part of the value)
     */
    abstract public String deconvert(String type, String arg, String parentPath) throws IOException;

}
