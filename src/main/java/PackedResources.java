import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class PackedResources
{
    private String[] rom;
    private int[] kroom;
    private short[] karoom;
    private int postion;
    private DataInputStream wroom;
    private String referencename = "";
    
    public PackedResources() {
    }
    
    public Image loadImage(final String name, final String archive) {
        this.openArchive(archive.concat(".bin"));
        final byte[] entry = this.readEntry(name.concat(".png"));
        return Image.createImage(entry, 0, entry.length);
    }
    
    public DataInputStream openDataStream(final String name, final String archive) {
        this.openArchive(archive.concat(".bin"));
        return new DataInputStream(new ByteArrayInputStream(this.readEntry(name.concat(".map"))));
    }
    
    /**
     * Opening the archive that is already open is a no-op, so a run of loads from one archive
     * reads its header only once.
     */
    private void openArchive(final String path) {
        if (this.referencename.equals(path)) {
            return;
        }
        try {
            this.releaseArchive(true);
            this.referencename = path;
            final Image image = Image.createImage(1, 1);
            this.wroom = new DataInputStream(image.getClass().getResourceAsStream(this.referencename));
            // Header: data offset, entry count, then name, relative offset and length of each entry.
            final short headerSize = this.wroom.readShort();
            this.rom = new String[this.wroom.readShort()];
            this.kroom = new int[this.rom.length];
            this.karoom = new short[this.rom.length];
            for (int i = 0; i < this.rom.length; ++i) {
                this.rom[i] = this.wroom.readUTF();
                // Stored offsets are relative to the data section, so the header size is added to
                // make them absolute in the file.
                this.kroom[i] = this.wroom.readInt() + headerSize;
                this.karoom[i] = this.wroom.readShort();
            }
            // After the header the stream sits at the data start, so the next forward skip is
            // measured from here.
            this.postion = headerSize;
        }
        catch (Exception ex) {
            this.referencename = "";
        }
    }
    
    /**
     * Returns null for an unknown name or an entry that can't be read in full, so loadImage then
     * fails on entry.length.
     */
    private byte[] readEntry(final String entryName) {
        int i;
        for (i = 0; i < this.rom.length && !entryName.equals(this.rom[i]); ++i) {}
        if (i >= this.rom.length) {
            return null;
        }
        // The stream only moves forward, so an entry behind the current position needs a reopen.
        if (this.wroom == null || this.postion > this.kroom[i]) {
            this.releaseArchive(false);
            final Image image = Image.createImage(1, 1);
            try {
                this.wroom = new DataInputStream(image.getClass().getResourceAsStream(this.referencename));
                // A freshly opened stream is at byte 0, so the absolute offset is skipped in full.
                this.wroom.skipBytes(this.kroom[i]);
            }
            catch (Exception ex) {}
        }
        else if (this.postion <= this.kroom[i]) {
            try {
                // For example, position 120 and an entry at 300 skips 180 bytes. They are read in
                // full, as skip may pass over fewer bytes than asked.
                this.wroom.readFully(new byte[this.kroom[i] - this.postion]);
            }
            catch (Exception ex) {}
        }
        final byte[] data = new byte[this.karoom[i]];
        try {
            this.wroom.readFully(data);
        }
        catch (Exception ex) {
            this.releaseArchive(false);
            return null;
        }
        // The stream now ends just past this entry, which lets the next read in file order skip
        // forward without reopening.
        this.postion = this.kroom[i] + this.karoom[i];
        return data;
    }
    
    /**
     * With false the entry index is kept, so readEntry can reopen the same file and reuse its
     * offsets.
     */
    private void releaseArchive(final boolean clearIndex) {
        if (this.referencename != null) {
            if (clearIndex) {
                this.referencename = "";
                this.rom = null;
                this.kroom = null;
                this.karoom = null;
            }
            try {
                this.wroom.close();
                this.wroom = null;
            }
            catch (Exception ex) {}
            System.gc();
        }
    }
}
