package unnamed;

public final class PhotoRecord {
  public long id = 0L;
  public String title = "";
  public String albumName = "";
  public String token = "";
  public int status = 0;

  public PhotoRecord(MessageRecord record)
  {}
}
