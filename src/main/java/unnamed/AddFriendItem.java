/*
 * Shows one chosen friend as a button in the compose screen's friend picker, with the friend's uid
 * kept as its text through setUid and getText. Focusing it refreshes the picker's arrows.
 * Activating it removes the item from the picker. If friends remain, the count label is updated.
 * If none remain, the picker row and its arrows are removed and the message input is stretched up
 * into the freed space.
 */
package unnamed;

import java.util.Vector;

public final class AddFriendItem extends Button
{
  private String text;
  private ComposeMessageScreen owner;

  /**
   * Only parent, id, screen, x and name are used; y, width, padding and type are ignored: the
   * button always gets 6, 0, 8 and 3, the values FriendPicker passes. Text starts empty.
   */
  public AddFriendItem(ComposeMessageScreen parent, int id, BaseScreen screen, int x, int y, int width, String name, int padding, int type)
  {
    super(id, screen, x, 6, 0, name, 8, 3);
    this.owner = parent;
    this.text = "";
  }

  public final void setUid(String uid)
  {
    this.text = uid;
  }

  public final String getText()
  {
    return this.text;
  }

  public final boolean requestFocus()
  {
    // The focus change happens first, so updateArrows sees this item already focused; super's
    // result is returned unchanged.
    boolean focused = super.requestFocus();
    if (ComposeMessageScreen.getFriendPicker(this.owner) != null)
      ComposeMessageScreen.getFriendPicker(this.owner).updateArrows();
    return focused;
  }

  protected final boolean onActivate()
  {
    if (ComposeMessageScreen.getFriendPicker(this.owner) != null)
    {
      ComposeMessageScreen.getFriendPicker(this.owner).removeItem(this);
      Vector vector = ComposeMessageScreen.getFriendPicker(this.owner).getSelectedFriends();
      // The label shows the remaining count; for example, with 3 friends left it reads "已添加3位好友".
      if ((vector != null) && (vector.size() > 0))
      {
        ComposeMessageScreen.getCountLabel(this.owner).setText(new StringBuffer("已添加").append(vector.size()).append("位好友").toString());
        requestRepaint();
      }
      else
      {
        // nothing selected any more: drop the picker and give its space back to the message input
        ComposeMessageScreen.getFriendList(this.owner).removeChild(ComposeMessageScreen.getLeftArrow(this.owner));
        ComposeMessageScreen.getFriendList(this.owner).removeChild(ComposeMessageScreen.getRightArrow(this.owner));
        ComposeMessageScreen.getFriendList(this.owner).removeRow(1);
        ComposeMessageScreen.getFriendList(this.owner).setFocusIndex(1);
        ComposeMessageScreen.clearLeftArrow(this.owner, null);
        ComposeMessageScreen.clearRightArrow(this.owner, null);
        ComposeMessageScreen.clearFriendPicker(this.owner, null);
        // The input's top moves to 5 px below the recipient label. Its height runs to the list's
        // height, and the scroll area is 22 px shorter. For example, list height 300 and label
        // bottom 40 give y 45, height 255 and scroll 233.
        ComposeMessageScreen.getMessageInput(this.owner).getBounds().setY(ComposeMessageScreen.getRecipientLabel(this.owner).getBounds().getBottom() + 5);
        ComposeMessageScreen.getMessageInput(this.owner).getBounds().setHeight(ComposeMessageScreen.getFriendList(this.owner).getBounds().getHeight() - ComposeMessageScreen.getMessageInput(this.owner).getBounds().getY());
        ComposeMessageScreen.getMessageInput(this.owner).getScroll().getBounds().setHeight(ComposeMessageScreen.getFriendList(this.owner).getBounds().getHeight() - ComposeMessageScreen.getMessageInput(this.owner).getBounds().getY() - 22);
        ComposeMessageScreen.getMessageInput(this.owner).getTextView().getBounds().setY(0);
        ComposeMessageScreen.getCountLabel(this.owner).setText("");
        requestRepaint();
      }
    }
    // Activation always reports handled, even when there is no picker.
    return true;
  }
}
