/*
 * Replaces the emulator's SMS connection. open returns a new instance holding the address, and
 * that instance also serves as every message it creates, so address and payload live on the
 * connection. send throws unless a test has switched accepting on, and then only increments the
 * static sent counter. receive always throws.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test stand-in for the emulator's sms: connection (it comes first on the test class path): it takes a message
 * only after a test called accept(); otherwise, as on the emulator, nothing gets through.
 */
public class Connection implements MessageConnection, ClosedConnection, TextMessage {
    /**
     * This is static and shared by every instance, so a value set by one test persists into later
     * ones until accept is called again.
     */
    private static boolean accepting;
    public static int sent;
    private String address, text;

    public static void accept(boolean yes) {
        accepting = yes;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return this;
    }

    public Message newMessage(String type, String address) {
        return this;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("nothing comes in");
    }

    public void send(Message message) throws IOException {
        if (!accepting) {
            throw new IOException("no network");
        }
        // Nothing here resets sent, so a test reads it before and after the action it checks.
        sent++;
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    public String getAddress() {
        return address;
    }

    public Date getTimestamp() {
        return null;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }
}
