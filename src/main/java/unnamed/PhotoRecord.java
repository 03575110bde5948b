/*
 * Public-field photo holder; the constructor ignores its argument, so every field keeps its
 * default.
 */
package unnamed;

public final class PhotoRecord {
  public long id = 0L;
  public String title = "";
  public String thumbnail = "";
  public String large = "";
  public int privacy = 0;

  public PhotoRecord(DocumentContext record)
  {}
}
