/*
 * Keeps named game files as records of one RMS store. create fills the store once from a packed
 * resource, and exists tells whether that has been done. mount opens the store and builds the
 * shared name-to-record-id table that every instance uses until unmount clears it. An instance is
 * then opened to copy its file's bytes and read them through getInputStream, or written through
 * getOutputStream, whose bytes replace the record only when close runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

/**
 * The game's own files inside one RMS record store, a record each: the file's name, then its
 * bytes. A file written through getOutputStream reaches RMS when it is closed.
 */
public final class RecordStore {
    private static final String STORE = "rmsFileSystem";
    private static javax.microedition.rms.RecordStore store;
    // file name -> record id, while mounted
    private static Hashtable records;

    private final String name;
    private byte[] data;
    private ByteArrayOutputStream written;

    public static boolean exists() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        // listRecordStores gives null when the suite has no stores, which counts as absent.
        for (int i = 0; names != null && i < names.length; i++) {
            if (STORE.equals(names[i])) {
                return true;
            }
        }
        return false;
    }

    /** Makes the store from a resource: a file count, then each file's name, length and bytes. */
    public static void create(String resource) throws Exception {
        DataInputStream in = Display.openStream(resource);
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(STORE, true);
        for (int files = in.readShort(); files > 0; files--) {
            String file = in.readUTF();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            byte[] record = toRecord(file, bytes);
            rs.addRecord(record, 0, record.length);
        }
        in.close();
        rs.closeRecordStore();
    }

    public static void mount() throws Exception {
        store = javax.microedition.rms.RecordStore.openRecordStore(STORE, false);
        records = new Hashtable();
        javax.microedition.rms.RecordEnumeration e = store.enumerateRecords(null, null, false);
        while (e.hasNextElement()) {
            int id = e.nextRecordId();
            // Only each record's leading name is read, so mounting costs one UTF read per file.
            records.put(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF(), new Integer(id));
        }
        e.destroy();
    }

    public static void unmount() throws Exception {
        store.closeRecordStore();
        store = null;
        records = null;
    }

    /**
     * writeUTF puts a two-byte length before the name, so "reg1.dat" becomes 10 bytes of header
     * ahead of the file's bytes.
     */
    private static byte[] toRecord(String file, byte[] bytes) throws Exception {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        out.writeUTF(file);
        out.write(bytes);
        out.close();
        return record.toByteArray();
    }

    public RecordStore(String name) {
        this.name = name;
    }

    public final void open() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId())));
        in.readUTF();
        // For a byte-array stream, available is exactly the number of bytes left after the name,
        // which are the file's contents.
        data = new byte[in.available()];
        in.readFully(data);
    }

    public final DataInputStream getInputStream() {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** A stream whose bytes replace the file's. */
    public final DataOutputStream getOutputStream() {
        written = new ByteArrayOutputStream();
        return new DataOutputStream(written);
    }

    public final void close() throws Exception {
        if (written != null) {
            // Keeping the written bytes in data lets a later getInputStream on this instance see
            // them; close without getOutputStream writes nothing.
            data = written.toByteArray();
            written = null;
            byte[] record = toRecord(name, data);
            store.setRecord(recordId(), record, 0, record.length);
        }
    }

    private int recordId() {
        // A name with no record makes get return null, so this throws NullPointerException; mount
        // must have run first.
        return ((Integer) records.get(name)).intValue();
    }
}
