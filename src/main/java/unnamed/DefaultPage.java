package unnamed;

/**
 * 默认的page类，不需要做任何处理
 */
public final class DefaultPage extends ApiResponse {
	
}
