/*
 * Keeps two tables of emoticons, state faces and message faces, each built from a fixed list of
 * tag strings. The first getInstance call creates the singleton and fills both tables, loading one
 * image per tag from numbered resource files. getFaces then hands out one table chosen by a type
 * code. The tables are static and only getInstance fills them, so getFaces returns null until
 * getInstance has run once.
 */
package unnamed;

/**
 * 表情图片注册机制 单例模式
 *
 */
public final class FaceRegistry {

	/**
	 * Null until the first getInstance call; its being non-null also means both face tables have
	 * been loaded.
	 */
	private static FaceRegistry instance;

	/** 状态表情图片数组* */
	private static FaceItem[] stateFaces;

	/** 消息表情图片数组* */
	private static FaceItem[] messageFaces;

	/** 状态表情代码* */
	private static final String[] stateTags = {"(#\u5f00\u5fc3)", "(#\u54ed\u6ce3)", "(#\u4f24\u5fc3)", "(#\u6124\u6012)",
		"(#\u60ca\u8bb6)", "(#\u60f3\u4f60)", "(#\u5e78\u798f)", "(#\u7ea0\u7ed3)", "(#\u56e7)", "(#\u95ed\u5634)",
		"(#yy)", "(#\u4eb2\u4eb2)", "(#\u8272)", "(#\u7761\u89c9)", "(#\u5927\u54ed)", "(#\u82b3\u5fc3)",
		"(#\u5145\u6ee1\u7231\u5fc3)", "(#\u7eff\u8272\u5fc3\u60c5)", "(#\u751f\u65e5\u86cb\u7cd5)",
		"(#\u592a\u9633)", "(#\u5f69\u8679)", "(#\u8d5e\u626c)", "(#\u7687\u51a0)", "(#\u96ea\u82b1)",
		"(#\u9700\u8981\u5e2e\u52a9)", "(#\u97f3\u4e50)", "(#\u5c0f\u6c7d\u8f66)", "(#\u5e72\u676f)",
		"(#\u753b\u753b)", "(#\u65c5\u884c)", "(#\u732a\u5934)", "(#\u521b\u53ef\u8d34)", "(#\u8db3\u7403)",
		"(#\u661f\u661f)", "(#\u6708\u4eae)", "(#\u95ea\u7535)", "(#\u676f\u5177)", "(#\u94bb\u77f3)",
		"(#\u76f8\u673a)", "(#\u897f\u74dc)", "(#\u4e0b\u96e8)", "(#\u96ea\u7cd5)", "(#\u8611\u83c7)",
		"(#\u7ae0\u9c7c)", "(#\u9e2d\u68a8)", "(#\u795e\u9a6c)", "(#\u6d6e\u4e91)", "(#v5)", "(#\u6c57)",
		"(#\u9119\u89c6)", "(#\u6655)", "(#\u574f\u7b11)", "(#\u62b1\u62b1)", "(#\u54fc)", "(#\u52fe\u5f15)",
		"(#\u594b\u6597)", "(#\u5077\u7b11)"};

	/** 消息表情代码* */
	private static final String[] messageTags = {"(#\u5927\u7b11)", "(#\u5fae\u7b11)", "(#\u4eb2\u4eb2)", "(#\u62b1\u62b1)",
		"(#\u8272\u8272)", "(#\u597d\u5931\u671b\u54df)", "(#\u597d\u56f0\u54e6)", "(#\u5bb3\u7f9e)",
		"(#\u9177\u5446\u4e86)", "(#\u6655\u5012)", "(#\u7728\u773c)", "(#\u9b3c\u8138)", "(#\u5c0f\u58f0\u70b9)",
		"(#\u5403\u60ca)", "(#\u7ffb\u767d\u773c)", "(#\u5e72\u676f)", "(#\u56f0\u60d1)", "(#\u5565\uff1f)",
		"(#\u7761\u89c9)", "(#\u518d\u89c1\u4e86)", "(#\u773c\u6cea\u54d7\u54d7\u5730)",
		"(#\u4f60\u597d\u8ba8\u538c)", "(#\u6211\u5410)", "(#\u6012\u9a82)", "(#\u95ed\u5634)", "(#\u6253\u4f60)",
		"(#\u771f\u7684\u751f\u6c14\u4e86)", "(#\u8d85\u7ea7\u68d2)", "(#\u4e0d\u548b\u5730)",
		"(#\u9b45\u529b\u56db\u5c04)", "(#\u5fc3\u90fd\u788e\u4e86)", "(#\u7231)", "(#\u543b)",
		"(#\u73ab\u7470\u51cb\u8c22\u4e86)", "(#\u73ab\u7470\u76db\u5f00\u4e86)", "(#\u751f\u65e5\u86cb\u7cd5)",
		"(#\u793c\u7269)", "(#\u82f9\u679c)", "(#\u897f\u74dc)", "(#\u5496\u5561)", "(#\u8db3\u7403)",
		"(#\u63e1\u624b)", "(#\u661f\u661f)", "(#\u7cbe\u7075)", "(#\u5c0f\u4e11)", "(#\u5927\u6012)",
		"(#\u751f\u75c5\u4e86)", "(#\u5c0f\u53ef\u7231)", "(#\u5c0f\u5fc3\u975e\u5178)", "(#\u5634\u998b\u4e86)",
		"(#\u8b66\u5bdf)", "(#\u6293\u72c2\u4e86)", "(#\u4e0d\u723d)", "(#\u6c57)", "(#\u601d\u8003\u4e2d)",
		"(#\u89c1\u94b1\u773c\u5f00)", "(#\u5472\u7259)", "(#\u6655\u5934\u8f6c\u5411)",
		"(#\u597d\u597d\u7231\u4f60\u54e6)", "(#\u732a\u5934)", "(#\u4fbf\u4fbf)", "(#\u6708\u4eae)",
		"(#\u97f3\u4e50)", "(#\u996d)", "(#\u771f\u8870)", "(#\u5077\u7b11)", "(#\u4e0b\u96e8)", "(#\u732b\u732b)",
		"(#\u72d7\u72d7)", "(#\u9ab7\u9ac5)", "(#\u4e66\u5446\u5b50)", "(#\u592a\u9633)", "(#\u90ae\u4ef6)",
		"(#\u5e05\u5e05\u7537\u5b69)", "(#\u59a9\u5a9a\u5973\u5b69)", "(#\u836f\u4e38)", "(#\u9119\u89c6)",
		"(#\u70e7\u9999)", "(#\u5472\u7259\u54a7\u5634)", "(#\u62dc\u62dc)", "(#\u594b\u6597)", "(#\u55ef)",
		"(#\u80dc\u5229)", "(#\u4f5c\u63d6)", "(#OK)", "(#\u5730\u96f7)", "(#\u83dc\u5200)", "(#\u9f13\u638c)",
		"(#\u54fc\u54fc)", "(#\u53ef\u601c)", "(#\u59d4\u5c48)", "(#\u7cd7\u5927\u4e86)", "(#\u9634\u9669)",
		"(#\u50b2\u6162)", "(#\u5feb\u54ed\u4e86)", "(#\u6cea\u6d41\u6ee1\u9762)", "(#\u793a\u7231)",
		"(#\u574f\u7b11)", "(#\u62a0\u9f3b\u5c4e)"};

	/**
	 * 取得单一实例* 用工厂方法
	 */
	public static FaceRegistry getInstance() {
		// The null check makes the loading happen on the first call only. Later calls return the
		// same instance without reloading images.
		if (instance == null) {
			instance = new FaceRegistry();
			stateFaces = new FaceItem[stateTags.length];
			for (int i = 0; i < stateTags.length; i++) {
				stateFaces[i] = new FaceItem();
				// Image files are numbered by tag position, starting at 1. The tag at index 0 uses
				// /Face/State/1-i.png and the tag at index 9 uses 10-i.png, so reordering the tag
				// array changes which image each tag gets.
				stateFaces[i].image = ImageLoader.loadImage("/Face/State/" + (i + 1) + "-i.png", 0, 0, true);
				// text keeps the whole tag as written in messages, including the "(#" prefix and
				// the ")" suffix.
				stateFaces[i].text = stateTags[i];
				// The name drops the two leading characters and the closing one. For example,
				// "(#yy)" gives "yy" and "(#v5)" gives "v5".
				stateFaces[i].name = stateTags[i].substring(2, stateTags[i].length() - 1);
			}

			messageFaces = new FaceItem[messageTags.length];
			for (int i = 0; i < messageTags.length; i++) {
				messageFaces[i] = new FaceItem();
				// Message faces are numbered the same way under /Face/Message/, separately from
				// state faces. A tag that appears in both lists therefore gets two separate image
				// files.
				messageFaces[i].image = ImageLoader.loadImage("/Face/Message/" + (i + 1) + "-i.png", 0, 0, true);
				messageFaces[i].text = messageTags[i];
				messageFaces[i].name = messageTags[i].substring(2, messageTags[i].length() - 1);
			}
		}
		return instance;
	}

	/***************************************************************************
	 * 构造器
	 */
	protected FaceRegistry() {
	}

	/***************************************************************************
	 * 取得指定类型的表情
	 */
	public static FaceItem[] getFaces(int type) {
		// Type 2 selects the state faces. Any other value, including 0 or a negative one, selects
		// the message faces.
		switch (type) {
		case 2:
			return stateFaces;
		default:
			return messageFaces;
		}
	}
}
