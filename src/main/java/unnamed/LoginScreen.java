/*
 * Runs the login screen: a title bar with a logo, a command bar with exit and login buttons, and a
 * form with account and password fields plus a register link. Widget events reach onEvent keyed by
 * the widget ids set in the constructor. The two fields share one native InputBox whose tag, 149
 * or 150, tells onInputOk which field gets the text. Interactive logins (request code 11) and
 * stored-credential session checks (code 12) go out as NetRequests, and onNetResponse and
 * onNetError branch on that code; a successful login is persisted through AppSettings before the
 * home screen takes over.
 */
package unnamed;

import Kaixin.Midlet.AppSettings;
import Kaixin.Midlet.KXMidlet;
import Kaixin.Midlet.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class LoginScreen extends BaseScreen implements NetListener, SelectionListener {
    /**
     * The base handler runs first, then the sender id picks the action: 122 is exit, 123 is login,
     * 146 is the register link, and 147 and 148 are the account and password fields.
     */
    public final void onEvent(Widget sender) {
        super.onEvent(sender);
        switch (sender.getId()) {
            case 122: {
                this.confirmExit();
                break;
            }
            case 123: {
                // Newlines become spaces and the ends are trimmed, so an account typed with a
                // trailing line break still validates; the password is used exactly as typed.
                String account = this.accountField.getText().replace('\n', ' ').trim();
                String password = this.passwordField.getText();
                if (account.length() <= 0) {
                    this.showMessage(4, "请输入账号!");
                    this.accountField.requestFocus();
                    break;
                }
                // only digits, latin letters, '_', '.' and '@' are accepted in the account
                int length = account.length();
                boolean invalid = false;
                int i = 0;
                // Stops at the first rejected character: "a.b@c_d" passes every check, while an
                // account with an inner space, for example from a replaced newline, fails at that
                // space.
                while (i < length) {
                    char c = account.charAt(i);
                    if (c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c == '.' || c == '@') {
                        ++i;
                        continue;
                    }
                    invalid = true;
                    break;
                }
                if (invalid) {
                    this.showMessage(2, "账号格式有误！");
                    break;
                }
                // The checks run in a fixed order (empty account, account format, empty password),
                // so at most one message appears per press; a format error shows its message
                // without moving focus.
                if (password.length() <= 0) {
                    this.showMessage(4, "请输入密码!");
                    this.passwordField.requestFocus();
                    break;
                }
                // Request code 11 sends the reply down the login branch of onNetResponse, which
                // casts and parses the InputResult attached here as the client.
                NetRequest netRequest = new NetRequest(this);
                netRequest.requestMethod = 1;
                netRequest.requestCode = 11;
                netRequest.url = KaixinApi.getLoginUrl(account, password, false);
                netRequest.client = new InputResult();
                this.sendRequest(netRequest, "正在登录", true);
                break;
            }
            case 146: {
                // Any exception from platformRequest becomes a short error message and the login
                // screen stays up.
                try {
                    KXMidlet.getInstance().platformRequest("http://wap.social.example/reg/prepare.php?id=");
                    break;
                }
                catch (Exception exception) {
                    this.showMessage(4, "链接打开失败");
                    break;
                }
            }
            case 148: {
                // The one InputBox is reused, so title, text, size and constraints are all reset;
                // a box last used for the account would otherwise keep its text and e-mail
                // constraint.
                if (this.inputBox != null) {
                    this.inputBox.setTitle("请输入密码");
                    this.inputBox.setString("");
                    this.inputBox.setMaxSize(200);
                    this.inputBox.setConstraints(TextField.PASSWORD);
                } else {
                    this.inputBox = new InputBox("请输入密码", "", 200, TextField.PASSWORD);
                }
                // Tag 150 makes onInputOk put the returned text in the password field.
                this.inputBox.setTag(150);
                this.inputBox.setListener(this);
                Display.getDisplay(KXMidlet.getInstance()).setCurrent(this.inputBox);
                break;
            }
            case 147: {
                // Same reuse as for the password, but the box starts with the current account text
                // and uses e-mail address constraints.
                if (this.inputBox != null) {
                    this.inputBox.setTitle("请输入帐号");
                    this.inputBox.setString(this.accountField.getText());
                    this.inputBox.setMaxSize(200);
                    this.inputBox.setConstraints(TextField.EMAILADDR);
                } else {
                    this.inputBox = new InputBox("请输入帐号", this.accountField.getText(), 200, TextField.EMAILADDR);
                }
                // Tag 149 makes onInputOk put the returned text in the account field.
                this.inputBox.setTag(149);
                this.inputBox.setListener(this);
                Display.getDisplay(KXMidlet.getInstance()).setCurrent(this.inputBox);
                break;
            }
        }
    }
    /**
     * Buttons, fields and form are created once in the constructor; inputBox stays null until a
     * field is first edited.
     */
    private CommandAreaItem exitButton = null;
    private CommandAreaItem loginButton = null;
    private EditField accountField = null;
    private EditField passwordField = null;
    private InputBox inputBox = null;
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static LoginScreen instance = null;
    private ItemList form = null;

    /**
     * Receives the tag set before the InputBox was shown. Choosing an account also empties the
     * password field. In every case, even with an unknown tag, the main canvas is shown again and
     * repainted.
     */
    public final void onInputOk(int n) {
        switch (n) {
            case 149: {
                if (this.inputBox != null) {
                    this.accountField.setText(this.inputBox.getString());
                    this.passwordField.setText("");
                }
                break;
            }
            case 150: {
                if (this.inputBox != null) {
                    this.passwordField.setText(this.inputBox.getString());
                }
                break;
            }
        }
        Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
        BaseScreen.repaintScreen();
    }

    public final void releaseResources() {
    }

    /**
     * Cancelling leaves both fields as they were and only returns the display to the main canvas.
     */
    public final void onInputCancel() {
        Display.getDisplay(KXMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
        BaseScreen.repaintScreen();
    }

    public final void onStop() {
    }

    protected final void onRelease() {
    }

    protected LoginScreen() {
        TitleBar titleBar = new TitleBar(111, this, "/Login/TitleBar.png");
        this.addItem(titleBar);
        Image image = ImageLoader.loadImage("/Login/Logo.png", 0, 0, true);
        if (image != null) {
            // Centers the logo in the title bar: a 240×40 bar and a 100×30 logo put it at (70, 5).
            int logoX = (titleBar.getBounds().getWidth() - image.getWidth()) / 2;
            int logoY = (titleBar.getBounds().getHeight() - image.getHeight()) / 2;
            ImageItem imageItem = new ImageItem(112, this, logoX, logoY, image.getWidth(), image.getHeight(), false, false);
            imageItem.setImage(image);
            titleBar.addChild(imageItem);
            imageItem.setEnabled(true);
        }
        // Exit sits on the left and login on the right; both report presses to onEvent through
        // setCallback.
        this.menuBar = new CommandBar(121, this);
        this.addItem(this.menuBar);
        this.exitButton = new CommandAreaItem(122, this, "退出");
        this.exitButton.setCallback(this);
        this.loginButton = new CommandAreaItem(123, this, "登录");
        this.loginButton.setCallback(this);
        this.menuBar.setLeftButton(this.exitButton);
        this.menuBar.setRightButton(this.loginButton);
        this.initLeftCommand();
        int top = titleBar.getBounds().getBottom();
        // The form fills the space between title bar and command bar: a 320-pixel screen with a
        // 40-pixel title and a 30-pixel bar leaves 250 pixels.
        int height = BaseScreen.getScreenHeight() - titleBar.getBounds().getHeight() - this.menuBar.getBounds().getHeight();
        this.form = new ItemList(142, this, 0, top, BaseScreen.getScreenWidth(), height, 16777215, null, true, false);
        this.addItem(this.form);
        // Labels are added as plain children at fixed positions, while each field and the register
        // link get a row of their own in the form.
        TextLabel accountLabel = new TextLabel(143, this, 16, 32, 50, 19, "账号:", 3355443, 0);
        this.form.addChild(accountLabel);
        this.accountField = new EditField(147, this, 10, 51, this.form.getBounds().getWidth() - 20, 26, "", true, false, 0);
        int row = this.form.addRow();
        this.form.addItemToRow(row, this.accountField);
        this.accountField.setListener(this);
        this.accountField.requestFocus();
        TextLabel passwordLabel = new TextLabel(144, this, 16, 84, 50, 19, "密码:", 3355443, 0);
        this.form.addChild(passwordLabel);
        this.passwordField = new EditField(148, this, 10, 103, this.form.getBounds().getWidth() - 20, 26, "", false, true, 0);
        row = this.form.addRow();
        this.form.addItemToRow(row, this.passwordField);
        this.passwordField.setListener(this);
        TextLabel registerLabel = new TextLabel(145, this, 16, 159, 200, 19, "您还没有乐享网账号吗？", 3355443, 0);
        this.form.addChild(registerLabel);
        WrappedTextItem registerItem = new WrappedTextItem(146, this, 16, 184, 100, "立即注册");
        registerItem.setListener(this);
        row = this.form.addRow();
        this.form.addItemToRow(row, registerItem);
        // Prefills the last saved account, so a returning user only types the password.
        AppSettings appSettings = AppSettings.getInstance();
        this.accountField.setText(appSettings.getAccount());
    }

    public static LoginScreen getInstance() {
        if (instance == null) {
            instance = new LoginScreen();
        }
        return instance;
    }

    /**
     * Builds an automatic login request (code 12) from the stored uid and verify token and queues
     * it directly, with no progress text. When either value is null or empty, url stays null and
     * the request is still queued.
     */
    public final void requestSessionCheck() {
        AppSettings appSettings = AppSettings.getInstance();
        NetRequest netRequest = new NetRequest(this);
        netRequest.requestMethod = 1;
        netRequest.requestCode = 12;
        String url = null;
        String uid = appSettings.getUid();
        String verify = appSettings.getVerify();
        // automatic login with the stored credentials, if there are any
        if (uid != null && verify != null && uid.length() > 0 && verify.length() > 0) {
            // The query carries the stored uid and verify, fixed client parameters and login=auto.
            StringBuffer stringBuffer = new StringBuffer("http://ksa2.social.example");
            stringBuffer.append("/login/login.php?");
            stringBuffer.append("&uid=").append(uid);
            stringBuffer.append("&verify=").append(verify);
            stringBuffer.append("&ctype=").append("03401");
            stringBuffer.append("&from=").append("kx");
            stringBuffer.append("&login=auto");
            stringBuffer.append("&api_version=1.1&version=kjava-1.2.0&rt=apple_bin&face=1");
            url = stringBuffer.toString();
        }
        netRequest.url = url;
        netRequest.client = new InputResult();
        RequestQueue.getInstance().enqueue(netRequest);
    }

    /**
     * Always empties the password; the flag only chooses which field takes focus.
     */
    public final void setLoginFocus(boolean focusAccount) {
        this.passwordField.setText("");
        if (focusAccount) {
            this.accountField.requestFocus();
        } else {
            this.passwordField.requestFocus();
        }
    }

    @Override
    public final void onResult(int n, int n2, Event event) {
        // Repaints after the base class has handled the result.
        super.onResult(n, n2, event);
        BaseScreen.repaintScreen();
    }

    /**
     * A failed session check (code 12) shows nothing and goes on to request the home feed. For
     * other requests, errorType 1 gets the timeout message, errorType 3 shows nothing, and every
     * other type gets the general network error.
     */
    public final void onNetError(NetRequest netRequest) {
        if (12 == netRequest.requestCode) {
            NewsFeedScreen.getInstance().requestHomeFeed();
            return;
        }
        if (3 != netRequest.errorType) {
            if (1 == netRequest.errorType) {
                this.showMessage(4, "网络连接超时，请稍候重试！");
                return;
            }
            this.showMessage(4, "网络连接出错，请稍候重试！");
            return;
        }
    }

    /**
     * Always returns 0. It returns early when the request, its client or its data is null;
     * otherwise the data is parsed into the InputResult attached when the request was built.
     */
    public final int onNetResponse(NetRequest netRequest) {
        if (null == netRequest || null == netRequest.client || null == netRequest.data) {
            return 0;
        }
        AppSettings appSettings = AppSettings.getInstance();
        InputResult inputResult = (InputResult)netRequest.client;
        inputResult.parse(netRequest.data);
        if (11 == netRequest.requestCode) {
            // Each failure code shows the server's message, or a built-in fallback when that
            // message is empty, and focuses a field: -4 focuses the password, and the other listed
            // negative codes focus the account.
            switch (inputResult.getRet()) {
                case -8: {
                    this.accountField.requestFocus();
                    this.showMessage(4, inputResult.getMessage().length() > 0 ? inputResult.getMessage() : "账户已被删除");
                    break;
                }
                case -7: {
                    this.accountField.requestFocus();
                    this.showMessage(4, inputResult.getMessage().length() > 0 ? inputResult.getMessage() : "账号已被系统永久禁用");
                    break;
                }
                case -6: {
                    this.accountField.requestFocus();
                    this.showMessage(4, inputResult.getMessage().length() > 0 ? inputResult.getMessage() : "密码错误");
                    break;
                }
                case -4: {
                    this.passwordField.requestFocus();
                    this.showMessage(4, inputResult.getMessage().length() > 0 ? inputResult.getMessage() : "密码错误");
                    break;
                }
                case -3: {
                    this.accountField.requestFocus();
                    this.showMessage(4, inputResult.getMessage().length() > 0 ? inputResult.getMessage() : "Email尚未完成注册邮件确认步骤");
                    break;
                }
                case -2: {
                    this.accountField.requestFocus();
                    this.showMessage(4, inputResult.getMessage().length() > 0 ? inputResult.getMessage() : "Email地址未注册");
                    break;
                }
                case -1: {
                    this.accountField.requestFocus();
                    this.showMessage(4, inputResult.getMessage().length() > 0 ? inputResult.getMessage() : "登录失败");
                    break;
                }
                // Stores the account, a digest of the password with the salt appended, and the
                // tokens from the server; saveWithRetry runs once, after all the setters, so one
                // save covers them.
                case 1: {
                    appSettings.setAccount(this.accountField.getText());
                    appSettings.setPasswordDigest(PasswordEncoder.getInstance().digest(new StringBuffer(String.valueOf(this.passwordField.getText())).append(KaixinApi.PASSWORD_SALT).toString()));
                    appSettings.setVerify(inputResult.getVerify());
                    appSettings.setWapVerify(inputResult.getWapVerify());
                    appSettings.setUid(inputResult.getUid());
                    appSettings.saveWithRetry();
                    // The home screen is set as pending on the main canvas and told the result
                    // with id 2, and then the home feed is requested.
                    HomeScreen homeScreen = HomeScreen.getInstance();
                    MainCanvas.getInstance().setPendingScreen(homeScreen);
                    homeScreen.onResult(2, 0, null);
                    NewsFeedScreen.getInstance().requestHomeFeed();
                    break;
                }
                // Code 31 ends the login with no message.
                case 31: {
                    break;
                }
                // Unlisted codes show the server message only when it is non-empty; otherwise
                // nothing is shown.
                default: {
                    String message = inputResult.getMessage();
                    if (message.length() > 0) {
                        this.showMessage(4, message);
                    }
                    break;
                }
            }
        } else if (12 == netRequest.requestCode) {
            // This is the same client object as inputResult above. On ret 1 the new uid and tokens
            // replace the stored ones and the feed is requested, with no save call here; any other
            // code is ignored.
            InputResult sessionResult = (InputResult)netRequest.client;
            if (sessionResult.getRet() == 1) {
                appSettings.setUid(sessionResult.getUid());
                appSettings.setVerify(sessionResult.getVerify());
                appSettings.setWapVerify(sessionResult.getWapVerify());
                NewsFeedScreen.getInstance().requestHomeFeed();
            }
        }
        return 0;
    }
}
