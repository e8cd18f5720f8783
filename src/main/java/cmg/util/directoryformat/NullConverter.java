/*
 * Writes null or empty values as a marker of type "null" with no argument; reading it back gives
 * "".
 */
package cmg.util.directoryformat;

public class NullConverter extends Converter
{

    @Override
    public String convert(String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles)
    {
        return DirImportExportUtil.SPECIAL_START + "null:" + DirImportExportUtil.SPECIAL_END;
    }

    @Override
    public String deconvert(String type, String arg, String parentPath)
    {
        return "";
    }
}
