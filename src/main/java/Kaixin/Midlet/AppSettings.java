/*
 * Keeps the app's options, login session strings and cached byte blobs in one lazily created
 * shared object, and persists them as a single record through RecordStoreManager. loadFromStore
 * and saveToStore read and write the same fixed sequence: four option strings, eight UTF strings,
 * a boolean, then six length-prefixed blobs, so the two must change together. clearSession wipes
 * the session and caches in memory only, and the stored record changes only when saveWithRetry
 * runs. A small keyed text cache, checked against a per-entry signature, lives in memory and is
 * never persisted.
 */
package Kaixin.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Config;
import unnamed.PngFiles;
import unnamed.RecordStoreManager;


public final class AppSettings
{
    /**
     * Name of the record store, which every save deletes and reopens, and the key of the one
     * record saved in it.
     */
    static private String RECORD_STORE_NAME = "KXCDBV20";
    static private String LOGIN_INFO_KEY = "KXCDBV20_LOGIN_INFO";
    public static String writeRecordType = "WirteRecord";
    public static String messageReplyType = "MessageReply";
    public static String commentType = "Comment";
    public static String smsReplyType = "SmsReply";
    public static String sendSmsType = "SendSms";
    public static String feedBackType = "FeedBack";
    public static String updateStateType = "UpdateState";
    public static String addFriendType = "AddFriend";
    public static String repasteType = "Repaste";
    /**
     * Created by the first getInstance call; the protected constructor leaves every field at the
     * defaults below.
     */
    private static AppSettings instance = null;

    /**
     * These defaults hold until a load replaces them, with sound on and the rest off. optionSound
     * and optionAutoLogin have no setters here, so within this class only loadFromStore changes
     * them.
     */
    private boolean optionNotify = false;
    private boolean optionSound = true;
    private boolean optionThumbnails = false;
    private boolean optionAutoLogin = false;    
    
    /**
     * Every string setter maps null to "", and readUTF never yields null, so these stay non-null;
     * an empty string, not null, means unset.
     */
    private String imagePath = "";
    private String account = "";
    private String passwordDigest = "";
    private String uid = "";
    private String nickname = "";
    private String logo = "";
    private String verify = "";
    private String wapVerify = "";
    
    /**
     * Feed caches for indexes 0 to 2, reached through setFeedCache and getFeedCache; null means
     * nothing is cached.
     */
    private byte[] feedCache0 = null;
    private byte[] feedCache1 = null;
    private byte[] feedCache2 = null;
    
    /**
     * The app list, friend list and diary draft are persisted by saveToStore, but homePageCache
     * lives only in memory.
     */
    private byte[] homePageCache = null;
    private byte[] appListCache = null;
    private byte[] friendListCache = null;
    private byte[] diaryDraft = null;
    
    /**
     * Created by the first putCacheEntry; maps a key to a CacheEntry and is never saved.
     */
    private Hashtable cacheEntries = null;

    /**
     * Persisted with the options, and clearSession leaves it as it is.
     */
    private boolean proxyMode = false;

    public static AppSettings getInstance()
    {
        if (instance == null)
        {
            instance = new AppSettings();
        }

        return instance;
    }

    protected AppSettings()
    {
    }

    /**
     * Drops the session strings, every cached blob and every cache entry, but keeps account,
     * imagePath, the options and proxyMode. Only memory changes, so the stored record keeps the
     * old session until the next save. Config.collectGarbage runs once the arrays have been
     * released.
     */
    public final void clearSession()
    {
    	this.passwordDigest = "";
    	this.uid = "";
    	this.nickname = "";
    	this.logo = "";
        this.verify = "";
        this.wapVerify = "";
        
        this.feedCache0 = null;
        this.feedCache1 = null;
        this.feedCache2 = null;
        
        this.homePageCache = null;
        this.appListCache = null;
        this.friendListCache = null;
        this.diaryDraft = null;
        if(this.cacheEntries != null) {
        	this.cacheEntries.clear();
        }
        Config.collectGarbage();
    }

    /**
     * Returns true only if a record exists, parses fully, and account, passwordDigest, uid and
     * verify are all non-empty.
     */
    public final boolean loadFromStore()
    {
        // Clears slots first so stale data never outlives a failed or partial load; homePageCache
        // and appListCache are not cleared here.
        feedCache0 = null;
        feedCache1 = null;
        feedCache2 = null;
        friendListCache = null;
        // The store is opened on every call. A missing record, an I/O error or an empty credential
        // each return false, and in the last two cases the fields read before that point keep
        // their new values.
        RecordStoreManager recordStore = RecordStoreManager.getInstance();
        recordStore.open(RECORD_STORE_NAME);
        
        try
        {
            byte[] data = recordStore.load(LOGIN_INFO_KEY);
            if (data == null) {
                return false;
            }

            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bin);
            // The record begins with its key, which load returns with it.
            in.readUTF();

            // Options are stored as "1" or "0"; any other text reads as false.
            optionNotify = in.readUTF().equals("1");
            optionSound = in.readUTF().equals("1");
            optionThumbnails = in.readUTF().equals("1");
            optionAutoLogin = in.readUTF().equals("1");

            imagePath = in.readUTF();
            account = in.readUTF();
            passwordDigest = in.readUTF();
            uid = in.readUTF();
            nickname = in.readUTF();
            logo = in.readUTF();
            verify = in.readUTF();
            wapVerify = in.readUTF();
            
            proxyMode = in.readBoolean();
            
            // This check runs after all strings are assigned, so a false return still leaves them
            // loaded, while the feed and friend-list slots cleared above stay null.
            if (account.length() <= 0 || passwordDigest.length() <= 0
            	|| uid.length() <= 0 || verify.length() <= 0)
            {
            	return false;
            }

            // Blobs are read as feed cache 1, 2, 0, then the app list, friend list and diary draft,
            // which is the write order. Each length must be positive, under 512000 and fully
            // available, or that slot stays null.
            int size = in.readInt();
            // For example, a stored length of 0 means the slot was null when saved; a length of
            // 1024 with at least 1024 bytes left fills a new 1024-byte array.
            if(size > 0 && size < 512000L && in.available() >= size) {
                feedCache1 = new byte[size];
                in.read(feedCache1, 0, size);
            }
            
            size = in.readInt();
            if(size > 0 && size < 512000L && in.available() >= size) {
                feedCache2 = new byte[size];
                in.read(feedCache2, 0, size);
            }
            
            size = in.readInt();
            if(size > 0 && size < 512000L && in.available() >= size) {
                feedCache0 = new byte[size];
                in.read(feedCache0, 0, size);
            }
            
            size = in.readInt();
            if(size > 0 && size < 512000L && in.available() >= size) {
                appListCache = new byte[size];
                in.read(appListCache, 0, size);
            }
            
            size = in.readInt();
            if(size > 0 && size < 512000L && in.available() >= size) {
                friendListCache = new byte[size];
                in.read(friendListCache, 0, size);
            }
            
            size = in.readInt();
            if(size > 0 && size < 512000L && in.available() >= size) {
                diaryDraft = new byte[size];
                in.read(diaryDraft, 0, size);
            }

            bin.close();
            in.close();
            return true;
        }
        catch (IOException e) {
            // EOFException is an IOException, so a record shorter than this layout also ends up
            // here.
            return false;
        }
    }

    /**
     * Calls saveToStore up to three times and stops at the first success. retries++ is tested only
     * while ok is false: with three failures it passes at 0, 1 and 2, fails at 3, and the method
     * returns false.
     */
    public final boolean saveWithRetry()
    {
        int retries = 0;
        boolean ok = false;

        while (!ok && (retries++ < 3))
        {
            ok = saveToStore();
        }

        return ok;
    }

    private boolean saveToStore()
    {
        RecordStoreManager recordStore = RecordStoreManager.getInstance();
        // The whole store is deleted and reopened, so after a save it holds only this one record.
        RecordStoreManager.delete(RECORD_STORE_NAME);
        recordStore.open(RECORD_STORE_NAME);

        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            // Fields go out in exactly the order loadFromStore reads them. The leading key string
            // that loadFromStore skips is not written here, and the result is false only when an
            // IOException reaches the catch.
            out.writeUTF(optionNotify ? "1": "0");
            out.writeUTF(optionSound ? "1": "0");
            out.writeUTF(optionThumbnails ? "1": "0");
            out.writeUTF(optionAutoLogin ? "1": "0");
            
            out.writeUTF(imagePath);
            out.writeUTF(account);
            out.writeUTF(passwordDigest);
            out.writeUTF(uid);
            out.writeUTF(nickname);
            out.writeUTF(logo);
            out.writeUTF(verify);
            out.writeUTF(wapVerify);
            
            out.writeBoolean(proxyMode);
            // A null blob is written as length 0 with no bytes, and the loader reads 0 back as
            // null. homePageCache is never written.
            out.writeInt((feedCache1 == null ? 0 : feedCache1.length));
            if(feedCache1 != null) {
            	out.write(feedCache1);
            }
            out.writeInt((feedCache2 == null ? 0 : feedCache2.length));
            if(feedCache2 != null) {
            	out.write(feedCache2);
            }
            out.writeInt((feedCache0 == null ? 0 : feedCache0.length));
            if(feedCache0 != null) {
            	out.write(feedCache0);
            }
            
            out.writeInt((appListCache == null ? 0 : appListCache.length));
            if(appListCache != null) {
            	out.write(appListCache);
            }
            out.writeInt((friendListCache == null ? 0 : friendListCache.length));
            if(friendListCache != null) {
            	out.write(friendListCache);
            }
            out.writeInt((diaryDraft == null ? 0 : diaryDraft.length));
            if(diaryDraft != null) {
            	out.write(diaryDraft);
            }

            // The record is built fully in memory and then handed to a single save call.
            byte[] data = bout.toByteArray();
            recordStore.save(LOGIN_INFO_KEY, data);
            bout.close();
            out.close();

            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Setters change memory only; a value reaches the record store on the next saveWithRetry.
     */
    public final void setOptionNotify(boolean enabled)
    {
        optionNotify = enabled;
    }

    public final boolean isOptionNotify()
    {
        return optionNotify;
    }
    
    public boolean isOptionSound()
    {
        return optionSound;
    }

    public final void setOptionThumbnails(boolean enabled)
    {
        optionThumbnails = enabled;
    }

    public final boolean isOptionThumbnails()
    {
        return optionThumbnails;
    }
    
    public void setImagePath(String value)	{
    	this.imagePath = (value == null ? "" : value.trim());
    }
    
    /**
     * When no path is set, it takes the first root URL from PngFiles.listRootUrls and keeps it, so
     * later calls skip the lookup. With no roots, it returns "".
     */
    public String getImagePath() {
    	if(this.imagePath == null || this.imagePath.length() <= 0) {
    		Vector vRootDir = PngFiles.listRootUrls();
    		if(vRootDir != null && vRootDir.size() > 0) {
    			this.imagePath = (String)vRootDir.elementAt(0);
    		}
    	}
    	return this.imagePath;
    }
    
    public void setAccount(String value)	{
    	// Like the other string setters except setPasswordDigest, null becomes "" and surrounding
    	// spaces are trimmed, so " bob " is stored as "bob".
    	this.account = (value == null ? "" : value.trim());
    }
    
    public String getAccount() {
    	return this.account;
    }
    
    /**
     * Unlike the other setters, the digest is not trimmed.
     */
    public void setPasswordDigest(String value) {
    	this.passwordDigest = (value == null ? "" : value);
    }
    
    public String getPasswordDigest() {
    	return this.passwordDigest;
    }
    
       
    public void setUid(String value)	{
    	this.uid = (value == null ? "" : value.trim());
    }
    
    public String getUid() {
    	return this.uid;
    }
    
    public void setNickname(String value)	{
    	this.nickname = (value == null ? "" : value.trim());
    }
    
    public String getNickname() {
    	return this.nickname;
    }
    
    public void setLogo(String value) {
    	this.logo = (value == null ? "" : value.trim());
    }
    
    public String getLogo() {
    	return this.logo;
    }
    
    public void setVerify(String value) {
    	this.verify = (value == null ? "" : value.trim());
    }
    
    public String getVerify() {
    	return this.verify;
    }
    
    public void setWapVerify(String value) {
    	this.wapVerify = (value == null ? "" : value.trim());
    }
    
    public String getWapVerify() {
    	return this.wapVerify;
    }
    
    /**
     * Indexes other than 0, 1 and 2 are ignored here, and getFeedCache returns null for them.
     */
    public void setFeedCache(byte[] value, int index) {
    	switch (index) {
    	case 0:
    		this.feedCache0 = value;
    		break;
    	case 1:
    		this.feedCache1 = value;
    		break;
    	case 2:
    		this.feedCache2 = value;
    		break;
    	}
    }
    
    public byte[] getFeedCache(int index) {
    	byte[] obj  = null;
    	switch (index) {
    	case 0:
    		obj = this.feedCache0;
    		break;
    	case 1:
    		obj = this.feedCache1;
    		break;
    	case 2:
    		obj = this.feedCache2;
    		break;
    	}
    	return obj;
    }
    
    
    /**
     * loadFromStore neither reads nor clears this field, so it keeps its value until clearSession
     * or this setter changes it.
     */
    public void setHomePageCache(byte[] value) {
    	this.homePageCache = value;
    }
    
    public byte[] getHomePageCache() {
    	return this.homePageCache;
    }
    
    public void setAppListCache(byte[] value) {
    	this.appListCache = value;
    }
    
    public byte[] getAppListCache() {
    	return this.appListCache;
    }
    
    public void setFriendListCache(byte[] value) {
    	this.friendListCache = value;
    }
    
    public byte[] getFriendListCache() {
    	return this.friendListCache;
    }
    
    /**
     * loadFromStore does not clear the draft first, so if the stored draft length is 0, the draft
     * already in memory remains.
     */
    public void setDiaryDraft(byte[] value) {
    	this.diaryDraft = value;
    }
    
    public byte[] getDiaryDraft() {
    	return this.diaryDraft;
    }
    
	/**
	 * A later put with the same key replaces the earlier entry, and recordId becomes the signature
	 * that getCacheValue checks. A null key throws NullPointerException from Hashtable, and a null
	 * text is stored and comes back as null.
	 */
	public final void putCacheEntry(String key, String recordId, String text) {
		if(this.cacheEntries == null) {
			this.cacheEntries = new Hashtable();
		}
		CacheEntry entry = new CacheEntry();
		entry.signature = recordId;
		entry.value = text;
		this.cacheEntries.put(key, entry);
	}
	
	/**
	 * Returns "" when the key is missing or recordId differs from the stored signature; a null
	 * recordId gives "" for any entry present.
	 */
	public final String getCacheValue(String key, String recordId) {
		String cacheValue = "";
		CacheEntry entry = null;
		if(this.cacheEntries != null) {
			Object obj = this.cacheEntries.get(key);
			if(obj != null) {
				entry = (CacheEntry)obj;
			}
		}
		// For example, after putCacheEntry("k", "7", "hi"), getCacheValue("k", "7") gives "hi" and
		// getCacheValue("k", "8") gives "".
		if(entry != null && entry.signature.equals(recordId)) {
			cacheValue = entry.value;
		}
		return cacheValue;
	}
	
	public final void removeCacheEntry(String key) {
		// Null and empty keys are ignored, and removing a key that is absent does nothing.
		if(this.cacheEntries != null && key != null && key.length() > 0) {
			this.cacheEntries.remove(key);
		}
	}

    public final void setProxyMode(boolean flag)
    {
        proxyMode = flag;
    }

    public final boolean isProxyMode()
    {
        return proxyMode;
    }
}
