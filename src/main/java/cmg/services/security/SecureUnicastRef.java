/*
 * Client-side ref paired with SecureUnicastServerRef. On each call it writes one UTF string made
 * of the local VM id and the java.rmi.server.hostname property, joined by a #, and the server
 * splits that string at the first #.
 */
package cmg.services.security;

import cmg.services.Services;

import java.io.IOException;
import java.io.ObjectOutput;

import sun.rmi.server.UnicastRef;
import sun.rmi.transport.LiveRef;

public class SecureUnicastRef extends UnicastRef
{

    private static final long serialVersionUID = 7908491069964372630L;

    public SecureUnicastRef()
    {
    }

    public SecureUnicastRef(LiveRef ref)
    {
        super(ref);
    }

    /**
     * @see sun.rmi.server.UnicastRef#getRefClass(java.io.ObjectOutput)
     */
    @Override
    public String getRefClass(ObjectOutput out) {
        return null;
    }

    /**
     * @see sun.rmi.server.UnicastRef#marshalCustomCallData(java.io.ObjectOutput)
     */
    protected void marshalCustomCallData(ObjectOutput out)
            throws IOException
    {
        // If the hostname property is unset, it is concatenated as the text null, which the server
        // side treats as missing; a # inside the VM id would shift the split point.
        out.writeUTF(Services.getLocalVMId() + "#" + System.getProperty("java.rmi.server.hostname"));
    }
}
