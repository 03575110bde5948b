package unnamed;

public interface ActionListener
{
  /**
   * Called with both the tab bar and the tab item that triggered the action.
   */
  void onAction(TabBar tabBar, Renderer tabItem);
}
