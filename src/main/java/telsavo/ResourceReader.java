package telsavo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a resource as entries of bytes: the whole resource as entry 0 (a level file), or entries
 * one after another, each after its length in two bytes, high byte first (the text table).
 */
public class ResourceReader {

    /**
     * The entries, by index.
     */
    public byte[][] lines;

    public ResourceReader(String path, boolean whole) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            byte[] buffer = new byte[512];
            for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
                out.write(buffer, 0, count);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        byte[] data = out.toByteArray();
        if (whole) {
            this.lines = new byte[][] {data};
            return;
        }
        Vector entries = new Vector();
        for (int at = 0; at + 1 < data.length; ) {
            byte[] entry = new byte[(data[at] & 255) << 8 | data[at + 1] & 255];
            System.arraycopy(data, at + 2, entry, 0, entry.length);
            entries.addElement(entry);
            at += 2 + entry.length;
        }
        this.lines = new byte[entries.size()][];
        entries.copyInto(this.lines);
    }

    public final byte[] get(byte index) {
        return this.lines[index];
    }
}
