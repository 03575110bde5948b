/*
 * Lays out and paints a scrolling block of mixed text and images, kept in separate top, bottom,
 * title, side and image lists of LayoutElement. Text is split on newlines and tabs into line
 * breaks and separators, and face codes become image elements when a face set is active.
 * layoutItems measures each list by running its elements' paint with a null Graphics and a true
 * flag, stores each section's height, then clamps the widget height to viewHeight. paintContent
 * later uses those stored heights to place each list, so the add methods must be followed by a
 * relayout before painting.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBoard extends Widget {
   /**
    * When true, paintContent draws the side and image block above the bottom list instead of below
    * it.
    */
   private boolean sideItemsEnabled = false;
   private Vector topItems = new Vector();
   private Vector bottomItems = new Vector();
   private Vector titleItems = new Vector();
   private Vector sideItems = new Vector();
   private Vector imageItems = new Vector();
   /**
    * Height of the visible area; the bottom list gets whatever part of it the top, title and side
    * sections leave.
    */
   private int viewHeight;
   private int contentHeight;
   /**
    * Section heights are set by layoutItems and read by paintContent for placement and draw
    * limits; each non-empty one includes padding.
    */
   private int topHeight;
   private int bottomHeight;
   private int titleHeight;
   private int sideHeight;
   private int imageHeight;
   private int gap;
   private int padding;
   /**
    * Face set used when splitting text; 0 turns face-code parsing off, and titleFaceSet applies to
    * section 2 only.
    */
   private int faceSet = 0;
   private int titleFaceSet = 0;
   private boolean imagesVisible = true;
   private boolean fullHeight = false;
   /**
    * Vertical budget for the side and image block; 30000 replaces it while fullHeight is set.
    */
   private int maxHeight = 0;
   private static final int ellipsisWidth;
   /**
    * Reused (x, y) cursors that layoutList and drawList move as they walk a list.
    */
   private IntPair drawPosition;
   private IntPair layoutPosition;
   private static char[] separators;
   /**
    * Written by indexOfSeparator to report which entry of separators matched: 0 for newline, 1 for
    * tab.
    */
   private int separatorIndex;
   private Image borderMiddleImage;
   private Image cornerTopLeftImage;
   private Image cornerTopRightImage;
   private Image cornerBottomLeftImage;
   private Image cornerBottomRightImage;

   static {
      // Measured once with the normal font; addTruncatedText reserves this width for the trailing
      // "...".
      ellipsisWidth = TextUtil.getNormalFont().stringWidth("...");
      separators = new char[]{'\n', '\t'};
   }

   public MessageBoard(int id, BaseScreen screen, int x, int y, int width, int height) {
      super(id, screen);
      this.drawPosition = new IntPair();
      this.layoutPosition = new IntPair();
      this.separatorIndex = 0;
      this.borderMiddleImage = null;
      this.cornerTopLeftImage = null;
      this.cornerTopRightImage = null;
      this.cornerBottomLeftImage = null;
      this.cornerBottomRightImage = null;
      this.bounds.setX(x);
      this.bounds.setY(y);
      this.bounds.setWidth(width);
      this.bounds.setHeight(height);
      // Defaults: 3 is passed to each element as its gap, 8 pads every section; changing either
      // later needs a relayout to take effect.
      this.gap = 3;
      this.padding = 8;
      this.viewHeight = height;
   }

   public final void enableSideItems(boolean enabled) {
      this.sideItemsEnabled = enabled;
   }

   public final void setMaxHeight(int maxHeight) {
      this.maxHeight = maxHeight;
   }

   public final void setPadding(int padding) {
      this.padding = padding;
   }

   /**
    * Sections 0, 1 and 2 map to the top, bottom and title lists; any other value leaves every list
    * as it is.
    */
   public final void clearItems(int section) {
      switch(section) {
      case 0:
         this.topItems.removeAllElements();
         break;
      case 1:
         this.bottomItems.removeAllElements();
         break;
      case 2:
         this.titleItems.removeAllElements();
         break;
      default:
         return;
      }

   }

   public final void clearAll() {
      this.topItems.removeAllElements();
      this.bottomItems.removeAllElements();
      this.titleItems.removeAllElements();
   }

   public final void hideImages(boolean hide) {
      this.imagesVisible = false;
      // Calls setWidth with the current width only to re-run layout, so image elements of type 6
      // stop taking room.
      this.setWidth(this.getBounds().getWidth());
   }

   public final boolean isImagesVisible() {
      return this.imagesVisible;
   }

   /**
    * Re-runs layout because the bottom list's limit and the clamped widget height both depend on
    * viewHeight.
    */
   public final void setViewHeight(int viewHeight) {
      this.viewHeight = viewHeight;
      this.layoutItems();
   }

   public final int getContentHeight() {
      return this.contentHeight;
   }

   public final void setFullHeight(boolean fullHeight) {
      this.fullHeight = fullHeight;
      this.layoutItems();
   }

   /**
    * Sets both face sets, so title text and other text then parse the same face codes.
    */
   public final void setFaceSet(int faceSet) {
      this.faceSet = faceSet;
      this.titleFaceSet = faceSet;
   }

   public final void setGap(int gap) {
      this.gap = gap;
   }

   /**
    * Replaces the text of one existing element; unknown sections and out-of-range indexes are
    * ignored, and heights are not recalculated here.
    */
   public final void setItemText(int section, int index, String text) {
      Vector items;
      if ((items = section == 0 ? this.topItems : section == 1 ? this.bottomItems : section == 2 ? this.titleItems : null) == null) {
         return;
      } else {
         if (index >= 0 && index < items.size()) {
            ((LayoutElement)items.elementAt(index)).setText(text);
         }

      }
   }

   public final void addText(String text, int color, int section) {
      this.addStyledText(text, color, TextUtil.getNormalFont(), section);
   }

   public final void addStyledText(String text, int color, Font font, int section) {
      this.addTextLines(section, (byte)0, text, color, font);
   }

    /**
     * The title goes through the same newline, tab and face splitting as other text, with a null
     * font and a grey or dark colour chosen by the placeholder check.
     */
    public final void addTitle(String text, boolean checkPlaceholder, int section) {
        // Titles use face set 2, the state faces, which also turns on face parsing for every
        // later section.
        this.setFaceSet(2);
        // the placeholder prompt is drawn in grey
        if (checkPlaceholder && text!= null && text.length() == "你正在做什么？".length() && "你正在做什么？".equals(text)) {
            this.addTextLines(section, (byte) 0, text, 0x999999, null);
        } else {
            this.addTextLines(section, (byte) 0, text, 0x333333, null);
        }
    }
    public final void addSeparator(byte size, int section) {
      this.appendItem(new LayoutElement((byte)10, null, 0, null, 0, null, 0, size), section);
   }

   public final void addHeader(String text, int section) {
      this.appendItem(new LayoutElement((byte)0, text, 5729173, TextUtil.getBoldFont(), 0, null, 0, 0), 0);
   }

   /**
    * Fits text on one row: a first pass sums element widths and, if the total exceeds the widget
    * width, takes ellipsisWidth off the budget; a second pass appends elements until one would
    * overflow. Example: width 100, ellipsis 12, widths 40, 50, 30 give a sum of 120, so the budget
    * becomes 88; 40 is appended, then 40 + 50 > 88, so the second element is cut to 48 pixels with
    * "..." and the method returns.
    */
   public final void addTruncatedText(String text, int section) {
      int availableWidth = this.getBounds().getWidth();
      Vector elements = this.splitText(1, (byte)0, text, 5729173, null);
      int usedWidth = 0;

      // reserve room for the ellipsis when the text does not fit
      for(int i = 0; i < elements.size(); ++i) {
         if ((usedWidth += ((LayoutElement)elements.elementAt(i)).getWidth()) > availableWidth) {
            availableWidth -= ellipsisWidth;
            break;
         }
      }

      usedWidth = 0;

      for(int i = 0; i < elements.size(); ++i) {
         LayoutElement element;
         int elementWidth = (element = (LayoutElement)elements.elementAt(i)).getWidth();
         if (usedWidth + elementWidth > availableWidth) {
            // An image (type 5) or break (type 12) cannot be shortened, so a "..." text element
            // takes its place.
            switch(element.getType()) {
            case 5:
               this.appendItem(new LayoutElement((byte)0, "...", 5729173, null, 0, null, 0, 0), 1);
               return;
            case 12:
               this.appendItem(new LayoutElement((byte)0, "...", 5729173, null, 0, null, 0, 0), 1);
               return;
            default:
               element.setText(TextUtil.truncateText(element.getText(), TextUtil.getNormalFont(), availableWidth - usedWidth, "..."));
               this.appendItem(element, 1);
               return;
            }
         }

         this.appendItem(element, 1);
         usedWidth += elementWidth;
      }

   }

   public final void addLine(String text, int section) {
      this.appendItem(new LayoutElement((byte)0, text, 5729173, null, 0, null, 0, 0), section);
   }

   public final void addWarning(String text, int section) {
      this.appendItem(new LayoutElement((byte)0, text, 16711680, null, 0, null, 0, 0), section);
   }

   public final void addHint(String text, int section) {
      this.addTextLines(section, (byte)0, text, 10066329, null);
   }

   public final void addDetail(String text, int section) {
      this.addTextLines(section, (byte)0, text, 0, null);
   }

   public final void addBreak(int section) {
      this.appendItem(new LayoutElement((byte)12, null, 0, null, 0, null, 0, 0), section);
   }

   public final void addBanner(Image image, int section) {
      this.appendItem(new LayoutElement((byte)11, null, 0, null, 0, image, 0, 0), 2);
   }

   public final void addImage(Image image, int section) {
      this.appendItem(new LayoutElement((byte)6, null, 0, null, 0, image, 0, 0), section);
   }

   public final void addScaledImage(Image image, int section) {
      this.appendItem(createImageItem(image), section);
   }

   private static LayoutElement createImageItem(Image image) {
      return new LayoutElement((byte)5, null, 0, null, 0, image, 0, 0);
   }

   public final void addButton(ImageItem host, int section) {
      LayoutElement element;
      (element = new LayoutElement((byte)7, null, 0, null, 0, null, 0, 0)).setHost(host);
      this.appendItem(element, 3);
   }

   public final void addLink(String text, int section) {
      this.appendItem(new LayoutElement((byte)8, text, 0, null, this.bounds.getRight(), null, 0, 0), 0);
   }

   public final void addColoredLink(String text, int color, int section) {
      this.appendItem(new LayoutElement((byte)8, text, 10066329, null, this.bounds.getRight(), null, 0, 0), 0);
   }

   /**
    * Section 3 is split by element type: types 7 and 6 go to the image list, everything else to
    * the side list. Sections outside 0 to 3 drop the element.
    */
   private void appendItem(LayoutElement element, int section) {
      switch(section) {
      case 0:
         this.topItems.addElement(element);
         return;
      case 1:
         this.bottomItems.addElement(element);
         return;
      case 2:
         this.titleItems.addElement(element);
         return;
      case 3:
         if (element.getType() != 7 && element.getType() != 6) {
            this.sideItems.addElement(element);
            return;
         }

         this.imageItems.addElement(element);
      default:
      }
   }

   public final int getImageItemCount() {
      return this.imageItems.size();
   }

   private static LayoutElement createTextItem(String text, int color, Font font) {
      return new LayoutElement((byte)0, text, color, font, 0, null, 0, 0);
   }

   /**
    * Sets the width and re-runs layout, so heights follow the new wrap
    * width.
    */
   public final void setWidth(int width) {
      this.bounds.setWidth(width);
      this.layoutItems();
   }

   public final void relayout() {
      this.layoutItems();
   }

   /**
    * Each section is laid out from the widget's top-left corner, so the positions it reaches give
    * only its height; paintContent adds the offsets later. Top and title lists get a limit of 1000
    * pixels.
    */
   private void layoutItems() {
      this.layoutPosition.first = this.bounds.getX();
      this.layoutPosition.second = this.bounds.getY();
      this.topHeight = 0;
      if (this.topItems.size() > 0) {
         this.layoutList(this.layoutPosition, this.topItems, this.layoutPosition.second + 1000);
         this.topHeight = this.layoutPosition.second - this.bounds.getY();
         this.topHeight += this.padding;
      }

      this.layoutPosition.first = this.bounds.getX();
      this.layoutPosition.second = this.bounds.getY();
      this.titleHeight = 0;
      if (this.titleItems.size() > 0) {
         this.layoutList(this.layoutPosition, this.titleItems, this.layoutPosition.second + 1000);
         this.titleHeight = this.layoutPosition.second - this.bounds.getY();
         this.titleHeight += this.padding;
      }

      this.layoutPosition.first = this.bounds.getX();
      this.layoutPosition.second = this.bounds.getY();
      this.sideHeight = 0;
      this.imageHeight = 0;
      int sideLimit = this.maxHeight;
      if (this.fullHeight) {
         sideLimit = 30000;
      }

      // Images are measured first and set sideHeight; the side items then get the budget that
      // remains. Example: maxHeight 200, padding 8, images measured at 50 give sideHeight and
      // imageHeight 58, so the side items' limit is y + 200 − 58 − 8 = y + 134.
      if (this.imageItems.size() > 0) {
         this.layoutPosition.first = this.bounds.getX();
         this.layoutPosition.second = this.bounds.getY();
         this.layoutList(this.layoutPosition, this.imageItems, this.layoutPosition.second + sideLimit - this.sideHeight - this.padding);
         this.sideHeight = this.layoutPosition.second - this.bounds.getY();
         this.sideHeight += this.padding;
         this.imageHeight = this.sideHeight;
      }

      if (this.sideItems.size() > 0) {
         this.layoutPosition.first = this.bounds.getX();
         this.layoutPosition.second = this.bounds.getY();
         this.layoutList(this.layoutPosition, this.sideItems, this.layoutPosition.second + sideLimit - this.sideHeight - this.padding);
         this.sideHeight += this.layoutPosition.second - this.bounds.getY();
         this.sideHeight += this.padding;
      }

      // the bottom section gets whatever height the other sections leave
      this.bottomHeight = this.viewHeight - this.topHeight - this.titleHeight - this.sideHeight;
      if (this.fullHeight) {
         this.bottomHeight = 30000;
      }

      this.layoutPosition.first = this.bounds.getX();
      this.layoutPosition.second = this.bounds.getY();
      if (this.bottomItems.size() > 0) {
         this.layoutList(this.layoutPosition, this.bottomItems, this.layoutPosition.second + this.bottomHeight - this.padding);
         this.bottomHeight = this.layoutPosition.second - this.bounds.getY() + this.padding;
      } else {
         this.bottomHeight = 0;
      }

      this.contentHeight = this.topHeight + this.bottomHeight + this.titleHeight + this.sideHeight;
      Rect rect;
      int height;
      // The widget grows to the full content under fullHeight; otherwise it is capped at
      // viewHeight, so taller content is cut off.
      if (this.fullHeight) {
         rect = this.bounds;
         height = this.contentHeight;
      } else {
         rect = this.bounds;
         height = this.contentHeight < this.viewHeight ? this.contentHeight : this.viewHeight;
      }

      rect.setHeight(height);
   }

   /**
    * Measures a list without drawing: each element is given the running cursor, the left and right
    * margins, the limit and the previous line height, and returns how far it moved the cursor. On
    * return, position holds the cursor after the last element, and the caller subtracts the start
    * y to get the height.
    */
   private void layoutList(IntPair position, Vector items, int limit) {
      int x = position.first;
      int y = position.second;
      if (items == null) {
         return;
      }

      int lineHeight = 0;
      int width = this.bounds.getWidth();
      // Side and image lists are indented 5 pixels, with their width reduced by the same amount.
      if (items == this.sideItems || items == this.imageItems) {
         position.first += 5;
         width -= 5;
      }

      for(int i = 0; i < items.size(); ++i) {
         LayoutElement element;
         (element = (LayoutElement)items.elementAt(i)).overflowY = -1;
         // image elements take no room while images are hidden
         if (element.getType() != 6 || this.imagesVisible) {
            element.paint(null, x, y, position.first, position.first + width, limit, lineHeight, this.gap, true);
            x += element.getCursorX();
            y += element.getCursorY();
            lineHeight = element.getLineHeight();
            if (element.overflowY != -1) {
               y = element.overflowY + lineHeight;
               break;
            }

            // Adds the last row's height only when the last element moved the cursor, so a final
            // partial line is counted.
            if (i == items.size() - 1 && (element.getCursorX() != 0 || element.getCursorY() != 0)) {
               y += lineHeight;
            }
         }
      }

      position.first = x;
      position.second = y;
   }

   /**
    * Draws a list with the same cursor walk as layoutList, but with a real Graphics and a false
    * flag; right is computed before the 5-pixel indent, so side and image lists lose 10 pixels at
    * the right.
    */
   private void drawList(Graphics graphics, IntPair position, Vector items, int left, int limit, boolean focused) {
      int innerLeft = left;
      int right = left + this.bounds.getWidth();
      if (items == this.sideItems || items == this.imageItems) {
         position.first += 5;
         innerLeft += 5;
         right -= 10;
      }

      int x = position.first;
      int y = position.second;
      if (items == null) {
         return;
      } else {
         int lineHeight = 0;

         for(int i = 0; i < items.size(); ++i) {
            LayoutElement element = (LayoutElement)items.elementAt(i);
            // nothing further down is visible on screen
            if (y > BaseScreen.getScreenHeight()) {
               break;
            }

            element.overflowY = -1;
            if (element.getType() != 6 || this.imagesVisible) {
               // Elements whose row ends above the top of the screen are stepped over without
               // painting, yet the cursor still advances so later rows land in the same place as
               // during layout.
               if (y + element.getCursorY() > 0 - element.getLineHeight()) {
                  element.paint(graphics, x, y, innerLeft, right, limit, lineHeight, this.gap, false);
               }

               x += element.getCursorX();
               y += element.getCursorY();
               lineHeight = element.getLineHeight();
               if (element.overflowY != -1) {
                  y = element.overflowY + lineHeight;
                  break;
               }

               // Unlike layoutList, the last row's height is always added here.
               if (i == items.size() - 1) {
                  y += lineHeight;
               }
            }
         }

         position.first = x;
         position.second = y;
      }
   }

   /**
    * Splits the text and appends every resulting element to one section, keeping their order.
    */
   private void addTextLines(int section, byte type, String text, int color, Font font) {
      Vector elements = this.splitText(section, (byte)0, text, color, font);

      for(int i = 0; i < elements.size(); ++i) {
         this.appendItem((LayoutElement)elements.elementAt(i), section);
      }

   }

   /**
    * Walks the text from one separator to the next; the chunk before each separator goes through
    * face splitting, then the separator becomes an element. Example: "a\nb\tc" yields the elements
    * for "a", a type 12 break, "b", a type 10 separator of size 8, then "c".
    */
   private Vector splitText(int section, byte type, String text, int color, Font font) {
      Vector elements = new Vector(1, 1);

      for(int index = this.indexOfSeparator(text); index >= 0; index = this.indexOfSeparator(text)) {
         // Copied before the chunk is handled, since separatorIndex is instance state written by
         // every indexOfSeparator call.
         int separator = this.separatorIndex;
         this.splitAndAdd(elements, section, type, text.substring(0, index), color, font);
         switch(separator) {
         case 0:
            elements.addElement(new LayoutElement((byte)12, null, 0, null, 0, null, 0, 0));
            break;
         case 1:
            elements.addElement(new LayoutElement((byte)10, null, 0, null, 0, null, 0, 8));
         }

         text = text.substring(index + 1);
      }

      // A null text skips the loop, and this check then adds nothing for it.
      if (text != null) {
         this.splitAndAdd(elements, section, type, text, color, font);
      }

      return elements;
   }

   /**
    * Returns the earliest position of any separator character, or -1 for null text or when none is
    * present, and records which one matched.
    */
   private int indexOfSeparator(String text) {
      int result = -1;
      if (text != null) {
         for(int i = 0; i < separators.length; ++i) {
            int index;
            if ((index = text.indexOf(separators[i])) >= 0 && (result < 0 || index < result)) {
               result = index;
               this.separatorIndex = i;
            }
         }

         return result;
      } else {
         return result;
      }
   }

   // replaces face codes such as "(#...)" in the text with their images
   private void splitAndAdd(Vector elements, int section, byte type, String text, int color, Font font) {
      // With face set 0, the whole text becomes a single text element. Otherwise, each pass finds
      // the earliest face code from the registry's list for the set, emits the text before it,
      // then an image element for the face, and carries on with the rest; text with no "(#" or no
      // known code is emitted whole.
      String rest = text;
      int faceSet = this.faceSet;
      if (section == 2) {
         faceSet = this.titleFaceSet;
      }

      if (rest != null && faceSet == 0) {
         elements.addElement(createTextItem(rest, color, font));
      } else {
         FeedItem.parseEntries(rest);

         while(rest != null) {
            int faceIndex = 0;
            int foundFace = -1;
            boolean hasFace = false;
            int foundAt = -1;
            int index;
            if ((index = rest.indexOf("(#")) >= 0) {
               hasFace = true;
            }

            if (!hasFace) {
               elements.addElement(createTextItem(rest, color, font));
               break;
            }

            while(true) {
               FaceRegistry.getInstance();
               if (faceIndex >= FaceRegistry.getFaces(faceSet).length) {
                  break;
               }

               FaceRegistry.getInstance();
               index = rest.indexOf(FaceRegistry.getFaces(faceSet)[faceIndex].text);
               if (index != -1) {
                  if (foundAt == -1) {
                     foundAt = index;
                     foundFace = faceIndex;
                  } else if (foundAt > index) {
                     foundAt = index;
                     foundFace = faceIndex;
                  }

                  // The face scan stops early once a match starts at index 0 or 1, so later faces
                  // in the list are not checked for that pass.
                  if (foundAt <= 1) {
                     break;
                  }
               }

               ++faceIndex;
            }

            if (foundAt >= 0) {
               String prefix;
               if ((prefix = rest.substring(0, foundAt)) != null) {
                  elements.addElement(createTextItem(prefix, color, font));
               }

               FaceRegistry.getInstance();
               elements.addElement(createImageItem(FaceRegistry.getFaces(faceSet)[foundFace].image));
               FaceRegistry.getInstance();
               // An empty remainder becomes null, which ends the loop without adding an empty text
               // element.
               if ((rest = rest.substring(foundAt + FaceRegistry.getFaces(faceSet)[foundFace].text.length())) != null && rest.length() <= 0) {
                  rest = null;
               }
            } else {
               elements.addElement(createTextItem(rest, color, font));
               rest = null;
            }
         }

      }
   }

   /**
    * Empties the top, bottom and title lists and drops them; after that, the null check in
    * paintContent turns painting off.
    */
   protected final void clear() {
      if (this.topItems != null) {
         this.topItems.removeAllElements();
         this.topItems = null;
      }

      if (this.bottomItems != null) {
         this.bottomItems.removeAllElements();
         this.bottomItems = null;
      }

      if (this.titleItems != null) {
         this.titleItems.removeAllElements();
         this.titleItems = null;
      }

   }

   /**
    * Every list starts at y plus the heights of the sections placed above it, and its limit is
    * that start plus its own height minus padding. With side items enabled the order is top, side,
    * images, bottom; without it the order is top, bottom, side, images. The title list is drawn
    * last, below all the others.
    */
   protected final void paintContent(Graphics graphics, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, boolean focused) {
      if (this.topItems != null && this.bottomItems != null && this.sideItems != null && this.titleItems != null) {
         if (this.topItems.size() > 0) {
            this.drawPosition.first = x;
            this.drawPosition.second = y;
            this.drawList(graphics, this.drawPosition, this.topItems, x, this.drawPosition.second + this.topHeight - this.padding, focused);
         }

         if (this.sideItemsEnabled) {
            if (this.sideItems.size() > 0) {
               this.drawPosition.first = x;
               this.drawPosition.second = y + this.topHeight;
               // The frame starts half a padding above the side block and is as tall as
               // sideHeight, so it covers the side items and the images below them.
               this.drawFrame(graphics, this.drawPosition.first, this.drawPosition.second - this.padding / 2, this.bounds.getWidth(), this.sideHeight);
               this.drawList(graphics, this.drawPosition, this.sideItems, x, this.drawPosition.second + (this.sideHeight - this.imageHeight) - this.padding, focused);
            }

            if (this.imageItems.size() > 0) {
               this.drawPosition.first = x;
               // Images sit at the end of the side block, sideHeight − imageHeight below its
               // start, because imageHeight is counted inside sideHeight.
               this.drawPosition.second = y + this.topHeight + this.sideHeight - this.imageHeight;
               this.drawList(graphics, this.drawPosition, this.imageItems, x, this.drawPosition.second + this.imageHeight - this.padding, focused);
            }

            if (this.bottomItems.size() > 0) {
               this.drawPosition.first = x;
               this.drawPosition.second = y + this.topHeight + this.sideHeight;
               this.drawList(graphics, this.drawPosition, this.bottomItems, x, this.drawPosition.second + this.bottomHeight - this.padding, focused);
            }
         } else {
            if (this.bottomItems.size() > 0) {
               this.drawPosition.first = x;
               this.drawPosition.second = y + this.topHeight;
               this.drawList(graphics, this.drawPosition, this.bottomItems, x, this.drawPosition.second + this.bottomHeight - this.padding, focused);
            }

            if (this.sideItems.size() > 0) {
               this.drawPosition.first = x;
               this.drawPosition.second = y + this.topHeight + this.bottomHeight;
               this.drawFrame(graphics, this.drawPosition.first, this.drawPosition.second - this.padding / 2, this.bounds.getWidth(), this.sideHeight);
               this.drawList(graphics, this.drawPosition, this.sideItems, x, this.drawPosition.second + (this.sideHeight - this.imageHeight) - this.padding, focused);
            }

            if (this.imageItems.size() > 0) {
               this.drawPosition.first = x;
               this.drawPosition.second = y + this.topHeight + this.bottomHeight + this.sideHeight - this.imageHeight;
               this.drawList(graphics, this.drawPosition, this.imageItems, x, this.drawPosition.second + this.imageHeight - this.padding, focused);
            }
         }

         if (this.titleItems.size() > 0) {
            this.drawPosition.first = x;
            this.drawPosition.second = y + this.topHeight + this.bottomHeight + this.sideHeight;
            this.drawList(graphics, this.drawPosition, this.titleItems, x, this.drawPosition.second + this.titleHeight - this.padding, focused);
         }

      }
   }

    /**
     * Fills the background, then draws the four corner images at the rectangle's corners and
     * 1-pixel edges between them. The top edge is an 8-pixel line, then the middle image anchored
     * by its bottom to the top edge, then a line to the far corner. Example: width 200, corner 6
     * and middle image 12 wide leave 200 − 26 − 6 = 168 pixels for the last top segment.
     */
    private void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0xfcfcfc);
        graphics.fillRect(x, y, width, height);
        // The images are loaded again on each call, and the loaded results replace the fields.
        this.borderMiddleImage = ImageLoader.loadImage("/MixContent/Angel.png", 0, 0, true);
        this.cornerTopLeftImage = ImageLoader.loadImage("/MixContent/Angel_1.png", 0, 0, true);
        this.cornerTopRightImage = ImageLoader.loadImage("/MixContent/Angel_2.png", 0, 0, true);
        this.cornerBottomLeftImage = ImageLoader.loadImage("/MixContent/Angel_3.png", 0, 0, true);
        this.cornerBottomRightImage = ImageLoader.loadImage("/MixContent/Angel_4.png", 0, 0, true);
        graphics.drawImage(this.cornerTopLeftImage, x, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(this.cornerTopRightImage, x + width, y, Graphics.RIGHT | Graphics.TOP);
        graphics.drawImage(this.cornerBottomLeftImage, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(this.cornerBottomRightImage, x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        int cornerWidth = this.cornerTopLeftImage.getWidth();
        int cornerHeight = this.cornerTopLeftImage.getHeight();
        int middleWidth = this.borderMiddleImage.getWidth();
        graphics.setColor(0xe0e0e0);
        // Shifting by 1 doubles the corner size, so the side edges run only between the top and
        // bottom corners.
        graphics.fillRect(x, y + cornerHeight, 1, height - (cornerHeight << 1));
        graphics.fillRect(x + width - 1, y + cornerHeight, 1, height - (cornerHeight << 1));
        graphics.fillRect(x + cornerWidth, y + height - 1, width - (cornerWidth << 1), 1);
        graphics.fillRect(x + cornerWidth, y, 8, 1);
        graphics.drawImage(this.borderMiddleImage, x + cornerWidth + 8, y, Graphics.LEFT | Graphics.BOTTOM);
        graphics.fillRect(x + cornerWidth + 8 + middleWidth, y, width - (cornerWidth + 8 + middleWidth) - cornerWidth, 1);
    }
}
