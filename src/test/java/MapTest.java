import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class MapTest extends GameDriver {

    static void walk(int key, int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) press(key);
    }

    static void leaveBy(int target) throws InterruptedException {
        assertTrue(screen.mapMenuOpen);
        assertEquals(target, screen.targetMap);
        // The prompt ignores keys until mapTimer passes 35, so an earlier FIRE would be lost.
        waitFor("the prompt to take keys", () -> screen.mapTimer > 35);
        press(FIRE);
    }

    @Test
    public void newGameWalkExitsSaveAndLoad() throws Exception {
        open(0, 3);
        assertEquals(1, screen.dialogState);
        press(FIRE);
        idleAt(1);
        assertEquals(0, screen.currentMap);
        assertEquals(1, screen.hero.posX);
        assertEquals(1, screen.hero.posY);
        Sprite walker = screen.sprites[0];
        int walkerX = walker.posX;
        waitFor("a walker to come near", () -> screen.encounterState == 8 && screen.approaching && screen.alerted);
        assertTrue(walker.posX < walkerX);
        // The hero stays at 1,1, so both of these moves are blocked.
        press(UP);
        press(LEFT);
        assertEquals(1, screen.hero.posX);
        assertEquals(1, screen.hero.posY);
        // 11 steps right and 9 down reach the exit to map 1.
        walk(RIGHT, 11);
        walk(DOWN, 9);
        leaveBy(1);
        idleAt(1);
        assertEquals(1, screen.currentMap);
        assertEquals(1, screen.hero.posX);
        walk(RIGHT, 7);
        walk(DOWN, 5);
        // Target -1 leaves to the base menu (status 3).
        leaveBy(-1);
        idleAt(3);
        assertFalse(screen.leftMap);
        open(1, 12);
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertEquals(today, screen.slotDates[1]);
        // An empty slot shows "0000/00/00".
        assertEquals("0000/00/00", screen.slotDates[0]);
        press(DOWN);
        press(FIRE);
        idleAt(1);
        assertEquals(1, screen.currentMap);
        // The saved position is where the walk on map 1 ended: 1 + 7 = 8 and 1 + 5 = 6.
        assertEquals(8, screen.hero.posX);
        assertEquals(6, screen.hero.posY);
    }

    @Test
    public void fireOnAnEmptySlotDoesNothing() throws Exception {
        open(1, 12);
        // Nine DOWN presses move from slot 0 to slot 9.
        press(DOWN, 9);
        assertEquals("0000/00/00", screen.slotDates[9]);
        press(FIRE);
        Thread.sleep(200);
        assertEquals(0, screen.startRequest);
        assertEquals(12, screen.runStatus);
        press(SOFT_RIGHT);
        idleAt(3);
    }

    @Test
    public void packedResourcesReadEntriesInAndOutOfOrder() throws Exception {
        start();
        PackedResources resources = new PackedResources();
        byte[] first = read(resources, "map0", "/maps");
        assertArrayEquals(new byte[] {14, 12, 1, 1}, java.util.Arrays.copyOf(first, 4));
        byte[] second = read(resources, "map1", "/maps");
        assertArrayEquals(new byte[] {10, 8, 1, 1}, java.util.Arrays.copyOf(second, 4));
        // Reading map0 again after map1 on the same object checks that entries can be read out of
        // order.
        assertArrayEquals(first, read(resources, "map0", "/maps"));
        assertArrayEquals(second, read(new PackedResources(), "map1", "/maps"));
        // An archive bigger than the stream's read buffer: the second entry is skipped to past it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header is 4 bytes (two shorts) plus 13 bytes per entry: writeUTF("a.map") is 2 + 5 =
        // 7, then the int and the short add 4 + 2.
        out.writeShort(4 + 2 * 13);
        out.writeShort(2);
        out.writeUTF("a.map");
        out.writeInt(0);
        // Entry a starts at 0 and is 9000 bytes long. Entry b starts at 9000 and is 3 bytes long.
        out.writeShort(9000);
        out.writeUTF("b.map");
        out.writeInt(9000);
        out.writeShort(3);
        out.write(new byte[9000]);
        out.write(new byte[] {7, 8, 9});
        // The file goes under target/test-classes so that it is read back as entry "b" of archive
        // "/big".
        Files.write(Paths.get("target/test-classes/big.bin"), bytes.toByteArray());
        assertArrayEquals(new byte[] {7, 8, 9}, read(new PackedResources(), "b", "/big"));
        try {
            // An unknown name ends in a NullPointerException.
            resources.openDataStream("map9", "/maps");
            assertTrue("an unknown name gives no entry", false);
        } catch (NullPointerException expected) {
        }
    }

    static byte[] read(PackedResources resources, String name, String archive) throws Exception {
        DataInputStream in = resources.openDataStream(name, archive);
        byte[] data = new byte[in.available()];
        in.readFully(data);
        return data;
    }
}
