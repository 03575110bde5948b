/*
 * Public wrapper over WidgetContainer mapping add, remove and selection onto addChild, removeChild
 * and getDeepestFocus.
 */
package unnamed;

public final class WidgetList extends WidgetContainer
{		
	
	public WidgetList(final BaseScreen listener, final int id, final BaseScreen screen)
	{
		super(1, screen);
	}
	
	public final void addItem(final Widget widget)
	{
		addChild(widget);
	}
	
	public final void removeItem(final Widget widget)
	{
		removeChild(widget);
	}
	
	public final Widget getSelected()
	{
		return getDeepestFocus();
	}
	
}
