/*
 * Caches one whole pak in memory: open reads the bytes of every entry into entryData, beside
 * entryNames, and records pakPath. readPak and loadImage both go through open, so alternating
 * between two paks rereads each of them. Images are decoded from the cached bytes on every
 * loadImage call. The settings are kept as record 1 of a record store that is created on first
 * use.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads images from resource paks and keeps the settings record. A pak is read with
 * DataInputStream: an int entry count, then per entry its name (UTF), an int length and that many
 * bytes. The pak read last is held until release.
 */
public final class ResourceLoader {
    private static final String STORE = "settings";
    private static String pakPath;
    private static String[] entryNames;
    private static byte[][] entryData;

    private static void open(String pak) {
        if (pak.equals(pakPath)) {
            return;
        }
        release();
        // A missing or broken pak leaves an empty name list, so readPak returns length 0 and
        // loadImage returns null for every name.
        entryNames = new String[0];
        InputStream in = ResourceLoader.class.getResourceAsStream(pak);
        if (in == null) {
            System.out.println("no pak " + pak);
            return;
        }
        try {
            DataInputStream data = new DataInputStream(in);
            String[] names = new String[data.readInt()];
            entryData = new byte[names.length][];
            for (int i = 0; i < names.length; i++) {
                names[i] = data.readUTF();
                entryData[i] = new byte[data.readInt()];
                data.readFully(entryData[i]);
            }
            data.close();
            entryNames = names;
            // Set only after the whole pak has been read, so the next call retries a read that
            // failed.
            pakPath = pak;
        } catch (IOException e) {
            System.out.println("pak " + pak + ": " + e);
        }
    }

    /** The entry names of a pak, in pak order. */
    public static String[] readPak(String pak) {
        open(pak);
        // The cached array itself is returned, so a caller that alters it alters the cache.
        return entryNames;
    }

    /** One image of a pak, or null when the pak has no entry of that name. */
    public static Image loadImage(String pak, String name) {
        open(pak);
        for (int i = 0; i < entryNames.length; i++) {
            // The first entry with the name wins.
            if (entryNames[i].equals(name)) {
                return Image.createImage(entryData[i], 0, entryData[i].length);
            }
        }
        System.out.println("no " + name + " in " + pak);
        return null;
    }

    /** One image file, or null when it cannot be read. */
    public static Image loadImage(String path) {
        try {
            // Reads a separate resource file, not a pak entry, and leaves the cache alone.
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("image " + path + ": " + e);
            return null;
        }
    }

    /** Drops the pak held. */
    public static void release() {
        pakPath = null;
        entryNames = null;
        entryData = null;
    }

    /** The settings record, or null when none was written. */
    public static byte[] readRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first record added to a store gets id 1, the only id used here.
            byte[] record = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return record;
        } catch (RecordStoreException e) {
            System.out.println("read settings: " + e);
            return null;
        }
    }

    public static void writeRecord(byte[] record) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Overwrites record 1 once it exists, so the store keeps a single record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("write settings: " + e);
        }
    }
}
