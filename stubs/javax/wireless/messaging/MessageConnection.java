/*
 * Declares only newMessage and send.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** Stand-in for the handset's JSR-120 MessageConnection (no registry serves it): the members the game calls. */
public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
