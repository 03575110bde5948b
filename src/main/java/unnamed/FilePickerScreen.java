/*
 * Browses the device file system and lists folders and image files, then either returns a chosen
 * folder path or passes a picked image on to a viewer, an upload page or the calling screen. The
 * constructor builds the title, the command bar and the scroll list. loadDirectory filters a
 * listing by mode into entries, and refreshList rebuilds the rows from entries and currentPath.
 * Inside a folder the list gets an extra first row for the parent, so row indexes sit one above
 * entry indexes. Commands arrive through onEvent, row activation and focus arrive through the
 * listener callbacks, and previewFile reads file bytes through FileConnection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class FilePickerScreen extends BaseScreen implements ContentListener {
   /**
    * Decides filtering and outcome: 1 lists only folders and returns a path; 0, 2 and 3 also list
    * image files, with 2 returning the file bytes, 3 returning a scaled PNG and 0 opening an
    * upload page.
    */
   private int mode;
   private CommandAreaItem selectButton = null;
   private CommandAreaItem backButton = null;
   /**
    * Enabled only while an image row has focus; onItemFocus switches it, and uploadSelected does
    * nothing while it is disabled.
    */
   private CommandAreaItem previewButton = null;
   private ScrollList fileList = null;
   /**
    * Accepted entry names, with folders ending in "/"; null when nothing matched rather than an
    * empty array.
    */
   private String[] entries = null;
   /**
    * A folder path here ends in "/" and is longer than the root prefix, and entry names are
    * appended to it to form full paths.
    */
   private String currentPath;
   private Image folderOpenIcon;
   private Image folderIcon;
   private Image pictureIcon;
   /**
    * Entry name to focus while the first listing is built in folder-choosing mode; the constructor
    * clears it afterwards, so later refreshes focus nothing.
    */
   private String pendingPath = null;
   /**
    * Created and started by onResult when a child screen returns without a passed-back result;
    * onHide clears its running flag.
    */
   private PollThread loadThread = null;

   public FilePickerScreen(int mode, String path) {
      this.mode = mode;
      this.folderOpenIcon = ImageLoader.loadImage("/SharePhoto/File_Icon_Folder_Open.png", 0, 0, true);
      this.folderIcon = ImageLoader.loadImage("/SharePhoto/File_Icon_Folder.png", 0, 0, true);
      this.pictureIcon = ImageLoader.loadImage("/SharePhoto/File_Icon_Picture.png", 0, 0, true);
      TitleBar titleBar = new TitleBar(111, this, "/TitleBar.png");
      this.addItem(titleBar);
      titleBar.setEnabled(true);
      String title = "上传文件";
      if (this.mode == 1) {
         title = "选择路径";
      }

      int titleWidth = TextUtil.getNormalFont().stringWidth(title);
      // Centres the title: on a 240-pixel-wide screen an 80-pixel title starts at x = 80.
      int titleX = (getScreenWidth() - titleWidth) / 2;
      TextLabel titleLabel = new TextLabel(112, this, titleX, 0, titleBar.getBounds().getWidth() - titleX, titleBar.getBounds().getHeight(), title, 16777215, 0);
      titleBar.addChild(titleLabel);
      titleLabel.setEnabled(true);
      this.menuBar = new CommandBar(121, this);
      this.menuBar.setEnabled(true);
      this.addItem(this.menuBar);
      this.selectButton = new CommandAreaItem(122, this, "选择");
      this.selectButton.setCallback(this);
      this.backButton = new CommandAreaItem(123, this, "返回");
      this.backButton.setCallback(this);
      this.previewButton = new CommandAreaItem(124, this, "预览");
      this.previewButton.setCallback(this);
      this.previewButton.setEnabled(false);
      this.menuBar.setLeftButton(this.selectButton);
      this.selectButton.setEnabled(true);
      this.menuBar.setRightButton(this.backButton);
      this.backButton.setEnabled(true);
      this.initLeftCommand();
      this.initRightCommand();
      int titleHeight = titleBar.getBounds().getHeight();
      int menuHeight = this.menuBar != null ? this.menuBar.getBounds().getHeight() : 0;
      // The list fills the height between title bar and command bar, so a 320-pixel screen with a
      // 30-pixel title and a 30-pixel command bar leaves 260 pixels.
      this.fileList = new ScrollList(131, this, 0, titleHeight, getScreenWidth(), getScreenHeight() - titleHeight - menuHeight);
      this.addItem(this.fileList);
      this.fileList.setEnabled(true);
      this.fileList.setListener(this);
      // A path without the root prefix is made absolute by prefixing it.
      if (path != null && !path.startsWith(PngFiles.rootPrefix)) {
         path = PngFiles.rootPrefix + path;
      }

      // In folder-choosing mode, open the parent and preselect the given folder
      if (this.mode == 1) {
         String parent = parentPath(path);
         // For a folder path prefix+"a/b/" the parent is prefix+"a/" and the pending name becomes
         // "b/", matching how folder entries are named.
         this.pendingPath = path.substring(parent.length());
         path = parent;
      }

      this.loadDirectory(path);
      this.pendingPath = null;
      repaintScreen();
   }

   private void loadDirectory(String path) {
      String[] found = null;
      Vector names;
      // A null path, or one no longer than the root prefix, lists the storage roots instead of a
      // folder.
      if (path != null && isDirectory(path)) {
         names = PngFiles.listDirectory(path);
      } else {
         names = PngFiles.listRootNames();
      }

      Vector accepted = new Vector();
      if (names != null) {
         for (int i = 0; i < names.size(); ++i) {
            String name = (String)names.elementAt(i);
            // Folder entries end with "/"; mode 1 keeps only those, modes 0, 2 and 3 also keep
            // names with an image suffix, and any other mode keeps nothing.
            switch(this.mode) {
            case 0:
            case 2:
            case 3:
               if (name.endsWith("/") || isImageFile(name)) {
                  accepted.addElement(name);
               }
               break;
            case 1:
               if (name.endsWith("/")) {
                  accepted.addElement(name);
               }
               break;
            default:
               break;
            }
         }

         if (accepted.size() > 0) {
            found = new String[accepted.size()];

            for (int i = 0; i < accepted.size(); ++i) {
               found[i] = (String)accepted.elementAt(i);
            }
         }
      }

      // A null path is recorded as the root prefix, which isDirectory treats as not a folder.
      if (path == null) {
         this.currentPath = PngFiles.rootPrefix;
      } else {
         this.currentPath = path;
      }

      this.entries = found;
      this.refreshList();
   }

   private void refreshList() {
      // Rows are rebuilt from scratch each time, so any focus and marquee state of the old rows is
      // dropped.
      this.fileList.reset();
      int textHeight = TextUtil.getNormalFont().getHeight();
      int rowHeight = Config.doubleFontHeight;
      int iconX = 10;
      // Inside a folder, the first row leads back to the parent folder
      if (isDirectory(this.currentPath)) {
         AlbumCell parentCell = new AlbumCell(132, this, this.fileList.getBounds().getWidth(), true);
         parentCell.getBounds().setHeight(rowHeight);
         ImageItem openIcon = new ImageItem(-1, this, 10, (rowHeight - this.folderOpenIcon.getHeight()) / 2, this.folderOpenIcon.getWidth(), this.folderOpenIcon.getHeight(), false, false);
         openIcon.setImage(this.folderOpenIcon);
         parentCell.addChild(openIcon);
         // Drops the trailing slash to find the last separator, then keeps the folder name with
         // its slash: prefix+"a/b/" shows "b/".
         String trimmed = this.currentPath.substring(0, this.currentPath.length() - 1);
         String folderName = this.currentPath.substring(trimmed.lastIndexOf('/') + 1);
         Widget nameLabel = new TextLabel(-1, this, 36, 8, this.fileList.getBounds().getWidth() - 10 - 36, textHeight, folderName, 5729173, 0);
         // The Layout is kept only as the row's tag, where the focus, activation and marquee code
         // reads it; the visible name is the TextLabel added as a child.
         Layout nameMarquee = new Layout(this, -1, this, 36, 8, this.fileList.getBounds().getWidth() - 10 - 36, textHeight, folderName, 5729173);
         parentCell.addChild(nameLabel);
         parentCell.setTag(nameMarquee);
         nameLabel.setEnabled(true);
         parentCell.setEnabled(true);
         this.fileList.appendItem(parentCell);
         // Inside a folder, entry icons move 16 pixels right, indenting them under the parent row.
         iconX += 16;
      }

      if (this.entries != null) {
         for (int i = 0; i < this.entries.length; ++i) {
            // The parent row has id 132 and entries take 133 upward, so entry 0 gets 133;
            // onItemFocus tests ids against this range.
            AlbumCell cell = new AlbumCell(i + 132 + 1, this, this.fileList.getBounds().getWidth(), true);
            cell.getBounds().setHeight(rowHeight);
            Widget icon;
            if (this.entries[i].endsWith("/")) {
               ImageItem folderItem = new ImageItem(-1, this, iconX, (rowHeight - this.folderIcon.getHeight()) / 2, this.folderIcon.getWidth(), this.folderIcon.getHeight(), false, false);
               icon = folderItem;
               folderItem.setImage(this.folderIcon);
            } else {
               ImageItem pictureItem = new ImageItem(-1, this, iconX, (rowHeight - this.pictureIcon.getHeight()) / 2, this.folderOpenIcon.getWidth(), this.pictureIcon.getHeight(), false, false);
               icon = pictureItem;
               pictureItem.setImage(this.pictureIcon);
            }

            cell.addChild(icon);
            icon.setEnabled(true);
            int labelWidth = this.fileList.getBounds().getWidth() - iconX - 36;
            Layout label = new Layout(this, -1, this, iconX + 26, 8, labelWidth, textHeight, this.entries[i], 5729173);
            cell.addChild(label);
            label.setEnabled(true);
            cell.setTag(label);
            cell.setEnabled(true);
            this.fileList.appendItem(cell);
            // Only the constructor's first load sets pendingPath, so this focuses the folder that
            // was passed in.
            if (this.pendingPath != null && this.entries[i].equals(this.pendingPath)) {
               cell.requestFocus();
            }
         }
      }

      repaintScreen();
   }

   /**
    * Dispatches the command buttons by id: 122 selects, 123 goes back and 124 previews.
    */
   public final void onEvent(Widget widget) {
      super.onEvent(widget);
      switch(widget.getId()) {
      case 122:
         Config.collectGarbage();
         if (this.fileList.getItemCount() > 0) {
            int index = this.fileList.getSelectedIndex();
            // Inside a folder, row 0 is the parent row and every other row is one above its entry
            // index.
            if (isDirectory(this.currentPath) && index == 0) {
               this.goToParent();
            } else {
               if (isDirectory(this.currentPath)) {
                  --index;
               }

               String path = this.currentPath + this.entries[index];
               switch(this.mode) {
               case 0:
               case 2:
               case 3:
                  // In the file modes a folder is opened in place, and any other entry is read and
                  // passed on by previewFile.
                  if (isDirectory(path)) {
                     this.loadDirectory(path);
                     break;
                  }

                  this.previewFile(path);
                  break;
               case 1:
                  // Folder-choosing mode returns the full path of the chosen folder with code 12.
                  FileData result = new FileData();
                  result.path = path;
                  this.dismiss(12, 0, result);
                  break;
               default:
                  break;
               }
            }
         }

         repaintScreen();
         return;
      case 123:
         // Back closes the picker with code 1 and no result.
         this.dismiss(1, 0, null);
         repaintScreen();
         return;
      case 124:
         Config.collectGarbage();
         this.uploadSelected();
         break;
      default:
         break;
      }
   }

   /**
    * Collects every image entry of the current folder in listing order and opens a viewer at the
    * selected one, so the viewer can page through the folder's images. The index into that list is
    * the row index minus the folders before it, minus one more inside a folder for the parent row.
    * It returns true once a viewer was created, even when the viewer then reports it is out of
    * memory.
    */
   private boolean uploadSelected() {
      if (!this.previewButton.isEnabled()) {
         return false;
      } else {
         int selected = this.fileList.getSelectedIndex();
         int foldersBefore = 0;
         Vector images = new Vector();

         for (int i = 0; i < this.entries.length; ++i) {
            if (!this.entries[i].endsWith("/")) {
               FileData image = new FileData();
               image.path = this.currentPath + this.entries[i];
               image.fileName = this.entries[i];
               images.addElement(image);
            } else if (i < selected) {
               ++foldersBefore;
            }
         }

         // Inside a folder with entries "x/", "a.jpg" and "b.jpg" and row 3 selected, one folder
         // precedes it, so 3 - 1 - 1 = 1 picks "b.jpg".
         int imageIndex = selected - foldersBefore;
         if (isDirectory(this.currentPath)) {
            --imageIndex;
         }

         FileData chosen = (FileData)images.elementAt(imageIndex);
         String path = chosen.path;
         // maxImageFileSize is 300 KB (307200 bytes), as in previewFile and onItemActivated.
         if (PngFiles.getFileSize(path) > UiConstants.maxImageFileSize) {
            // The wording differs by whether video is enabled; either way the file is not opened.
            if (!Config.enableVideo) {
               this.showMessage(4, "文件大小超过300K无法上传！");
            } else {
               this.showMessage(4, "文件大小超过300K！");
            }

            return false;
         } else {
            ImageViewScreen viewer = new ImageViewScreen(3, images, imageIndex, "", -1);
            // Mode 2 viewers are told not to use file storage, while every other mode uses it.
            if (this.mode == 2) {
               viewer.setUseFileStorage(false);
            } else {
               viewer.setUseFileStorage(true);
            }

            // A viewer that ran out of memory while loading is released and not shown.
            if (viewer.isOutOfMemory()) {
               this.showMessage(4, "内存不足，不能读取图片文件！");
               viewer.releaseResources();
               Config.collectGarbage();
            } else {
               this.show(viewer);
            }

            return true;
         }
      }
   }

   private void goToParent() {
      // loadDirectory refreshes the list itself and sets currentPath to the parent.
      this.loadDirectory(parentPath(this.currentPath));
      this.refreshList();
   }

   /**
    * Reads the whole file into memory in 1 KB chunks when it is within the size limit, then hands
    * the bytes on by mode: mode 2 returns them, mode 3 returns a scaled PNG and other modes open
    * an upload page. Failures are reported to the user as messages and never thrown.
    */
   private void previewFile(String path) {
      byte[] data = null;
      boolean tooLarge = false;
      FileConnection connection = null;

      try {
         connection = (FileConnection)Connector.open(path, Connector.READ);
         if (connection.exists()) {
            // The size is checked against the limit before any bytes are read.
            int size = (int)connection.fileSize();
            if (size <= UiConstants.maxImageFileSize) {
               InputStream input = connection.openInputStream();
               ByteArrayOutputStream output = new ByteArrayOutputStream();
               byte[] buffer = new byte[1024];

               int read;
               // A read that returns 0 also ends the loop, as well as end of stream.
               while((read = input.read(buffer)) != -1 && read != 0) {
                  output.write(buffer, 0, read);
               }

               output.close();
               data = output.toByteArray();
               if (input != null) {
                  input.close();
               }

               output.close();
            } else {
               tooLarge = true;
               if (!Config.enableVideo) {
                  this.showMessage(4, "文件大小超过300K无法上传！");
               } else {
                  this.showMessage(4, "文件大小超过300K！");
               }
            }

            if (connection != null) {
               connection.close();
            }

            // Clearing the reference after closing stops the finally block from closing it a
            // second time; when an exception is thrown earlier, the finally block does the
            // closing.
            connection = null;
         }
      } catch (OutOfMemoryError e) {
         this.showMessage(4, "内存不足，不能读取图片文件！");
         e.printStackTrace();
         // With the data dropped, the open-failure message below is shown after this one.
         data = null;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (connection != null) {
            try {
               connection.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      // A too-large file has already shown its message; otherwise null data means the file did not
      // exist or could not be read.
      if (!tooLarge) {
         if (data != null) {
            try {
               if (this.mode == 2) {
                  FileData result = new FileData();
                  // The selected row minus one, for the parent row, gives the entry used as the
                  // title; a null or empty name gets a default title.
                  String title = this.entries[this.fileList.getSelectedIndex() - 1];
                  if (title == null || title.length() <= 0) {
                     title = "无标题";
                  }

                  result.fileName = title;
                  result.bytes = data;
                  this.dismiss(11, 0, result);
                  return;
               }

               if (this.mode == 3) {
                  FileData result = new FileData();
                  String title = this.entries[this.fileList.getSelectedIndex() - 1];
                  if (title == null || title.length() <= 0) {
                     title = "无标题";
                  }

                  result.fileName = title;
                  result.bytes = data;
                  // Shrink the picture to 120x120 and keep a PNG copy of it
                  Image image = Image.createImage(result.bytes, 0, result.bytes.length);
                  Image scaled = ImageLoader.scaleImage(image, 120, 120);
                  byte[] png = PngFiles.encodePng(scaled);
                  ByteImage.saveToFile("file://localhost/root1/app_logo.png", png);
                  // The result carries the PNG bytes, not the original file contents.
                  result.bytes = png;
                  this.dismiss(11, 0, result);
                  return;
               }

               PhotoUploadPage page = new PhotoUploadPage(1, data, this.entries[this.fileList.getSelectedIndex() - 1]);
               // A page that failed to load its image is released instead of shown.
               if (page.isLoadFailed()) {
                  this.showMessage(4, "内存不足，不能读取图片文件！");
                  page.releaseResources();
                  Config.collectGarbage();
                  return;
               }

               this.show(page);
               return;
            } catch (OutOfMemoryError e) {
               this.showMessage(4, "内存不足，不能读取图片文件！");
               e.printStackTrace();
               return;
            } catch (Exception e) {
               this.showMessage(4, "预览图片失败！");
               return;
            }
         }

         this.showMessage(4, "打开图片文件失败！");
      }
   }

   private String parentPath(String path) {
      // Strips the last folder from a folder path, so prefix+"a/b/" becomes prefix+"a/"; paths
      // that are not folders, or that have no earlier slash, come back unchanged.
      String parent = path;
      if (isDirectory(path)) {
         String trimmed = path.substring(0, path.length() - 1);
         int end = trimmed.lastIndexOf('/') + 1;
         if (end > 0) {
            parent = trimmed.substring(0, end);
         }
      }

      return parent;
   }

   private static boolean isDirectory(String path) {
      // Only a path ending in "/" and longer than the root prefix counts as a folder, so the root
      // prefix itself is treated as the list of storage roots.
      return path != null && path.endsWith("/") && path.length() > PngFiles.rootPrefix.length();
   }

   private static boolean isImageFile(String name) {
      // Lower-casing the name lets "A.JPG" match a lower-case suffix in the list.
      String lower = name.toLowerCase();

      for(int i = 0; i < Config.imageSuffixes.length; ++i) {
         if (lower.endsWith(Config.imageSuffixes[i])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Maps the selected row to an entry the same way as the select command, but opens a folder or
    * previews a file without checking the mode.
    */
   private void previewSelected() {
      if (this.fileList.getItemCount() > 0) {
         int index = this.fileList.getSelectedIndex();
         if (isDirectory(this.currentPath) && index == 0) {
            this.goToParent();
         } else {
            if (isDirectory(this.currentPath)) {
               --index;
            }

            String path = this.currentPath + this.entries[index];
            if (!isDirectory(path)) {
               this.previewFile(path);
            } else {
               this.loadDirectory(path);
            }
         }
      }
   }

   /**
    * Codes -1001 and 11 pass the child screen's result straight back to this screen's caller; any
    * other return starts a new PollThread on this screen.
    */
   public final void onResult(int code, int arg, Event result) {
      super.onResult(code, arg, result);
      if (code == -1001) {
         this.dismiss(11, 0, result);
      } else if (code == 11) {
         this.dismiss(11, 0, result);
      } else {
         this.loadThread = null;
         this.loadThread = new PollThread(this);
         this.loadThread.start();
      }

      // The preview button goes back into the centre slot only when it was still enabled from the
      // last image focus.
      if (this.menuBar != null && this.previewButton != null && this.previewButton.isEnabled()) {
         this.menuBar.setCenterButton(this.previewButton);
         this.previewButton.setEnabled(true);
      }

      repaintScreen();
   }

   /**
    * Stops the poll thread and resets the marquee of the selected row.
    */
   public final void onHide() {
      this.loadThread.running = false;
      this.updateFocus(this.fileList.getSelectedIndex());
   }

   protected final void onRelease() {
   }

   public final void onItemActivated(ScrollList list, AlbumCell cell) {
      // The tag text is the entry name, or for the parent row the current folder's name.
      String name = ((Layout)cell.getTag()).getText();
      // Mode 3 skips the viewer and passes the selected entry on as previewSelected does.
      if (this.mode == 3) {
         this.previewSelected();
      } else if (isImageFile(name)) {
         boolean canPreview = true;
         // With video enabled the size is not checked here; uploadSelected still checks it before
         // opening the viewer.
         if (!Config.enableVideo && PngFiles.getFileSize(this.currentPath + name) > UiConstants.maxImageFileSize) {
            canPreview = false;
            this.showMessage(4, "文件大小超过300K无法预览！");
         }

         if (canPreview) {
            this.uploadSelected();
         }
      } else {
         this.previewSelected();
      }
   }

   public final void onStart() {
   }

   public final void onStop() {
   }

   public final void onItemFocus(Widget widget) {
      int id = widget.getId();
      if (this.fileList == null) {
         return;
      }

      int count = this.fileList.getItemCount();
      // Only this list's rows react; inside a folder with four entries the rows have ids 132 to
      // 136 and the count is 5, so all of them pass.
      if (id >= 132 && id < count + 132) {
         AlbumCell cell = this.fileList.getItem(this.fileList.getSelectedIndex());
         Layout label = (Layout)cell.getTag();
         String name = label.getText();
         label.startMarquee();
         // The rows on either side have their marquee reset, so only the focused row scrolls its
         // name.
         this.updateFocus(this.fileList.getSelectedIndex() - 1);
         this.updateFocus(this.fileList.getSelectedIndex() + 1);
         if (isImageFile(name)) {
            this.menuBar.setCenterButton(this.previewButton);
            this.previewButton.setEnabled(true);
         } else {
            this.previewButton.setEnabled(false);
            this.updateCommands();
         }

         repaintScreen();
      }
   }

   public final void onItemBlur(Widget widget) {
   }

   public final void onSelected(AlbumCell cell) {
   }

   private void updateFocus(int index) {
      // Indexes outside the list are ignored, such as -1 when the first row has focus.
      if (index >= 0 && index < this.fileList.getItemCount()) {
         AlbumCell cell = this.fileList.getItem(index);
         Layout label = (Layout)cell.getTag();
         if (label != null) {
            label.resetMarquee();
         }
      }
   }

   /**
    * Advances the marquee of the selected row by one step when it is running and reports whether
    * it did; a row without a tag returns false.
    */
   static boolean toggleSelection(FilePickerScreen screen) {
      boolean advanced = false;
      int selected = screen.fileList.getSelectedIndex();
      AlbumCell cell = screen.fileList.getItem(selected);
      Layout label = (Layout)cell.getTag();
      if (label == null) {
         return false;
      }

      if (label.isMarqueeActive()) {
         label.advanceMarquee();
         advanced = true;
      }

      return advanced;
   }
}
