/*
 * Builds request URLs and multipart/form-data request bodies for a web API. Most builders first
 * check that the credentials they need are non-empty and return null if not; they then append a
 * host, a path, the endpoint's parameters and finally COMMON_PARAMETERS. Each body builder wraps
 * its fields with newFormField in a Vector and passes them, with an optional Vector of FileData
 * pictures, to buildMultipartBody together with a boundary such as newBoundary makes. urlEncode
 * and toHex are standalone helpers that percent-encode text as UTF-8.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

public class KaixinApi {
	/**
	 * Thumbnail and large image addresses. The DocumentContext constructor sets both to empty
	 * strings and the no-argument one leaves them null, so hasUrls is false after either until
	 * both are assigned non-empty values.
	 */
	public String thumbnail;
	public String large;

	/**
	 * Base for the WAP page URLs near the end; the API URLs are assembled from HTTP_HEAD and host
	 * fragments instead.
	 */
	private static final String HOST = "http://wap.kaixin001.com";
	private static final String HTTP_HEAD = "http://";
	/**
	 * Appended last to every URL built on the API host, after the endpoint's own parameters; the
	 * WAP page URLs built on HOST leave it out.
	 */
	private static String COMMON_PARAMETERS = 
	"&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1";
	/**
	 * Both carry a leading &, so where they follow the path directly the query begins with ?&;
	 * builders that start with uid= write the names themselves.
	 */
	private static final String UID_PARA = "&uid=";
	private static final String VERIFY_PARA = "&verify=";
	/**
	 * Appended to the password before its digest, here and where LoginScreen stores the session.
	 */
	public static final String PASSWORD_SALT = "_SALT_PLACEHOLDER";
    public KaixinApi(DocumentContext record) {
    	thumbnail = "";
    	large = "";
    }
    public KaixinApi() {
    }
    public final boolean hasUrls() {
		return (thumbnail != null && thumbnail.length() > 0)
				&& (large != null && large.length() > 0);
	}
    //登录地址
    public static String getLoginUrl(String username,String password,boolean bEncrypted){
    	// A null or empty user name or password yields null instead of a URL.
    	if(username==null || password==null || username.length()<=0 || password.length()<=0){
    		return null;
    	}
    	PasswordEncoder encoder = PasswordEncoder.getInstance();
    	// bEncrypted marks a value that is already the salted digest, so it is sent unchanged; a
    	// plain password is salted and digested first, so both paths send the same form.
    	String pwd = bEncrypted ? password : encoder.digest(password + PASSWORD_SALT);

		StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
												.append("kaixin001").append(".")
												.append("com").append("/login/login.php?");
		
		// Values go into the query as given and nothing here percent-encodes them, so a caller
		// passing text with reserved characters must run it through urlEncode first.
		url.append("&email=").append(username);
		url.append("&password=").append(pwd);
		url.append("&ctype=").append("03401");
		url.append("&from=").append("kx");
		url.append("&login=").append("force");
		url.append(COMMON_PARAMETERS);
		
		return url.toString();
    }
    //注销地址
    public static String getLogoutUrl(String uid, String verify){
    	if(uid==null || verify==null || uid.length()<=0 || verify.length()<=0){
    		return null;
    	}

		StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
												.append("kaixin001").append(".")
												.append("com").append("/kxapi/login/loginout.php?");
		
		url.append(UID_PARA).append(uid);
		url.append(VERIFY_PARA).append(verify);
		
		url.append(COMMON_PARAMETERS);
		
		return url.toString();
    }

    public static String getPagedListUrl(String uid,String verify,int start
										,int showtype
										,int count
										,int before
										,int type
										,int fuid
										,String flag
										,boolean secondary
										){
    	if(uid==null || verify==null || uid.length()<=0 || verify.length()<=0){
    		return null;
    	}
    	StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
    	.append("kaixin001").append(".")
    	.append("com");
		url.append("/kxapi/home/index_kx.php?");

		url.append(UID_PARA).append(uid);
		url.append(VERIFY_PARA).append(verify);
		
		// The page size is fixed at 20; before and fuid are added only when non-negative and flag
		// only when non-null, so -1 or null leaves them out.
		url.append("&n=").append(20);
		if (before >= 0)
		{
			url.append("&before=").append(before);
		}
		if (fuid >= 0)
		{
			url.append("&fuid=").append(fuid);
		}
		if (flag != null)
		{
			url.append("&flag=").append(flag);
		}
		url.append("&format=").append(1);

		url.append(COMMON_PARAMETERS);
		
		return url.toString();
    }
    //获取未读信息数目
    public static String getNewNoticeNumUrl(String uid, String verify) {
	if (uid == null || verify == null || uid.length() <= 0 || verify.length() <= 0) {
	    return null;
	}

	StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".").append("kaixin001").append(".").append("com").append("/capi/rest.php?method=Message.getNewNoticeNum");

	url.append(UID_PARA).append(uid);
	url.append(VERIFY_PARA).append(verify);

	url.append(COMMON_PARAMETERS);

	return url.toString();
}
    /**
     * 点击接受加好友地址
     */
    public static String getAcceptFriendUrl(String uid,String verify,String fuid,String smid){
    	if(uid==null || verify==null || uid.length()<=0 || verify.length()<=0){
    		return null;
    	}

		StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
												.append("kaixin001").append(".")
												.append("com").append("/friend/acceptfriend.php?");
		
		url.append(UID_PARA).append(uid);
		url.append(VERIFY_PARA).append(verify);
		
		// fuid and smid are not checked, and StringBuffer.append writes a null one as the text
		// null; the refuse builder below behaves the same way.
		url.append("&fuid=").append(fuid);
		url.append("&smid=").append(smid);
		
		url.append(COMMON_PARAMETERS);
		
		return url.toString();
    }
    /**
     * 拒绝接受加好友地址
     */
    public static String getRefuseFriendUrl(String uid,String verify,String fuid,String smid){
    	if(uid==null || verify==null || uid.length()<=0 || verify.length()<=0){
    		return null;
    	}

		StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
												.append("kaixin001").append(".")
												.append("com").append("/friend/refusefriend.php?");
		
		url.append(UID_PARA).append(uid);
		url.append(VERIFY_PARA).append(verify);
		
		url.append("&fuid=").append(fuid);
		url.append("&smid=").append(smid);
		
		url.append(COMMON_PARAMETERS);
		
		return url.toString();
    }
    public static String getPostMessageUrl(String verify){
    	// Only verify is checked and put in the query; unlike most URL builders, no uid parameter
    	// is added.
    	if(verify==null || verify.length()<=0){
    		return null;
    	}

		StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
												.append("kaixin001").append(".")
												.append("com").append("/msg/post.php?");
		url.append(VERIFY_PARA).append(verify);
		
		url.append(COMMON_PARAMETERS);
		
		return url.toString();
    }
    public static byte[] buildSendMessageRequest(String uid ,String verify,String touid,String mid,String sContent, String boundary) {
    	if( verify == null || verify.length() <= 0 ){
    		return null;
    	}
    	
    	// Vector(4, 1) starts with room for four fields and grows one slot at a time; touid and
    	// mid are left out when null, while msgcont is always added.
    	Vector texts = new Vector(4, 1);
    	texts.addElement(newFormField("uid", uid));
    	texts.addElement(newFormField("verify", verify));
    	
    	if( touid != null) {
    		texts.addElement(newFormField("touid", touid));
    	}
    	if( mid != null) {
    		texts.addElement(newFormField("mid", mid));
    	}
    	texts.addElement(newFormField("msgcont", sContent));
    	return buildMultipartBody(null, texts, boundary, false);
    }
    /**
     * 回复信息
     */
    public static byte[] buildReplyRequest( String uid , String verify,String sTouid, String sMid ,String sContent, String boundary ) {
    	if( verify == null || verify.length() <= 0 ){
    		return null;
    	}
    	
    	Vector texts = new Vector(4, 1);
    	texts.addElement(newFormField("uid", uid));
    	texts.addElement(newFormField("verify", verify));
    	// fuid is filled from sTouid and sent only when that is non-null; thread_cid and replycont
    	// are always added.
    	if( sTouid != null) {
    		texts.addElement(newFormField("fuid", sTouid));
    	}
    	texts.addElement(newFormField("thread_cid", sMid));
    	texts.addElement(newFormField("replycont", sContent));
    	return buildMultipartBody(null, texts, boundary, false);
    }
    
    public static byte[] buildStateRequest( String uid , String verify,String sState,  String boundary ) {
    	if( verify == null || verify.length() <= 0 ){
    		return null;
    	}
    	
    	Vector texts = new Vector(4, 1);
    	texts.addElement(newFormField("uid", uid));
    	texts.addElement(newFormField("verify", verify));
    	texts.addElement(newFormField("state", sState));
    	return buildMultipartBody(null, texts, boundary, false);
    }
    public static String getAlbumPhotosUrl(String uid, String verify, int start, int max, int album,String fuid,
    		String sPassword){
    	if(uid==null || verify==null || uid.length()<=0 || verify.length()<=0){
    		return null;
    	}

		StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
												.append("kaixin001").append(".")
												.append("com").append("/photo/albumphotos.php?");
		
		url.append(UID_PARA).append(uid);
		url.append(VERIFY_PARA).append(verify);
		
		// Asks for up to 999 photos at once; fuid is left out only when it equals the empty
		// string, and passwd is always appended.
		url.append("&n=").append(999);
		url.append("&albumid=").append(album);
		if(!"".equals(fuid)) {
			url.append("&fuid=").append(fuid);
		}

		url.append("&passwd=").append(sPassword);
		
    	url.append(COMMON_PARAMETERS);

    	return url.toString();
    }

    public static String getPhotoListUrl(String uid, String verify, int start, int album,String sFuid,
    		String sPasswd){
    	if(uid==null || verify==null || uid.length()<=0 || verify.length()<=0){
    		return null;
    	}

    	StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
    	.append("kaixin001").append(".")
    	.append("com").append("/photo/logolist.php?");

    	url.append("uid=");
    	url.append(uid);

    	url.append("&verify=");
    	url.append(verify);

    	url.append("&n=");
    	url.append(999);
    	url.append("&start=0");
    	url.append("&albumid=");
    	url.append(album);
    	url.append("&fuid=");
    	url.append(sFuid);
    	// Here fuid is always sent and passwd only when it is not the empty string, the opposite
    	// of getAlbumPhotosUrl.
    	if(!"".equals(sPasswd)) {
    		url.append("&passwd=");
        	url.append(sPasswd);
    	}
    	url.append(COMMON_PARAMETERS);

    	return url.toString();
    }
    public static byte[] buildCommentRequest( String uid , String verify,String content, String boundary ){
    	if( verify == null || verify.length() <= 0 ){
    		return null;
    	}
    	
    	Vector texts = new Vector(4, 1);
    	texts.addElement(newFormField("uid", uid));
    	texts.addElement(newFormField("verify", verify));
    	texts.addElement(newFormField("content", content));
    	return buildMultipartBody(null, texts, boundary, false);
    }
    public static byte[] buildTypedPostRequest(String uid , String verify,int nType,String extraValue,String ouid,String sContent, boolean hidden, String boundary) {
    	if( verify == null || verify.length() <= 0 ){
    		return null;
    	}
    	
    	Vector texts = new Vector(4, 1);
    	texts.addElement(newFormField("uid", uid));
    	texts.addElement(newFormField("verify", verify));
    	// Numbers and the flag travel as decimal text; hidden becomes 1 when true and 0 when
    	// false.
    	texts.addElement(newFormField("type", String.valueOf(nType)));
    	texts.addElement(newFormField("id", extraValue));
    	texts.addElement(newFormField("ouid", ouid));
    	texts.addElement(newFormField("hidden", String.valueOf(hidden?1:0)));
    	texts.addElement(newFormField("content", sContent));
    	
    	return buildMultipartBody(null, texts, boundary, false);
    }
    public static String getRepasteUrl(String uid ,String verify,String fuid, String sUrpid,
			int beforeid,int show,int latest ){
    	if(uid==null || verify==null || uid.length()<=0 || verify.length()<=0){
    		return null;
    	}

		StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".")
												.append("kaixin001").append(".")
												.append("com").append("/repaste/index.php?");

		url.append("uid=").append(uid);
		url.append("&verify=").append(verify);
		url.append("&fuid=").append(fuid);

		// sUrpid must not be null, since its length is read; when it is empty, lasturpid is left
		// out.
		if (sUrpid.length()!=0) {
			url.append("&lasturpid=").append(sUrpid);
		}
		 url.append(COMMON_PARAMETERS);
		return url.toString();
    }
    public static byte[] buildPrivacyStatusRequest(String uid ,String verify,int privacy,String content,int state,Vector picturepath, String boundary) {
    	if( verify == null || verify.length() <= 0 ){
    		return null;
    	}
    	
    	Vector texts = new Vector(4, 1);
    	texts.addElement(newFormField("uid", uid));
    	texts.addElement(newFormField("verify", verify));
    	// privacy and status are sent as decimal text, and any FileData in picturepath becomes an
    	// upload_pic part after the text fields.
    	texts.addElement(newFormField("privacy", String.valueOf(privacy)));
    	texts.addElement(newFormField("content", content));
    	texts.addElement(newFormField("status", String.valueOf(state)));
    	return buildMultipartBody(picturepath, texts, boundary, false);
    }
    public static byte[] buildTitleContentRequest( String uid , String verify,String sTitle, String sContent,
    		Vector picturepath,  String boundary) {
    	if( verify == null || verify.length() <= 0 ){
    		return null;
    	}
    	
    	Vector texts = new Vector(4, 1);
    	texts.addElement(newFormField("uid", uid));
    	texts.addElement(newFormField("verify", verify));
    	texts.addElement(newFormField("title", sTitle));
    	texts.addElement(newFormField("content", sContent));

    	return buildMultipartBody(picturepath, texts, boundary, false );
    }

    public static String getVoteDetailUrl(String uid, String verify, long voteId) {
	// Only verify is checked here, and a null uid would be written as the text null.
	if (verify == null || verify.length() <= 0) {
	    return null;
	}

	StringBuffer url = new StringBuffer(HTTP_HEAD).append("ksa2").append(".").append("kaixin001").append(".").append("com").append("/vote/detail.php?");

	url.append(UID_PARA).append(uid);
	url.append(VERIFY_PARA).append(verify);

	url.append("&vid=").append(voteId);

	url.append(COMMON_PARAMETERS);

	return url.toString();
}
    public static String getRepasteDetailWapUrl(String uid,String verify, String urpid){
		// These WAP page URLs use HOST, start the query with uid= directly and leave out
		// COMMON_PARAMETERS; all three inputs must be non-empty.
		if(uid==null || uid.length()<=0 ||
				verify==null || verify.length()<=0 ||
				urpid==null || urpid.length()<=0){
			return null;
		}

		StringBuffer url = new StringBuffer(HOST).append("/repaste/detail.php?");
		
		url.append("uid=").append(uid);
		url.append("&verify=").append(verify);
		url.append("&urpid=").append(urpid);

		return url.toString();
	}
    /**
     * 获取日志的内容
     */
    public static String getDiaryViewUrl(String uid,String verify, String did){
		if(uid==null || uid.length()<=0 ||
				verify==null || verify.length()<=0 ||
				did==null || did.length()<=0){
			return null;
		}

		StringBuffer url = new StringBuffer(HOST).append("/diary/view.php?");
		
		url.append("uid=").append(uid);
		url.append("&verify=").append(verify);
		url.append("&did=").append(did);

		return url.toString();
	}
    /**
     * 获取投票的内容
     */
    public static String getVoteDetailWapUrl(String uid,String verify, String voteId){
		if(uid==null || uid.length()<=0 ||
				verify==null || verify.length()<=0 ||
				voteId==null || voteId.length()<=0){
			return null;
		}

		StringBuffer url = new StringBuffer(HOST).append("/vote/detail.php?");
		
		url.append("uid=").append(uid);
		url.append("&verify=").append(verify);
		url.append("&vid=").append(voteId);

		return url.toString();
	}
    
    public static byte[] buildTouidRequest( String uid , String verify,String touid,String content,String showtype,String type,Vector picturepath, String boundary) {
    	// Unlike the other body builders, verify is not checked here; content, showtype and type
    	// are added only when non-null.
    	Vector texts = new Vector(4, 1);
    	texts.addElement(newFormField("uid", uid));
    	texts.addElement(newFormField("verify", verify));
    	texts.addElement(newFormField("touid", touid));
    	if( content != null) {
    		texts.addElement(newFormField("content", content));
    	}
    	if( showtype != null) {
    		texts.addElement(newFormField("showtype", showtype));
    	}
    	if( type != null) {
    		texts.addElement(newFormField("type", type));
    	}
    	return buildMultipartBody(picturepath, texts, boundary, false);
    }
    
    
	/**
	 * Percent-encodes text as UTF-8. ASCII characters listed in the switch get a fixed escape, any
	 * other ASCII character passes through unchanged, and each char from 128 upward becomes two or
	 * three %XX bytes. Any exception, including the one thrown for a null argument, prints its
	 * trace and yields an empty string.
	 */
	public static String urlEncode(String data) {
		try {
			int len = data.length();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < len; i++) {
				char ch = data.charAt(i);
				// Masking with 0xffff gives the char's code as a value from 0 to 65535.
				int iNumber = 0 | (int) ch & 0xffff;
				if (iNumber >= 0 && iNumber < 128) {
					switch (ch) {
					case ' ': {
						buf.append("%20");
						break;
					}
					case '%': {
						buf.append("%25");
						break;
					}
					case '\'': {
						buf.append("%27");
						break;
					}
					case '{': {
						buf.append("%7B");
						break;
					}
					case '}': {
						buf.append("%7D");
						break;
					}
					case '\\': {
						buf.append("%5C");
						break;
					}
					case '^': {
						buf.append("%5E");
						break;
					}
					case '[': {
						buf.append("%5B");
						break;
					}
					case ']': {
						buf.append("%5D");
						break;
					}
					case '<': {
						buf.append("%3C");
						break;
					}
					case '>': {
						buf.append("%3E");
						break;
					}
					case '~': {
						buf.append("%7E");
						break;
					}
					case '/': {
						buf.append("%2F");
						break;
					}
					case '+': {
						buf.append("%2B");
						break;
					}
					case '=': {
						buf.append("%3D");
						break;
					}
					case '&': {
						buf.append("%26");
						break;
					}
					case '#': {
						buf.append("%23");
						break;
					}
					case '\n': {
						buf.append("%0A");
						break;
					}
					case '\t': {
						buf.append("%09");
						break;
					}
					default: {
						buf.append(ch);
						break;
					}
					}
				} else {
					// Two-byte form for 128 to 2047: é (233) gives 0xC0 | 3 = C3 and 0x80 | 41 =
					// A9, producing %C3%A9.
					if (iNumber > 127 && iNumber < 2048) {
						buf.append("%");
						buf.append(toHex(new byte[] { (byte) (0xC0 | iNumber >> 6) }));
						buf.append("%");
						buf.append(toHex(new byte[] { (byte) (0x80 | iNumber & 0x3F) }));
					} else {
						// Three-byte form for 2048 to 65535: 中 (0x4E2D) gives E4, then 0x80 | 0x38
						// = B8, then 0x80 | 0x2D = AD, producing %E4%B8%AD.
						if (iNumber > 2047 && iNumber < 65536) {
							buf.append("%");
							buf.append(toHex(new byte[] { (byte) (0xE0 | iNumber >> 12) }));
							buf.append("%");
							buf.append(toHex(new byte[] { (byte) (0x80 | iNumber >> 6 & 0x3F) }));
							buf.append("%");
							buf.append(toHex(new byte[] { (byte) (0x80 | iNumber & 0x3F) }));
						} else {
							if (!(iNumber > 65535 && iNumber < 1048575)) {
								continue;
							}
							buf.append("%");
							buf.append(toHex(new byte[] { (byte) (0xF0 | iNumber >> 18) }));
							buf.append("%");
							buf.append(toHex(new byte[] { (byte) (0x80 | iNumber >> 12 & 0x3F) }));
							buf.append("%");
							buf.append(toHex(new byte[] { (byte) (0x80 | iNumber >> 6 & 0x3F) }));
							buf.append("%");
							buf.append(toHex(new byte[] { (byte) (0x80 | iNumber & 0x3F) }));

						}
					}
				}
			}
			return buf.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so 0xC3 gives "C3"; a null
     * or empty array yields null.
     */
    private static String toHex(byte[] b) {
        if (b == null || b.length <= 0) {
            return null;
        }
        String[] digital = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        StringBuffer sb = new StringBuffer(b.length << 1);
        for (int i = 0; i < b.length; i++) {
            byte temp = (byte) ( b[i] & 0xF0 );
            // The byte is sign-extended before the shift, so for nibbles 8 to F the value stays
            // negative (0xC0 becomes -4); & 15 is what turns it back into the digit index, 12
            // here.
            sb.append(digital[(byte)(( temp >>>= 4) & 15)]);
            sb.append(digital[(byte)(b[i] & 15)]);
        }
       
        return new String(sb);
        
    }
    
    
    /**
     * Puts the upper-case hex of one random int between fixed text; Integer.toHexString treats the
     * value as unsigned, so a negative draw gives eight digits. Under multipart/form-data, the
     * same string has to be named in the request's Content-Type header.
     */
    public static String newBoundary() {
        Random random = new Random();
        int iRandom = random.nextInt();
        return "--J2ME_BOUNDARY_RANDOM" + Integer.toHexString( iRandom ).toUpperCase() + "--";
    }
    private static byte[] buildMultipartBody(Vector pictures, Vector texts, String boundary, boolean addEndBoundary) {
        // Returns null when the boundary is empty or there is neither a text field nor a picture;
        // any exception while writing also leaves result null.
        if( (boundary == null) || (boundary.length() <= 0) || ( (pictures == null || pictures.size() <= 0)
                                                                && (texts == null || texts.size() <= 0)) ) {
            return null;
        }
        
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            //Text fields.
            if( (texts != null) && (texts.size() > 0) ) {
                StringBuffer sb = new StringBuffer();
                // All text parts go into one buffer that is written once as UTF-8, so non-ASCII
                // values are sent as UTF-8; null entries are skipped, and a null value is written
                // as the text null.
                for( int j = 0; j < texts.size(); j ++ ) {
                    TextPair curText = (TextPair) texts.elementAt(j);
                    
                    if (curText == null) continue;
                    sb.append("\n--");
                    sb.append(boundary);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + curText.name + "\"" + "\r\n\r\n" );
                    sb.append(curText.value);
                }
                dos.write(sb.toString().getBytes("UTF-8"));
                dos.flush();
            }
            
            //Pictures.
            if( (pictures != null) && (pictures.size() > 0) ) {
                for( int i = 0; i < pictures.size(); i ++ ) {
                    FileData curFile = (FileData) pictures.elementAt(i);
                    
                    // A picture lacking a file name or bytes is skipped; each kept one is sent as
                    // an upload_pic part labelled image/jpeg, followed by its raw bytes and a
                    // CRLF.
                    if (curFile == null || curFile.fileName == null || curFile.bytes == null) continue;
                    StringBuffer sb = new StringBuffer();
                    sb.append("\n--");
                    sb.append(boundary);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"upload_pic\"; filename=\"" + curFile.fileName + "\"" + "\r\n");
                    sb.append("Content-Type: image/jpeg\r\n\r\n");
                    dos.write(sb.toString().getBytes("UTF-8"));
                    dos.flush();
                    dos.write(curFile.bytes);
                    dos.flush();
                    dos.write("\r\n".getBytes());
                }
            }
            
            
            //Add the boundary at the end.
            StringBuffer sb = new StringBuffer();
            // The boundary followed by -- marks the end of the body after the last part.
            sb.append("\n--" + boundary + "--" + "\r\n" );
            dos.write(sb.toString().getBytes());
            dos.flush();
            
            
            baos.close();
            
            result = baos.toByteArray();
        } catch (Exception ex ) {
        }
        
        return result;
    }
    
    /**
     * Wraps a name and value in a TextPair, the type buildMultipartBody casts every text entry to.
     */
    private static TextPair newFormField(String name, String value) {
        TextPair pair = new TextPair();
        pair.name = name;
        pair.value = value;
        
        return pair;
    }
}
