/*
 * Maps generic column type names to each database's own SQL type names, and holds each database's
 * row-lock suffix; a caller picks a constant and asks specificTypeName for a type.
 */
package cmg.stdapp.database;

public enum DbType {
    MYSQL    ("LONGTEXT", "VARBINARY(4096)", "BIGINT", "VARCHAR", "TINYINT",      " for update"),
    SOLIDDB  ("CLOB",     "LONG VARBINARY",  "BIGINT", "VARCHAR", "TINYINT",      " for update"),
    HSQLDB   ("LONGVARCHAR", "LONGVARBINARY", "BIGINT", "VARCHAR", "TINYINT",     ""),
    TIMESTEN ("VARCHAR2(4096)",     "VARBINARY(4096)", "TT_BIGINT", "VARCHAR", "TT_TINYINT",     " for update"),
    POSTGRESQL ("TEXT",    "BYTEA",     "BIGINT", "VARCHAR", "SMALLINT",     " for update"),
    UNKNOWN  ("UNKNOWN",  "UNKNOWN",         "UNKNOWN", "UNKNOWN", "UNKNOWN",     "");

    /**
     * These fields are declared in a different order from the constructor parameters; each
     * constant's arguments follow the constructor order, so the fourth is the VARCHAR name and the
     * fifth the TINYINT name.
     */
    public final String CLOB, BLOB, BIGINT, TINYINT, VARCHAR, FOR_UPDATE;

    private DbType (String clobTypeName, String blobTypeName,
                    String bigintTypeName, String varcharTypeName,
                    String tinyintTypeName, String forUpdate) {
        CLOB = clobTypeName;
        BLOB = blobTypeName;
        BIGINT = bigintTypeName;
        VARCHAR = varcharTypeName;
        TINYINT = tinyintTypeName;
        FOR_UPDATE = forUpdate;
    } // DbType constructor


    /**
     * Matches case-insensitively, so "clob" on POSTGRESQL gives "TEXT"; any other name, null
     * included, gives "UNKNOWN", and FOR_UPDATE is never returned here.
     */
    public String specificTypeName (String standardName) {
        if ("CLOB".equalsIgnoreCase(standardName)) {
            return CLOB;
        } else if ("BLOB".equalsIgnoreCase(standardName)) {
            return BLOB;
        } else if ("BIGINT".equalsIgnoreCase(standardName)) {
            return BIGINT;
        } else if ("TINYINT".equalsIgnoreCase(standardName)) {
            return TINYINT;
        } else if ("VARCHAR".equalsIgnoreCase(standardName)) {
            return VARCHAR;
        }
        return "UNKNOWN";
    } // specificTypeName

}
