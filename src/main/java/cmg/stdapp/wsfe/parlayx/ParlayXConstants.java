package cmg.stdapp.wsfe.parlayx;

/**
 * Constants of the Parlay X payment services.
 */
public final class ParlayXConstants {

	/**
	 * The names of the properties that a Parlay X 2.0 call may hand to rating.
	 */
	public static final String[] RATING_PROPERTY = { "unit", "operation", "service", "contract" };

	private ParlayXConstants() {
	}
}
