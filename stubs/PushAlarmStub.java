/*
 * Stand-in for the phone's push alarm, which the emulator lacks: its PushRegistry.registerAlarm
 * throws ConnectionNotFoundException. Registered with the emulator's --impl option before the
 * MIDlet starts. It keeps each MIDlet's alarm time and prints it; it starts nothing, so starting
 * the MIDlet at that time is done by hand, as the phone's application manager would.
 */
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PushAlarmStub implements ImplementationInitialization, Implementation, PushRegistryDelegate {

    private final Hashtable alarms = new Hashtable();

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /** Sets the alarm of the MIDlet (time 0 cancels it) and returns the time set before, or 0. */
    public long registerAlarm(String midlet, long time) {
        // Any name is accepted here, whereas PushRegistry.registerAlarm throws
        // ClassNotFoundException for a class not in the suite.
        Long previous = (Long) alarms.put(midlet, new Long(time));
        System.out.println("Alarm for " + midlet + ": " + (time == 0 ? "cancelled" : time + " (" + new Date(time) + ")"));
        return previous == null ? 0 : previous.longValue();
    }

    public void registerConnection(String connection, String midlet, String filter) {
        throw new UnsupportedOperationException("Only the alarm is stood in for");
    }

    public boolean unregisterConnection(String connection) {
        return false;
    }

    public String[] listConnections(boolean available) {
        return new String[0];
    }

    public String getMIDlet(String connection) {
        return null;
    }

    public String getFilter(String connection) {
        return null;
    }
}
