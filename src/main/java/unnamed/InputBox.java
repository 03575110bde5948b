/*
 * A text-entry screen with OK and Cancel commands that reports the user's choice to a
 * SelectionListener, handing back with OK the integer tag set by the caller. The box registers
 * itself as its own command listener in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputBox extends TextBox implements CommandListener {
    private SelectionListener listener = null;

    private int tag = 0;

    private Command okCommand = new Command("确定", "确定", Command.OK, 1);

    private Command cancelCommand = new Command("取消", "取消", Command.CANCEL, 2);

    public InputBox(String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
        setCommandListener(this);
        addCommand(this.okCommand);
        addCommand(this.cancelCommand);
    }

    public final void setTag(int tag) {
        this.tag = tag;
    }

    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Commands are matched by identity against the two created in this class; with no listener
     * set, both are ignored.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            if (this.listener != null) {
                this.listener.onInputOk(this.tag);
            }
        } else if (c == this.cancelCommand && this.listener != null) {
            this.listener.onInputCancel();
        }
    }
}
