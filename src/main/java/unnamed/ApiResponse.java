package unnamed;

/**
 * Base of the reply parsers: holds the reply table that parse checks and reads its status.
 */
public class ApiResponse {
	/**
	 * The parsed reply, or null when the bytes were not a well-formed table.
	 */
	protected BinaryResource response = null;

	public ApiResponse() {
	}

	/**
	 * Replaces any earlier reply; results are read only after this call.
	 */
	public void parse(byte[] data) {
		response = BinaryResource.parse(data);
	}

	/**
	 * 1 is success, -22 an expired session and 8100 a message to show; -1 when nothing was parsed.
	 */
	public int getRet() {
		return response == null ? -1 : response.getIntByKey(0, "ret", -1);
	}

	/**
	 * Empty when nothing was parsed or the reply carries no msg.
	 */
	public String getError() {
		return response == null ? "" : response.getStringByKey(0, "msg", "");
	}
}
