/*
 * Stand-in for the SMS billing service behind sms:// URLs: MicroEmulator opens a protocol through
 * org.microemu.cldc.<protocol>.Connection. It takes text messages and refuses every one as unpaid.
 * Only a test's own call to acceptNext() lets the next message through.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
  private static int accepts=0;
  private boolean open=false;

  /** Lets the next message sent through any connection be accepted. */
  public static synchronized void acceptNext(){
    accepts++;
  }

  public javax.microedition.io.Connection open(String name) throws IOException {
    if(!name.startsWith("sms://") || name.length()==6){
      throw new IllegalArgumentException("no phone number in "+name);
    }
    open=true;
    return this;
  }

  public Message newMessage(String type){
    if(!TEXT_MESSAGE.equals(type)){
      throw new IllegalArgumentException("unsupported message type "+type);
    }
    return new Text();
  }

  public void send(Message msg) throws IOException {
    if(!open){
      throw new IOException("connection closed");
    }
    if(!(msg instanceof Text) || ((Text)msg).payload==null){
      throw new IllegalArgumentException("no text to send");
    }
    synchronized(Connection.class){
      // WMA's send hands the message on to the network. Here send fails unless an earlier
      // acceptNext left a credit; credits add up and are shared by every connection.
      if(accepts==0){
        throw new IOException("refused: unpaid");
      }
      accepts--;
    }
  }

  public void close(){
    open=false;
  }

  static class Text implements TextMessage {
    String payload;

    public void setPayloadText(String data){
      payload=data;
    }
  }
}
