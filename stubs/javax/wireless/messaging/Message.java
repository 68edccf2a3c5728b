/*
 * Stand-in for javax.wireless.messaging.Message (WMA), which no registry serves: the message type
 * that MessageConnection sends. The game calls none of its members.
 */
package javax.wireless.messaging;

/**
 * The WMA interface also declares address and timestamp methods, which are absent here.
 */
public interface Message {
}
