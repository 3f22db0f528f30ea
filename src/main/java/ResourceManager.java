/*
 * Loads bundled binary resources and localized strings through getResourceAsStream, keeping one
 * open stream for each so that reads in increasing order only need to skip forward. init must run
 * first: it reads the offset table of file r0 and the string offsets of a locale, and readBytes,
 * resourceSize and getString depend on both. A resource id keeps a separate-file flag in bit 31, a
 * packed file number in bits 16 to 30 and a table index in the low 15 bits. A position of -2 marks
 * a stream whose place is unknown, so the next read reopens it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceManager {

    // settings
    private static final int STRING_COUNT = 103;

    // singleton instance needed for resource loading
    private static ResourceManager instance;

    // resource offsets
    private static int[] offsets;
    /**
     * Byte position of resourceStream within its file, or -2 when that position is unknown.
     */
    private static int offsetsLength = -2;
    private static DataInputStream resourceStream;
    private static String resourceName;

    // string resource offsets
    private static int stringIndex = -2;
    private static int[] stringOffsets;
    /**
     * findLocaleIndex and getLocaleNames reuse and close this stream, then set stringIndex to -2
     * so that getString reopens it.
     */
    private static DataInputStream stringStream;

    // available locale names
    private static String[] localeNames;

    // index of current locale string resource
    private static int currentLocale = 0;

    private ResourceManager() {
    }

    /**
     * Initializes resources - MUST be called before using resources
     */
    public static final void init() {
        if (instance == null) {
            instance = new ResourceManager();
        }

        try {
            // initialize offsets
            resourceName = "r0";
            InputStream in = instance.getClass().getResourceAsStream(resourceName);
            resourceStream = new DataInputStream(in);
            // resourceSize reads entry 80 as the end of file r0.
            offsets = new int[4 * 20 + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = resourceStream.readInt();
            }
            // Reading the 81 ints used 81 * 4 = 324 bytes, which is the stream's position now.
            offsetsLength = offsets.length * 4;

            // initialize string resources
            stringIndex = -2;
            stringOffsets = new int[STRING_COUNT];
            loadLocale(Dice.getValue(2));
        } catch (Exception e) {
            // some error occurred
        }
    }

    public static final byte[] readBytes(int resource) {
        byte[] data = null;
        if (resource != -1) {
            try {
                // get file number (r<file>)
                int file = (resource & 0x7FFFFFFF) >> 16;

                // check what is loaded currently
                DataInputStream newStream;
                // Streams can only skip forward, so the file is reopened when the position is
                // unknown, the wanted offset lies behind the position, the file differs, or the
                // resource is a separate file. Example: with r0 at position 1000, a resource at
                // offset 1200 only skips 200 bytes.
                if (offsetsLength == -2 || offsets[resource & 0x7FFF] < offsetsLength || !resourceName.equals("r" + file) || (resource & 0x80000000) != 0) {
                    // current resource was different
                    if (resourceStream != null) {
                        resourceStream.close();
                        resourceStream = null;
                    }

                    resourceName = "r" + file;
                    newStream = openStream(resource);
                } else {
                    // same file and the requested resource lies ahead
                    // of the current position: skip forward to it
                    resourceStream.skipBytes(offsets[resource & 0x7FFF] - offsetsLength);
                    newStream = resourceStream;
                }
                data = new byte[resourceSize(resource)];
                newStream.read(data);
                if ((resource & 0x80000000) == 0) {
                    // Example: offset 1200 plus 300 bytes read leaves the stream at 1500.
                    offsetsLength = offsets[resource & 0x7FFF] + data.length;
                    resourceStream = newStream;
                }
                else {
                    // Separate files are opened for each read and are never kept.
                    offsetsLength = -2;
                    newStream.close();
                }
            } catch (Exception e) {
                // some error occurred
            }
        }
        return data;
    }

    public static final DataInputStream openStream(int resource) {
        DataInputStream stream = null;
        if (resource != -1) {
            try {
                String streamName;
                if ((resource & 0x80000000) != 0) {
                    // Example: 0x80000005 opens file "5", while 0x00020010 opens "r2" and skips
                    // offsets[16] bytes.
                    streamName = "" + (resource & 0x7FFF);
                } else {
                    streamName = "r" + ((resource & 0x7FFFFFFF) >> 16);
                }
                InputStream in = instance.getClass().getResourceAsStream(streamName);
                stream = new DataInputStream(in);
                if ((resource & 0x80000000) == 0) {
                    stream.skipBytes(offsets[resource & 0x7FFF]);
                }
            } catch (Exception e) {
                // some error occurred
            }
        }
        // Because of this, the next readBytes call reopens its file instead of skipping.
        offsetsLength = -2;
        return stream;
    }

    public static final Image loadImage(int imgName) {
        Image img = null;
        if (imgName != -1) {
            byte[] data = readBytes(imgName);
            try {
                // If readBytes returned null, data.length throws here and the catch yields a null
                // image.
                img = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                // some error occurred
            }
        }
        return img;
    }

    public static final int resourceSize(int resource) {
        int size = 0;
        if (resource != -1) {
            int res = resource & 0x7FFF;
            if ((resource & 0x80000000) == 0) {
                // Negative entries hold the negated sizes of separate files, so they are passed
                // over to find the next packed offset.
                int j = res + 1;
                while (offsets[j] < 0) j++;
                // A following offset that is not larger starts another file, so entry 80 + file
                // gives the end instead. Example: an offset of 1000 followed by 1500 gives 500
                // bytes.
                if (j < 4 * 20 && offsets[j] > offsets[res]) {
                    size = offsets[j] - offsets[res];
                }
                else {
                    size = offsets[4 * 20 + ((resource & 0x7FFFFFFF) >> 16)] - offsets[res];
                }
            }
            // separate file: its size is stored negated in the offset table
            else {
                size = -offsets[res];
            }
        }
        return size;
    }

    /**
     * Closes all streams
     */
    public static final void close() {
        // Setting -2 makes the next readBytes or getString reopen its file rather than skip on a
        // closed stream.
        try {
            if (resourceStream != null) {
                offsetsLength = -2;
                resourceStream.close();
                resourceStream = null;
            }
            if (stringStream != null) {
                stringIndex = -2;
                stringStream.close();
                stringStream = null;
            }
        } catch (Exception e) {
            // some error occurred
        }
    }

    /**
     * @return available locale names
     */
    public static final String[] getLocaleNames() {
        // The names are scanned once and cached, reading l0, l1 and so on until one is missing.
        if (localeNames == null) {
            Vector v = new Vector();

            try {
                for (int i = 0; ; i++) {
                    InputStream in = instance.getClass().getResourceAsStream("l" + i);

                    if (in == null) {
                        break;
                    }

                    stringStream = new DataInputStream(in);
                    // Skips the leading locale code that findLocaleIndex reads; 7 bytes cover its
                    // 2-byte length prefix only when the code encodes to 5 bytes.
                    stringStream.skipBytes(7);
                    v.addElement(stringStream.readUTF());
                    stringStream.close();
                    stringStream = null;
                }
            } catch (IOException e) {
            }

            localeNames = new String[v.size()];

            for (int i = 0; i < localeNames.length; i++) {
                localeNames[i] = (String)v.elementAt(i);
            }

            stringIndex = -2;
        }
        return localeNames;
    }

    /**
     * Locates the locale index that best suits to current system's locale settings
     *
     * @return best locale index to use or -1 if failed to determine
     */
    public static final int findLocaleIndex() {
        int i = -1;

        try {
            int j = 0;
            String localeFromSystem;
            // Only the first two characters are compared, and the first matching l file wins.
            if ((localeFromSystem = System.getProperty("microedition.locale")) != null) {
                for (; ; j++) {
                    InputStream in = instance.getClass().getResourceAsStream("l" + j);

                    if (in == null) {
                        break;
                    }

                    stringStream = new DataInputStream(in);
                    String thisLocale = stringStream.readUTF();
                    stringStream.close();
                    stringStream = null;

                    if (thisLocale.substring(0, 2).equals(localeFromSystem.substring(0, 2))) {
                        i = j;
                        break;
                    }
                }
            }

            stringIndex = -2;
        } catch (Exception e) {
        }

        return i;
    }

    /**
     * Loads the given locale strings
     *
     * @param locale locale string resource index to load
     */
    public static final void loadLocale(int locale) {
        try {
            InputStream in = instance.getClass().getResourceAsStream("l" + locale);

            // A missing file leaves currentLocale and stringOffsets unchanged.
            if (in == null) {
                return;
            }

            stringStream = new DataInputStream(in);
            stringStream.skipBytes(7);
            stringStream.readUTF();
            for (int i = 0; i < stringOffsets.length; i++) {
                stringOffsets[i] = stringStream.readInt();
            }

            // The stream is left positioned after the offset table, but stringIndex at -2 makes
            // the next getString reopen it from the start.
            stringIndex = -2;
            currentLocale = locale;
        } catch (Exception e) {
        }
    }

    private static String replaceToken(String str, String token, String replacement) {
        int i;
        // Only the first occurrence of the token is replaced.
        if ((i = str.indexOf(token)) >= 0) {
            str = str.substring(0, i) + replacement + str.substring(i + token.length());
        }
        return str;
    }

    public static final synchronized String getString(int string) {
        return getString(string, null);
    }

    /**
     * synchronized keeps callers from interleaving skips on the shared stringStream and
     * stringIndex.
     */
    public static final synchronized String getString(int string, String[] args) {
        String str = null;
        if (string != -1) {
            try {
                // stringIndex is the string the open stream currently sits at; a later request
                // skips forward by the offset difference, and an earlier one reopens the file.
                // Example: after reading string 5, stringIndex is 6, and a request for 9 skips
                // stringOffsets[9] - stringOffsets[6] bytes.
                if (stringIndex == -2 || string < stringIndex) {
                    if (stringStream != null) {
                        stringStream.close();
                        stringStream = null;
                    }

                    InputStream in = instance.getClass().getResourceAsStream("l" + currentLocale);
                    stringStream = new DataInputStream(in);
                    stringStream.skipBytes(stringOffsets[string]);
                }
                else {
                    stringStream.skipBytes(stringOffsets[string] - stringOffsets[stringIndex]);
                }

                str = stringStream.readUTF();

                // Past the last string there is no following offset to skip from.
                if (string < (STRING_COUNT - 1)) {
                    stringIndex = string + 1;
                }
                else {
                    stringIndex = -2;
                }

                if (args != null) {
                    if (args.length == 1) {
                        // A single argument replaces the %U token
                        str = replaceToken(str, "%U", args[0]);
                    }
                    else {
                        // Several arguments fill %0U, %1U and so on, in order.
                        for (int i = 0; i < args.length; i++) {
                            str = replaceToken(str, "%" + i + "U", args[i]);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return str;
    }
}
