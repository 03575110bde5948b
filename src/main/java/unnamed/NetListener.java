package unnamed;

/**
 * 拉取网络消息回调。
 * 
 * 
 */
public interface NetListener {
  /**
   * 拉取网络出错回调接口
   * 
   * @param request 出错的拉取网络请求。
   */
  void onNetError(NetRequest request);

  /**
   * 拉取网络返回回调接口
   * 
   * @param request 拉取网络请求。
   */
  int onNetResponse(NetRequest request);
}
