/*
 * Turns a short-array record into a scheduled entry and keeps the shared entries Vector sorted by
 * ascending priority.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ScheduledEvent {
    public static Vector entries = new Vector();

    public boolean repeating;

    public short xPos;

    public short yPos;

    public short priority;

    private int elapsed;

    private int delay;

    private int kind;

    private int period;

    private short[] buffer = new short[2];

    /**
     * Reads slots 6, 7, 9 and 15 to 18, so data needs at least 19 elements; slot 18 equal to 1
     * marks the entry repeating.
     */
    public static void enqueue(short[] data) {
        ScheduledEvent entry = new ScheduledEvent();
        entry.priority = data[15];
        entry.xPos = data[16];
        entry.yPos = data[17];
        entry.repeating = data[18] == 1;
        entry.kind = data[6];
        entry.delay = data[7];
        entry.elapsed = 0;
        entry.period = data[9];

        boolean inserted = false;
        int index = 0;
        Enumeration enumeration = entries.elements();
        while (enumeration.hasMoreElements()) {
            ScheduledEvent existing = (ScheduledEvent) enumeration.nextElement();
            // Inserts before the first strictly higher priority, so equal priorities keep arrival
            // order: with [1,3,3], a new 3 is appended and a new 2 goes to index 1.
            if (entry.priority < existing.priority) {
                entries.insertElementAt(entry, index);
                inserted = true;
                break;
            }
            ++index;
        }
        if (!inserted) {
            entries.addElement(entry);
        }
    }
}
