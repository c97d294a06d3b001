/*
 * Shows the camera screen for GameLoop, with the live viewfinder drawn straight onto this canvas
 * in a 35 by 39 box at (120, 50). Behind it is either the four-dot board or the film frame. The OK
 * command and the FIRE key share one rule: while cameraLevel is below 100 they ask the loop to
 * analyze a snapshot, and from 100 up they stop the camera. BACK stops the camera and sets the
 * game canvas playMode to 1. paint only reads the counts, cameraLevel and showWarning, and draws a
 * brightness warning dialog over either view when showWarning is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * The camera screen; loop.dotBoard picks the dot board view or the film view, and the two views
 * load separate image sets.
 */
public class CameraCanvas extends Canvas implements CommandListener {
    private GameLoop loop;
    private Image bgImage;
    private Image redDot;
    private Image blueDot;
    private Image yellowDot;
    private Image greenDot;
    private Image filmDark;
    private Image filmLight;
    /**
     * dlgImage1 to dlgImage6 are loaded only when the film view is chosen.
     */
    Image okImage, buttonImage, dlgImage1, dlgImage2, dlgImage3, dlgImage4,
            dlgImage5, dlgImage6;
    private String message;
    public VideoControl videoControl;
    int screenWidth;
    int screenHeight;
    int pulse;
    Font font;
    int redCount;
    int yellowCount;
    int greenCount;
    int blueCount;
    /**
     * Starts at -1. Below 100, the film view shows the dark frame and actions analyze a snapshot.
     * At 100 or more, it shows the light frame and actions stop the camera.
     */
    int cameraLevel;
    Command actionCommand;
    Command backCommand;
    public boolean showWarning;
    int lastKey;

    public CameraCanvas(final GameLoop loop, final VideoControl videoControl) {
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.cameraLevel = -1;
        this.actionCommand = null;
        this.backCommand = null;
        this.showWarning = false;
        this.lastKey = 0;
        // The priority values put the OK command ahead of BACK.
        this.actionCommand = new Command("", Command.OK, 1);
        this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);
        this.setCommandListener(this);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.loop = loop;
        if (this.loop.dotBoard) {
            if (this.blueDot == null) {
                try {
                    this.bgImage = Image.createImage("/paint1.png");
                    this.redDot = Image.createImage("/red.png");
                    this.greenDot = Image.createImage("/green.png");
                    this.yellowDot = Image.createImage("/yellow.png");
                    this.blueDot = Image.createImage("/blue.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            System.out.println("here1");
            if (this.filmDark == null) {
                try {
                    this.filmDark = Image.createImage("/filmdark.png");
                    this.filmLight = Image.createImage("/filmlight.png");
                    this.dlgImage1 = Image.createImage("/dlg1.png");
                    this.dlgImage2 = Image.createImage("/dlg2.png");
                    this.dlgImage3 = Image.createImage("/dlg3.png");
                    this.dlgImage4 = Image.createImage("/dlg4.png");
                    this.dlgImage5 = Image.createImage("/dlg5.png");
                    this.dlgImage6 = Image.createImage("/dlg6.png");
                } catch (Exception e) {
                    System.out.println("no film image");
                }
            }
        }
        System.out.println("here2");
        // USE_DIRECT_VIDEO draws the viewfinder straight onto this canvas.
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        this.videoControl = videoControl;
        try {
            // Coordinates are relative to this canvas. Only setDisplaySize declares
            // MediaException; if it is refused, the loop's statusText becomes setsize and the view
            // is still made visible.
            videoControl.setDisplayLocation(120, 50);
            videoControl.setDisplaySize(35, 39);
        } catch (MediaException ex) {
            this.loop.statusText = "setsize";
        }
        videoControl.setVisible(true);
        System.out.println("here3");
    }

    /**
     * BACK stops the camera before it returns the game canvas to playMode 1.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            this.loop.stopCamera();
            this.loop.gameCanvas.playMode = 1;
        } else if (command == this.actionCommand) {
            if (this.cameraLevel < 100) {
                this.loop.analyzeSnapshot();
            } else {
                this.loop.stopCamera();
            }
        }
    }

    public void paint(final Graphics graphics) {
        // Commands are added on every paint, but in MIDP adding a command already on the
        // displayable has no effect, so each appears once.
        this.addCommand(this.actionCommand);
        this.addCommand(this.backCommand);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        System.out.println("here4");
        if (this.loop.dotBoard) {
            // Anchor 20 is Graphics.TOP (16) plus Graphics.LEFT (4), so x and y give the image's
            // top-left corner.
            graphics.drawImage(this.bgImage, 0, 0, 20);
            // Dots appear cumulatively by captureStage, each at a fixed spot on the board: stage 1
            // shows red, 2 adds yellow, 3 adds green, and 4 or more adds blue.
            if (this.loop.captureStage > 0) {
                graphics.drawImage(this.redDot, 95, 18, 20);
            }
            if (this.loop.captureStage > 1) {
                graphics.drawImage(this.yellowDot, 5, 22, 20);
            }
            if (this.loop.captureStage > 2) {
                graphics.drawImage(this.greenDot, 4, 93, 20);
            }
            if (this.loop.captureStage > 3) {
                graphics.drawImage(this.blueDot, 71, 91, 20);
            }
            // Writes the four counts and captureStage separated by spaces, for example 3 0 1 0 2.
            graphics.drawString(String.valueOf(this.redCount) + " " + this.yellowCount + " " + this.greenCount + " " + this.blueCount + " " + this.loop.captureStage, 10, 10, 20);
        } else {
            System.out.println("here5");
            if (this.cameraLevel < 100) {
                graphics.drawImage(this.filmDark, 0, 0, 20);
            } else {
                graphics.drawImage(this.filmLight, 0, 0, 20);
            }
            // 16777215 is 0xFFFFFF, white in the RGB value that setColor takes.
            graphics.setColor(16777215);
            // On a screen 176 pixels wide, the two lines sit over the bottom of the film image, 24
            // and 7 pixels above its lower edge. On other widths they go just below the image, 20
            // pixels apart.
            if (this.screenWidth == 176) {
                graphics.drawString("Please open the camera alignment bright place", 0, this.filmLight.getHeight() - 24, 20);
                graphics.drawString("Pat the ingestion light according to the determination or 5", 0, this.filmLight.getHeight() - 7, 20);
            } else {
                graphics.drawString("Please open the camera alignment bright place", 0, this.filmLight.getHeight(), 20);
                graphics.drawString("Pat the ingestion light according to the determination or 5", 0, this.filmLight.getHeight() + 20, 20);
            }
        }
        if (this.showWarning) {
            // Shift binds looser than minus, so y is (screenHeight - 40) / 2; on a screen 208
            // pixels high that gives 84.
            this.drawDialog(graphics, 1, this.screenHeight - 40 >> 1);
            graphics.setColor(0);
            // (screenWidth - 176) >> 1 is the left edge of the centred 176-wide dialog. On a
            // screen 240 pixels wide that is 32, so the text starts at x 37.
            graphics.drawString("Brightness insufficiency, takes the light", (this.screenWidth - 176 >> 1) + 5, this.screenHeight - 20 >> 1, 20);
        }
    }

    /**
     * Draws a 176 by 52 rounded panel, centred horizontally and starting 10 pixels above y, as
     * three nested fills each inset one pixel. It then places the images at fixed offsets from the
     * panel's left edge. A screen narrower than 176 gives a negative left edge, and the panel is
     * clipped on both sides.
     */
    public void drawDialog(final Graphics graphics, final int x, final int y) {
        graphics.setColor(1839368);
        graphics.fillRoundRect(this.screenWidth - 176 >> 1, y - 10, 176, 52, 3, 3);
        graphics.setColor(8676413);
        graphics.fillRoundRect((this.screenWidth - 176 >> 1) + 1, y - 10 + 1, 174, 50, 3, 3);
        graphics.setColor(10518600);
        graphics.fillRoundRect((this.screenWidth - 176 >> 1) + 2, y - 10 + 2, 172, 48, 3, 3);
        graphics.drawImage(this.dlgImage1, this.screenWidth - 176 >> 1, y + 5, 20);
        graphics.drawImage(this.dlgImage3, (this.screenWidth - 176 >> 1) + 20, y - 10, 20);
        graphics.drawImage(this.dlgImage4, (this.screenWidth - 176 >> 1) + 120, y - 10, 20);
        graphics.drawImage(this.dlgImage5, (this.screenWidth - 176 >> 1) + 176 - 8, y + 10, 20);
        // y - 10 + 32 + 20 - 8 works out to y + 34, eight pixels above the panel's bottom edge at
        // y + 42.
        graphics.drawImage(this.dlgImage6, (this.screenWidth - 176 >> 1) + 90, y - 10 + 32 + 20 - 8, 20);
        graphics.drawImage(this.buttonImage, (this.screenWidth - 176 >> 1) + 20, y + 5, 20);
        graphics.drawImage(this.buttonImage, (this.screenWidth - 176 >> 1) + 120, y + 10, 20);
        // okImage's top-left sits 16 pixels in from the panel's right edge and 16 above its bottom
        // edge.
        graphics.drawImage(this.okImage, (this.screenWidth - 176 >> 1) + 176 - 16, y - 10 + 32 + 20 - 16, 20);
    }

    public void keyPressed(final int keyCode) {
        this.lastKey = keyCode;
        // The select key does the same as the OK command.
        if (this.getGameAction(keyCode) == FIRE) {
            if (this.cameraLevel < 100) {
                this.loop.analyzeSnapshot();
            } else {
                this.loop.stopCamera();
            }
        }
    }
}
