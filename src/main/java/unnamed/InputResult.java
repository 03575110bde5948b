/*
 * Reads named fields from record 0 of the parsed API response, and returns an empty string when
 * there is no response.
 */
package unnamed;

public final class InputResult extends ApiResponse {

    public final String getUid() {
        if (response == null) {
            return "";
        }
        // The uid is read as a long and turned into decimal text, so a missing key gives "-1"
        // instead of an empty string.
        return new StringBuffer().append(response.getLongByKey(0, "uid", -1L)).toString();
    }

    public final String getVerify() {
        if (response == null) {
            return "";
        }
        return response.getStringByKey(0, "verify", "");
    }

    public final String getWapVerify() {
        if (response == null) {
            return "";
        }
        return response.getStringByKey(0, "wapverify", "");
    }

    public final String getMessage() {
        if (response == null) {
            return "";
        }
        return response.getStringByKey(0, "msg", "");
    }
}
