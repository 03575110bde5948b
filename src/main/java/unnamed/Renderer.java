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
    private String tag;

    /**
     * 数据处理完成标识
     */
    private boolean done;

    /**
     * 数据处理的索引
     */
    private int index;

    public Renderer(Object data, Widget component, String tag) {
        this.data = null;
        this.component = null;
        this.tag = "";
        this.done = false;
        this.data = data;
        this.component = component;
        this.tag = tag;
    }

    public final void clear() {
        data = null;
        component = null;
        tag = null;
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
        return tag;
    }

    public final void setText(String text) {
        tag = text;
    }

    /**
     * 判读此数据是否已经处理完成
     * 
     * @return boolean
     */
    public final boolean hasNewMessage() {
        return done;
    }

    /**
     * 标注数据为已经处理完成
     * 
     */
    public final void setEnabled(boolean success) {
        done = true;
    }

    /**
     * 取得数据处理的索引
     * 
     * @return int
     */
    public final int getNewCount() {
        return index;
    }

    /**
     * 设置数据处理的索引
     * 
     * @param index int
     */
    public final void setIndex(int index) {
        this.index = index;
    }
}
