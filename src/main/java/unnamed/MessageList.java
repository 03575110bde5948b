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
			int totalCount = response.getIntByKey(0, "usernum", 0);
			// A title is built only for chats with more than two participants.
			if (totalCount > 2)
			{
				int namegOff = response.findValueOffset(0, "fnames");
				int nameCount = response.getCount(namegOff);
				StringBuffer sb = new StringBuffer();
				AppSettings settings = AppSettings.getInstance();			
				String myName = settings.getNickname();
				String name;
				int matched = 0;
				Vector vec = new Vector(10);
				if (myName != null && myName.length() > 0)
				{
					for (int i = 0; i < nameCount; i++)
					{
						name = response.getString(namegOff, i, "");
						// Only the first name equal to the user's nickname is dropped; later
						// duplicates are kept.
						if (matched == 0 && myName.equals(name))
						{
							matched = 1;
						}
						else
						{
							vec.addElement(name);
						}					
					}
				}
				else
				{
					for (int i = 0; i < nameCount; i++)
					{
						vec.addElement(response.getString(namegOff, i, ""));
					}				
				}
				if (myName != null && myName.length() > 0)
				{
					// Example: others A and B with the nickname set give "A和我、B".
					for (int i = 0; i < vec.size(); i++)
					{
						if (i == 0)
						{
							sb.append(vec.elementAt(i)).append("和我");
						}
						else
						{
							sb.append("、").append(vec.elementAt(i));
						}
					}
				}
				else
				{
					// With no nickname and only one name, nothing is appended before the suffix.
					if (vec.size() > 1)
					{
						sb.append(vec.elementAt(0)).append("和").append(vec.elementAt(1));
					}
					for (int i = 2; i < vec.size(); i++)
					{
						sb.append("、").append(vec.elementAt(i));
					}				
				}
				sb.append("等").append(totalCount).append("人之间的私密对话");
				return sb.toString();
			}
		}
		return null;
	}
	
	public final void fillItem(int index, PageData item)
	{
		// Indexes outside the range 0..count-1 leave item untouched, and so does any call before
		// load, since count is then -1.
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
			// Types 0, 6 and 7 read fuid as a long (default -1); the others read it as an int
			// (default 0).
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
		int msgOff = response.getValueOffset(listOffset, index);
		int off = response.findValueOffset(msgOff, "attm");
		int count = response.getCount(off);
		return count;
	}
	
	public final String getAttachmentName(int index, int index2)
	{
		int msgOff = response.getValueOffset(listOffset, index);
		int off = response.findValueOffset(msgOff, "attm");
		int attachmentOff = response.getValueOffset(off, index2);
		String attachmentName = response.getStringByKey(attachmentOff, "name", "");				
		return attachmentName;
	}
	
	public final String getAttachmentSize(int index, int index2)
	{
		int msgOff = response.getValueOffset(listOffset, index);
		int off = response.findValueOffset(msgOff, "attm");
		int attachmentOff = response.getValueOffset(off, index2);
		// The returned value is the size field, despite the variable name.
		String attachmentName = response.getStringByKey(attachmentOff, "size", "");	
		return attachmentName;
	}
	
	
}
