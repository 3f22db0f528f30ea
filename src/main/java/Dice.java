/*
 * Holds global settings in static fields (value, item-mode and string tables, menu level,
 * platform) and moves data to and from a named record store through in-memory streams. openInput
 * copies record 1 into a DataInputStream, or returns null on failure. openOutput returns a
 * DataOutputStream over a byte buffer, and closeAll replaces the store with that buffer as its
 * single record. Both opens start the splash and closeAll stops it. The streams and record name
 * are shared statics, so a second open before closeAll replaces the first one's stream.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// Record store I/O and stored value arrays
public final class Dice {
    public static int[] selections;
    public static boolean dirty;
    public static int mode;
    public static int level;
    public static int selected;
    private static int platform;
    private static String recordName;
    private static ByteArrayOutputStream buffer;
    private static DataOutputStream outStream;
    private static DataInputStream inStream;
    private static int[] values;
    private static int[] itemModes;
    private static String[] strings;

    static {
        mode = 0;
        level = 0;
        // Until setPlatform is called, the platform is 5.
        platform = 5;
        recordName = null;
        buffer = null;
        outStream = null;
        inStream = null;
        // Fixed sizes: 13 values, 24 item modes, 1 string. Indices outside these throw
        // ArrayIndexOutOfBoundsException.
        values = new int[13];
        itemModes = new int[24];
        strings = new String[1];
    }

    public static final void setValue(final int index, final int value) {
        values[index] = value;
    }

    public static final int getValue(final int index) {
        return values[index];
    }

    public static final void setItemMode(final int index, final int value) {
        itemModes[index] = value;
    }

    public static final int getItemMode(final int index) {
        return itemModes[index];
    }

    public static final void setString(final int index, final String value) {
        strings[index] = value;
    }

    public static final String getString(final int index) {
        return strings[index];
    }

    // Menu level accessors
    public static final void setLevel(final int value) {
        level = value;
    }

    public static final int getLevel() {
        return level;
    }

    public static final void setPlatform(final int value) {
        platform = value;
    }

    public static final int getPlatform() {
        return platform;
    }

    // Open a record store for reading
    public static final DataInputStream openInput(final String name) {
        // Starts the splash and pauses 100 ms before touching the record store; an interrupted
        // sleep is ignored.
        try {
            GameMIDlet.startSplash();
            try {
                Thread.sleep(100L);
            } catch (Throwable t) {
            }
            // Opened without creating, so a missing store throws and ends in the catch below.
            final RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                // Only record 1 is read, the ID a new store gives its first record; getRecord
                // returns a copy, so the stream stays readable after the store is closed.
                inStream = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // Any failure, such as a missing store or record, returns null while the splash keeps
            // running until closeAll.
            inStream = null;
        }
        return inStream;
    }

    // Open a record store for writing
    public static final DataOutputStream openOutput(final String name) {
        try {
            GameMIDlet.startSplash();
            try {
                Thread.sleep(100L);
            } catch (Throwable t) {
            }
            // Nothing reaches the record store yet: the name is kept and writes collect in memory
            // until closeAll.
            recordName = name;
            buffer = new ByteArrayOutputStream();
            outStream = new DataOutputStream(buffer);
        } catch (Exception e) {
        }
        return outStream;
    }

    // Flush and close all streams
    public static final void closeAll() {
        try {
            // A pending write buffer is stored before its stream is closed; after a read, buffer
            // is null and this is skipped.
            if (buffer != null) flushRecord();
            if (outStream != null) {
                outStream.close();
                outStream = null;
            }
            if (inStream != null) {
                inStream.close();
                inStream = null;
            }
        } catch (Exception e) {
        }
        // Reached even when closing throws, since the catch above swallows the exception.
        GameMIDlet.stopSplash();
    }

    // Flush buffer to record store
    private static void flushRecord() {
        try {
            final byte[] data = buffer.toByteArray();
            buffer.close();
            buffer = null;
            try {
                // Deleting first leaves the new store with just this record, so it gets ID 1, the
                // one openInput reads; a missing store throws here and is ignored.
                RecordStore.deleteRecordStore(recordName);
            } catch (Exception e) {
            }
            final RecordStore rs = RecordStore.openRecordStore(recordName, true);
            try {
                rs.addRecord(data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
