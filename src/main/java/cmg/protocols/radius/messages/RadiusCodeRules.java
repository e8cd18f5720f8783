package cmg.protocols.radius.messages;

/**
 * The attribute rules of one RADIUS message code: for each attribute type 0 to 254 a rule code
 * (0 not allowed, 1 zero or more, 2 zero or one, 3 exactly one) and the attribute's name.
 */
public interface RadiusCodeRules {

	short[] getAttributeRules();

	String getAttributeName(int type);

	int getCode();

	String getName();
}
