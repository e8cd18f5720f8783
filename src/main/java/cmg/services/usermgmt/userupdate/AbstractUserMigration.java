package cmg.services.usermgmt.userupdate;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Revision;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.IniFile;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This abstract class will have to be extended when updating of the
 * user database needs to be performed. All concrete implementations of
 * this class shall be added to the
 * {@link UserUpdater#getMigratorList()} method with proper ordering.
 * <p>
 * Each new implementation will have to override the
 * {@link #migrateUser(UserManager, IniFile)} method.
 * <p>
 * The {@link #myRevision} will have to be formed correctly so the new subclass
 * is not overriden if the user system does not need to be updated.
 * <p>
 * The new class will also need to override {@link #hashCode()} if it
 * has a field.
 */
public abstract class AbstractUserMigration implements UserMigration,
        Comparable<AbstractUserMigration>
{
    /**
     * The revision of the impl object.
     */
    protected final Revision myRevision;
    /**
     * Same namespace as UserUpdater, so migration steps and the updater write to one logger.
     */
    private static final String LOGGER_NAMESPACE = "module.User Management.User Manager";

    /**
     * Constructs the object with the passed arguments.
     * 
     * @param aProductRevision
     *            the revision of the product.
     * @param aBuildNumber
     *            the build number of the product.
     */
    protected AbstractUserMigration(final String aProductRevision,
            final int aBuildNumber)
    {
        // The revision is the only identity of a migration: compareTo, equals and hashCode all use
        // it, so two migrators with equal revisions are equal regardless of their class.
        myRevision = new Revision(aProductRevision, aBuildNumber);
    }

    /**
     * Constructs the object with the passed aProductRevision. The build version
     * will be set to 0.
     * 
     * @param aProductRevision
     *            the revision of the product.
     */
    protected AbstractUserMigration(final String aProductRevision)
    {
        // A revision given without a build number gets build 0.
        this(aProductRevision, 0);
    }

    /**
     * Gets the revision of this update.
     */
    public Revision getRevision()
    {
        return myRevision;
    }

    // Implementing Comparable
    /**
     * Compares this implementation with the one passed as an argument.
     * 
     * @param anOther
     *            an other implementation to compare this one with.
     * @return Integer value depending on if anOther is an version higher or
     *         lower than this one
     */
    @Override
    public int compareTo(final AbstractUserMigration anOther)
    {
        // UserUpdater sorts its migrators with this ordering and runs them in ascending revision
        // order.
        return myRevision.compareTo(anOther.getRevision());
    }

    // Overrides Object
    /**
     * Checks if this object equals another.
     * 
     * @param obj
     *            another object to check for equality with.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // instanceof is false for null, so a null argument returns false.
        if (null != obj && obj instanceof AbstractUserMigration)
        {
            // Equality is defined by revision only, which keeps equals consistent with compareTo.
            return compareTo((AbstractUserMigration) obj) == 0;
        }
        return false;
    }

    /**
     * Gets the hash code for this object.
     */
    @Override
    public int hashCode()
    {
        // Hashes only the revision so equal migrations hash alike.
        return myRevision.hashCode();
    }

    /** Our logger. */
    public static final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

    /**
     * Will remove the passed property from the passed subject. This method will
     * be used to deal with removed parameters in the ini-file.
     * 
     * @param propertyToDelete
     *            the property/parameter name to be deleted.
     * @param iniFile
     *            the ini file to manipulate.
     * @param subject
     *            the subject to manipulate.
     */
    public static void deleteProperty(
            final String propertyToDelete, final IniFile iniFile,
            final String subject)
    {
        informChange(iniFile.fileName, subject, "Removing property="
                + propertyToDelete + "");
        iniFile.deleteValue(subject, propertyToDelete);
    }

    /**
     * Will change the name of the passed parameter.
     * 
     * @param oldPropertyName
     *            the name of the old property
     * @param newPropertyName
     *            the name of the new property (what the old will be changed to)
     * @param iniFile
     *            the ini file to manipulate.
     * @param subject
     *            the subject to manipulate.
     */
    public static void changePropertyName(final String oldPropertyName,
            final String newPropertyName, final IniFile iniFile,
            final String subject)
    {
        // The value is read first because the old key is deleted below. Copying before deleting
        // means the value exists under at least one name at every step.
        String value = iniFile.getValue(subject, oldPropertyName);
        // Creating the new parameter
        iniFile.setValue(subject, newPropertyName, value);
        informChange(iniFile.fileName, subject, "Copying property="
                + oldPropertyName + " to new property=" + newPropertyName);
        // Removing the old
        iniFile.deleteValue(subject, oldPropertyName);
        informChange(iniFile.fileName, subject, "Removing property="
                + oldPropertyName);
    }

    /**
     * Will change the passed paramter to the passed new value.
     * 
     * @param propertyName
     *            name of the property to change.
     * @param newValue
     *            which value the property should be replaced with.
     * @param iniFile
     *            the iniFile to update.
     * @param subject
     *            the subject to update.
     */
    public static void changeProperty(final String propertyName,
            final String newValue, final IniFile iniFile, final String subject)
    {
        // The old value is read only for the log message. The new value replaces it whatever it
        // was.
        String value = iniFile.getValue(subject, propertyName);
        iniFile.deleteValue(subject, propertyName);
        iniFile.setValue(subject, propertyName, newValue);
        informChange(iniFile.fileName, subject, "Changing property="
                + propertyName + " from value=" + value + " to new value="
                + newValue);
    }

    /**
     * Will issue a trace with the passed argument, adding the parameters
     * next to the passed message.
     * 
     * @param fileName
     *            name of file being updated.
     * @param subject
     *            name of the subject being changed
     * @param message
     *            the message to issue
     */
    public static void informChange(final String fileName,
            final String subject, final String message)
    {
        // Checking the level first avoids building the message string when FINER is off.
        if (myLogger.isLoggable(Level.FINER))
        {
            myLogger.finer("ConfigUpdater: " + message + " in file="
                    + fileName + " section=" + subject + '.');
        }
    }

}
