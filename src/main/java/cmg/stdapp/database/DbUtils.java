/*
 * Turns a SQLException and every exception chained behind it into one readable string, optionally
 * with stack traces.
 */
package cmg.stdapp.database;

import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

public class DbUtils {
    public static String sqlError(SQLException e) {
        return sqlError(e, false);
    } // sqlError (e)

    public static String sqlError(SQLException e, final boolean printStack) {
        final StringBuilder bob = new StringBuilder("SQL Error:\n");
        while (e != null) {
            bob.append(" SQL State: ").append(e.getSQLState());
            bob.append("; Vendor   : ").append(e.getErrorCode());
            bob.append("; Message  : ").append(e.getMessage());
            bob.append("; ");
            if (printStack) {
                // Captures the trace into the same builder one byte at a time, casting each byte
                // to a char.
                e.printStackTrace(new PrintStream(new OutputStream() {
                    public void write(int b) {
                        bob.append((char) b);
                    }
                }));
            }
            // Moving to the next exception before appending ';' ends every entry with "; ;", and
            // the loop stops once getNextException returns null.
            e = e.getNextException();
            bob.append(';');
        } // while (e != null)
        return bob.toString();
    } // sqlError
}
