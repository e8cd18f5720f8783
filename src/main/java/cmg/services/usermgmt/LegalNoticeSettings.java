package cmg.services.usermgmt;

import java.io.Serializable;

/**
 * This class is used to store the legal notice.
 */
public class LegalNoticeSettings implements Serializable {
    private static final long serialVersionUID = 1452976938413629302L;

    /**
     * The no-argument constructor keeps these defaults: the notice is inactive and the text is the
     * built-in warning.
     */
    private boolean myIsLegalNoticeActive = false;
    private String myLegalNotice = "IF YOU ARE NOT AN AUTHORIZED USER, PLEASE EXIT IMMEDIATELY";

    /**
     * Constructs an instance of this class by taking the legal notice's status and text
     * @param isActive whether the legal notice is active
     * @param notice the legal notice text
     */
    public LegalNoticeSettings(boolean isActive, String notice) {
        // The notice text is stored as given, so null or empty text is accepted here.
        myIsLegalNoticeActive = isActive;
        myLegalNotice = notice;
    }

    /**
     * Constructs an instance of this class with an inactive default legal notice.
     */
    public LegalNoticeSettings() {
    }

    /**
     * Returns the Legal notice text.
     * @return the legal notice text
     */
    public String getLegalNotice() {
        return myLegalNotice;
    }

    /**
     * Returns a boolean value indicating if legal notice is active or not
     * @return true if the legal notice is active
     */
    public boolean isLegalNoticeActive() {
        return myIsLegalNoticeActive;
    }

    /**
     * Sets the Legal notice text
     * @param notice the legal notice text
     */
    public void setLegalNotice(String notice) {
        // Instances are mutable. Changing a shared instance changes the notice for every holder of
        // it.
        myLegalNotice = notice;
    }

    /**
     * Sets a boolean value which enables/disable the legal notice.
     * @param isActive whether the legal notice is active
     */
    public void setLegalNoticeActive(boolean isActive) {
        myIsLegalNoticeActive = isActive;
    }
}
