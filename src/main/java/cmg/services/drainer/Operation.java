package cmg.services.drainer;

/**
 * How a counter is combined into a counter condition's result.
 */
public enum Operation {
	ADD, SUBTRACT, MULTIPLY, DIVIDE
}
