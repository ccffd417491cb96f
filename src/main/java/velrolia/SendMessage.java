package velrolia;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SendMessage implements Runnable, CommandListener {

    MessageConnection conn = null;
    TextMessage txtmessage = null;
    String shortCode = "";
    String fullSMS = "";
    SunnetCanvas cv;

    public SendMessage(String shortCode, String fullSMS,SunnetCanvas cv) {
        this.shortCode = shortCode;
        this.fullSMS = fullSMS;
        this.cv = cv;
    }

    public void run() {
        try {
            System.out.println("send");
            conn = (MessageConnection) Connector.open("sms://" + shortCode);
            txtmessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtmessage.setPayloadText(fullSMS);

            conn.send(txtmessage);
            // A null canvas skips the success callback.
            if(cv!=null)
                cv.onSendSmsIncreaseTimesSuccessfully();
            System.out.println("sent");
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                // Closing runs whatever happened; an error from close, including a null conn after
                // a failed open, is ignored.
                conn.close();
            } catch (Exception e) {
            }

        }
    }

    public void commandAction(Command c, Displayable d) {
        
    }
}
