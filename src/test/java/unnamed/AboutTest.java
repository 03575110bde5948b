package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 选项 1.关于 on the home screen shows the about text; 返回 goes back home.
 */
public class AboutTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.login("zhangwei@example.com", "pass1234");
	}

	@Test
	public void showsTheAboutText() {
		Phone.key(Phone.LEFT_SOFT); // 选项
		Phone.key('1'); // 1.关于
		Phone.waitForScreen(AboutScreen.class);
		// Each of these texts must appear on the about screen before the test goes back.
		String[] texts = { "关于", "版本声明", "客户端1.2.0正式版", "版权所有", "客服热线", "000-0000-000", "support@app.example" };
		for (int i = 0; i < texts.length; i++) {
			Phone.waitForText(texts[i]);
		}
		Phone.key(Phone.RIGHT_SOFT); // 返回
		Phone.waitForScreen(HomeScreen.class);
	}
}
