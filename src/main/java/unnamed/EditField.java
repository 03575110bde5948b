/*
 * Single-line text field widget. The constructor builds a frame from left, middle and right
 * images, each with a normal and a selected variant, and sizes the middle piece so the three fill
 * the given width; paintContent draws the selected set while the field has focus. Text is clipped
 * to the middle area, drawn after an optional search icon, shown as asterisks in password mode,
 * and scrolled to show its end when alignRight is set and the field has focus. Activation passes
 * the widget to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 编辑框的widget
 */

public final class EditField extends Widget{
	/**
	 * The constructor sets this to 0, which selects the image frame. In mode 1, paintContent draws
	 * a plain white box of the given height instead.
	 */
	private int mode;//仅仅单行编辑框
	private String text;
	private boolean alignRight;
	private boolean password;
	
	private Listener listener;
	private Image leftImage;
	private Image leftSelectedImage;
	private Image rightImage;
	private Image rightSelectedImage;
	private Image midImage;
	private Image midSelectedImage;
	private Image searchIcon;
	private Font font;
	
	//文本颜色
	private int textColor;

	public EditField(int id, BaseScreen screen, int x, int y, int width, int height,
			String text, boolean alignRight, boolean password, int maxChars) {
		super(id, screen);
		this.mode = 0x0;
		this.text = "";
		this.alignRight = false;
		this.password = false;
		
		this.listener = null;
		this.leftImage = null;
		this.leftSelectedImage = null;
		this.rightImage = null;
		this.rightSelectedImage = null;
		this.midImage = null;
		this.midSelectedImage = null;
		this.searchIcon = null;
		this.font = TextUtil.getNormalFont();
		this.textColor = 0x000000;

		this.bounds.setX(x);
		this.bounds.setY(y);
		this.bounds.setWidth(width);

		// 自适应
		switch (this.mode) {	
		case 0:
			this.leftImage =
				ImageLoader.loadImage("/EditField/EditField_Left_Nor.png",
					0, 0, true);
			this.leftSelectedImage =
				ImageLoader.loadImage("/EditField/EditField_Left_Sel.png",
					0, 0, true);
			this.rightImage =
				ImageLoader.loadImage("/EditField/EditField_Right_Nor.png",
					0, 0, true);
			this.rightSelectedImage =
				ImageLoader.loadImage("/EditField/EditField_Right_Sel.png",
					0, 0, true);
			// The middle piece gets the width left between the caps. For example, width 200 with
			// 12-pixel caps gives 176, so left, middle and right together span the bounds.
			this.midImage =
				ImageLoader.loadImage("/EditField/EditField_Mid_Nor.png",
					width - this.leftImage.getWidth()
						- this.rightImage.getWidth(), 0, true);
			this.midSelectedImage =
				ImageLoader.loadImage("/EditField/EditField_Mid_Sel.png",
					width - this.leftSelectedImage.getWidth()
						- this.rightSelectedImage.getWidth(), 0, true);
			// In mode 0 the height argument is ignored and the field is as tall as the left cap
			// image.
			super.bounds.setHeight(this.leftImage.getHeight());
			break;
			
		case 1:
			super.bounds.setHeight(height);
			break;
		}

		this.text = text;
		this.alignRight = alignRight;
		this.password = password;
	}
	
	public final void setFont(Font font){
		this.font = font;
	}
	
	public final void setTextColor(int color){
		this.textColor = color;
	}
	
	public final void setListener(Listener listener){
		this.listener = listener;
	}
	
	/**
	 * The search icon is loaded once and reused while it is shown. Hiding it drops the image, so
	 * the next show loads it again.
	 */
	public final void showSearchIcon(boolean able){
		if(!able){
			this.searchIcon = null;
		}else if(this.searchIcon==null){
			this.searchIcon =
				ImageLoader.loadImage("/EditField/EditField_Search.png",
					0, 0, true);
		}
	}
	
	public final void setText(String text){
		this.text = text;
	}
	
	public final String getText(){
		return this.text;
	}

	protected final void clear() {
		this.text = null;
		this.listener = null;
		this.leftImage = null;
		this.leftSelectedImage = null;
		this.rightImage = null;
		this.rightSelectedImage = null;
		this.midImage = null;
		this.midSelectedImage = null;
	}

	protected final boolean onActivate() {
		// The listener is notified on every activation.
		if(this.listener!=null){
			this.listener.onEvent(this);
		}
		return true;
	}

	protected final boolean canFocus() {
		return true;
	}

	protected final void paintContent(Graphics g, int x, int y, int clipX,
			int clipY, int clipWidth, int clipHeight, boolean focused) {
		int textLeft = 0;//+文本覆盖的长度
		int textWidth = 0;
		// 绘制左边框
		switch (this.mode) {

		case 0:
			g.setColor(80,92,117);
			// The text starts after the selected left cap and may use the selected middle width.
			// These sizes come from the selected images even when the field has no focus.
			textLeft = this.leftSelectedImage.getWidth();
			textWidth = this.midSelectedImage.getWidth();
			// 绘制左边图
			g.drawImage(focused ? this.leftSelectedImage : this.leftImage,
				x, y, Graphics.TOP | Graphics.LEFT);
			// 绘制右边图
			g.drawImage(focused ? this.rightSelectedImage : this.rightImage,
				x + super.bounds.getWidth() - (focused ? this.rightSelectedImage.getWidth() : this.rightImage.getWidth()),
				y, Graphics.TOP | Graphics.LEFT);
			// 绘制中间部分
			g.drawImage(focused ? this.midSelectedImage : this.midImage,
				x + (focused ? this.leftSelectedImage.getWidth()
						: this.leftImage.getWidth()), y, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:	
			textLeft = 2;
			textWidth = super.bounds.getWidth() - textLeft*2;
			//绘制背景
			g.setColor(255,255,255);
			g.fillRect(x, y, super.bounds.getWidth(), super.bounds.getHeight());
			//绘制边框
			if(focused){
				// Focus is shown by two nested rectangles, inset 1 and 2 pixels, rather than by
				// switching images.
				g.setColor(0xE8B17B);
				g.drawRect(x+1, y, bounds.getWidth()-3, bounds.getHeight()-2);
				g.setColor(0xFDEAB5);
				g.drawRect(x+2, y+1, bounds.getWidth()-5, bounds.getHeight()-4);
			}
			g.setColor(0x333333);
			break;
		}
		
		
		//绘制左面的查询小图标
		if (this.searchIcon != null) {
			// The icon sits 5 pixels in and is centred vertically, with a 5-pixel gap on each
			// side. For example, a 16-pixel icon shifts x right by 26 and narrows textWidth by 26.
			g.drawImage(this.searchIcon, x + 5,
				y + (bounds.getHeight() - this.searchIcon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			x += 5 + this.searchIcon.getWidth() + 5;
			textWidth -= 5 + this.searchIcon.getWidth() + 5;
		}
		//绘制文本
		if (this.text.length() > 0) {
			Font f = font;
			g.setFont(f);
			g.setColor(this.textColor);
			// The clip is never restored afterwards, so later drawing on this Graphics stays
			// focused.
			g.setClip(x + textLeft + 2, y + 2, textWidth - 4, bounds.getHeight() - 4);
			int fontTop = y + (bounds.getHeight() - f.getHeight()) / 2;
			if (this.password){
				// Password mode shows one asterisk per character, so the shown length matches the
				// real length.
				String placeholder = "";
				for (int i = 0, count = this.text.length(); i < count; i++)
					placeholder += "*";
				g.drawString(placeholder, x + textLeft + 2, fontTop, Graphics.TOP | Graphics.LEFT);
			}
			else {
				if(this.alignRight){
					if (focused) {
						int textsize = f.stringWidth(this.text);
						// The visible width is textWidth - 4. Wider text starts left by the
						// overflow so its end stays inside the clip; for example, textWidth 104
						// and text 130 wide starts 30 pixels left of the normal position.
						if (textsize > textWidth - 4)
							g.drawString(this.text, x + (textLeft + 2 - (textsize - (textWidth - 4))),
								fontTop, Graphics.TOP | Graphics.LEFT);
						else
							g.drawString(this.text, x + textLeft + 2, fontTop, Graphics.TOP | Graphics.LEFT);
					}
					else{
						g.drawString(this.text, x + textLeft + 2, fontTop, Graphics.TOP | Graphics.LEFT);
					}
				}
				else{
					g.drawString(this.text, x + textLeft + 2, fontTop, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
}
