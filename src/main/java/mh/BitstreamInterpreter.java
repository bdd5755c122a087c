package mh;

/**
 * Implemented by decoders that take the whole bit buffer in one call.
 */
public interface BitstreamInterpreter {

	/**
	 *  @param bitBuffer bit-representable buffer of data to interpret
	 */
	void parseBuffer(BitArray bitBuffer);

}
