/*
 * Holds the data, the owning widget and a label for drawing one page element, along with a
 * new-message flag and a count. The constructor stores the three references. After clear, getData,
 * getContent and getText return null.
 */
package unnamed;

/**
 * 页面元素绘制器，封装元素的绘制数据
 * 
 */
public final class Renderer {

    /**
     * 绘制元素所需数据
     */
    private Object data = null;

    /**
     * 绘制所在的元素
     */
    private Widget component = null;

    /**
     * 附带的字符串
     */
    private String text;

    /**
     * 是否有新消息
     */
    private boolean newMessage;

    /**
     * 新消息数
     */
    private int newCount;

    public Renderer(Object data, Widget component, String text) {
        // These defaults are overwritten straight away by the arguments, so of these assignments
        // only newMessage = false has a lasting effect.
        this.data = null;
        this.component = null;
        this.text = "";
        this.newMessage = false;
        this.data = data;
        this.component = component;
        this.text = text;
    }

    public final void clear() {
        data = null;
        component = null;
        text = null;
    }

    /**
     * 取得绘制数据
     * 
     * @return Object
     */
    public final Object getData() {
        return data;
    }

    /**
     * 取得元素绘制对象
     * 
     * @return Widget 可能为null
     */
    public final Widget getContent() {
        return component;
    }

    /**
     * 取得附带的字符串
     * 
     * @return String
     */
    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * 判读是否有新消息
     * 
     * @return boolean
     */
    public final boolean hasNewMessage() {
        return newMessage;
    }

    /**
     * 标注有新消息（参数不用）
     * 
     */
    public final void setEnabled(boolean success) {
        // The argument is ignored. This class never sets the flag back to false, and clear leaves
        // both the flag and newCount unchanged.
        newMessage = true;
    }

    /**
     * 取得新消息数
     * 
     * @return int
     */
    public final int getNewCount() {
        return newCount;
    }

    /**
     * 设置新消息数
     * 
     * @param newCount int
     */
    public final void setNewCount(int newCount) {
        this.newCount = newCount;
    }
}
