/*
 * Saves an IniFile as a directory with one .ini file per subject, and loads such a directory back
 * into an IniFile. On save, a value whose variable name starts with a key of the mapping table
 * goes to that converter, which may write it to a side file and return a marker naming its key and
 * an argument; on load, readSpecial spots such markers and asks the converter of that key to
 * rebuild the value. A TouchedFileTracker lists the files present before the save, each written
 * file is untracked, and the leftovers are deleted afterwards. An existing file is rewritten only
 * when its new content differs.
 */
package cmg.util.directoryformat;

import cmg.util.ZipFileBackupUtil;

import com.ericsson.cm.common.util.IniFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DirImportExportUtil
{
    /**
     * A value counts as a marker only when it starts with SPECIAL_START and ends with SPECIAL_END;
     * type and argument sit between them, split at a ":".
     */
    public static String SPECIAL_START = "$#&{";
    public static String SPECIAL_END = "}";

    /**
     * Separator written after each var=value line and between matrix rows; it comes from the
     * system property gitexport.line.separator and is "\n" when that is unset.
     */
    public static String LS = System.getProperty("gitexport.line.separator","\n");

    /**
     * Hides names starting with a dot from the backup and from TouchedFileTracker; because the
     * tracker lists through this filter, such directories are not descended into either, so their
     * files are never deleted.
     */
    private static FileFilter backupFileFilter = new FileFilter()
    {
        public boolean accept(File pathname)
        {
            return !(pathname.getName().startsWith("."));
        }
    };


    /**
     * The same key serves both directions: convertValue picks entries whose key is a prefix of the
     * variable name, convertValueUsingConverter looks a key up exactly, and readSpecial looks up
     * the type named in a marker, which FileConverter fills with the key it was called under.
     */
    public static final HashMap<String, Converter> mapping = new HashMap<String, Converter>();


    static
    {
        
        // saveFile calls this entry directly for null or empty values.
        mapping.put("null", new NullConverter());
        mapping.put("outStream", new CommaSeperatedListConverter());

        mapping.put("ASN1Profile.tree", new TextEditorPropertyConverter(".xml"));
        mapping.put("WebServicesBETreeProfile.tree", new TextEditorPropertyConverter(".xml"));
        mapping.put("WebServicesFEConsoleProfile.myConsoleString", new TextEditorPropertyConverter(".xml"));
        mapping.put("WebServicesFETreeProfile.tree", new TextEditorPropertyConverter(".xml"));
        mapping.put("DatabaseLookupEditorProfile.textEditorString", new TextEditorPropertyConverter(".txt"));
        mapping.put("DiameterEditorProfile.textEditorString", new TextEditorPropertyConverter(".xml"));
        mapping.put("FormatterEditorProfile.textEditorString", new TextEditorPropertyConverter(".xml"));
        mapping.put("HttpBackendEditorProfile.textEditorString", new TextEditorPropertyConverter(".xml"));
        mapping.put("JavaFormatterEditorProfile.textEditorString", new TextEditorPropertyConverter(".java"));
        mapping.put("ModuleWrapperEditorProfile.textEditorString", new TextEditorPropertyConverter(".xml"));
        mapping.put("NoteBookProfile.noteBookString", new TextEditorPropertyConverter(".txt"));
        mapping.put("RadiusEditorProfile.textEditorString", new TextEditorPropertyConverter(".xml"));
        mapping.put("ValueRouterEditorProfile.textEditorString", new TextEditorPropertyConverter(".java"));
        mapping.put("WebServicesFEEditorProfile.textEditorString", new TextEditorPropertyConverter(".java"));

        mapping.put("JobConstantsProfile.constants", new MatrixConverter());
        mapping.put("ParameterDirectoryProfile.parameters", new MatrixConverter());

        mapping.put("DiameterProtocolDefinitionProfile.definitions", new DiameterXmlConverter());
        // Reached by exact key from DiameterXmlConverter, which writes the second cell of each row
        // to its own .xml file.
        mapping.put("DiameterXmlConverter.colum.1", new FileConverter(".xml"));

    }

    /**
     * Should be used to get the filter for backup of allready existing files.
     *
     * @return
     */
    public static FileFilter getBackupFilter()
    {
        return backupFileFilter;
    }

    /**
     * Saves the inifile in to the directory by storing each subjet as a file
     * directly under the directory.
     *
     * @param target The directory to store the configletvalues in.
     * @param inifile
     * @throws IOException
     */
    public static void saveFile(File target, final IniFile inifile) throws IOException
    {
        // An existing directory is backed up before it is updated in place; a missing one is
        // created together with its parents.
        if (target.exists())
        {
            ZipFileBackupUtil.backupOldConfiguration(target, 10, getBackupFilter());
        }
        else
        {
            target.mkdirs();
        }
        // Snapshot of every visible file before anything is written; each file written below is
        // removed from it, so the leftovers are files for content that is no longer in the
        // IniFile.
        final TouchedFileTracker subFiles = new TouchedFileTracker(target, getBackupFilter());
        // The trailing separator lets converters build paths by plain concatenation, such as
        // parent + subject + "/" + key + fileEnding.
        final String parent = target.getAbsolutePath() + File.separator;

        final String[] subjects = inifile.getSubjects();
        for (final String subject : subjects)
        {
            // One file per subject: subject "Jobs" gives Jobs.ini directly under target.
            String pathname = parent + subject + ".ini";
            File file = new File(pathname);
            // This file is written through writeToFileIfNeeded, which does not touch the tracker,
            // so it is untracked here by hand to keep the cleanup from deleting it.
            subFiles.remove(file);

            final String[] vars = inifile.getVariables(subject);

            // A fixed variable order means saving an unchanged IniFile produces identical text, so
            // the comparison in writeToFileIfNeeded leaves the file as it is.
            Arrays.sort(vars);

            // The body runs inside writeToFileIfNeeded; converters called from it write their side
            // files and untrack them while the .ini text is still being produced.
            ToWriter writeToStream = new ToWriter()
            {

                public void run(Writer out) throws IOException
                {
                    for (String var : vars)
                    {
                        if (var == null)
                        {
                            continue;
                        }
                        String val = inifile.getValue(subject, var);
                        // Null and empty values become the "null" marker, which loads back as "".
                        if (val == null || val.isEmpty())
                        {
                            val = convertValueUsingConverter("null", parent, subject, var, val, subFiles);
                        }
                        else
                        {
                            // Other values go to the first prefix-matching converter that returns
                            // a result, or stay unchanged.
                            val = convertValue(subFiles, parent, subject, var, val);
                        }
                        // getInputStream splits each line at its first "=", so the variable name
                        // must not contain one, while the value may.
                        out.write(var);
                        out.write("=");
                        out.write(val);
                        out.write(LS);
                    }
                }
            };
            writeToFileIfNeeded(file, writeToStream);

        }
        // Runs only after every subject and side file has been written, so only files not produced
        // by this save are deleted.
        subFiles.removeUnthouchedFiles();
    }

    /**
     * Scans every mapping entry whose key is a prefix of var; a converter returning null is
     * skipped and the next match is tried, and the first non-null result is used. With several
     * matching keys, HashMap iteration order decides which one is tried first. No match returns
     * val unchanged.
     */
    private static String convertValue(final TouchedFileTracker subFiles, final String parent, final String subject, final String var, String val) throws IOException
    {
        for (Map.Entry<String, Converter> e : mapping.entrySet())
        {
            String converterKey = e.getKey();
            if (var.startsWith(converterKey) && val.length() > 0)
            {
                Converter converter = e.getValue();
                String newValue = converter.convert(converterKey, parent, subject, var, val, subFiles);
                if (newValue == null)
                {
                    continue;
                }
                else
                {
                    val = newValue;
                    break;
                }
            }
        }
        return val;
    }

    /**
     * Exact lookup by key: an unknown key returns val unchanged, and a found converter's result is
     * returned as it is, even null.
     */
    static String convertValueUsingConverter(String converterKey, final String parent, final String subject, final String var, String val, final TouchedFileTracker subFiles) throws IOException
    {
        Converter converter = mapping.get(converterKey);
        if (converter == null)
        {
            return val;
        }
        String convertedValue = converter.convert(converterKey, parent, subject, var, val, subFiles);
        return convertedValue;
    }

    /**
     * Writes the content produced by writeToStream to the given file and removes it from
     * subfiles
     *
     * @param filePath
     * @param subFiles
     * @param writeToStream
     * @throws IOException
     * @throws NullPointerException
     */
    static void writeToFile(String filePath, TouchedFileTracker subFiles, ToWriter writeToStream) throws IOException
    {
        File file = new File(filePath);
        if (file == null)
        {
            throw new NullPointerException("File was not created for: " + filePath);
        }
        // Untracking keeps removeUnthouchedFiles from deleting the file; the tracker compares
        // absolute paths, so relative and absolute paths match.
        subFiles.remove(file);

        writeToFileIfNeeded(file, writeToStream);

    }

    /**
     * A new file is written straight to disk after its parent directories are created; for an
     * existing file the output is first collected in memory and written only if it differs from
     * what is on disk.
     */
    private static void writeToFileIfNeeded(File file, ToWriter writeToStream) throws IOException
    {
        BufferedWriter out = null;

        CharArrayWriter stringBuffert = null;
        if (file.exists())
        {
            stringBuffert = new CharArrayWriter();
            out = new BufferedWriter(stringBuffert);
        }
        else
        {
            File fileParent = file.getParentFile();
            if(fileParent != null)
            {
                fileParent.mkdirs();
            }
            FileWriter fileWriter = new FileWriter(file);
            out = new BufferedWriter(fileWriter);
        }

        try
        {
            writeToStream.run(out);
        }
        finally
        {
            // Closing flushes the BufferedWriter into the file or the buffer, so the comparison
            // below must come after it or it would see only part of the output.
            out.close();
        }
        if (stringBuffert != null)
        {
            try
            {
                compareFileAndWriteIfDiffrent(file, stringBuffert);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Comparison and rewrite errors are printed and rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    private static void compareFileAndWriteIfDiffrent(File file, CharArrayWriter buffer) throws IOException
    {
        // Any nonzero result means the file differs from the buffer and is overwritten completely.
        if (compareFileAndBuffer(file, buffer.toCharArray()) != 0)
        {
            FileWriter out = new FileWriter(file);
            try
            {
                buffer.writeTo(out);
            }
            finally
            {
                out.close();
            }
        }
    }

    /**
     * Compares char by char: 0 when equal, -1 when the file ends before the buffer, -2 at the
     * first differing char, 1 when the reader reports more input after the buffer. Buffer "ab"
     * against file "abc" gives 1, against "a" gives -1, against "ax" gives -2.
     */
    private static int compareFileAndBuffer(File file, char[] charArray) throws IOException
    {
        FileReader fileReader = new FileReader(file);
        try
        {
            int read = -1;
            for (int i = 0; i < charArray.length; i++)
            {
                read = fileReader.read();
                if (read == -1)
                {
                    return -1;
                }
                if (((char) read) != charArray[i])
                {
                    return -2;
                }
            }
            if (fileReader.ready())
            {
                return 1;
            }
        }
        finally
        {
            fileReader.close();
        }
        return 0;
    }

    /**
     * Loads the ini files of a directory
     *
     * @param target
     * @return A inifile object of the contents of the directory
     */
    public static IniFile loadFile(File target)
    {
        try
        {
            // The whole directory is merged into one ini-format stream in memory, which IniFile
            // then parses.
            ByteArrayInputStream inputStream = getInputStream(target);
            IniFile iniFile = new IniFile(inputStream);
            inputStream.close();
            return iniFile;
        } catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    private static ByteArrayInputStream getInputStream(File target) throws IOException
    {
        if (!target.isDirectory())
        {
            throw new IllegalArgumentException("Supplied target is not a directory. Target: '" + target + "'");
        }

        if (!target.canRead())
        {
            throw new IllegalArgumentException("Supplied target directory can not be read. Target: '" + target + "'");
        }

        // Only direct children ending in .ini are read; subdirectories holding side files are
        // reached only through markers.
        File[] listFiles = target.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                return pathname.getName().endsWith(".ini");
            }
        });
        // Base for the relative marker arguments, matching the parent path used when saving.
        String parentPath = target.getPath() + File.separator;

        StringBuilder sb = new StringBuilder();

        for (File subjectFile : listFiles)
        {
            String filename = subjectFile.getName();
            // Strips the four characters of ".ini": "Jobs.ini" gives subject "Jobs".
            String subject = filename.substring(0, filename.length() - 4);
            String line = null;
            BufferedReader reader = new BufferedReader(new FileReader(subjectFile));
            try
            {
                // Rebuilds each file as a [subject] section, its var=value lines and a blank line.
                sb.append("[").append(subject).append("]").append(LS);
                while ((line = reader.readLine()) != null)
                {
                    int indexOf = line.indexOf("=");
                    if (indexOf < 0)
                    {
                        // Lines without "=" are dropped.
                        continue;
                    }
                    String var = line.substring(0, indexOf);
                    // Splits at the first "=": "a=b=c" gives var "a" and val "b=c", and "a=" gives
                    // an empty val.
                    String val = line.length() < indexOf + 1 ? "" : line.substring(indexOf + 1);

                    // Markers are expanded here, so IniFile receives the restored values.
                    val = readSpecial(val, parentPath);
                    sb.append(var).append("=").append(val).append(LS);
                }
                sb.append(LS);
            }
            finally
            {
                reader.close();
            }
        }

        // String.getBytes() encodes with the platform default charset.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(sb.toString().getBytes());
        return byteArrayInputStream;
    }

    /**
     * A marker must start with SPECIAL_START and end with SPECIAL_END; the type runs from after
     * SPECIAL_START to the first ":", and the argument from after that ":" to SPECIAL_END. For a
     * saved JobConstantsProfile.constants value in subject "Jobs", the type is
     * "JobConstantsProfile.constants" and the argument "Jobs/JobConstantsProfile.constants.csv".
     * Without a ":" the value is returned unchanged.
     */
    static String readSpecial(String val, String parentPath) throws IOException
    {
        if (val.startsWith(SPECIAL_START) && val.endsWith(SPECIAL_END))
        {
            int separatorIndex = val.indexOf(":", SPECIAL_START.length() - 1);
            if (separatorIndex < 0)
            {
                return val;
            }
            String type = val.substring(SPECIAL_START.length(), separatorIndex);
            String arg = val.substring(separatorIndex + 1, val.length() - SPECIAL_END.length());

            Converter converter = mapping.get(type);
            val = converter.deconvert(type, arg, parentPath);
            return val;
        }
        return val;
    }

    /**
     * Reads the file through DirectoryImportExportUtil.readFromIOStream.
     * @param filePath
     * @return The content of the file with lf line-endings.
     * @throws IOException
     * @throws NullPointerException
     */
    static String readFromFile(String filePath) throws IOException
    {
        FileReader in = new FileReader(filePath);
        if (in == null)
        {
            throw new NullPointerException("No FileReader created for: " + filePath);
        }

        try
        {
            // Read with the platform default charset, then line endings are normalised to "\n".
            return readFromIOStream(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Reads through an IOreader an replaces cr and crlf line-endings with lf
     * @param in The IOReader
     * @return The line
     * @throws IOException
     */
    static String readFromIOStream(Reader in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int tmp;
        char lastC = 0;
        while ((tmp = in.read()) != -1)
        {
            char c = (char) tmp;
            // The '\n' for a '\r' is emitted when the next char arrives: a following '\n' is
            // dropped as the second half of the pair, and a following '\r' is held back until its
            // own successor. "a\r\nb" gives "a\nb", "a\rb" gives "a\nb", and "\r\r" gives "\n\n".
            if (lastC == '\r')
            {
                sb.append('\n');
                if (c != '\n' && c != '\r')
                {
                    sb.append(c);
                }
            }
            else if (c != '\r')
            {
                sb.append(c);
            }
            lastC = c;
        }
        // A trailing '\r' has no successor, so its '\n' is added here.
        if (lastC == '\r')
        {
            sb.append('\n');
        }

        return sb.toString();
    }

    /**
     * Relative path through file URIs, with "/" separators: parent "/t/" and file "/t/Jobs/x.csv"
     * give "Jobs/x.csv".
     */
    static String relativize(String subFilename, String parent)
    {
        URI uri = new File(subFilename).toURI();
        URI uri2 = new File(parent).toURI();
        String relative = uri2.relativize(uri).getPath();
        return relative;
    }



}
