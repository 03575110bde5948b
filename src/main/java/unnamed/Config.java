/*
 * Holds the program's settings as static fields that other classes read directly. For example,
 * HttpFetchThread copies threadLimit into its own limit when that class is first initialized, and
 * LabelFrame checks enableRetry when painting. doubleFontHeight is computed once, at class
 * initialization, as the normal font's height shifted left by one.
 */
package unnamed;

/**
 * 程序设置
 * 
 */
public final class Config {
    /* 程序 */
    /** log 输出标记 */
    public static boolean enableLogging = false;
    /** 两倍字体高度 */
    public static final int doubleFontHeight = TextUtil.getNormalFont().getHeight() << 1;

    /* 内存 */
    /** 缓存设置 */
    public static boolean enableCache = true;

    /* 网络 */
    /** 基础地址 */
    public static String baseUrl = null;

    /* 视频 */
    /** 捕获视频url */
    public static String videoCaptureUrl = "capture://video";

    /** true 启用视频 */
    public static boolean enableVideo = true;

    /* 预留 */
    /** 输出调试信息标记 */
    public static boolean enableDebugOutput = false;

    /** 测试模式设置 */
    public static boolean enableTestMode = false;

    /** 是否启用提示音 */
    public static boolean enableNotify = true;

    /**
     * 是否启用压缩
     */
    public static boolean enableCompression = true;

    /** 是否重复请求 */
    public static boolean enableRetry = true;

    /** http 连接数 */
    public static int threadLimit = 2;

    /** 图片格式 */
    public static final String[] imageSuffixes = { ".jpg", ".png" };

    /** 空字符串提示 */
    public static final String[] emptyHints = { "",
            "目前没有系统消息", "还没有人评论过你发表的内容", "你还没评论过别人发表的内容",
            "还没有人给你留过言", "你还没给别人留过言" };

    /** 选项名称 */
    public static final String[] messageTypes = { 
            "短消息", "系统消息",
            "评论", "评论回复", "留言", "留言回复" };

    /**
     * 清理垃圾
     */
    public static final void collectGarbage() {
        // System.gc only requests a collection; the VM may return without freeing anything.
        System.gc();
    }
}
