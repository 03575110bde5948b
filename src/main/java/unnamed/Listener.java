package unnamed;

/**
 * 事件获取
 * 
 *
 */
public interface Listener {
    /**
     * 事件获取
     * 
     * @param widget
     *            供操作的界面组件
     */
    void onEvent(final Widget widget);
}
