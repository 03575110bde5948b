package unnamed;

/**
 * 页面数据
 * 
 *
 */
public final class PageData {
    /** 标题: 行首显示的名字 (fname、real_name 或自己的昵称) */
    public String title;
    /** 用户id (fuid) */
    public String uid;
    /** 被评论记录主人的用户id (评论回复的 fuid) */
    public String ownerUid;
    /** 内容 (消息正文或摘要) */
    public String content;
    /** 来源说明 (如 对我的记录"…"、在某人的留言板上) */
    public String source;
    /** 头像图片地址 (flogo) */
    public String image;
    /** 消息id (mid、thread_cid、cid 或 smid) */
    public String messageId;
    /** 系统消息类型 (msgtype，如 好友请求、生日提醒、转帖) */
    public String msgType;

    /** 时间 (ctime，秒) */
    public int time;
    /** 会话的消息条数 (msgnum 或 cnum) */
    public int messageCount;
    /** 未读条数 (unread) */
    public int unreadCount;
    /** 代码: 短消息和评论为 mtype (1 悄悄话, 2 群发), 系统消息为 result (0 未处理, 1 已同意, 3 已拒绝) */
    public int code;

    /** 待处理的好友请求 (可同意或忽略) */
    public boolean pending;
    /** 记录id (id, 转帖消息用它打开转帖详情) */
    public long recordId;

    /**
     * 构造页面数据
     */
    public PageData() {
        title = null;
        uid = null;
        ownerUid = null;
        content = null;
        source = null;
        image = null;
        messageId = null;
        msgType = null;

        time = 0;
        messageCount = 0;
        unreadCount = 0;
        code = 0;

        pending = false;
        recordId = 0;
    }

    /**
     * 重置页面数据
     * 
     * @param messageType
     *            消息类型
     */
    public final void resetForType(final int messageType) {
        // Cases 0, 2 and 4 through 7 clear the same fields. Case 3 keeps ownerUid. Case 1 keeps uid
        // and msgType, and also keeps the title when pending. The default keeps uid. messageId,
        // the counters and recordId are never reset.
        switch (messageType) {
        case 0: {
            title = null;
            uid = null;
            ownerUid = null;
            content = null;
            source = null;
            image = null;
            msgType = null;
        }
            break;
        case 1: {
            if (pending) {
                ownerUid = null;
                content = null;
                source = null;
                image = null;
            } else {
                title = null;
                ownerUid = null;
                content = null;
                source = null;
                image = null;
            }
        }
            break;
        case 2: {
            title = null;
            uid = null;
            ownerUid = null;
            content = null;
            source = null;
            image = null;
            msgType = null;
        }
            break;
        case 3: {
            title = null;
            uid = null;
            content = null;
            source = null;
            image = null;
            msgType = null;
        }
            break;
        case 4: {
            title = null;
            uid = null;
            ownerUid = null;
            content = null;
            source = null;
            image = null;
            msgType = null;
        }
            break;
        case 5: {
            title = null;
            uid = null;
            ownerUid = null;
            content = null;
            source = null;
            image = null;
            msgType = null;
        }
            break;
        case 6: {
            title = null;
            uid = null;
            ownerUid = null;
            content = null;
            source = null;
            image = null;
            msgType = null;
        }
            break;
        case 7: {
            title = null;
            uid = null;
            ownerUid = null;
            content = null;
            source = null;
            image = null;
            msgType = null;
        }
            break;
        default: {
            title = null;
            ownerUid = null;
            content = null;
            source = null;
            image = null;
            msgType = null;
        }
        }
    }
}
