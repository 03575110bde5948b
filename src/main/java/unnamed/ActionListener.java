package unnamed;

public interface ActionListener
{
  /**
   * Called with both the tab bar and the tab item just selected.
   */
  void onTabSelected(TabBar tabBar, Renderer tabItem);
}
