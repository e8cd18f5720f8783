package cmg.stdapp.javaformatter;

/**
 * The file settings of a Java Formatter's container profile, as its compiled code reads them.
 */
public class ContainerProfileProperty {

    private final boolean enable;

    private final String filePath;

    public ContainerProfileProperty(boolean enable, String filePath) {
        this.enable = enable;
        this.filePath = filePath;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getFilePath() {
        return filePath;
    }
}
