package unnamed;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsAtTheLoginScreen() throws Exception {
		Phone.start();
		Phone.waitForScreen(LoginScreen.class);
	}
}
