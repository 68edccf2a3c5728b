/*
 * Stand-in for javax.wireless.messaging.MessageConnection (WMA), which no registry serves: only the
 * members the game calls. Connector.open("sms://...") hands one out through
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
  String TEXT_MESSAGE="text";

  Message newMessage(String type);

  void send(Message msg) throws IOException;
}
