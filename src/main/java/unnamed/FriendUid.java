/*
 * Returns the response's fuid as decimal text, or empty without a response.
 */
package unnamed;

public final class FriendUid extends ApiResponse {
    public final String getFriendUid() {
        if(response == null)
            return "";
        return new StringBuffer().append(response.getLongByKey(0, "fuid", -1L)).toString();
    }
}
