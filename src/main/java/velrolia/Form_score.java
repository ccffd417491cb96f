/*
 * Collects the player's name for the current high-score slot, then shows the high-score table,
 * after first offering to publish the score by SMS. The name form's one command opens a
 * confirmation form built by showSendSMSHighScore. This object listens to both forms, so
 * commandAction sees save from the name form and submit or cancel from the confirmation form. Both
 * confirmation answers store the typed name in midlet.rank_name[midlet.rank_now] and show
 * midlet.high_score, creating it on first use. Submit also sends a message on a background thread.
 */
package velrolia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

class Form_score extends Form implements CommandListener
{
    velrolia_2 midlet;
    private TextField tf;
    private Command save;
    /**
     * Points to one of the two arrays below, each holding the text field label at index 0 and the
     * save command label at index 1.
     */
    private String [] chu_chen;
    private String [] chu_TV = {"Nhập tên bạn: ","Lưu"};
    private String [] chu_TE = {"Type your name: ","Save"};
    /**
     * The confirmation form and its submit and cancel commands are created by showSendSMSHighScore
     * and stay null until then.
     */
    Form ssForm;
    Command submit, cancel;
    public Form_score(String title,velrolia_2 midlett)
    {
        super(title);
        midlet = midlett;
        if(midlet.isTV)
        {
            chu_chen = chu_TV;
        }
        else
        {
            chu_chen = chu_TE;
        }
        // Starts empty and takes up to 20 characters of any kind.
        tf = new TextField(chu_chen[0],"",20,TextField.ANY);
        tf.setLayout(Item.LAYOUT_CENTER);

        append(tf);
        // Uses the BACK command type, so the device may put it on its back softkey.
        save = new Command(chu_chen[1],Command.BACK,1);
        addCommand(save);
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {

        // Every branch is skipped when the field returns null.
        if(tf.getString()!=null)
        {
           if(c == submit)
            {
                // The name has each '+' replaced by a space, so '+' only separates fields; name
                // "A+B" and score 150 give "HCJ A B+12+150".
                String message = "HCJ " + ((tf.getString() == null) ? "" : tf.getString().replace('+', ' '));
                message += "+12+";
                message += midlet.rank_score[midlet.rank_now];
                
                SendMessageHCJ sendMI = new SendMessageHCJ(SunnetCanvas.DEFALUE_SMS_NUMBER_HIGHSCORE,
                    message, this);
                
                // The send runs on its own thread and this method switches to the table at once,
                // without waiting for the result.
                new Thread(sendMI).start();
                midlet.rank_name[midlet.rank_now] = tf.getString();
                if(midlet.high_score==null)
                {
                    midlet.high_score = new Diem_cao(midlet);
                }
                midlet.display.setCurrent(midlet.high_score);
            }
            else if(c == cancel)
            {
                midlet.rank_name[midlet.rank_now] = tf.getString();
                if(midlet.high_score==null)
                {
                    midlet.high_score = new Diem_cao(midlet);
                }
                midlet.display.setCurrent(midlet.high_score);
            }
            else if(c == save)
            {
                // If building or showing the confirmation form throws, the name is saved and the
                // table is shown directly, just as with cancel.
                try
                {
                    showSendSMSHighScore();
                }
                catch(Exception ex)
                {
                    midlet.rank_name[midlet.rank_now] = tf.getString();
                    if(midlet.high_score==null)
                    {
                        midlet.high_score = new Diem_cao(midlet);
                    }
                    midlet.display.setCurrent(midlet.high_score);
                }
            }
        }
    }

    /**
     * Called from the sending thread after the message is sent; this callback and the failure one
     * below both do nothing.
     */
    public void onSendSmsHCJSuccessfully() {
    }

    public void onSendSmsHCJFail() {
    }

    public void showSendSMSHighScore()
    {
        if(midlet.isTV)
        {
            submit = new Command("\u0110\u1ed3ng \u00fd", Command.OK, 1);//Đồng ý
            cancel = new Command("Kh\u00f4ng", Command.CANCEL, 1);//Không
            ssForm = new Form("Khoe \u0111i\u1ec3m cao?");//Khoe điểm cao
            ssForm.append("B\u1ea1n c\u00f3 mu\u1ed1n so s\u00e1nh \u0111i\u1ec3m c\u1ee7a m\u00ecnh v\u1edbi c\u1ed9ng \u0111\u1ed3ng ng\u01b0\u1eddi ch\u01a1i x\u1ebfp h\u00ecnh 3D kh\u00f4ng?");//Bạn có muốn so sánh điểm của mình với cộng đồng người chơi xếp hình 3D không?
            ssForm.append("Ch\u00fang t\u00f4i s\u1ebd g\u1eedi tin nh\u1eafn th\u00f4ng b\u00e1o v\u1ecb tr\u00ed c\u1ee7a b\u1ea1n?");//Chúng tôi sẽ gửi tin nhắn thông báo vị trí của bạn
            ssForm.append("Gi\u00e1: 5.000VND");//Giá: 5.000VND
            ssForm.addCommand(submit);
            ssForm.addCommand(cancel);
        }
        else
        {
            submit = new Command("Yes", Command.OK, 1);
            cancel = new Command("No", Command.CANCEL, 1);
            ssForm = new Form("Publish your highscore?");
            ssForm.append("Do you want to publish your score with game community?");
            ssForm.append("Price: 5.000VND");
            ssForm.addCommand(submit);
            ssForm.addCommand(cancel);
        }
        // This object also handles the confirmation form's commands, which is how submit and
        // cancel reach commandAction.
        ssForm.setCommandListener(this);
        midlet.display.setCurrent(ssForm);

    }
}
