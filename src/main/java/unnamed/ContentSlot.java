/*
 * Groups a title bar, two arrow images and a label as public fields, each starting null.
 */
package unnamed;

public final class ContentSlot{
	public TitleBar header;
	public ImageItem leftArrow;
	public ImageItem rightArrow;
	public TextLabel label;

	/**
	 * Initializes a ContentSlot instance
	 */
	public ContentSlot(final ImageViewScreen screen) {
		header = null;
		leftArrow = null;
		rightArrow = null;
		label = null;
	}
}
