/*
 * Holds one emoticon's caption text, thumbnail image and file name.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FaceItem {

    /** 表情的标注文字 */
    public String text;

    /** 表情的缩略图标 */
    public Image image;

    /** 表情的文件名 */
    public String name;
}
