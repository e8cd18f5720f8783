package cmg.util.directoryformat;

import com.ericsson.cm.common.util.ByteEncoding;

public class TextEditorPropertyConverter extends FileConverter
{
    public TextEditorPropertyConverter(String fileEnding)
    {
        super(fileEnding);
    }

    /**
     * Decodes a string property value to 8 bit binary
     *
     * @param val - a string containing encoded property values
     * @return A writer of the decoded String.
     */
    @Override
    protected ToWriter getToWriter(String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles)
    {
        val = ByteEncoding.decodeValueAsString(val);
        return super.getToWriter(key, parent, subject, var, val, subFiles);
    }

    /**
     * this method encodes a 8 bit property value to an encoded String.
     *
     * @param fileContents - a String containing the property value
     * @return An encoded String, containing the property value
     */
    @Override
    protected String convertInputFromFile(String fileContents, String type, String arg, String parentPath)
    {
        String val = ByteEncoding.encodeValueAsString(fileContents);
        return val;
    }
}
