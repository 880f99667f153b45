/*
 * Parses a binary table: five header ints (version, entry count, columns, rows, depth), then for
 * each entry a type byte, a data length, width, height and the data bytes. A read error in the
 * header stops parsing with the fields read so far. An error inside an entry still adds that
 * partly filled entry, so exactly count entries are always added once the header is read.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class DataTable {

    Vector entries;
    int version = 0;
    int columns = 0;
    int rows = 0;
    int depth = 0;

    DataTable() {
        entries = new Vector();
        depth = rows = columns = 0;
    }

    /**
     * Skips one leading int and replaces the depth read from the stream with the argument.
     */
    DataTable(DataInputStream in, int depth) {
        entries = new Vector();
        try {
            in.readInt(); // leading int is read and discarded
        } catch (IOException e) {
        }
        rows = columns = 0;
        readFrom(in);
        this.depth = depth;
    }

    DataTable(DataInputStream in) {
        entries = new Vector();
        depth = rows = columns = 0;
        readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            version = in.readInt();
            int size = in.readInt();
            columns = in.readInt();
            rows = in.readInt();
            depth = in.readInt();
            for (int i = 0; i < size; i++) {
                LevelEntry entry = new LevelEntry();
                try {
                    entry.type = in.readByte();
                    int dataSize = in.readInt();
                    entry.width = in.readInt();
                    entry.height = in.readInt();
                    entry.data = new byte[dataSize];
                    for (int j = 0; j < dataSize; j++) {
                        entry.data[j] = in.readByte();
                    }
                } catch (IOException e) {
                }
                entries.addElement(entry);
            }
        } catch (IOException e) {
            return;
        }
    }

    public final LevelEntry getEntry(int index) {
        // Vector.elementAt throws for an index outside 0 to size-1.
        return (LevelEntry) entries.elementAt(index);
    }
}
