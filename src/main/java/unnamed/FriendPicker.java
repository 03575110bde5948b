/*
 * A single-row scrolling list of recipient entries for a compose screen. addEntry appends an
 * AddFriendItem to the right of the last child, removeItem takes one out and closes the gap, and
 * drags scroll the row horizontally. The child vector is also what getSelectedFriends returns.
 * updateArrows sets the compose screen's left and right arrow images from the focus index. Adding
 * and removing both use a 5-pixel gap between entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** 收信人控件 */
public final class FriendPicker extends ItemList {

    /** 联系人输入框所在的写信界面 */
    private ComposeMessageScreen owner;

    public FriendPicker(ComposeMessageScreen owner, int id, BaseScreen screen, int x, int y, int width, int height, int backColor, String imagePath, boolean cyclic, boolean crossRow) {
        // The id, height, cyclic and crossRow arguments are dropped, and ItemList receives a
        // height of 0. addRow creates row 0, which addEntry always fills.
        super(-1, screen, x, y, width, 0, backColor, imagePath, false, true);
        this.owner = owner;
        addRow();
    }

    public final Vector getSelectedFriends() {
        // Returns the child vector itself rather than a copy, so any change by the caller changes
        // the list.
        return children;
    }

    public final void updateArrows() {
        int itemCount = getChildCount();
        int curPos = getFocusIndex();
        // Unlike ArrowNavBar, both arrows stay normal when only one entry exists. For example, 3
        // entries with focus 1 light both arrows.
        if (itemCount > 1 && curPos > 0) {
            Image leftArrow = ImageLoader.loadImage("/OperatorBar/Name_Arrow_Left_Sel.png", 0, 0, true);
            ComposeMessageScreen.getLeftArrow(owner).setImage(leftArrow);
        } else {
            Image img = ImageLoader.loadImage("/OperatorBar/Name_Arrow_Left_Nor.png", 0, 0, true);
            ComposeMessageScreen.getLeftArrow(owner).setImage(img);
        }
        if (itemCount > 1 && (itemCount > 1 && curPos < itemCount - 1)) {
            Image rightArrow = ImageLoader.loadImage("/OperatorBar/Name_Arrow_Right_Sel.png", 0, 0, true);
            ComposeMessageScreen.getRightArrow(owner).setImage(rightArrow);
        } else {
            Image img = ImageLoader.loadImage("/OperatorBar/Name_Arrow_Right_Nor.png", 0, 0, true);
            ComposeMessageScreen.getRightArrow(owner).setImage(img);
        }
    }

    public final AddFriendItem addEntry(int tag, String name, String uid) {
        int startX = 0;
        Widget lastItem = getChildAt(getChildCount() - 1);
        if (lastItem != null) {
            startX = lastItem.getBounds().getRight() + 5;
        }
        // Each new entry sits at y 6 with automatic width, padding 8 and button type 3, and is
        // added to row 0.
        AddFriendItem item = new AddFriendItem(owner, tag, screen, startX, 6, 0, name, 8, 3);
        // Uses color 0 for both the normal and the focused text.
        item.setColors(0, 0);
        super.addItemToRow(0, item);
        item.setUid(uid);
        return item;
    }

    public final void removeItem(AddFriendItem item) {
        if (item == null) {
            return;
        }
        // The index and the width plus gap are read before removal, because they are needed
        // afterwards to shift the later siblings left.
        int index = indexOfChild(item);
        int width = item.getBounds().getWidth() + 5;
        removeChild(item);
        // The item is also removed from the row vector that holds it. The loop stops at the first
        // row found containing it.
        if (this.rows != null) {
            int size = this.rows.size();
            for (int i = 0; i < size; i++) {
                Vector rowItems = (Vector) this.rows.elementAt(i);
                if (rowItems == null) {
                    continue;
                }
                int rowIndex = rowItems.indexOf(item);
                if (rowIndex >= 0) {
                    rowItems.removeElement(item);
                    break;
                }
            }
        }
        int count = getChildCount();
        // Children after the removed one move left by its width plus the 5-pixel gap. For example,
        // removing a 40-pixel entry shifts the rest by 45.
        for (int i = index; i < count; i++) {
            Widget childControl = getChildAt(i);
            if (childControl != null) {
                childControl.getBounds().translate(-width, 0);
            }
        }
        // Focus goes to the entry that slid into the removed slot, or to the one before it when
        // the last entry was removed.
        Widget focusControl = getChildAt(index);
        if (focusControl == null && index > 0) {
            focusControl = getChildAt(index - 1);
        }
        if (focusControl != null) {
            focusControl.requestFocus();
        }
        // 重新紧排剩余的联系人，并在右侧留空时回滚
        int size1 = this.children.size();
        int lastRight = 0;
        for (int i = 0; i < size1; i++) {
            Widget child = (Widget) this.children.elementAt(i);
            if (child != null) {
                if (i > 0) {
                    // Each child after the first is placed so its left edge equals the previous
                    // child's right edge plus 5. The first child keeps its x.
                    int dx = lastRight - child.getBounds().getX();
                    child.getBounds().translate(dx, 0);
                }
                lastRight = child.getBounds().getRight() + 5;
            }
        }
        Widget itemControl = this.getChildAt(size1 - 1);
        // For example, a list 200 wide whose last entry ends at 150 scrolls by 50.
        if (itemControl != null && itemControl.getBounds().getRight() < this.bounds.getWidth()) {
            this.scrollBy(this.bounds.getWidth() - itemControl.getBounds().getRight(), 0, true);
        }
        requestRepaint();
    }

    /** 处理触屏事件 */
    @Override
    public final boolean onPointer(int x, int y) {
        // Uses the same drag handling as ArrowNavBar: it scrolls by the pointer x minus the drag
        // anchor and repaints unless scrollBy returns -1.
        int dx = x - screen.getDragX();
        dx = scrollBy(dx, 0, true);
        if (-1 != dx) {
            requestRepaint();
        }
        return true;
    }
}
