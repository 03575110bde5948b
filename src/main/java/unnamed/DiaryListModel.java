/*
 * Turns a list response into ProfileData items, keeping the reported total and the entry count
 * from the most recent parse. loadItems reads each array entry into an item and adds it to the
 * items vector. append copies another page's items into this model, parsing that page first if it
 * has no items yet.
 */
package unnamed;

import java.util.Vector;

/**
 * Paged repost list (the response's "replists") parsed from a response. Items from later pages
 * are added with append.
 */
public final class DiaryListModel extends ApiResponse
{
  private int    replyListIndex = -1;
  private int    itemCount      = 0;
  private int    total          = 0;
  private Vector items          = new Vector();
  
  public final int getTotal()
  {
    return this.total;
  }
  
  public final void append(DiaryListModel otherModel) {
    if (otherModel == null)
    {
      return;
    }

    // A page with no items yet is parsed now, then its items are copied one by one and counted.
    Vector pageItems = otherModel.items.isEmpty() ? otherModel.loadItems() : otherModel.items;
    for (int i = 0; i < pageItems.size(); i++) {
      this.items.addElement(pageItems.elementAt(i));
      this.itemCount += 1;
    }
    // The total is taken from the newest page, not summed.
    this.total = otherModel.total;
  }
  
  public final Vector loadItems()
  {
    if (this.response != null)
    {
      this.total = this.response.getIntByKey(0, "total", 0);
      this.replyListIndex = this.response.findValueOffset(0, "replists");
      // itemCount is replaced by this response's entry count, even though items keeps anything
      // added earlier.
      this.itemCount = this.response.getCount(this.replyListIndex);
      if (this.itemCount > 0)
        for (int i = 0; i < this.itemCount; i++)
        {
          int itemOffset = this.response.getValueOffset(this.replyListIndex, i);
          ProfileData item = new ProfileData();
          // The id is read as a long and kept as text; a missing id gives "0".
          item.id      = (this.response.getLongByKey(itemOffset, "id", 
            0L)+"");
          item.title = this.response.getStringByKey(itemOffset, "title", "");
          this.response.getIntByKey(itemOffset, "ctime", 0);
          item.time = this.response.getStringByKey(itemOffset, "strctime", "0");
          this.response.getIntByKey(itemOffset, "type", 0);
          item.friendUid       = (this.response.getIntByKey(itemOffset, "friend_uid", 0)+"");
          item.friendName = this.response.getStringByKey(itemOffset, "friend_name", "");
          int logoOffset = this.response.findValueOffset(itemOffset, "friend_logo");
          // The logo50 value is read from inside the friend_logo object.
          item.logo = this.response.getStringByKey(logoOffset, "logo50", "");
          this.items.addElement(item);
        }
    }
    return this.items;
  }
  
  public final Vector getItems()
  {
    return this.items;
  }
  
  public final int getItemCount()
  {
    return this.itemCount;
  }
}
