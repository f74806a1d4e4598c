package maple.core;

/** 
 * Thrown when a packet field cannot be interpreted.
 */
public class PacketParsingException extends Exception {

	/**
	 * A fixed id keeps serialized instances readable after this class is recompiled.
	 */
	private static final long serialVersionUID = -1177841297678875573L;

	public PacketParsingException(String reason) {
		super(reason);
	}

}
