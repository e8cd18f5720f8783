/*
 * Records which files under a directory are not written during a save. The constructor collects,
 * recursively, every file that passes the filter; remove untracks a file once it is written;
 * removeUnthouchedFiles deletes what is left, along with a parent directory it leaves empty. Paths
 * are stored absolute, so relative and absolute File objects match.
 */
package cmg.util.directoryformat;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

public class TouchedFileTracker
{

    private final HashSet<File> subFiles = new HashSet<File>();

    public TouchedFileTracker(File target, FileFilter fileFilter)
    {
        addFiles(target, fileFilter);

    }

    private void addFiles(File target, FileFilter fileFilter)
    {
        // listFiles returns null when target is not a readable directory, and then nothing is
        // tracked; directories themselves are never recorded, only the files inside them.
        File[] listFiles = target.listFiles(fileFilter);
        if (listFiles == null)
        {
            return;
        }
        for (File f : listFiles)
        {
            if (f.isDirectory())
            {
                addFiles(f, fileFilter);
            }
            else
            {
                subFiles.add(f.getAbsoluteFile());
            }
        }


    }

    protected HashSet<File> getSubFiles()
    {
        return subFiles;
    }
    /**
     * Removes a file from the trakers
     *
     * @param file
     * @return true if the file was tracked, false if the file was not tracked.
     */
    public boolean remove(File file)
    {
        if (subFiles.remove(file.getAbsoluteFile()))
        {
            return true;
        }

        return false;
    }

    public void removeUnthouchedFiles()
    {
        for (File f : subFiles)
        {
            if (!f.delete())
            {
                System.err.println("Unable to remove file: " + f);
            }
            File parentFile = f.getParentFile();

            if (parentFile == null)
            {
                System.err.println("File does not have a parent! (File: " + f + ")");
                break;
            }
            String[] list = parentFile.list();
            // Only the deleted file's own parent is removed, and only when it is left empty.
            if (list != null && list.length == 0)
            {
                if (!parentFile.delete())
                {
                    System.err.println("Unable to delete parent directory! (File: " + parentFile + ")");

                }
            }

        }
    }
}
