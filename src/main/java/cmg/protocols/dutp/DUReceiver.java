/*
 * Callback through which DUTPServer delivers each data unit it decodes.
 */
package cmg.protocols.dutp;

import cmg.protocols.dutp.dataunit.DataUnit;

public interface DUReceiver {
    public void message(DataUnit theDU);
}
