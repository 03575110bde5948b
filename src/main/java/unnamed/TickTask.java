/*
 * A timer task whose each run increases its MarqueeBar's tick by one and asks the bar to repaint.
 */
package unnamed;

import java.util.TimerTask;

final class TickTask extends TimerTask
{
  private MarqueeBar owner;

  TickTask(MarqueeBar parent)
  {
    this.owner = parent;
  }

  public final void run()
  {
    MarqueeBar.setTick(this.owner, MarqueeBar.getTick(this.owner) + 1);
    this.owner.requestRepaint();
  }
}
