/*
 * Reads errno and error from the response's root table, giving -1 and "" when there is no response
 * or the key is absent.
 */
package unnamed;

public final class ErrorResult extends ApiResponse {
	
	public final int getErrno() {
		if (this.response == null) {
			return -1;
		}
		return this.response.getIntByKey(0, "errno", -1);
	}

	public final String getErrorText() {
		if (this.response == null) {
			return "";
		}
		return this.response.getStringByKey(0, "error", "");
	}
}
