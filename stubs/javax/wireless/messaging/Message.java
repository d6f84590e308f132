/*
 * Declares only setAddress.
 */
package javax.wireless.messaging;

/** Stand-in for the handset's JSR-120 Message type (no registry serves it): the members the game calls. */
public interface Message {

    void setAddress(String address);
}
