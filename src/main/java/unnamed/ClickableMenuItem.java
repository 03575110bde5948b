/*
 * Button used in a paged list panel; after the normal activation it refreshes the arrows of the
 * panel's operator bar, if one exists, and returns the button's own result.
 */
package unnamed;

public final class ClickableMenuItem
		extends Button {
	private PagedListPanel owner;

	public ClickableMenuItem(PagedListPanel owner, int id, BaseScreen screen, int x, int y, int width, String text, int padding, int type) {

		super(id, screen, x, 6, 0, text, 8, 2);

		this.owner = owner;
	}

	protected final boolean onActivate() {
		boolean handled = super.onActivate();
		if (PagedListPanel.getOperatorBar(this.owner) != null) {
			PagedListPanel.getOperatorBar(this.owner).updateArrows();
		}
		return handled;
	}
}
