/*
 * Sends a stored text message by SMS and writes a timestamped log entry at each stage. When run
 * while AutoMsgMidlet.ON is set, it sends scheduled record 1. sendMessage first loads a record
 * from the message store into the shared Message, then logs a shortened preview. Next it sends the
 * full content to the message's address, repeated the set number of times. On success it marks the
 * record sent, copies it to the sent store and re-arms the Scheduler. Each failure is logged by
 * exception type, and the log store and connection are closed in every case.
 */
import javax.microedition.io.Connector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SmsSendTask handles the send life cycle for sending messages.
 */
public final class SmsSendTask implements Runnable {
    
    private AutoMsgMidlet midlet;
    private MessageStore store;
    /**
     * Opened at the start of each send and closed in the finally block, so it is never left open
     * between sends.
     */
    private DataStore logStore;
    private Scheduler scheduler;
    private Message message;

    
    /**
     * Creates a new <code>SmsSendTask</code> instance and initializes it.
     *
     */
    public SmsSendTask(AutoMsgMidlet midlet) {
        this.midlet = midlet;

        // One Message instance is reused for every send, and load overwrites it on each call.
        message = new Message();
        store =  new MessageStore(AutoMsgMidlet.AUTOMSGSTORE);
        logStore = new DataStore(AutoMsgMidlet.LOGSTORE);
        scheduler = new Scheduler(midlet);
    }
    
    /**
     * Initiates the message sending process.
     *
     */
    public final void run() {
        // The flag is read on each run rather than at construction, so clearing it stops later
        // runs from sending.
        if (AutoMsgMidlet.ON) {
            sendFirstMessage();
        }
    }
    
    private void sendFirstMessage() {
        // Always the record with id 1, read as a scheduled message.
        sendMessage(1, true);
    }
 
    
    // Gửi tin nhắn
    public final void sendMessage(int mid, boolean scheduled) {
        MessageConnection conn = null;
        String content = null;
    
        try {
            // Opened before anything else because every catch branch also writes to the log.
            logStore.open(true);
            message.load(store.read(mid, scheduled));
            content = message.content;
            // Only the log preview is shortened. For example, a 15-character content becomes its
            // first 11 characters plus "...", 14 in all.
            if(content.length() > 10){
                content = content.substring(0, 11) + "...";
                new StringBuffer().append(content.substring(0, content.length() - 5)).append("...").toString();
            }
            // Each log key is the current record count plus one: with 4 entries logged, this one
            // is stored under "5".
            logStore.write(String.valueOf(logStore.count() + 1),
                        new StringBuffer().append(String.valueOf('\u00bb')).append(" ").append(midlet.getCurrentTime()).append("\n \u0110ang g\u01b0\u0309i ").append(content).toString());
            message.sent = false;
           
            conn = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(message.address).toString());
            TextMessage txtMsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            // The full content is sent, not the shortened preview.
            txtMsg.setPayloadText(message.content);
            // A repeat of zero or less sends nothing, yet the message is still logged and marked
            // sent below.
            for(int i = 0; i < message.repeat; i++){
                conn.send(txtMsg);
            }
                
            logStore.write(String.valueOf(logStore.count() + 1),
                        new StringBuffer().append(String.valueOf('\u00bb')).append(" ").append(midlet.getCurrentTime()).append("\n G\u01b0\u0309i ").append(content).append(" ").append(String.valueOf(message.repeat)).
                                toString() + (1 == message.repeat ? " tin nh\u0103\u0301n" : " tin nh\u0103\u0301n"));
               
            // Record mid is marked sent, and a copy goes to the sent store through a store of its
            // own, so this task keeps reading the scheduled messages.
            store.update(mid, true);
            new MessageStore(AutoMsgMidlet.SENTMSGSTORE).add(message.serialize());
                
            // Reached only after a send succeeds, so the scheduler is re-armed with the current ON
            // flag only then.
            scheduler.setEnabled(AutoMsgMidlet.ON);
        } catch (InvalidRecordIDException irie){
            logStore.write(String.valueOf(logStore.count() + 1),
                        new StringBuffer().append(String.valueOf('\u00bb')).append(" ").append(midlet.getCurrentTime()).append("\n Tin nh\u0103\u0301n kh\u00f4ng ti\u0300m th\u00e2\u0301y").toString());
        } catch (SecurityException se){
            logStore.write(String.valueOf(logStore.count() + 1),
                        new StringBuffer().append(String.valueOf('\u00bb')).append(" ").append(midlet.getCurrentTime()).append("\n G\u1eedi tin nh\u1eafn b\u1ecb h\u1ee7y b\u1ecf ho\u1eb7c l\u1ed7i m\u1ea1ng.").toString());
        } catch (Exception e) {
            logStore.write(String.valueOf(logStore.count() + 1),
                        new StringBuffer().append(String.valueOf('\u00bb')).append(" ").append(midlet.getCurrentTime()).
                                append("\n Tin nh\u0103\u0301n kh\u00f4ng \u0111\u01b0\u01a1\u0323c g\u01b0\u0309i").append(e.toString()).toString());
        } finally {
            // Errors while closing are ignored, so the outcome already logged stands.
            try {
                logStore.close();
                if (conn != null) conn.close();
            } catch (Exception ex) {
            }
        }
    }
   
}
