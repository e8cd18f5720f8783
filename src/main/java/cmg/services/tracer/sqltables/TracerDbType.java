/*
 * Maps a database dialect to the SQL type names used when building table DDL, each constant giving
 * six names in constructor order; UNKNOWN puts "UNKNOWN" in every slot.
 */
package cmg.services.tracer.sqltables;

public enum TracerDbType {
	POSTGRESQL(
			"INTEGER",
			"VARCHAR",
			"BIGINT",
			"TIMESTAMP",
			"BYTEA",
			"BYTEA"),
	MYSQL(
			"INTEGER",
			"VARCHAR",
			"LONG",
			"TIMESTAMP",
			"BLOB",
			"VARBINARY"),
			
	UNKNOWN(
			"UNKNOWN",
			"UNKNOWN",
			"UNKNOWN",
			"UNKNOWN",
			"UNKNOWN",
			"UNKNOWN");

	public final String INTEGER;
	public final String VARCHAR;
	public final String BIGINT;
	public final String TIMESTAMP;
	public final String BYTEA;
	public final String BYTEA1;

	private TracerDbType(String type1, String type2, String type3, String type4, String type5, String type6){
		INTEGER = type1;
		VARCHAR = type2;
		BIGINT  = type3;
		TIMESTAMP = type4;
		BYTEA = type5;
		BYTEA1= type6;
	}

	/**
	 * Matches the standard name case-insensitively against the six field names, so "bigint" on
	 * MYSQL yields "LONG"; any other name, null included, gives "UNKNOWN".
	 */
	public String specificTypeName(String stdTypeName) {
		if ("INTEGER".equalsIgnoreCase(stdTypeName)) {
			return INTEGER;
		} else if ("VARCHAR".equalsIgnoreCase(stdTypeName)) {
			return VARCHAR;
		} else if ("BIGINT".equalsIgnoreCase(stdTypeName)) {
			return BIGINT;
		} else if ("TIMESTAMP".equalsIgnoreCase(stdTypeName)) {
			return TIMESTAMP;
		} else if ("BYTEA".equalsIgnoreCase(stdTypeName)) {
			return BYTEA;
		} else if ("BYTEA1".equalsIgnoreCase(stdTypeName)) {
			return BYTEA1;
		} else{
			return "UNKNOWN";
		}
	}
}
