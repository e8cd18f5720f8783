package ericsson.services.mms.common.ler.interfaces;

/**
 * A log entry that the LERAgent writes, by its text form.
 */
public interface Loggable {
}
