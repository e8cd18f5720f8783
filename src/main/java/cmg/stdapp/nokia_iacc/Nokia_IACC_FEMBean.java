package cmg.stdapp.nokia_iacc;

/**
 * Monitoring interface of the IACC front end activity, registered under its activity name.
 */
public interface Nokia_IACC_FEMBean {
}
