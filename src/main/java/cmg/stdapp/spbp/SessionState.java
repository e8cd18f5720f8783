/*
 * Enumerates the states a session can be in; the request handler branches on them when closing
 * sessions.
 */
package cmg.stdapp.spbp;

/**
 * session State
 */
public enum SessionState {
    IDLE,
    WF_ACCEPT,
    ACTIVE,
    HALTED,
    WF_READY,
    CLEANUP,
    WF_CLOSE
}
