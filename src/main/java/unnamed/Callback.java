package unnamed;

/**
 * 回调接口
 */
public interface Callback {
	/**
	 * 下一项回调
	 */
	public void onNext();
	/**
	 * 上一项回调
	 */
	public void onPrevious();
	/**
	 * 点击回调
	 */
	public void onTap();
}
