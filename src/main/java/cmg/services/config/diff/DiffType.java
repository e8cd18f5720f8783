package cmg.services.config.diff;

/**
 * What a DiffDescriptor stands for: a difference found when two configurations are compared.
 */
public enum DiffType
{
    /** No difference. */
    NONE,
    /** The two configurations differ; the sub differences tell where. */
    DIFF_CONFIG,
    /** An activity of both configurations differs. */
    DIFF_ACTIVITY,
    /** An activity only in the first configuration. */
    A_ACTIVITY,
    /** An activity only in the second configuration. */
    B_ACTIVITY,
    /** A link only in the first configuration. */
    A_LINK,
    /** A link only in the second configuration. */
    B_LINK,
    /** A profile differs. */
    DIFF_PROFILE,
    /** A property differs. */
    DIFF_PROPERTY,
    /** A bean differs. */
    DIFF_BEAN,
    /** The traffic control model differs. */
    DIFF_TRAFFIC_CTRL
}
