/*
 * Reads PNG images and .map data entries out of a packed .bin resource archive that opens with an
 * index of named entries. openArchive parses the index once per archive and keeps a forward-only
 * stream open. readEntry finds an entry by name, reaches it by skipping ahead or by reopening the
 * resource when the entry lies behind, and reads exactly its length. position tracks the stream
 * offset, so reads in ascending offset order need no reopen. Asking for a different archive
 * discards the old index and stream.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class PackedResources
{
    private String[] entryNames;
    private int[] entryOffsets;
    private short[] entryLengths;
    private int position;
    private DataInputStream stream;
    /**
     * Path of the archive whose index is loaded; empty means none. It is reset to empty when
     * parsing fails, so the next call tries again.
     */
    private String archivePath = "";
    
    public PackedResources() {
    }
    
    public Image loadImage(final String name, final String archive) {
        // Both arguments come without extension. For example, loadImage("a", "b") reads entry
        // a.png from b.bin.
        this.openArchive(archive.concat(".bin"));
        final byte[] entry = this.readEntry(name.concat(".png"));
        return Image.createImage(entry, 0, entry.length);
    }
    
    public DataInputStream openDataStream(final String name, final String archive) {
        this.openArchive(archive.concat(".bin"));
        return new DataInputStream(new ByteArrayInputStream(this.readEntry(name.concat(".map"))));
    }
    
    private void openArchive(final String path) {
        // For the same archive, the index, stream and position are kept as they are.
        if (this.archivePath.equals(path)) {
            return;
        }
        try {
            this.releaseArchive(true);
            this.archivePath = path;
            final Image image = Image.createImage(1, 1);
            this.stream = new DataInputStream(image.getClass().getResourceAsStream(this.archivePath));
            // Header: data offset, entry count, then name, relative offset and length of each entry.
            final short headerSize = this.stream.readShort();
            this.entryNames = new String[this.stream.readShort()];
            this.entryOffsets = new int[this.entryNames.length];
            this.entryLengths = new short[this.entryNames.length];
            for (int i = 0; i < this.entryNames.length; ++i) {
                this.entryNames[i] = this.stream.readUTF();
                // Stored offsets count from the end of the header, so headerSize is added. With a
                // header of 120 bytes, an entry at relative 0 gets absolute offset 120.
                this.entryOffsets[i] = this.stream.readInt() + headerSize;
                this.entryLengths[i] = this.stream.readShort();
            }
            // From here on, readEntry treats the stream as standing at headerSize.
            this.position = headerSize;
        }
        catch (Exception ex) {
            this.archivePath = "";
        }
    }
    
    /**
     * Returns null for an unknown name or an entry that can't be read in full, so loadImage then
     * fails on entry.length.
     */
    private byte[] readEntry(final String entryName) {
        int i;
        for (i = 0; i < this.entryNames.length && !entryName.equals(this.entryNames[i]); ++i) {}
        if (i >= this.entryNames.length) {
            return null;
        }
        // The stream only moves forward, so an entry behind the current position needs a reopen.
        if (this.stream == null || this.position > this.entryOffsets[i]) {
            // releaseArchive(false) closes only the stream and keeps archivePath and the index for
            // the reopen.
            this.releaseArchive(false);
            final Image image = Image.createImage(1, 1);
            try {
                this.stream = new DataInputStream(image.getClass().getResourceAsStream(this.archivePath));
                // A fresh stream starts at byte 0, so the entry's absolute offset is skipped
                // directly.
                this.stream.skipBytes(this.entryOffsets[i]);
            }
            catch (Exception ex) {}
        }
        else if (this.position <= this.entryOffsets[i]) {
            try {
                // For example, position 120 and an entry at 300 skips 180 bytes. They are read in
                // full, as skip may pass over fewer bytes than asked.
                this.stream.readFully(new byte[this.entryOffsets[i] - this.position]);
            }
            catch (Exception ex) {}
        }
        // Lengths are signed shorts, so one entry holds at most 32767 bytes.
        final byte[] data = new byte[this.entryLengths[i]];
        try {
            this.stream.readFully(data);
        }
        catch (Exception ex) {
            this.releaseArchive(false);
            return null;
        }
        // position moves to the byte just past this entry, so a later entry needs only the gap
        // skipped.
        this.position = this.entryOffsets[i] + this.entryLengths[i];
        return data;
    }
    
    /**
     * With clearIndex set, the archive path and index are forgotten too; without it they stay for
     * a reopen. Both cases close the stream and then run System.gc.
     */
    private void releaseArchive(final boolean clearIndex) {
        if (this.archivePath != null) {
            if (clearIndex) {
                this.archivePath = "";
                this.entryNames = null;
                this.entryOffsets = null;
                this.entryLengths = null;
            }
            try {
                this.stream.close();
                this.stream = null;
            }
            catch (Exception ex) {}
            System.gc();
        }
    }
}
