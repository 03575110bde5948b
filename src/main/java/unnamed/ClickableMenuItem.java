package unnamed;

public final class ClickableMenuItem
		extends Button {
	private PagedListPanel owner;

	public ClickableMenuItem(PagedListPanel paramPagedListPanel, int paramInt3, BaseScreen paramBaseScreen, int paramInt1, int paramInt2, int paramInt4, String paramString, int paramInt5, int paramInt6) {

		super(paramInt3, paramBaseScreen, paramInt1, 6, 0, paramString, 8, 2);

		this.owner = paramPagedListPanel;
	}

	/**
	 * After the base handling, refresh the owner's operator bar if it has one; the base result is
	 * passed through unchanged.
	 */
	protected final boolean onActivate() {
		boolean bool = super.onActivate();
		if (PagedListPanel.getOperatorBar(this.owner) != null) {
			PagedListPanel.getOperatorBar(this.owner).updateArrows();
		}
		return bool;
	}
}
