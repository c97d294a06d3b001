/*
 * Drives the camera screens on the shared game from GameDriver: each snapshot is a one-colour PNG
 * in a temp file whose path goes into the camera.snapshot property before FIRE is pressed on the
 * CameraCanvas. The first test checks the brightness warning on select entry 7 and the four-colour
 * capture run on entry 8, where each accepted snapshot raises captureStage by one. The second pins
 * GameLoop's colour tests on both sides of their bounds, and the third shows snapshots that leave
 * captureStage at 0. The game tests end back on the map with the message dismissed, because the
 * static game carries over to the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CameraTest extends GameDriver {

    /** Points the camera at a picture of one colour */
    static void picture(int rgb, int width, int height) throws Exception {
        // TYPE_INT_RGB has no alpha channel, so every pixel holds exactly the given colour.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        // A new temp file per call, so a picture written earlier in a test is never overwritten
        // while the property still names it.
        File file = File.createTempFile("snapshot", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty("camera.snapshot", file.getPath());
    }

    /**
     * Reaches the map, picks the entry in select mode and waits up to 15 seconds for a
     * CameraCanvas to be shown; the canvas returned is the one the loop keeps in preview.
     */
    static CameraCanvas openCamera(int entry) throws Exception {
        onMap();
        SelectTest.select(entry);
        waitFor("the camera", () -> screen.display.getCurrent() instanceof CameraCanvas);
        return game.loop.preview;
    }

    @Test
    public void lightWarnsWhenDarkAndPaintLightsFourDots() throws Exception {
        CameraCanvas camera = openCamera(7);
        // Sprite 2 is shown and active while the entry 7 camera is open, and entry 7 leaves
        // dotBoard off.
        Sprite light = screen.sprites[2];
        assertEquals(15, light.kind);
        assertTrue(light.visible && light.active);
        assertFalse(game.loop.dotBoard);
        assertNotNull(camera.okImage);
        // 0x202020 has 0x20, that is 32, in each channel, and brightness reads 32 with the warning
        // shown.
        picture(0x202020, 20, 20);
        camera.keyPressed(FIRE);
        assertEquals(32, screen.brightness);
        assertTrue(camera.showWarning);
        picture(0xFFFFFF, 20, 20);
        camera.keyPressed(FIRE);
        assertFalse(camera.showWarning);
        // A second FIRE on the white picture closes the camera; back on the map in mode 1 the
        // message gives 255, which is 0xFF, and the light sprite is hidden and inactive.
        camera.keyPressed(FIRE);
        waitFor("the map", () -> screen.display.getCurrent() == screen);
        assertEquals(1, screen.playMode);
        assertEquals("Brightness 255", screen.messageText);
        assertFalse(light.visible || light.active);
        press(FIRE);

        camera = openCamera(8);
        assertTrue(game.loop.dotBoard);
        // Red, yellow, green, blue in this order each raise captureStage to i + 1.
        int[] colours = {0xFF0000, 0xFFFF00, 0x00FF00, 0x0000FF};
        for (int i = 0; i < 4; i++) {
            picture(colours[i], 100, 100);
            camera.keyPressed(FIRE);
            assertEquals(i + 1, game.loop.captureStage);
        }
        // 10000 is every pixel of the last 100 by 100 all-blue picture.
        assertEquals(10000, camera.blueCount);
        camera.commandAction(camera.backCommand, camera);
        waitFor("the map", () -> screen.display.getCurrent() == screen);
        assertEquals(1, screen.playMode);
        press(FIRE);
    }

    @Test
    public void colourRulesOnBothSidesOfTheirBounds() throws Exception {
        // A loop built with nulls, used only for its colour tests, which return 1 or 0.
        GameLoop loop = new GameLoop(null, null);
        // A main channel must exceed 128: 129 passes and 128 fails; with it at 200, 135 in the
        // next channel passes and 136 fails.
        assertEquals(1, loop.isRed(129, 0, 0));
        assertEquals(0, loop.isRed(128, 0, 0));
        assertEquals(0, loop.isRed(200, 200, 0));
        assertEquals(1, loop.isRed(200, 135, 136));
        assertEquals(0, loop.isRed(200, 136, 136));
        assertEquals(1, loop.isGreen(0, 129, 0));
        assertEquals(0, loop.isGreen(0, 128, 0));
        assertEquals(1, loop.isGreen(135, 200, 136));
        assertEquals(0, loop.isGreen(136, 200, 136));
        assertEquals(1, loop.isBlue(0, 0, 129));
        assertEquals(0, loop.isBlue(0, 0, 128));
        assertEquals(1, loop.isBlue(135, 136, 200));
        assertEquals(0, loop.isBlue(136, 136, 200));
        // Yellow needs red and green both above 128, and a blue of 200 rejects it.
        assertEquals(1, loop.isYellow(129, 129, 0));
        assertEquals(0, loop.isYellow(128, 200, 0));
        assertEquals(0, loop.isYellow(200, 128, 0));
        assertEquals(0, loop.isYellow(200, 200, 200));
    }

    @Test
    public void snapshotsThatDoNotAdvanceTheStage() throws Exception {
        CameraCanvas camera = openCamera(8);
        // Blue out of turn leaves the stage at 0, while in the first test the run starts with red.
        picture(0x0000FF, 100, 100);
        camera.keyPressed(FIRE);
        assertEquals(0, game.loop.captureStage);
        picture(0xFF0000, 99, 101);
        camera.keyPressed(FIRE);
        // 99 by 101 gives 9999 red pixels, one short of the 10000 of a 100 by 100 picture, and the
        // stage does not move.
        assertEquals(9999, camera.redCount);
        assertEquals(0, game.loop.captureStage);
        // A path with no file behind it leaves the stage at 0, and no exception reaches the test.
        System.setProperty("camera.snapshot", "/no/such/picture.png");
        camera.keyPressed(FIRE);
        assertEquals(0, game.loop.captureStage);
        camera.commandAction(camera.backCommand, camera);
        waitFor("the map", () -> screen.display.getCurrent() == screen);
        press(FIRE);
    }
}
