package cmg.logging;

import java.util.logging.Level;

/**
 * Helper class for registering loggers for components
 *
 *
 */
public class LoggerData {
    /**
     * Each constructor fills either level or prevLogLevel and leaves the other null.
     */
    private final String path;
    private final Level level;
    private final String prevLogLevel;

    /**
     * Create instance of LoggerData
     *
     * @param path
     * @param level
     */
    public LoggerData(final String path, final Level level) {
        this.path = path;
        this.level = level;
        // Set to null here, so toString falls back to prevLogLevel only for the String
        // constructor.
        this.prevLogLevel = null;
    }

    /**
     * Creates LoggerData object with certain path and with last log level as String
     *
     * @param path
     *            - full path for certain logger
     * @param level
     *            - last log level of logger
     */
    public LoggerData(final String path, final String level) {
        this.path = path;
        this.prevLogLevel = level;
        this.level = null;
    }

    /**
     * Return path of the loger
     *
     * @return
     */
    public String getPath() {
        return path;
    }

    /**
     * Return level of the logger
     *
     * @return
     */
    public Level getLevel() {
        return level;
    }

    /**
     * Return previous log level of logger
     *
     * @return
     */
    public String getPrevLogLevel() {
        return prevLogLevel;
    }

    /**
     * Generate formatted string from this object
     */
    @Override
    public String toString() {
        // Example: path "a.b" with Level.FINE gives "a.b=FINE", with the string "INFO" gives
        // "a.b=INFO", and with a null level gives "a.b=".
        return path + "=" + (level == null ? (prevLogLevel == null ? "" : prevLogLevel) : level.getName());
    }
}
