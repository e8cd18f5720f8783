/*
 * Stores a matrix value as a tab-separated .csv file, as its parent class does, but sends the
 * second column of every row to the converter registered under this class's column key, and reads
 * that column back through readSpecial.
 */
package cmg.util.directoryformat;

import java.io.IOException;

public class DiameterXmlConverter extends MatrixConverter
{
    @Override
    protected String colConvert(Object[][] matrix, int row, int col, String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles) throws IOException
    {
        String cellValue = String.valueOf(matrix[row][col]);
        if(col == 1)
        {
            // The key becomes "DiameterXmlConverter.colum.1", which the mapping ties to an .xml
            // FileConverter; the subject is extended with the row's first cell, so each row's file
            // goes into its own subdirectory.
            String converterKey = getClass().getSimpleName() + ".colum.1";
            cellValue = DirImportExportUtil.convertValueUsingConverter(converterKey, parent, subject + "/" + matrix[row][0], var, cellValue, subFiles);
        }
        return cellValue;
    }

    @Override
    protected void colInputConvert(Object[][] matrix, int row, String[] cols, int col, String fileContents, String type, String arg, String parentPath) throws IOException {
        String value = cols[col];
        if(col == 1)
        {
            // The cell holds the marker written on save, and readSpecial replaces it with the side
            // file's contents.
            value = DirImportExportUtil.readSpecial(value, parentPath);
        }
        matrix[row][col] = value;
    }

}
