/*
 * Widens MapKey and MapValue in the Map table and ParameterName and ParamValue in FilterParameters
 * to 400 or 2000 characters. All eight alters share one Statement, and the method returns true
 * only if every one of them succeeds.
 */
package cmg.services.tracer.dbmigrate.v7_0;

import cmg.services.db.AbstractDbMigration;
import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.SQLException;
import java.sql.Statement;

/**
	PMR83b: Increase the column length to 400/2000.
 */
public class PMR83bMigrator extends AbstractDbMigration
{  
	public PMR83bMigrator()
	{
	    super("CXC_172_8170_R2G11",3234);
	}
    
	public boolean migrateDb(ConnectionWrapper connection)
	{
	    boolean isMigrateDb = false;
		try (Statement stmt = connection.getConnection().createStatement())
		{
			// Each column is first altered to the BYTEA1 type at the target length, then to
			// VARCHAR at the same length with the utf8 character set; every column goes through
			// these two steps in this order.
			stmt.executeUpdate("alter table Map modify MapKey  "+TraceServerImpl.tracerDbType.BYTEA1+"(400)" );
			stmt.executeUpdate("alter table Map modify MapKey "+TraceServerImpl.tracerDbType.VARCHAR+" (400) character set utf8" );
			stmt.executeUpdate("alter table Map modify MapValue "+TraceServerImpl.tracerDbType.BYTEA1+"(2000)" );
			stmt.executeUpdate("alter table Map modify MapValue "+TraceServerImpl.tracerDbType.VARCHAR+" (2000) character set utf8" );
			stmt.executeUpdate("alter table FilterParameters modify ParameterName "+TraceServerImpl.tracerDbType.BYTEA1+"(400)" );
			stmt.executeUpdate("alter table FilterParameters modify ParameterName "+TraceServerImpl.tracerDbType.VARCHAR+"(400) character set utf8" );
			stmt.executeUpdate("alter table FilterParameters modify ParamValue "+TraceServerImpl.tracerDbType.BYTEA1+"(400)" );
			stmt.executeUpdate("alter table FilterParameters modify ParamValue "+TraceServerImpl.tracerDbType.VARCHAR+"(400) character set utf8");
			isMigrateDb = true;
		}
		catch (SQLException ex) 
		{
			// A failure at any statement skips the rest and the method returns false; alters that
			// already ran are not undone here.
			ex.printStackTrace();
			isMigrateDb = false;
		}		
		return isMigrateDb;
	}
}
