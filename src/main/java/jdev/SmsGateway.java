/*
 * Sends one text message over a wireless messaging connection and keeps its progress in a static
 * state that getState reads. send moves the state through 1 to 3 as it connects, builds and sends,
 * and reports each step to the listener. Any throwable sets the state to 5. getInstance shares one
 * gateway and sets the start state only when it creates it; release clears both.
 */
package jdev;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Sends the order SMS through javax.wireless.messaging. States: 0 waiting, 1-3 sending, 4 sent, 5 failed. */
final class SmsGateway {
    static int state;
    private static SmsGateway instance;
    private StatusListener listener;

    static SmsGateway getInstance(StatusListener listener, int start) {
        if (instance == null) {
            instance = new SmsGateway();
            state = start;
        }
        instance.listener = listener;
        return instance;
    }

    static void release() {
        instance = null;
        state = 0;
    }

    static int getState() {
        return state;
    }

    final int send(String number, String text) {
        MessageConnection connection = null;
        try {
            state = 1;
            listener.setStatus("正在连接...");
            connection = (MessageConnection) Connector.open("sms://" + number);
            state = 2;
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            state = 3;
            listener.setStatus("正在发送...");
            connection.send(message);
            // After a successful send, the state that send returns is whatever ResetStateTask
            // leaves.
            new ResetStateTask(this).run();
        } catch (Throwable e) {
            // no connection, or it refused the message
            state = 5;
        }
        // Closing sits outside the try, so a failed send still closes an opened connection; errors
        // on close are ignored.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        return state;
    }
}
