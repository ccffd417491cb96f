package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only sms connection, found before the jsr-120 one on the test class path. Like that one it
 * opens to null, so nothing is delivered, unless a test sets paid. It notes the address opened, the
 * text sent and the close that ends a delivery.
 */
public class Connection implements ClosedConnection, MessageConnection, TextMessage {
    public static volatile boolean paid, closed;
    public static volatile String opened, sent;
    private String text;

    public javax.microedition.io.Connection open(String name) {
        opened = name;
        return paid ? new Connection() : null;
    }

    public Message newMessage(String type) {
        return new Connection();
    }

    public Message newMessage(String type, String address) {
        return new Connection();
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() {
        return null;
    }

    public void send(Message message) {
        sent = ((TextMessage) message).getPayloadText();
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
        closed = true;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }

    public String getAddress() {
        return null;
    }

    public Date getTimestamp() {
        return null;
    }

    public void setAddress(String address) {
    }
}
