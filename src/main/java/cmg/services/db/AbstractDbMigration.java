/*
 * Base for one database migration step tied to a product revision string and build number. The
 * constructor builds a Revision from both and also keeps the raw parts, so the migrator can order
 * steps and also write the parts back to its settings file. Ordering and equality both go through
 * Revision.compareTo, so two steps with the same revision count as equal.
 */
package cmg.services.db;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Revision;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.logging.Logger;

public abstract class AbstractDbMigration implements DbMigration, Comparable<AbstractDbMigration> {
    protected Revision myRevision = null;

    private String productRevStr = null;
    private int buildNum = 0;

    private static final String LOGGER_NAMESPACE = "module.Online Module";

    protected AbstractDbMigration(String aProductRevision, int aBuildNumber) {
        myRevision = new Revision(aProductRevision, aBuildNumber);
        productRevStr = aProductRevision;
        buildNum = aBuildNumber;        
    }
    
    public Revision getRevision() {
        return myRevision;
    }

    @Override
    public int compareTo(AbstractDbMigration theOther) {
        return myRevision.compareTo(theOther.getRevision());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AbstractDbMigration) {
            return compareTo((AbstractDbMigration) obj) == 0;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return 31 + myRevision.hashCode();
    }

    public String getRevisionString() {
        return productRevStr;
    }

    public int getBuildNum() {
       return buildNum;
    }
    
    /**
     * Shared by subclasses and created under the same logger namespace that DbMigrator uses.
     */
    public static final Logger myLogger =
            LoggerFactory.createLogger(LOGGER_NAMESPACE);
}
