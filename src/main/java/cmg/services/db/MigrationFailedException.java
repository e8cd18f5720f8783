/*
 * Checked exception that DbMigrator throws when a migration step reports failure, which stops the
 * remaining steps. The constructors mirror those of Exception.
 */
package cmg.services.db;

public class MigrationFailedException extends Exception {

    private static final long serialVersionUID = -7175102299359917698L;

    public MigrationFailedException() {

    }

    public MigrationFailedException(String message) {
        super(message);
    }

    public MigrationFailedException(Throwable cause) {
        super(cause);
    }

    public MigrationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

}
