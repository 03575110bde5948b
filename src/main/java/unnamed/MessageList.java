/*
 * Reads message and comment lists out of the parsed response held by ApiResponse, addressed
 * through value offsets. The type given to the constructor chooses the array that load uses, msgs
 * or comments. load must run first, because it sets listOffset and count, which fillItem and the
 * attachment getters rely on. fillItem copies one entry's logo, name, uid, abstract and time into
 * a PageData, and getChatTitle builds a group conversation title from the participant names.
 */
package unnamed;

import java.util.Vector;

import Kaixin.Midlet.AppSettings;

public final class MessageList extends ApiResponse
{
	private int type;
	private int listOffset = -1;
	private int count = -1;
	
	public MessageList()
	{		
	}

	public MessageList(int type)
	{
		this.type = type;
	}
	
	/**
	 * Selects the array key by type. For other types listOffset stays -1 and the count comes from
	 * offset -1.
	 */
	public final int load()
	{
		switch (type)
		{
		case 0:
		case 6:
		case 7:
			listOffset = response.findValueOffset(0, "msgs");
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			listOffset = response.findValueOffset(0, "comments");
			break;
		}
		count = response.getCount(listOffset);
		return count;
	}
	
	public final String getChatTitle()
	{
		if (type == 6 || type == 7 || type == 0)
		{
			// A title exists only for types 0, 6 and 7 when usernum is above 2; every other case
			// returns null.
			int totalCount = response.getIntByKey(0, "usernum", 0);
			if (totalCount > 2)
			{
				int namesOffset = response.findValueOffset(0, "fnames");
				int nameCount = response.getCount(namesOffset);
				StringBuffer title = new StringBuffer();
				AppSettings settings = AppSettings.getInstance();			
				String myName = settings.getNickname();
				String name;
				int matched = 0;
				Vector names = new Vector(10);
				if (myName != null && myName.length() > 0)
				{
					for (int i = 0; i < nameCount; i++)
					{
						name = response.getString(namesOffset, i, "");
						// Only the first name equal to the user's nickname is dropped; later equal
						// names stay in the list.
						if (matched == 0 && myName.equals(name))
						{
							matched = 1;
						}
						else
						{
							names.addElement(name);
						}					
					}
				}
				else
				{
					for (int i = 0; i < nameCount; i++)
					{
						names.addElement(response.getString(namesOffset, i, ""));
					}				
				}
				if (myName != null && myName.length() > 0)
				{
					// With a nickname, the first remaining name is joined to 我: names A, me, B
					// with usernum 3 give A和我、B等3人之间的私密对话.
					for (int i = 0; i < names.size(); i++)
					{
						if (i == 0)
						{
							title.append(names.elementAt(i)).append("和我");
						}
						else
						{
							title.append("、").append(names.elementAt(i));
						}
					}
				}
				else
				{
					// Without a nickname, the first two names are joined by 和 and the rest follow
					// after 、, e.g. A, B, C gives A和B、C.
					if (names.size() > 1)
					{
						title.append(names.elementAt(0)).append("和").append(names.elementAt(1));
					}
					for (int i = 2; i < names.size(); i++)
					{
						title.append("、").append(names.elementAt(i));
					}				
				}
				title.append("等").append(totalCount).append("人之间的私密对话");
				return title.toString();
			}
		}
		return null;
	}
	
	public final void fillItem(int index, PageData item)
	{
		// Indexes outside 0 to count - 1 are ignored, which covers every index while load has not
		// run and count is still -1.
		if (index < 0 || index > count - 1) return;
		int off;
		switch (type)
		{
		case 0:
		case 6:
		case 7:
			off = response.getValueOffset(listOffset, index);
			item.image = response.getStringByKey(off, "flogo", "");
			item.title = response.getStringByKey(off, "fname", "");
			// Types 0, 6 and 7 read fuid as a long with default -1, so a missing uid becomes the
			// string -1; the other types read an int with default 0.
			item.uid = "" + response.getLongByKey(off, "fuid", -1L);
			item.content = response.getStringByKey(off, "abscont", "");
			// The ctime value is stored in the time field.
			item.time = response.getIntByKey(off, "ctime", 0);
			break;
		case 2:
			off = response.getValueOffset(listOffset, index);
			item.image = response.getStringByKey(off, "flogo", "");
			item.title = response.getStringByKey(off, "fname", "");
			item.uid = "" + response.getIntByKey(off, "fuid", 0);
			item.content = response.getStringByKey(off, "abscont", "");
			item.time = response.getIntByKey(off, "ctime", 0);
			// Only type 2 fills the messageId field, from cid.
			item.messageId = response.getStringByKey(off, "cid", "");
			break;
		case 3:
			off = response.getValueOffset(listOffset, index);
			item.image = response.getStringByKey(off, "flogo", "");
			item.title = response.getStringByKey(off, "fname", "");
			item.uid = "" + response.getIntByKey(off, "fuid", 0);
			item.content = response.getStringByKey(off, "abscont", "");
			item.time = response.getIntByKey(off, "ctime", 0);
			break;
		case 4:
			off = response.getValueOffset(listOffset, index);
			item.image = response.getStringByKey(off, "flogo", "");
			item.title = response.getStringByKey(off, "fname", "");
			item.uid = "" + response.getIntByKey(off, "fuid", 0);
			item.content = response.getStringByKey(off, "abscont", "");
			item.time = response.getIntByKey(off, "ctime", 0);
			break;
		case 5:
			off = response.getValueOffset(listOffset, index);
			item.image = response.getStringByKey(off, "flogo", "");
			item.title = response.getStringByKey(off, "fname", "");
			item.uid = "" + response.getIntByKey(off, "fuid", 0);
			item.content = response.getStringByKey(off, "abscont", "");
			item.time = response.getIntByKey(off, "ctime", 0);
			break;
		}
	}

	public final int getAttachmentCount(int index)
	{
		// index should lie within the count from load; it is passed to the response unchecked, and
		// the same message-to-attm path is repeated in the name and size getters.
		int msgOff = response.getValueOffset(listOffset, index);
		int off = response.findValueOffset(msgOff, "attm");
		int count = response.getCount(off);
		return count;
	}
	
	public final String getAttachmentName(int index, int attachmentIndex)
	{
		int msgOff = response.getValueOffset(listOffset, index);
		int off = response.findValueOffset(msgOff, "attm");
		int attachmentOff = response.getValueOffset(off, attachmentIndex);
		String attachmentName = response.getStringByKey(attachmentOff, "name", "");				
		return attachmentName;
	}
	
	public final String getAttachmentSize(int index, int attachmentIndex)
	{
		int msgOff = response.getValueOffset(listOffset, index);
		int off = response.findValueOffset(msgOff, "attm");
		int attachmentOff = response.getValueOffset(off, attachmentIndex);
		// The size is returned as the stored string, not as a number.
		String attachmentSize = response.getStringByKey(attachmentOff, "size", "");	
		return attachmentSize;
	}
	
	
}
