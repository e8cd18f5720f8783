package cmg.protocols.gtp.requests;

/**
 * A request that the front end answers itself, such as echo and node alive, without starting a
 * transaction.
 */
public interface GTPSignallingRequest extends GTPRequest
{
}
