/*
 * Stores a serialized matrix value as a tab-separated .csv file. On save,
 * MatrixUtil.matrixDeserialize splits the value into rows of cells, each cell goes through
 * colConvert, and the writer puts tabs between cells and line separators between rows. On load,
 * the file text is split on "\n" and tabs, each cell goes through colInputConvert, and the matrix
 * is serialized again. The two hooks work on one cell at a time and are what subclasses override.
 */
package cmg.util.directoryformat;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.MatrixUtil;

import java.io.IOException;
import java.io.Writer;

public class MatrixConverter extends FileConverter
{
    /**
     * Tab and newline separate cells and rows, so escape rewrites them inside cells.
     */
    public static final String COL_SEP = "\t";
    public static final String ROW_SEP = "\n";

    public MatrixConverter()
    {
        super(".csv");
    }

    @Override
    protected ToWriter getToWriter(final String key, final String parent, final String subject, final String var, final String val, final TouchedFileTracker subFiles)
    {
        // Deserialized once, when the writer is built; if this gives null, the writer writes
        // nothing and the file is left empty.
        final Object[][] matrix = MatrixUtil.matrixDeserialize(val, -1);

        return new ToWriter()
        {
            @Override
            public void run(Writer out) throws IOException
            {
                if (matrix == null)
                {
                    return;
                }
                for (int row = 0; row < matrix.length; row++)
                {
                    for (int col = 0; col < matrix[row].length; col++)
                    {
                        String convertedColumn = colConvert(matrix, row, col, key, parent, subject, var, val, subFiles);
                        out.write(convertedColumn);
                        if(col < matrix[row].length - 1)
                        {
                            out.write(COL_SEP);
                        }
                    }
                    // No separator follows the last row or cell, so the file has no trailing
                    // newline.
                    if(row < matrix.length - 1)
                    {
                        // Rows are joined with LS but split on "\n" when read; readFromFile has
                        // already turned "\r\n" and "\r" into "\n", so either setting of LS reads
                        // back.
                        out.write(DirImportExportUtil.LS);
                    }
                }
            }

        };
    }

    protected String colConvert(Object[][] matrix, int row, int col, String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles) throws IOException
    {
        // String.valueOf turns a null cell into the text "null".
        String columnValue =  String.valueOf(matrix[row][col]);
        columnValue = escape(columnValue);
        return columnValue;
    }

    @Override
    protected String convertInputFromFile(String fileContents, String type, String arg, String parentPath) throws IOException
    {
        // A limit of -1 keeps trailing empty strings: "a\t" gives cells "a" and "", and an empty
        // file gives one row with one empty cell.
        String[] rows = fileContents.split("\n", -1);
        Object[][] matrix = new Object[rows.length][];
        for (int row = 0; row < rows.length; row++)
        {
            String rowString = rows[row];
            String[] cols = rowString.split(COL_SEP, -1);
            matrix[row] = new Object[cols.length];
            for (int col = 0; col < cols.length; col++)
            {
                colInputConvert(matrix, row, cols, col, fileContents, type, arg, parentPath);
            }
        }
        String value = MatrixUtil.matrixSerialize(matrix);
        return value;
    }

    protected void colInputConvert(Object[][] matrix, final int row, String[] cols, final int col, String fileContents, String type, String arg, String parentPath) throws IOException
    {
        String columnValue = cols[col];
        columnValue = unescape(columnValue);
        matrix[row][col] = columnValue;
    }

    private String escape(String columnValue)
    {
        String response = columnValue;
        // Backslashes are doubled first, so those added by the following replacements are not
        // doubled again: a cell holding a, tab, b is written as a, backslash, t, b.
        response = response.replace("\\", "\\\\");
        response = response.replace(COL_SEP, "\\t");
        response = response.replace(ROW_SEP, "\\n");
        response = response.replace("\r", "\\r");
        return response;
    }

    /**
     * A backslash followed by n, r or t becomes a newline, carriage return or tab; followed by any
     * other char it yields that char, so a doubled backslash becomes one. Tracing a, backslash, t,
     * b: 'a' is kept, the backslash moves i to 't', which becomes a tab, then 'b' is kept. A lone
     * trailing backslash is dropped.
     */
    private String unescape(String columnValue)
    {
        char[] chars = columnValue.toCharArray();
        StringBuilder bob = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; i++)
        {
            boolean escape = false;
            if (chars[i] == '\\')
            {
                i++;
                escape = true;
            }
            if (i < chars.length)
            {
                if (escape && chars[i] == 'n' && i > 0 && chars[i - 1] == '\\')
                {
                    bob.append('\n');
                }
                else if (escape && chars[i] == 'r' && i > 0 && chars[i - 1] == '\\')
                {
                    bob.append('\r');
                }
                else if (escape && chars[i] == 't' && i > 0 && chars[i - 1] == '\\')
                {
                    bob.append('\t');
                }
                else
                {
                    bob.append(chars[i]);
                }
            }
        }
        return bob.toString();
    }

}
