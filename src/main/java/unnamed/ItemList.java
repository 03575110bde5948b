/*
 * A scrollable container that paints a background image or a solid colour and arranges focusable
 * children into rows for key navigation. Children live in the inherited child list, while rows, a
 * vector of vectors, records which child sits at which row and column. The four select methods
 * find the current widget in rows, pick a neighbour according to the cyclic and crossRow flags,
 * then focus it, scroll it into view and repaint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemList extends WidgetContainer {
	private int backColor = 0xFFFFFF;
	private Image background = null;
	protected Vector rows = null;
	private boolean cyclic = false;
	private boolean crossRow = false;

	/**
	 * When an image is given and the loaded image is taller than the requested height, the list
	 * grows to the image's height.
	 */
	public ItemList(int id, BaseScreen screen, int x, int y, int width, int height, int backColor, String imagePath, boolean cyclic, boolean crossRow) {
		super(id, screen);
		this.bounds.setX(x);
		this.bounds.setY(y);
		this.bounds.setWidth(width);
		this.bounds.setHeight(height);
		this.backColor = backColor;
		if(imagePath != null && imagePath.length() > 0) {
			this.background = ImageLoader.loadImage(imagePath, this.bounds.getWidth(), this.bounds.getHeight(), true);
			if(this.background != null && this.background.getHeight() > this.bounds.getHeight()) {
				this.bounds.setHeight(this.background.getHeight());
			}
		}

		this.cyclic = cyclic;
		this.crossRow = crossRow;
	}

	public final boolean addItem(Widget item) {
		return this.addChild(item);
	}

	public final int addRow() {
		if(this.rows == null) {
			this.rows = new Vector(2, 2);
		}

		Vector row = new Vector(2, 2);
		this.rows.addElement(row);
		return this.rows.size() - 1;
	}

	/**
	 * An index past the last row, or a list with no rows yet, appends instead: with 3 rows,
	 * insertRow(5) returns 3.
	 */
	public final int insertRow(int index) {
		if(this.rows == null || index > this.rows.size() - 1) {
			return this.addRow();
		} else {
			Vector row = new Vector(2, 2);
			this.rows.insertElementAt(row, index);
			return index;
		}
	}

	/**
	 * Each widget in the row is also removed from the child list, then the row is dropped, which
	 * shifts later row indices down by one.
	 */
	public final void removeRow(int index) {
		if(this.rows == null || index > this.rows.size() - 1) {
			return;
		}

		Vector row = null;

		row = (Vector)this.rows.elementAt(index);
		if(row != null) {
			for(int i = 0; i < row.size(); ++i) {
				this.removeChild((Widget)row.elementAt(i));
			}

			row.removeAllElements();
		}

		this.rows.removeElementAt(index);
	}

	/**
	 * Returns the item's column, or -1 for a bad row index, a null item or a failed addChild. The
	 * child is added before the row, so a refused child never enters the row.
	 */
	public final int addItemToRow(int rowIndex, Widget item) {
		if(this.rows != null && rowIndex >= 0 && rowIndex <= this.rows.size() - 1 && item != null) {
			Vector row = null;

			row = (Vector)this.rows.elementAt(rowIndex);
			if(row == null) {
				return -1;
			} else if(!this.addChild(item)) {
				return -1;
			} else {
				row.addElement(item);
				return row.size() - 1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Only the first row holding the item loses it, and a row left empty is removed, which shifts
	 * the rows after it. The child is removed from the list even when no row held it.
	 */
	public final void removeItem(Widget item) {
		if(item != null && this.rows != null && this.rows.size() > 0) {
			Vector row = null;
			for(int i = 0; i < this.rows.size(); ++i) {
				row = (Vector)this.rows.elementAt(i);
				if(row != null) {
					int column = row.indexOf(item);
					if(column >= 0) {
						row.removeElementAt(column);
						if(row.size() <= 0) {
							this.rows.removeElementAt(i);
						}
						break;
					}
				}
			}

			this.removeChild(item);
		}
	}

	/**
	 * Empties and drops every row vector and the background image; removeChild is not called here.
	 */
	protected void clear() {
		this.background = null;
		if(this.rows != null) {
			while(this.rows.size() > 0) {
				Vector row = null;
				row = (Vector)this.rows.elementAt(0);
				if(row != null) {
					row.removeAllElements();
				}

				this.rows.removeElementAt(0);
			}
			this.rows = null;
		}
	}

	protected final boolean canFocus() {
		return true;
	}

	protected void paintContent(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
		if(this.background != null) {
			graphics.drawImage(this.background, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.setColor(this.backColor);
			graphics.fillRect(x, y, this.bounds.getWidth(), this.bounds.getHeight());
		}

	}

	/**
	 * Scrolls by the pointer's distance from the screen's drag position. A scrollBy result of -1
	 * skips the repaint and is reported as not handled.
	 */
	public boolean onPointer(int x, int y) {
		int result = this.scrollBy(x - this.screen.getDragX(), y - this.screen.getDragY(), true);
		if(-1 != result) {
			this.requestRepaint();
		}

		return -1 != result;
	}

	/**
	 * With no current widget, the last child is chosen. At column 0, crossRow with cyclic moves to
	 * the last item of the row above, or of the last row from row 0. crossRow alone wraps to the
	 * end of the same row, and without crossRow nothing is chosen.
	 */
	public boolean selectPrevious(Widget current) {
		if(current == null) {
			current = this.getChildAt(this.getChildCount() - 1);
		} else if(this.rows != null) {
			int rowIndex = -1;
			int column = -1;
			int rowCount = this.rows.size();
			Vector row = null;

			for(int i = 0; i < rowCount; ++i) {
				row = (Vector)this.rows.elementAt(i);
				if(row != null) {
					column = row.indexOf(current);
					if(column >= 0) {
						rowIndex = i;
						break;
					}
				}
			}

			current = null;
			if(row != null && column >= 0 && rowIndex >= 0) {
				if(column == 0) {
					if(this.crossRow) {
						if(this.cyclic) {
							Vector otherRow = null;
							if(rowIndex > 0) {
								otherRow = (Vector)this.rows.elementAt(rowIndex - 1);
								if(otherRow != null && otherRow.size() > 0) {
									current = (Widget)otherRow.elementAt(otherRow.size() - 1);
								}
							} else if(rowIndex == 0) {
								otherRow = (Vector)this.rows.elementAt(this.rows.size() - 1);
								if(otherRow != null && otherRow.size() > 0) {
									current = (Widget)otherRow.elementAt(otherRow.size() - 1);
								}
							}
						} else {
							current = (Widget)row.elementAt(row.size() - 1);
						}
					}
				} else {
					current = (Widget)row.elementAt(column - 1);
				}
			}
		}

		// Scrolling and repaint follow only when requestFocus reports success.
		boolean focused = current != null?current.requestFocus():false;
		if(focused) {
			current.scrollIntoView();
			this.requestRepaint();
		}

		return focused;
	}

	/**
	 * Mirrors selectPrevious. With no current widget it starts at the first child. Past the last
	 * column, crossRow with cyclic moves to the first item of the next row, or of row 0 from the
	 * last row, while crossRow alone wraps to the start of the same row.
	 */
	public boolean selectNext(Widget current) {
		if(current == null) {
			current = this.getChildAt(0);
		} else if(this.rows != null) {
			int rowIndex = -1;
			int column = -1;
			int rowCount = this.rows.size();
			Vector row = null;

			for(int i = 0; i < rowCount; ++i) {
				row = (Vector)this.rows.elementAt(i);
				if(row != null) {
					column = row.indexOf(current);
					if(column >= 0) {
						rowIndex = i;
						break;
					}
				}
			}

			current = null;
			if(row != null && column >= 0 && rowIndex >= 0) {
				if(column == row.size() - 1) {
					if(this.crossRow) {
						if(this.cyclic) {
							Vector otherRow = null;
							if(rowIndex < this.rows.size() - 1) {
								otherRow = (Vector)this.rows.elementAt(rowIndex + 1);
								if(otherRow != null && otherRow.size() > 0) {
									current = (Widget)otherRow.elementAt(0);
								}
							} else if(rowIndex == this.rows.size() - 1) {
								otherRow = (Vector)this.rows.elementAt(0);
								if(otherRow != null && otherRow.size() > 0) {
									current = (Widget)otherRow.elementAt(0);
								}
							}
						} else {
							current = (Widget)row.elementAt(0);
						}
					}
				} else {
					current = (Widget)row.elementAt(column + 1);
				}
			}
		}

		boolean focused = current != null?current.requestFocus():false;
		if(focused) {
			current.scrollIntoView();
			this.requestRepaint();
		}

		return focused;
	}

	/**
	 * Moving up from row 0 needs cyclic and targets the last row, falling back to the row before
	 * it when the last row is too short. With crossRow the column also steps left, wrapping to the
	 * row's last column. Example with row sizes 3, 3, 2: from row 0 column 2 without crossRow, row
	 * 1 column 2 is chosen.
	 */
	public boolean selectUp(Widget current) {
		if(current == null) {
			current = this.getChildAt(this.getChildCount() - 1);
		} else if(this.rows != null) {
			int rowIndex = -1;
			int column = -1;
			int rowCount = this.rows.size();
			Vector row = null;

			for(int i = 0; i < rowCount; ++i) {
				row = (Vector)this.rows.elementAt(i);
				if(row != null) {
					column = row.indexOf(current);
					if(column >= 0) {
						rowIndex = i;
						break;
					}
				}
			}

			current = null;
			if(row != null && column >= 0 && rowIndex >= 0) {
				Vector otherRow;
				if(rowIndex == 0) {
					if(this.cyclic) {
						otherRow = null;
						int lastRow = rowCount - 1;
						if(this.crossRow) {
							column = column > 0?column - 1:row.size() - 1;
						}

						otherRow = (Vector)this.rows.elementAt(lastRow);
						if((otherRow == null || otherRow.size() - 1 < column) && lastRow > 0) {
							otherRow = (Vector)this.rows.elementAt(lastRow - 1);
						}

						if(otherRow != null && otherRow.size() > column) {
							current = (Widget)otherRow.elementAt(column);
						}
					}
				} else {
					// From any other row the move goes to the row above, clamping the column to
					// that row's last item: column 3 over a row of 2 becomes 1.
					otherRow = (Vector)this.rows.elementAt(rowIndex - 1);
					if(otherRow != null && otherRow.size() > 0) {
						current = (Widget)otherRow.elementAt(column > otherRow.size() - 1?otherRow.size() - 1:column);
					}
				}
			}
		}

		boolean focused = current != null?current.requestFocus():false;
		if(focused) {
			current.scrollIntoView();
			this.requestRepaint();
		}

		return focused;
	}

	/**
	 * With cyclic, the last row wraps to row 0, and a target row too short for the column also
	 * falls back to row 0. crossRow adds one to the column at each such wrap, and a column past
	 * row 0's end resets to 0. Example with row sizes 3, 3, 2 and both flags: from row 1 column 2,
	 * row 0 column 0 is chosen.
	 */
	public boolean selectDown(Widget current) {
		if(current == null) {
			current = this.getChildAt(0);
		} else if(this.rows != null) {
			int rowIndex = -1;
			int column = -1;
			int rowCount = this.rows.size();
			Vector row = null;

			for(int i = 0; i < rowCount; ++i) {
				row = (Vector)this.rows.elementAt(i);
				if(row != null) {
					column = row.indexOf(current);
					if(column >= 0) {
						rowIndex = i;
						break;
					}
				}
			}

			current = null;
			if(row != null && column >= 0 && rowIndex >= 0) {
				if(this.cyclic) {
					Vector targetRow = null;
					if(rowIndex >= this.rows.size() - 1) {
						rowIndex = 0;
						if(this.crossRow) {
							++column;
						}
					} else {
						++rowIndex;
					}

					targetRow = (Vector)this.rows.elementAt(rowIndex);
					if(targetRow == null || targetRow.size() - 1 < column) {
						rowIndex = 0;
						if(this.crossRow) {
							++column;
						}
					}

					targetRow = (Vector)this.rows.elementAt(rowIndex);
					if(targetRow != null) {
						column = column > targetRow.size() - 1?0:column;
					}

					if(targetRow != null && targetRow.size() > column) {
						current = (Widget)targetRow.elementAt(column);
					}
				} else {
					// Without cyclic the column is clamped to the next row's last item, and from
					// the last row there is no move.
					Vector nextRow = null;
					if(rowIndex < this.rows.size() - 1) {
						nextRow = (Vector)this.rows.elementAt(rowIndex + 1);
						if(nextRow != null && nextRow.size() > 0) {
							current = (Widget)nextRow.elementAt(column > nextRow.size() - 1?nextRow.size() - 1:column);
						}
					}
				}
			}
		}

		boolean focused = current != null?current.requestFocus():false;
		if(focused) {
			current.scrollIntoView();
			this.requestRepaint();
		}

		return focused;
	}
}
