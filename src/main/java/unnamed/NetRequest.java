/*
 * A mutable record for one network request: the listener to notify, method, purpose code, URL,
 * payload, reply bytes, retry count and error details. Listeners such as ImageViewScreen read
 * requestCode, url, data, errorType and statusCode in their callbacks.
 */
package unnamed;

/**
 * 数据请求对象
 */
public final class NetRequest
{
	/**
	 * 用来接听请求完成的事件的对象
	 */
    public NetListener listener;

	/**
	 * 请求方式
	 */
    public byte requestMethod;
	
	/**
	 * 请求用途的唯一识别码，用来标记
	 */
    public int requestCode;
	
	/**
	 * URL
	 */
    public String url;
	
    public ApiResponse client;
	
	/**
	 * 请求发送的数据
	 */
    public byte[] postData;
	
	/**
	 * 请求返回的数据
	 */
    public byte[] data;
	
	
	public Object attachment;
	
	/**
	 * multipart 分隔符
	 */
    public String boundary;
	
	/**
	 * 重试次数
	 */
    public int retries;
	
	/**
	 * 错误类型
	 */
    public int errorType;
	
	/**
	 * 状态
	 */
    public int statusCode;
	
	/**
	 * 是否请求取消
	 */
    public boolean cancelled;

    /**
     * Drops the references so the object can be reused, then asks Config to collect garbage.
     * retries, errorType, statusCode and cancelled keep their values.
     */
    protected final void reset()
    {
        listener = null;
        postData = null;
        data = null;
        requestMethod = 0;
        requestCode = 0;
        attachment = null;
        url = null;
        client = null;
        boundary = null;
        Config.collectGarbage();
    }

    public NetRequest(NetListener listener)
    {
        // The listener is cleared first and assigned last, after all defaults are set. retries
        // starts at 3.
        this.listener = null;
        requestMethod = 0;
        requestCode = 0;
        url = null;
        client = null;
        postData = null;
        attachment = null;
        boundary = null;
        retries = 3;
        errorType = 0;
        statusCode = 0;
        data = null;
        cancelled = false;
        this.listener = listener;
    }
}
