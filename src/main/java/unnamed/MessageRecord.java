/*
 * Holds one system-message entry read from a feed's binary records at a given index.
 */
package unnamed;

final class MessageRecord {
    //发送者的用户id
    long friendUid;
    // 发送者 真实姓名/昵称
    String realName;
    // logo url
    String friendLogo;
    // 消息类型
    String msgType;
    // 消息内容
    String content;
    /**
     * Read from the ctime key.
     */
    int createTime;
    // 消息smId 
    long smId;
    // 是否处理过 是 否
	int result;

	/**
	 * Each field is looked up by key in the record at index. A missing number defaults to -1 and a
	 * missing string to empty.
	 */
	public MessageRecord(SystemMessagePage page, FeedItem feed, int index) {
		
		BinaryResource records = feed.getRecords();
		
        this.friendUid = records.getLongByKey(index,"fuid", -1L);
        this.realName = records.getStringByKey(index,"real_name", "");
        this.friendLogo = records.getStringByKey(index,"flogo", "");
        this.msgType = records.getStringByKey(index,"msgtype","");
        this.content = records.getStringByKey(index,"content","");
        this.createTime = records.getIntByKey(index,"ctime", -1);
        this.smId = records.getLongByKey(index,"smid", -1L);
        this.result = records.getIntByKey(index,"result", -1);
	}
}
