/*
 * Reads the integer sid from the inherited response, passing 0 as the fallback.
 */
package unnamed;

/**
 * session数据类
 * 
 */

public final class SessionSettings extends ApiResponse {
    /**
     * 返回sid，有可能为0
     */
    public final int getSid() {
		return response.getIntByKey(0, "sid", 0);
    }
}
