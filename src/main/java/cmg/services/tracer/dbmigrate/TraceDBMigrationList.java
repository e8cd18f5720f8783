/*
 * Builds the tracer's database migration steps and returns them sorted. Each step is an
 * AbstractDbMigration whose constructor gets a release string and a number. The final order comes
 * from Collections.sort, not from the order of the add calls.
 */
package cmg.services.tracer.dbmigrate;

import cmg.services.db.AbstractDbMigration;
import cmg.services.tracer.dbmigrate.v7_0.HN78353Migrator;
import cmg.services.tracer.dbmigrate.v7_0.NIP294Migrator;
import cmg.services.tracer.dbmigrate.v7_0.PMR83bMigrator;
import cmg.services.tracer.dbmigrate.v7_0.TracerCaptureFrequencyFilterMigrator;
import cmg.services.tracer.dbmigrate.v7_0.TracerOptimizationMigrator;
import cmg.services.tracer.dbmigrate.v7_1.NIP292Migrator;
import cmg.services.tracer.dbmigrate.v7_2.HO86098Migrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TraceDBMigrationList 
{
	public static List<AbstractDbMigration> getMigratorList()
    {
        // A new list is built on each call, so a caller may change the returned list without
        // affecting later calls.
        List<AbstractDbMigration> theList = new ArrayList<AbstractDbMigration>();
        theList.add( new TracerOptimizationMigrator() );

        //PMR83b: Increase the column length to 400/2000
        theList.add( new PMR83bMigrator() );
        
        //NIP294:
        //refreshInterval column added in FilterSettings
        theList.add( new NIP294Migrator() );
        
        //HN78353
        //ConfigName column added in MapEvent
        theList.add( new HN78353Migrator() );
        
        theList.add( new NIP292Migrator() );
        
        //CaptureFrequencyFilter
        //NthTransaction column added in FilterSettings
        theList.add( new TracerCaptureFrequencyFilterMigrator() );
        
        theList.add( new HO86098Migrator() );
        
        
        // The result follows AbstractDbMigration's natural ordering; because Collections.sort is
        // stable, add order survives only among steps that compare equal.
        Collections.sort(theList);
        return theList;
    }
}
