/*
 * Declares only setPayloadText.
 */
package javax.wireless.messaging;

/** Stand-in for the handset's JSR-120 TextMessage type (no registry serves it): the members the game calls. */
public interface TextMessage extends Message {

    void setPayloadText(String text);
}
