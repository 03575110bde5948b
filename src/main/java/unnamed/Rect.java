/*
 * A mutable rectangle of position and size, used for widget bounds, with edge getters, hit testing
 * and moving in place.
 */
package unnamed;

public final class Rect 
{
	private int x, y, width, height;
	
	public Rect(int x, int y, int w, int h) {
		this.setBounds(x, y, w, h);
	}
	
	public final void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	
	public final void setX(int x) {
		this.x = x;
	}
	public final void setY(int y) {
		this.y = y;
	}
	public final void setWidth(int width) {
		this.width = width;
	}
	public final void setHeight(int height) {
		this.height = height;
	}
	
	public final int getX() {
		return this.x;
	}
	public final int getY() {
		return this.y;
	}
	public final int getWidth() {
		return this.width;
	}
	public final int getHeight() {
		return this.height;
	}

	public final int getRight() {
		return this.x + this.width;
	}
	public final int getBottom() {
		return this.y + this.height;
	}
	
	/**
	 * Inclusive on all edges: with x 0 and width 10, the columns x = 0 through 10 (eleven columns)
	 * all count as inside.
	 */
	public final boolean contains(int x, int y) {
		return x >= this.x && x <= this.x + this.width &&
			   y >= this.y && y <= this.y + this.height;
	}
	
	/**
	 * A width or height of zero or below counts as empty.
	 */
	public final boolean isEmpty() {
		return (width<=0 || height<=0);
	}
	
	/**
	 * Moves the rectangle by the given offsets and keeps its size; ScrollList uses this to restack
	 * rows.
	 */
	public final void translate(int x, int y) {
		this.x += x;
		this.y += y;
	}
}
