package bridge;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Stand-in for the handset's SMS bridge (bridge.Connector), which no registry serves. open("sms://...")
 * gives a MessageConnection whose text messages keep their address and text. A send fails with an
 * IOException, as for a player who has not paid, unless a test's own call sets acceptSends; the last
 * message accepted is kept in lastAddress and lastText.
 */
public final class Connector {

    public static boolean acceptSends = false;
    public static String lastAddress = null;
    public static String lastText = null;

    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new IOException("not an sms address: " + name);
        }
        return new SmsConnection();
    }

    private static final class SmsConnection implements MessageConnection {

        public Message newMessage(String type) {
            return new Text();
        }

        public void send(Message message) throws IOException {
            if (!acceptSends) {
                throw new IOException("send refused: not paid");
            }
            Text text = (Text) message;
            lastAddress = text.address;
            lastText = text.payload;
        }

        public void close() {
        }
    }

    private static final class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
