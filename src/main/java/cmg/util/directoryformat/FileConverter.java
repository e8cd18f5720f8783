/*
 * Moves a value into its own file under the save directory and replaces it in the .ini with a
 * marker holding the converter key and the file's path relative to the parent; deconvert reads
 * that file back. Subclasses change what is written through getToWriter and how the read text
 * becomes a value again through convertInputFromFile.
 */
package cmg.util.directoryformat;

import java.io.IOException;

public class FileConverter extends Converter
{

    /**
     * Appended to the file name, such as ".xml" or ".csv".
     */
    protected final String fileEnding;

    public FileConverter(String fileEnding)
    {
        this.fileEnding = fileEnding;
    }

    @Override
    public String convert(String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles) throws IOException
    {

        String convertedFile = convertToFile(key, parent, subject, var, val, subFiles);
        String relativize = DirImportExportUtil.relativize(convertedFile, parent);

        // Key "RadiusEditorProfile.textEditorString" in subject "S" gives the argument
        // "S/RadiusEditorProfile.textEditorString.xml"; readSpecial splits at the first ":", so
        // the key must not contain one.
        String newVal = DirImportExportUtil.SPECIAL_START + key + ":" + relativize + DirImportExportUtil.SPECIAL_END;
        return newVal;
    }


    /**
     * Writes the file and returns it's name.
     * (default implementation stores val at $parent$subject/$key$fileEnding)
     *
     * @param parent
     * @param subject
     * @param var
     * @param val
     * @param subFiles
     * @return The file name that was written.
     */
    protected String convertToFile(String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles) throws IOException
    {
        // The file is named after the converter key, not the variable; writeToFile untracks it so
        // the cleanup after the save keeps it.
        final String fileName = parent + subject + "/" + key + fileEnding;

        ToWriter writeToStream = getToWriter(key, parent, subject, var, val, subFiles);
        DirImportExportUtil.writeToFile(fileName, subFiles, writeToStream);
        return fileName;
    }

    protected ToWriter getToWriter(String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles)
    {
        ToWriter writeToStream = new StringToWriter(val);
        return writeToStream;
    }

    @Override
    public String deconvert(String type, String arg, String parentPath) throws IOException
    {
        // arg is relative to parentPath, mirroring relativize on save; readFromFile turns its line
        // endings into "\n" before subclasses see the text.
        String filePath = parentPath + arg;
        String fileContents = DirImportExportUtil.readFromFile(filePath);
        fileContents = convertInputFromFile(fileContents, type, arg, parentPath);
        return fileContents;
    }

    protected String convertInputFromFile(String fileContents, String type, String arg, String parentPath) throws IOException
    {
        return fileContents;
    }
}
