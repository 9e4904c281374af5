import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A scheduled SMS: its title, the number it goes to, its text, when it is sent and how many SMS
 * are sent. MessageStore keeps it as the record that serialize makes and load reads.
 */
public class Message {

    public String title = "";
    public String address = "";
    public String content = "";
    public Date time = new Date();
    /** How many SMS of the text are sent. */
    public int repeat = 1;
    public boolean enabled = true;
    public boolean sent;

    /**
     * Fields are read in the order serialize writes them; the two must change together, or stored
     * records no longer load.
     */
    public void load(byte[] record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        title = in.readUTF();
        address = in.readUTF();
        content = in.readUTF();
        // Time is kept as milliseconds since the epoch.
        time = new Date(in.readLong());
        repeat = in.readInt();
        enabled = in.readBoolean();
        sent = in.readBoolean();
    }

    public byte[] serialize() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(title);
        out.writeUTF(address);
        out.writeUTF(content);
        // time must not be null here.
        out.writeLong(time.getTime());
        out.writeInt(repeat);
        out.writeBoolean(enabled);
        out.writeBoolean(sent);
        return bytes.toByteArray();
    }
}
