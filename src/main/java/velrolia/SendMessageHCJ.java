package velrolia;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SendMessageHCJ implements Runnable, CommandListener {

    MessageConnection conn = null;
    TextMessage txtmessage = null;
    String shortCode = "";
    String fullSMS = "";
    Form_score cv;

    public SendMessageHCJ(String shortCode, String fullSMS,Form_score cv) {
        this.shortCode = shortCode;
        this.fullSMS = fullSMS;
        this.cv = cv;
    }

    public void run()
    {
        try
        {
            System.out.println("send");
            conn = (MessageConnection) Connector.open("sms://" + shortCode);
            txtmessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtmessage.setPayloadText(fullSMS);

            conn.send(txtmessage);
            if(cv!=null)
                cv.onSendSmsHCJSuccessfully();
            System.out.println("sent");
        }
        catch (Exception ex)
        {
            if(cv!=null)
                cv.onSendSmsHCJFail();
        }
        finally
        {
            try
            {
                // Closing runs whatever happened; any exception from close, including a null conn
                // after a failed open, is swallowed.
                conn.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        
    }
}
