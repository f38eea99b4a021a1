/*
 * Drives the licence-check flow: a purchase prompt, a menu with buy, verify, help and back
 * entries, a numeric code entry form, and the result screens. Every screen it builds uses this
 * object as its command listener. commandAction tells the screens apart by comparing the
 * displayable with the buyForm, menuList and verifyForm fields, so those fields must still point
 * at the screens on display. Confirming a code starts a thread that calls authenticate, which
 * sends the code through sender.send. On result code 0 it stores a "Success" record in the "Reg"
 * store, which isRegistered later reads, and control returns to the game through midlet.showMenu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AuthScreen implements CommandListener
{
    GameMIDlet midlet;
    /**
     * The same two Command objects are added to every screen, so commandAction compares them by
     * identity rather than by label.
     */
    Command okCommand = new Command("确定", Command.OK, 1);
    Command cancelCommand = new Command("取消", Command.CANCEL, 1);
    Form buyForm;
    Form verifyForm;
    TextField codeField;
    List menuList;

    /**
     * Order matters: commandAction switches on the selected index, with 0 for buy, 1 for verify, 2
     * for help and 3 for a return to the main menu.
     */
    String[] menuItems = {
            "购买验证码", "游戏验证", "帮助", "返回主菜单",
    };

    String helpText =

            "一、买验证码帮助: \n1、验证码是通过手机上网购买的，如果手机提示您连接网络，请确定。\n2、购买验证码同时会开通手机钱包，开通手机钱包是免费的。 " +
            "\n   所以您可能会收到短信告知您的钱包密码。这条短信也是免费的。\n3、买验证码的时候，需要您登陆到某个移动梦网的页面进行扣费，扣费完毕后，您会得到验证码。\n" +
            "   验证码为12位。您收到后请用笔抄下来，然后到游戏验证中输入。\n\n二、游戏验证帮助：\n1、 游戏验证里，直接给一个输入框，只能输入数字格式。\n" +
            "   点确定后，进行联网，联网后锁键盘，不允许有任何操作，直到服务器返回验证结果 \n" +
            "2、联网认证过程中，手机键盘是无法进行操作的，请耐心等待。\n" +
            "3、如果验证失败请检查验证码的输入是否有误。\n" +
            "4、一个验证码只能使用一次，多次使用将无效。\n";


        String  purchaseUrl= "http://wap.vendor.example/payment/08A.jsp?cid=01&aid=APP_ID_PLACEHOLDER&uid=examplepartner";
        String  authUrl = "wap.vendor.example/spi/auth/auth1.jsp";

    public AuthScreen(GameMIDlet midlet)
    {
        this.midlet = midlet;


    }

    public void showPurchaseForm()
    {
        buyForm = new Form("请购买验证码");
        buyForm.append("本游戏资费为6元终身畅玩。");
        buyForm.append("点击确定转入验证码系统。");
		
		buyForm.addCommand(cancelCommand);
		buyForm.addCommand(okCommand);
		buyForm.setCommandListener(this);
        midlet.display.setCurrent(buyForm);

    }
    public void showMenu() {
        
        // IMPLICIT means choosing an entry fires List.SELECT_COMMAND, which commandAction resolves
        // by index into menuItems.
        menuList = new List("验证系统", List.IMPLICIT, menuItems, null);
        midlet.display.setCurrent(menuList);
        menuList.setCommandListener(this);
    }

    /**
     * Returns true only when the "Reg" store exists and its record 1 holds exactly the text
     * "Success". A missing store makes openRecordStore throw, and that exception, like any other
     * store error, is caught and yields false.
     */
    public boolean isRegistered() {
    RecordStore recordStore;
    byte[] data;
    //check the record storage for whether the player is registered
    try {

        // boolean 参数：true:open the record. 如果不存在就创建
        recordStore = RecordStore.openRecordStore("Reg", false);

        if (recordStore != null) {

            data = recordStore.getRecord(1);

            String regValue = new String(data);
            if (regValue.equals("Success")) {
                recordStore.closeRecordStore();
                return true;
            }
        }
    } catch (RecordStoreException rse) {
    }

    return false;
}

    
    /**
     * Runs on the thread started from commandAction, so the network call blocks only that thread
     * while the waiting screen stays up. The code is read from codeField when the message is sent,
     * so the verify entry must have created codeField first.
     */
    public void authenticate() {
        spi.auth.AuthMessage authMessage = new spi.auth.AuthMessage() {

            public String getAction() {
                return "Handinfo";
            }

            public String getAppId() {
                return "APP_ID_PLACEHOLDER";
            }

            public String getSecret() {
                return "SECRET_PLACEHOLDER";
            }

            public String getCode() {
                return codeField.getString();
            }
        };

        spi.auth.net.AuthSender sender =
                (spi.auth.net.AuthSender) spi.auth.net.AuthSender.getInstance();
        sender.setUrl(authUrl);
        spi.auth.AuthResult resultMessage = null;

        // An IOException is swallowed and leaves resultMessage null, which the chain below reports
        // as a network failure.
        try {
            resultMessage = sender.send(authMessage);
        } catch (IOException e) {
        }

        // Result codes map to screens: 0 registers and returns to the main menu, -1 reports a user
        // authentication failure, -2 a billing failure, -3 or no result a network failure, and
        // anything else a generic failure.
        if (resultMessage != null && resultMessage.getResultCode() == 0) {
            // 注册.

                RecordStore recordStore;
               try {

        // boolean 参数：true:open the record. 如果不存在就创建
        recordStore = RecordStore.openRecordStore("Reg", true);

        if (recordStore != null) {

            // When the store is created by this open, the added record gets id 1, the id
            // isRegistered reads; record ids in a store that already exists continue from the ones
            // used before.
            byte[] bytes = "Success".getBytes();

            // Add the data to the record store            
            recordStore.addRecord(bytes, 0, bytes.length);

            recordStore.closeRecordStore();
        }
    } catch (RecordStoreException rse) {
    }

             // The main menu is shown even if storing the record failed, in which case
             // isRegistered still returns false the next time checkAuthAndStart runs.
             midlet.showMenu();


        } else if (resultMessage != null && resultMessage.getResultCode() == -1) {

              // Each result form carries only the OK command, which the last branch of
              // commandAction turns into a return to the auth menu.
              Form form = new Form("");


              form.append("用户认证失败，包括:");
              form.append("1)用户不存在;");
              form.append("2)密码错误");

               form.addCommand(okCommand);
		form.setCommandListener(this);
                midlet.display.setCurrent(form);

        }
        else if (resultMessage != null && resultMessage.getResultCode() == -2) {

           Form form = new Form("");


              form.append("计费认证失败");


              form.addCommand(okCommand);
		form.setCommandListener(this);
                midlet.display.setCurrent(form);

        }
         else if (resultMessage == null || resultMessage.getResultCode() == -3) {

           Form form = new Form("");


              form.append("网络失败");


              form.addCommand(okCommand);
		form.setCommandListener(this);
                midlet.display.setCurrent(form);

        }
        else
        {

           Form form = new Form("");


              form.append("失败");


              form.addCommand(okCommand);
		form.setCommandListener(this);
                midlet.display.setCurrent(form);

        }


    }

    /**
     * Nulls every screen, command and text reference held here; the commands are then null, so
     * this instance must not be used to show screens again.
     */
    public void release()
    {
        this.okCommand = null;
        this.cancelCommand = null;
this.buyForm = null;
this.verifyForm = null ;
this.codeField =  null ;
this.menuList = null;
this.menuItems = null;
this.purchaseUrl = null;
this.authUrl= null ;
this.helpText = null;

    }

    public void commandAction(Command command, Displayable displayable)
    {

        // 购买表单
        if(displayable == buyForm)
        {
            // OK leads to the auth menu rather than straight to the code entry form.
            if (command == okCommand)
                {showMenu();}

            else if (command == cancelCommand)
            {

                // Cancel leaves the flow without registering and hands control back to the game's
                // main menu.
                buyForm = null;
                midlet.showMenu();
            }
        }

       // 系统菜单
        else if (displayable == menuList)
        {

            // Only SELECT_COMMAND is handled here, since no other command is added to the list.
            if (command == List.SELECT_COMMAND) {
                switch (menuList.getSelectedIndex()) {

                    case 0: //购买

              Form form = new Form("");
             form.append("请用手机登陆http://wap.vendor.example \n找到本游戏的专区的支付系统里购买验证码");

             form.addCommand(okCommand);
		form.setCommandListener(this);
                midlet.display.setCurrent(form);

                        break;

                    case 1: //验证
                        // A new form and field are built each time and stored in verifyForm, so
                        // commandAction matches the form now shown; the field accepts at most 12
                        // digits, the code length the help text gives.
                        verifyForm = new Form("验证：" );
                        codeField =
                               new TextField("验证码：", "", 12,
                                             TextField.NUMERIC);
                        verifyForm.append(codeField);

					verifyForm.addCommand(cancelCommand);
					verifyForm.addCommand(okCommand);
					verifyForm.setCommandListener(this);
                    midlet.display.setCurrent(verifyForm);

					break;

                    case 2: //帮助

                        Form helpForm = new Form("");
                        helpForm.append(new StringItem(null, this.helpText));

						helpForm.addCommand(okCommand);
						helpForm.setCommandListener(this);
                        midlet.display.setCurrent(helpForm);

                        break;
  case 3:
      midlet.showMenu();
        break;
                    default:
                        break;
                }
            }
        }
        else if (displayable == verifyForm)
        {
            if (command == okCommand)
            {
                // The thread starts only after the waiting form is current, so the screen
                // authenticate sets afterwards replaces the waiting form.
                Thread uploadThread = new Thread() {

                    public void run() {
                        authenticate();
                    }
                };


                Form form = new Form("");
                form.setTitle("验证中");
                form.append("请等候.......");
				form.addCommand(okCommand);
				form.setCommandListener(this);
                // Adding and then removing okCommand leaves the waiting form with no commands, so
                // the user cannot act on it until authenticate shows a result screen.
                form.removeCommand(okCommand);
                midlet.display.setCurrent(form);
                uploadThread.start();
            }
            else if (command == cancelCommand)
            {
                // Cancel on the code form goes back to the auth menu, not the game's main menu.
                showMenu();
            }

        }
        else //除了buyForm以外的其他表单
        {

            // 确定按钮点击
            if (command == okCommand)
                showMenu();
            else if (command == cancelCommand)
            {

               // release runs before control goes to the main menu, so this instance is not used
               // again after this branch.
               release();
                midlet.showMenu();
            }

        }

    }

}
