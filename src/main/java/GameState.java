/*
 * Holds the data for one game object: position, frame range, counters, a Vector of entries, and an
 * optional SpriteFrame picture and Settings menu. Each constructor first sets the same defaults:
 * selectedIndex -1, level 1 and a new empty entries Vector. mode records which form built the
 * object. It is 0 for the two plain forms, 1 for a picture with origin and frame range, and 2 for
 * origin and frame index with no picture.
 */
import java.util.Vector;

public class GameState {
    public Sprite sprite;
    public int phase;
    public int mode;
    public int originX;
    public int originY;
    public int frameIndex;
    public int frameCount;
    public int coinCount;
    public int hitCount;
    public int lives;
    public int selectedIndex;
    public int pressCount;
    public int score;
    public int level;
    public int timer;
    int frameNo;
    public SpriteFrame picture;
    boolean paused;
    int pendingAction;
    int lastKey;
    public Vector entries;
    public Settings menu;

    public GameState() {
        this.selectedIndex = -1;
        this.pressCount = 0;
        this.entries = new Vector();
        this.level = 1;
        this.pendingAction = 0;
        this.lastKey = 0;
    }

    public GameState(SpriteFrame picture) {
        this.selectedIndex = -1;
        this.pressCount = 0;
        this.entries = new Vector();
        this.level = 1;
        this.pendingAction = 0;
        this.lastKey = 0;
        this.picture = picture;
    }

    public GameState(SpriteFrame picture, int originX, int originY, int frameIndex, int frameCount) {
        this.selectedIndex = -1;
        this.pressCount = 0;
        this.entries = new Vector();
        this.level = 1;
        this.pendingAction = 0;
        this.lastKey = 0;
        // A null picture is only reported on the console, and the object is still built with mode
        // 1.
        if (picture == null) {
            System.out.println("PIC IS null");
        }
        this.mode = 1;
        this.picture = picture;
        this.originX = originX;
        this.originY = originY;
        this.frameIndex = frameIndex;
        this.frameCount = frameCount;
    }

    /**
     * In this form, picture stays null and frameCount stays 0.
     */
    public GameState(int originX, int originY, int frameIndex) {
        this.selectedIndex = -1;
        this.pressCount = 0;
        this.entries = new Vector();
        this.level = 1;
        this.pendingAction = 0;
        this.lastKey = 0;
        this.mode = 2;
        this.originX = originX;
        this.originY = originY;
        this.frameIndex = frameIndex;
    }
}
