package unnamed;

/**
 * 回调接口
 */
public interface Callback {
	/**
	 * 完成回调
	 */
	public void onDone();
	/**
	 * 错误回调
	 */
	public void onError();
	/**
	 * 取消回调
	 */
	public void onCancel();
}
