/*
 * Stand-in for the phone's SMS service (WMA, sms://), which the emulator lacks: its own sms://
 * connection makes no messages. Registered with the emulator's --impl option; each message sent
 * goes to an outbox, one line on standard output with the number and the text.
 */
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsServiceStub implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                return new Outbox(name);
            }
        });
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /** A MessageConnection to the number after sms://. */
    static final class Outbox implements MessageConnection {

        private final String address;

        Outbox(String url) {
            if (url.length() <= "sms://".length()) {
                throw new IllegalArgumentException("No number: " + url);
            }
            address = url;
        }

        public javax.wireless.messaging.Message newMessage(String type) {
            return newMessage(type, address);
        }

        public javax.wireless.messaging.Message newMessage(String type, String address) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("Not a message type: " + type);
            }
            Text message = new Text();
            message.setAddress(address);
            return message;
        }

        /**
         * Only prints. A null address fails here with NullPointerException and a null text prints
         * as null, while the WMA send throws IllegalArgumentException for an incomplete message.
         */
        public void send(javax.wireless.messaging.Message message) throws IOException {
            String number = message.getAddress().substring("sms://".length());
            System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
        }

        /**
         * Always 1 here, whereas the WMA method counts the segments the text needs and gives 0 if
         * it cannot be sent.
         */
        public int numberOfSegments(javax.wireless.messaging.Message message) {
            return 1;
        }

        public javax.wireless.messaging.Message receive() throws IOException {
            throw new IOException("The outbox receives nothing");
        }

        public void setMessageListener(MessageListener listener) throws IOException {
            throw new IOException("The outbox receives nothing");
        }

        public void close() {
        }
    }

    static final class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
