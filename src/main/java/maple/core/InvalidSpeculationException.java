package maple.core;

/**
 * Thrown when a traced speculative run tries to change state. MapleFunction catches it and marks
 * the result with invalidSpec.
 */
public class InvalidSpeculationException extends RuntimeException {

	private static final long serialVersionUID = 4184729180536628601L;

}
