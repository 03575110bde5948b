/*
 * Shows one page of the faces that FaceRegistry holds for a source, as a grid of cells that each
 * hold up to nine faces in a 3 by 3 block, so a face's index is pageOffset + cellIndex * 9 + slot.
 * layoutCells adds an ImageItem child for each visible face, and showPopup adds a name tooltip for
 * the selected face. paintContent draws the cell frames, the selected cell's background, the
 * corner number images and the selection square. Key, digit, tap and swipe handlers move
 * selectedIndex through selectIndex, then refresh the tooltip and repaint. Page changes go through
 * scrollPage, which rebuilds the children. The owning AddEmoticonScreen supplies the cell size and
 * receives the chosen face.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//face页面组件
final class FaceGrid extends ItemList {
	// 表情的位置大小
	private int cellWidth; // 表情的宽度
	private int cellHeight; // 表情的高度
	private int sourceId;
	// 所有表情
	private FaceItem[] items;
	// 整页表情可能对称的单元格（由一页上下两个表情包和面板大小决定）
	private int columns;
	private int rows;
	private int cellsPerPage;
	private int itemsPerPage; // 每一页可显示的表情数
	/**
	 * Index of the first face on the shown page. It starts at 0, and scrollPage only moves it by
	 * itemsPerPage or to a multiple of it, so it stays a multiple of 9 and selectedIndex % 9 is
	 * the slot inside a cell.
	 */
	private int pageOffset;
	private int selectedIndex;// 选中的表情
	/**
	 * Cell of the selected face within the page, counted row by row: (selectedIndex - pageOffset)
	 * / 9.
	 */
	private int selectedCell;

	private int itemCount; // items.length()

	// 表情名称/
	private Box tooltip;
	private Image[] faceImages;

	private AddEmoticonScreen owner;
	// 是否发生了页滑动
	private boolean dragging;
	// 为false时只有一页，不需要左右滑动样式
	private boolean hasOverflow;

	public FaceGrid(AddEmoticonScreen owner, int id, BaseScreen screen, int x,
			int y, int width, int height, int sourceId) {
		super(400, screen, x, y, width, height, 0xffffff, null, false,
				false);
		this.owner = owner;
		this.cellWidth = 24;
		this.cellHeight = 24;
		this.tooltip = null;
		this.dragging = false;
		this.hasOverflow = false;
		// One face slot is a third of the owner's cell, after a 4-pixel margin on each side. For
		// example, an 80-pixel cell gives (80 - 8) / 3 = 24.
		this.cellWidth = (AddEmoticonScreen.getCellWidth(owner) - 8) / 3;
		this.cellHeight = (AddEmoticonScreen.getCellHeight(owner) - 8) / 3;
		// 表情包类型
		this.sourceId = sourceId;
		FaceRegistry registry = FaceRegistry.getInstance();
		this.items = registry.getFaces(sourceId);// 加载face文件
		this.itemCount = items.length; // 表情的数量
		this.bounds.setX(x);
		this.bounds.setY(y);
		this.bounds.setWidth(width);
		this.bounds.setHeight(height);
		// 说明一页的长宽所能放表情列数
		this.columns = width / AddEmoticonScreen.getCellWidth(owner);
		this.rows = height / AddEmoticonScreen.getCellHeight(owner);
		this.cellsPerPage = this.columns * this.rows;
		this.itemsPerPage = this.cellsPerPage * 9;
		this.pageOffset = 0;
		this.selectIndex(0);
		if (faceImages == null) {
			faceImages = new Image[9];
			for (int i = 0; i < faceImages.length; i++) {
				faceImages[i] = ImageLoader.loadImage("/Face/face" + (i + 1)
						+ ".png", 0, 0, true);
			}
		}
		//加载所有表情小图
		layoutCells();
		if (this.itemsPerPage < this.items.length)
			this.hasOverflow = true;
		else
			this.hasOverflow = false;
	}

	public final boolean hasOverflow() {
		return this.hasOverflow;
	}

	public final FaceItem getSelectedItem() {
		return this.items[this.selectedIndex];
	}

	/**
	 * Each visible face becomes a child whose id is itemId + 1 + its face index, which pickAt
	 * reverses. All faces are sized from the first face's image and centred in their slot.
	 */
	private void layoutCells() {
		//计算表情位置
		for (int row = 0; row < this.rows; row++) {
			
			for (int col = 0; col < this.columns; col++) {
				int cellX = AddEmoticonScreen.getCellWidth(owner) * col;
				int cellY = AddEmoticonScreen.getCellHeight(owner) * row;
				int cellIndex = this.columns * row + col;
				int firstItem = this.pageOffset + cellIndex * 9;

				for (int i = 0; i < 9; i++) {
					int itemIndex = firstItem + i;
					if (itemIndex >= this.items.length)
						break;
					int imgW = this.items[0].image.getWidth();
					int imgH = this.items[0].image.getHeight();
					int imgX = cellX + 4 + (this.cellWidth - imgW) / 2
							+ this.cellWidth * (i % 3);
					int imgY = cellY + 4 + (this.cellHeight - imgH) / 2
							+ this.cellHeight * (i / 3);
					ImageItem img =
						new ImageItem(this.itemId + 1 + itemIndex, this.screen,
							imgX, imgY, imgW, imgH, false, false);
					img.setImage(this.items[itemIndex].image);
					addChild(img);
				}
			}
		}
		//显示选中的表情的名称
		showPopup();
	}

	private void showPopup() {
		if (this.tooltip != null){
			removeChild(this.tooltip);
		}
		int popupWidth =
			TextUtil.getNormalFont().stringWidth(
				this.items[this.selectedIndex].name)
				+ 8;
		int popupHeight = TextUtil.getNormalFont().getHeight() + (2) * 2;
		// The tooltip's left edge starts 4 pixels before the right edge of the selected face's
		// slot.
		int index = this.selectedIndex - this.pageOffset;
		int x = index / 9 % this.columns * AddEmoticonScreen.getCellWidth(owner) + 4 + cellWidth + cellWidth * (index % 9 % 3) - 4;
		int y = index / 9 / this.columns * AddEmoticonScreen.getCellHeight(owner) + 4 + cellHeight + cellHeight * ( index % 9 / 3) - 4;

		// If the tooltip would overflow, it moves so its right edge ends 4 pixels past the slot's
		// left edge. For example, x 220, cellWidth 24, popupWidth 50 and width 240 give 220 + 8 -
		// 24 - 50 = 154.
		if (x + popupWidth > super.getBounds().getWidth()) {
			x += 4;
			x = x - (this.cellWidth + popupWidth);
			x += 4;
		}

		if (y + popupHeight > super.getBounds().getHeight()) {
			y += 4;
			y = y - (this.cellHeight + popupHeight);
			y += 4;
		}
		this.tooltip =
			new Box(this.owner, -1, this.screen, x, y, popupWidth,
				popupHeight, 0xfe5a75);

		addChild(this.tooltip);
		Box box =
			new Box(this.owner, -1, this.screen, 1, 1, popupWidth - 1 - 1,
				popupHeight - 1 - 1, 0xCB1134);
		this.tooltip.addItem(box);
		TextLabel label =
			new TextLabel(-1, this.screen, 2 + 2, 2, popupWidth - 8,
				popupHeight - (1 + 1) * 2,
				this.items[this.selectedIndex].name, 0xffffff, 0);
		this.tooltip.addItem(label);

	}

	/**
	 * Does nothing when the page starts at 0 and every face fits on it. Otherwise it pages with
	 * wrap-around and selects the new page's first face. For example, 100 faces at 54 per page:
	 * back from 0 goes to 99 / 54 * 54 = 54, and forward from 54 reaches 108 >= 100, so it goes to
	 * 0.
	 */
	private void scrollPage(boolean scrollLeft) {
		if (!(this.pageOffset == 0 && this.itemCount <= this.itemsPerPage)) {
			int nextOffset = this.itemsPerPage;
			if (scrollLeft)
				nextOffset = 0 - this.itemsPerPage;
			nextOffset += this.pageOffset;
			if (nextOffset >= 0 && nextOffset < this.itemCount)
				this.pageOffset += this.itemsPerPage
						* (scrollLeft ? -1 : 1);
			else if (nextOffset < 0)
				this.pageOffset =
					(this.itemCount - 1) / this.itemsPerPage * this.itemsPerPage;
			else if (nextOffset >= this.itemCount)
				this.pageOffset = 0;
			selectIndex(this.pageOffset);
			removeAllChildren();
			layoutCells();
			showPopup();
			requestRepaint();
		}
	}

	/**
	 * Rejects indexes off the shown page or past the last face, leaving the selection unchanged;
	 * callers use the false result to try another position.
	 */
	private boolean selectIndex(int index) {
		if (index < this.pageOffset
				|| index >= this.pageOffset + this.itemsPerPage
				|| index >= this.itemCount)
			return false;
		this.selectedIndex = index;
		this.selectedCell =
			((this.selectedIndex - this.pageOffset) / 9);
		return true;
	}

	/**
	 * Despite its name, column holds the row of cells. This jumps to the first face of the same
	 * face row in the leftmost cell of that cell row.
	 */
	private void moveToRowStart() {
		int column = this.selectedCell / this.columns;
		int row = (this.selectedIndex - this.pageOffset) % 9 / 3;
		int newestIndex =
			this.pageOffset + column * 9 * this.columns
				+ row * 3;
		selectIndex(newestIndex);
	}

	/**
	 * Jumps to the top face row of the top cell in the same cell column, keeping the face column.
	 */
	private void moveToColumnStart() {
		int baseCol = this.selectedCell % this.columns;
		int subCol = ((this.selectedIndex - this.pageOffset) % 9) % 3;
		int newPos = pageOffset+ baseCol * 9 + subCol;
		selectIndex(newPos);
	}

	protected final void clear() {
		int i;
		if (this.faceImages != null) {
			for (i = 0; i < this.faceImages.length; i++)
				this.faceImages[i] = null;

		}
		this.faceImages = null;
	}

	protected final boolean onActivate() {
		return false;
	}

	protected final void paintContent(Graphics g, int x, int y, int width,
			int height, int rightBound, int bottomBound, boolean clipped) {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				// 需要根据表情位置大小参数布局cell
				int cellIndex = columns * row + col;
				int firstItem = pageOffset + cellIndex * 9;
				// drawCell:
				int cellX = bounds.getX() + col * AddEmoticonScreen.getCellWidth(owner);
				int cellY = bounds.getY() + row * AddEmoticonScreen.getCellHeight(owner);
				g.setColor(0xe0e0e0);
				g.drawRect(cellX, cellY, AddEmoticonScreen.getCellWidth(owner)- 1,
					AddEmoticonScreen.getCellHeight(owner) - 1);
				if (cellIndex==selectedCell){
					g.setColor(0xe7eff6);
				}
				else{
				 g.setColor(0xffffff);
				}
				//填充背景色
				g.fillRect(cellX + 1, cellY + 1, AddEmoticonScreen.getCellWidth(owner) - 2, AddEmoticonScreen.getCellHeight(owner) - 2);
				// drawImages:
				//单元格不超过9个时绘制单元格角标图
				if(columns * rows <= 9){
					// The corner image for cell k is /Face/face(k+1).png, the same numbering
					// onDigitKey uses. It is drawn only for cells that hold at least one face.
					if (firstItem < itemCount && cellIndex <faceImages.length)
						g.drawImage(faceImages[cellIndex], cellX + AddEmoticonScreen.getCellWidth(owner),cellY + AddEmoticonScreen.getCellHeight(owner), Graphics.BOTTOM | Graphics.RIGHT);
				}
				for (int i = 0; i < 9; i++) {
					int itemIndex = firstItem + i;
					if (itemIndex == selectedIndex) {
						// The selected slot gets a red square with a white inside, leaving a
						// 1-pixel frame around the face.
						int imgX = cellX + 4 + cellWidth * (i % 3);
						int imgY = cellY + 4 + cellHeight * (i / 3);
						g.setColor(227, 62, 90);
						g.fillRect(imgX, imgY, cellWidth, cellHeight);
						g.setColor(0xFFFFFF);
						g.fillRect(imgX + 1, imgY + 1, cellWidth - 2,
								cellHeight - 2);
					}
				}
			}
		}
	}

	public final Widget pickAt(int x, int y) {
		Widget widget = super.pickAt(x, y);
		if (widget != null) {
			// Turns the child id back into a face index. Tapping the already selected face sends
			// it; tapping another face selects it.
			int idx = widget.getId() - this.itemId - 1;
			if (idx == this.selectedIndex){
				owner.sendSelectedEmoticon();
			}
			else if (selectIndex(idx)) {
				this.showPopup();
				this.requestRepaint();
			}
		}
		// Any press arms a swipe, which onPointer turns into at most one page change.
		this.dragging = true;
		return widget;
	}

	public final boolean onPointer(int x, int y) {
		if (this.dragging) {
			// x is taken from the press point. A move right of width/4 pages back and a move left
			// pages forward.
			x -= this.screen.getPressX();
			if (x > super.getBounds().getWidth() / 4) {
				this.dragging = false;
				scrollPage(true);
			} else if (x < 0 - super.getBounds().getWidth() / 4) {
				this.dragging = false;
				scrollPage(false);
			}
		}
		return true;
	}

	public final boolean onLeftKey() {
		return false;
	}

	public final boolean onRightKey() {
		return false;
	}

	public final boolean onCenterKey() {
		owner.sendSelectedEmoticon();
		return true;
	}

	public final boolean selectPrevious(Widget w) {
		if (this.selectedIndex % 3 > 0) {
			selectIndex(this.selectedIndex - 1);
		} else if (this.selectedCell % this.columns > 0) {
			// From the leftmost face, -7 steps into the cell on the left and lands on its
			// rightmost face in the same face row. For example, 9 becomes 2.
			selectIndex(this.selectedIndex - 7);
		} else {
			int baseCol = this.selectedCell / this.columns;
			int subCol = ((this.selectedIndex - this.pageOffset) % 9) / 3;
			// From the leftmost cell, this wraps to the rightmost face in the same face row of the
			// last cell in that cell row. For example, with 3 columns index 27 gives 27 * 2 - 9 +
			// 2 = 47.
			int newestIndex = pageOffset + 9 * columns * (baseCol + 1) - 3 * 3
					+ subCol * 3 + 2; 
			// If no face exists there, the loop walks left through the face row and then steps 7
			// back into the previous cell. For example, with 40 faces it tries 47, 46 and 45, then
			// selects 38.
			for (int i = 2; !selectIndex(newestIndex);) {
				if (--i >= 0)
					newestIndex--;
				else {
					i = 2;
					newestIndex -= 3 * 3 - 2;
				}
			}
		}
		this.showPopup();
		this.requestRepaint();
		return true;
	}

	public final boolean selectNext(Widget w) {
		// Moves right within the face row. From the right slot it steps +7 into the next cell's
		// left slot. Past the last cell or the last face, it wraps to the row start.
		if (this.selectedIndex % 3 < 3 - 1) {
			if (!selectIndex(this.selectedIndex + 1))
				moveToRowStart();
		} else if (this.selectedCell % this.columns == this.columns - 1)
			moveToRowStart();
		else if (!selectIndex(this.selectedIndex + 7))
			moveToRowStart();
		this.showPopup();
		this.requestRepaint();
		return true;
	}

	public final boolean selectUp(Widget w) {
		// Moving up from the top face row subtracts (columns - 1) * 9 + 3, reaching the bottom
		// face row of the cell above; for example, with 3 columns 29 becomes 8. From the top cell
		// row it wraps to the bottom cell row and walks upward until a face exists.
		if (this.selectedIndex % 9 >= 3)
			selectIndex(this.selectedIndex - 3);
		else if (!selectIndex(this.selectedIndex - (this.columns - 1) * 3 * 3 - 3))
		{
			int baseCol = this.selectedCell % this.columns;
			int subCol = ((this.selectedIndex - this.pageOffset) % 9) % 3;
			int newestIndex =
				this.pageOffset + 9 * this.columns * (this.rows - 1)
					+ baseCol * 9 + 2 * 3
					+ subCol;
			for (int i = 2; !selectIndex(newestIndex); ) {
				if (--i >= 0) {
					newestIndex -= 3;
				}
				else{
					i = 2;
					newestIndex -= (this.columns - 1) * 3 * 3 + 3;
				}
			}
		}
		showPopup();
		requestRepaint();
		return true;
	}

	public final boolean selectDown(Widget w) {
		// Moving down from the bottom face row adds (columns - 1) * 9 + 3, reaching the top face
		// row of the cell below; for example, with 3 columns 7 becomes 28. Any failure wraps to
		// the column's top.
		if (this.selectedIndex % 9 < 2 * 3) {
			if (!selectIndex(this.selectedIndex + 3))
				moveToColumnStart();
		} else if (!selectIndex(this.selectedIndex + (this.columns - 1) * 3 * 3 + 3)){
			moveToColumnStart();
		}
		showPopup();
		requestRepaint();
		return true;
	}

	public final boolean onDigitKey(int digit) {
		switch (digit) {
		// Digit 0 pages forward. Other digits are treated as 1 to 9 and pick a cell.
		case 0:
			scrollPage(false);
			break;
		default:

			if ((this.columns * this.rows <= 9)
					&& ((this.pageOffset + (digit - 1) * 9 < this.itemCount))
					&& (this.pageOffset + (digit - 1) * 9 < this.pageOffset
							+ this.itemsPerPage)) {
				// Picks the cell's centre face, slot 4, if it exists, else the cell's first face.
				// For example, digit 2 with 12 faces selects 9 rather than 13.
				if (this.pageOffset + (digit - 1) * 9 + 4 < this.itemCount)
					selectIndex(this.pageOffset + (digit - 1) * 9
							+ 4);

				else {
					selectIndex(this.pageOffset + (digit - 1) * 9);
				}
				this.showPopup();
			}
			break;
		}
		requestRepaint();
		return true;
	}
}
