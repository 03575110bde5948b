/*
 * Typed readers over the BinaryResource response inherited from ApiResponse. Each getter passes a
 * record offset and a key and, in most cases, a fallback value; when response is null it returns
 * -1, 0 or "" at once. The offset getters return positions of nested arrays or elements, which
 * callers then pass as pos to the value getters, for example getContents, then getIntValue(offset,
 * i), then getTitle on the result. The static parseEntries method splits text marked with [|s|],
 * [|m|] and [|e|] into a Vector of TextSegment.
 */
package unnamed;

import java.util.Vector;

public final class FeedItem extends ApiResponse {
	public final BinaryResource getRecords(){ return response;  }
	 
	//通知，相册图片，投票、普通筛选列表的数组偏移
	public final int  getContents() { return response==null ? -1:response.findValueOffset(0,"contents"); }
	/**
	 * Takes element contentOffset of the array at pos and looks up "content" inside it; if
	 * response is null or the element's offset is negative, the result is -1.
	 */
	public final int  getContentId(int  pos , int contentOffset) {
		int contentPos = -1;
		if((contentPos = (response==null ? -1:response.getValueOffset(pos, contentOffset) )) < 0)
			return -1;
		return response.findValueOffset(contentPos,"content");
	}
	// ret of contents[0]; -22 means the login has expired
	public final int  getContentRet() { return response==null ? -1:response.getIntByKey(response.getValueOffset(getContents(), 0), "ret", -1); }
	//feed列表
	public final int  getIndexPrivacy(int  pos)    { return response==null ? 0:response.getIntByKey(0, "indexprivacy", 0); }
	public final int  getMyFriendFlag(int  pos)    { return response==null ? 0:response.getIntByKey(0, "ismyfriend", 0); }
	public final int  getGender(int  pos)          { return response==null ? 0:response.getIntByKey(0, "gender", 0); }
	public final int  getIsStar(int  pos)          { return response==null ? 0:response.getIntByKey(0, "istar", 0); }
	public final String  getNote(int  pos)         { return response==null ? "":response.getStringByKey(0, "note", ""); }
	public final String  getStime(int  pos)        { return response==null ? "":response.getStringByKey(0, "stime", ""); }
	public final String  getLogo(int  pos)         { return response==null ? "":response.getStringByKey(pos, "logo", ""); }
	public final String  getRealName(int  pos)     { return response==null ? "":response.getStringByKey(pos, "realname", ""); }
	//都可以获取值的
	public final int	getNews(int  pos)          { return response==null ? -1:response.findValueOffset(pos, "news"); }
	/**
	 * Reads as many bytes as the entry at pos spans, starting at pos.
	 */
	public final byte[] getBlob(int  pos)          { int entrySize = response.getEntrySize(pos); return response.getBytes(pos, entrySize); }
	/**
	 * Returns the offset of element number offset within the array at pos; getIntValueAlt and
	 * getIntValueOther do the same.
	 */
	public final int 	getIntValue(int  pos, int offset)               { return response==null ? -1:response.getValueOffset(pos, offset); }
	
	
	//筛选好友的好友信息
	public final String  getFname(int  pos)        { return response==null ? "":response.getStringByKey(pos, "fname", ""); }
	public final long 	getFuid(int  pos)          { return response==null ? -1:response.getLongByKey(pos, "fuid", -1); }
	public final String  getFlogo(int  pos)        { return response==null ? "":response.getStringByKey(pos, "flogo", ""); }
	
	//词语
	public final int	getNtype(int  pos)         { return response==null ? -1:response.getIntByKey(pos, "ntype", -1); }
	public final String  getIntro(int  pos)        { return response==null ? "":response.getStringByKey(pos, "intro", ""); }
	public final int    getPrivacy(int  pos)       { return response==null ? -1:response.getIntByKey(pos, "privacy", -1); }
	public final int    getCtime(int  pos)         { return response==null ? -1:response.getIntByKey(pos, "ctime", -1); }
	public final String  getStimeStr(int  pos)     { return response==null ? "":response.getStringByKey(pos, "stime", ""); }
	public final long 	getId(int  pos)          { return response==null ? -1:response.getLongByKey(pos, "id", -1); }
	public final long 	getRid(int  pos)         { return response==null ? -1:response.getLongByKey(pos, "rid", -1); }
	/**
	 * Only a stored value of exactly 1 counts; 0, other values, a missing key (fallback -1) and a
	 * null response all give false.
	 */
	public final boolean isStar(int  pos){
		int star = response==null ? -1:response.getIntByKey(pos, "star", -1);
		if(star==1)
			return true;
		else
			return false;
	}
	//投票
	public final int    getCnum(int  pos)          { return response==null ? -1:response.getIntByKey(pos, "cnum", -1); }
	public final String  getTitle(int  pos)        { return response==null ? "":response.getStringByKey(pos, "title", ""); }
	public final int	getUpnum(int  pos)         { return response==null ? -1:response.getIntByKey(pos, "upnum", -1); }
	public final int	getTnum(int  pos)          { return response==null ? -1:response.getIntByKey(pos, "tnum", -1); }
	public final String  getSource(int  pos)       { return response==null ? "":response.getStringByKey(pos, "source", ""); }
	
	//相册
	public final int    getImages(int  pos)        { return response==null ? -1:response.findValueOffset(pos, "images"); }//相册图片的偏移值
	public final int    getIntValueAlt(int  pos, int offset)        { return response==null ? -1:response.getValueOffset(pos, offset); }//相册图片的偏移值
	public final String  getThumbnail(int  pos)    { return response==null ? "":response.getStringByKey(pos, "thumbnail", ""); }
	public final String  getLarge(int  pos)        { return response==null ? "":response.getStringByKey(pos, "large", ""); }
	
	//相册封面等返回列表
	public final int    getImglist(int  pos)       { return response==null ? -1:response.findValueOffset(pos, "imglist"); }
	public final int    getSubInfo(int  pos)       { return response==null ? -1:response.findValueOffset(pos, "sub_info"); }
	public final int    getIntValueOther(int  pos, int offset)       { return response==null ? -1:response.getValueOffset(pos, offset); }
	
	//单个图片拉取详情
	public final long 	getPid(int  pos)           { return response==null ? -1:response.getLongByKey(pos, "pid", -1); }
	public final String  getTitleAlt(int  pos)     { return response==null ? "":response.getStringByKey(pos, "title", ""); }
	public final String  getThumbnailAlt(int  pos) { return response==null ? "":response.getStringByKey(pos, "thumbnail", ""); }
	public final String  getLargeAlt(int  pos)     { return response==null ? "":response.getStringByKey(pos, "large", ""); }
	public final int   getPrivacyAlt(int  pos)     { return response==null ? -1:response.getIntByKey(pos, "privacy", -1); }
	
	
	public final long 	getAlbumId(int  pos)       { return response==null ? -1:response.getLongByKey(pos, "albumid", -1); }
	public final String  getAlbumTitle(int  pos)   { return response==null ? "":response.getStringByKey(pos, "albumtitle", ""); }
	public final int    getPicnum(int  pos)        { return response==null ? -1:response.getIntByKey(pos, "picnum", -1); }
	/**
	 * The missing-key fallback -1 turns into -2 after the subtraction, while a null response still
	 * gives -1; a stored 3 gives 2.
	 */
	public final int    getPos(int  pos)           { return response==null ? -1:(response.getIntByKey(pos, "pos", -1)-1);}//对应照片在相册中的位置，服务器端的pos是从1开始的
	public final int    getCtimeAlt(int  pos)      { return response==null ? -1:response.getIntByKey(pos, "ctime", -1); }
	public final int    getReplist(int  pos)       { return response==null ? -1:response.findValueOffset(pos, "replist"); }
	
	
	public final long 	getIdAlt(int  pos)     { return response==null ? -1:response.getLongByKey(pos, "id", -1); }
	public final String  getTitleAlt2(int  pos)    { return response==null ? "":response.getStringByKey(pos, "title", ""); }
	public final int    getCategory(int  pos)      { return response==null ? -1:response.getIntByKey(pos, "category", -1); }
	public final String  getLocation(int  pos)     { return response==null ? "":response.getStringByKey(pos, "location", ""); }
	
   

    /**
     * 将带有[|s|]、[|m|]、[|e|]标记的内容解析为附件列表
     */
    public final static Vector parseEntries(String content){
		// Null or empty input yields null rather than an empty Vector.
		if(content == null || content.length()<=0) return null;
		Vector attachments = new Vector(2);
		TextSegment att;
		int currentPosition = 0;
		int nextPosition;
		int start;
		// Each pass builds one TextSegment. For "ab[|s|]Tom[|m|]42[|m|]3[|e|]cd", the passes give
		// suffix "ab", then text "Tom" with value 42 and kind 3, then suffix "cd".
		do{
			att = new TextSegment();
			nextPosition = content.indexOf("[|s|]",currentPosition);
			
			if(nextPosition > currentPosition)//标记前的普通文本
			{
				att.suffix = content.substring(currentPosition, nextPosition);
				currentPosition = nextPosition;
				attachments.addElement(att);
				// After continue, the loop runs again with currentPosition at the marker, so the
				// next pass takes the equal-position branch.
				continue;
				
			}
			else if(nextPosition != currentPosition)//没有更多标记，剩余部分都是普通文本
			{
				att.suffix = content.substring(currentPosition, content.length());
				attachments.addElement(att);
				return attachments;
			}
			
			// 5 is the length of each marker, so start points just past [|s|].
			start = nextPosition + 5;
			currentPosition = start;
			nextPosition = content.indexOf("[|m|]", currentPosition);//[|s|]名称[|m|]ID[|m|]类型[|e|]
			if(nextPosition > start)
			{
				currentPosition = nextPosition + 5;
				att.text = content.substring(start, nextPosition);
				
				start = currentPosition;
				nextPosition = content.indexOf("[|m|]", start); //ID
				if(nextPosition > start)
				{
					currentPosition = nextPosition + 5;
					// A non-numeric ID makes Long.parseLong throw NumberFormatException out of
					// this method; a non-numeric type does the same through Integer.parseInt.
					att.value = Long.parseLong(content.substring(start, nextPosition));
					
					start = currentPosition;
					nextPosition = content.indexOf("[|e|]", start);//类型
					if(nextPosition > start)
					{
						currentPosition = nextPosition + 5;
						att.kind = Integer.parseInt(content.substring(start, nextPosition));
					}
				}
			}
			else{
				// Reached when no [|m|] is found after start, or when one is found right at start;
				// the text up to [|e|] is stored in suffix.
				nextPosition = content.indexOf("[|e|]", currentPosition);//[|s|]文本[|e|]
				if(nextPosition > start)
				{
					currentPosition = nextPosition + 5;
					att.suffix = content.substring(start, nextPosition);
				}
			}
			
			// A segment is added even if a marker was incomplete and some fields stayed unset; in
			// that case currentPosition stays just past [|s|], and scanning goes on from there.
			attachments.addElement(att);
		}while(currentPosition < content.length());
		
		// Reached when the last marker ends the string, so no trailing plain-text segment is
		// added.
		return attachments;
	}
  
    
}
