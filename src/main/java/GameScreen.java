/*
 * Paints every screen of the game and keeps the play state shared with the loop: keyPressed turns
 * key codes into one-frame flags, and each paint first serves a pending map start, then draws the
 * screen chosen by runStatus, then the loading veil, the message box and the fade on top. readMap
 * must run before initMapData, loadMap and placePlayer, because they read the start place, walker
 * places and map number it sets. updateWalkers moves the hero and the walkers on the tile grid,
 * runs fights and the select menu, and hands high scores to the ranking form. Settings, the
 * five-place ranking and the per-map save slots live in RecordStore records whose ids start at 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: it paints every screen and holds the state that GameLoop works on. The loop
 * thread calls paint once a frame (serviceRepaints), so the per-frame work of the screens is done
 * here and in updateWalkers.
 */
public class GameScreen extends Canvas {

    // ── frame and keys ──────────────────────────────────────────────────────────
    boolean running;
    boolean debug;
    /**
     * paintTitle shows "Press FIRE" while frameCount / 100 is even, so the prompt blinks every 100
     * counts.
     */
    int frameCount;
    /**
     * Picks the painter in paint: -3 to -1 the logo, 0 and 2 the title, 1 the map, 3 the base
     * menu, and so on; any status without a case gets only the black background and the overlays.
     */
    int runStatus = -3;
    /**
     * serveStart sets this to 1, together with a fade out, when a start finishes away from the
     * map.
     */
    int nextStatus = -99;
    /**
     * 0 means no fade is running; paintFade steps it down from 3.
     */
    int transitionStep;
    /**
     * Counts fade frames from 0 up to FADE_STEPS in each half of a fade.
     */
    int intChangeStep;
    /**
     * paintMenu offsets the menu arrow by 7 - stepCounter pixels while cursorMove is set, so the
     * arrow comes to rest once this reaches 7.
     */
    int stepCounter;
    int logoCounter;
    /**
     * Set through updateTitle; paintTitle reads it as 0..52 frames of the title's drop.
     */
    int titleFrame;
    int screenWidth;
    int screenHeight;
    // 1 on the frame a key arrives; GameLoop clears them all after each frame.
    int keyUp, keyDown, keyLeft, keyRight, keyFire, keySelect, keyBack, keyConfirm, keyAltLeft, keyAltRight;
    /**
     * Set to 1 by any key that gets past inputLocked, even one that maps to no flag.
     */
    int keyFlags;
    Display display;
    GameLoop loop;
    /**
     * Both the painters and loadPage use this font, so the line widths loadPage measures match
     * what paintPage draws.
     */
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // A fade out or in takes this many frames.
    static final int FADE_STEPS = 6;
    /**
     * A full-screen ARGB buffer of one colour, screenWidth * screenHeight ints, rebuilt only when
     * a different colour is asked for.
     */
    private int[] shade;
    private int shadeColor;

    // ── base menu and its screens ───────────────────────────────────────────────
    static final String[] MENU = {"New game", "Load", "Volume", "Records", "Help", "Exit"};
    /**
     * Index into MENU of the highlighted row.
     */
    int menuIndex;
    /**
     * 0 leaves the arrow at rest; 1 moves it left of its place, any other value to the right.
     */
    int cursorMove;
    /**
     * Any nonzero value draws the new-game dialog over the menu.
     */
    int dialogState;
    /**
     * When set, serveStart always uses slot 0 and placePlayer ignores the saved place.
     */
    boolean newGame;
    /**
     * ARGB for drawRGB: the top byte 0x80 is the alpha, so black is drawn at about half cover;
     * serveStart puts it back to this value after each start.
     */
    int overlayColor = 0x80000000;
    /**
     * Levels run 0..20: updateSelect clamps to that range, and paintVolume draws level * 4 pixels
     * inside an 80-pixel frame, so 20 fills it and 10 fills half.
     */
    int seLevel = 10;
    int bgmLevel = 10;
    /**
     * Chooses which of the two rows in paintVolume is active: true the BGM row, false the SE row.
     */
    boolean adjustBgm = true;
    /**
     * 1 paints the active row's left arrow red, 2 its right arrow.
     */
    int arrowState;
    int optionIndex;
    int savedOption;
    int volumeOption;
    int pageMode;
    /**
     * Lines per page in paintPage, and the step pageUp and pageDown move by.
     */
    int pageLines = 5;
    /**
     * Height of the clip window paintHelp draws the help text into.
     */
    int pageHeight;
    int scrollPos;
    /**
     * Index in pageText of the first line shown; loadPage resets it to 0 and the page keys move it
     * in steps of pageLines.
     */
    int pagePos;
    String[] pageText = new String[0];
    /**
     * The ranking as text, one "n. name score" line per place, rebuilt by updateStats.
     */
    String statsText;
    String noticeText = "";
    String infoText = "Keys: arrows move, FIRE or 5 picks, the left soft key selects, the right soft key or clear goes back.\n"
            + "Base menu: start a new game, load a saved map, set the volumes, read the records.\n"
            + "Map: walk with the arrows; walkers come near you. Step on an exit to leave. "
            + "The left soft key starts a fight, the right soft key opens the select menu.\n"
            + "Fight: press FIRE to attack before the foe strikes you down. A high score enters the ranking.\n"
            + "Select menu: look at the map and your record, set the music, start an action, "
            + "measure the light or paint with the camera, and measure your voice.";

    // ── maps and slots ──────────────────────────────────────────────────────────
    static final int TILE = 16;
    /**
     * The sprite array holds WALKERS + 1 entries, the extra one for the camera's light sprite.
     */
    static final int WALKERS = 7;
    // A walker this many tiles from the hero, or fewer, is near him.
    static final int NEAR = 3;
    int startRequest;
    /**
     * serveStart sets this to 2 to ask for the map and treats a return to 0 as the map being
     * ready.
     */
    int mapLoadState;
    /**
     * The slot index as text, set by serveStart.
     */
    String mapId = "0";
    boolean leftMap;
    /**
     * paintMap adds 1 on each frame the exit dialog is shown; openExit resets it.
     */
    int mapTimer;
    boolean mapMenuOpen;
    boolean confirmYes = true;
    /**
     * The map an exit leads to; -1 makes the dialog offer a return to the base.
     */
    int targetMap;
    boolean walkLocked;
    /**
     * 1 walks, 3 fights, 5 shows the select menu, and 10 is set by the Light choice; updateWalkers
     * and paintMap branch on it.
     */
    int playMode = 1;
    Sprite hero = new Sprite(0, 0);
    /**
     * Filled from index 0 with no gaps: every loop over it stops at the first null.
     */
    Sprite[] sprites = new Sprite[WALKERS + 1];
    /**
     * 0 when no walker is near, 8 when one is within NEAR tiles, 2 when one stands beside the
     * hero.
     */
    int encounterState;
    boolean eventActive;
    int busyCount;
    boolean approaching;
    boolean alerted;
    /**
     * While set, paint draws messageText in a box at the foot of the screen.
     */
    boolean messagePending;
    String messageText = "";
    int slotIndex;
    boolean slotListRefresh;
    /**
     * One date per save slot; slot i is kept in record i + 1 of the "slots" store.
     */
    String[] slotDates = new String[10];
    PackedResources resources = new PackedResources();
    int currentMap;
    int mapWidth;
    int mapHeight;
    int startX;
    int startY;
    /**
     * Row-major tile bytes: tile (x, y) sits at y * mapWidth + x.
     */
    byte[] tiles;
    /**
     * Walker start places as x, y pairs.
     */
    int[] walkerStart;
    /**
     * Exits as x, y, target-map triples.
     */
    int[] exits;
    /**
     * Drawn over the coloured tiles when it loads; when it is null only the tiles show.
     */
    Image mapImage;
    /**
     * Time of the walkers' last step; moveWalkers steps them at most once every 400 ms.
     */
    private long walkTime;

    // ── select mode ─────────────────────────────────────────────────────────────
    static final String[] SELECT = {"Info", "Detail", "Volume", "Train", "Water", "Fertilize", "Harvest", "Light", "Paint", "Voice"};
    /**
     * Action codes for SELECT entries 3 to 6 in order; actionName maps each back to its label.
     */
    static final int[] ACTIONS = {22, 28, 21, 23};
    int selectCursor;
    boolean infoOpen;
    boolean detailOpen;
    boolean volumePreview;
    /**
     * Set while the voice recording thread runs; updateSelect ignores keys until the thread clears
     * it.
     */
    boolean selectLocked;
    /**
     * 0 until an action is picked; actionName shows 0 as "None".
     */
    int actionType;

    // ── fight and ranking ───────────────────────────────────────────────────────
    static final int HERO_HP = 5;
    static final int STRIKE_MILLIS = 1000;
    boolean fightStarted;
    /**
     * FIRE presses in the current fight; each one costs 5 points of score.
     */
    int fightTurn;
    int fightFrame;
    int fightScore;
    int fightPhase;
    int cardCount;
    int cardPages;
    BattleState battle;
    private long strikeTime;
    int fightsWon;
    int bestScore;
    /**
     * While set, keyPressed drops every key, including the keyFlags mark; endFight sets it when
     * the ranking form opens.
     */
    boolean inputLocked;
    /**
     * Set by requestRepaint and cleared at the start of paint.
     */
    boolean repaintRequested;
    boolean nameEntryActive;
    boolean formShown;
    int subState;
    /**
     * Kept in descending order, place 0 the highest; rankNames holds the name for the same place.
     */
    int rankScores[] = new int[5];
    String rankNames[] = new String[5];
    /**
     * The place to highlight in paintRanking, or -1 for none.
     */
    int rankMark = -1;

    // ── camera and microphone ───────────────────────────────────────────────────
    Image snapshotImage;
    int snapshotWidth;
    int snapshotHeight;
    int brightness;
    int redCount;
    int greenCount;
    int blueCount;
    int yellowCount;
    /**
     * A negative value after recording makes the result message read "Voice failed".
     */
    int micLevel;
    int micCounter;
    /**
     * 1 adds " loud!" to the voice message; pickSelect clears it before each recording.
     */
    int micLoud;

    public GameScreen(Display display) {
        this.display = display;
        // The size is read once here; the shade buffer and all layout use these values.
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The ranking is loaded at once so statsText and the ranking screen have data before any
        // fight.
        loadRanking();
    }

    public void requestRepaint() {
        repaintRequested = true;
        repaint();
    }

    /**
     * paintTitle drops the title by this frame count out of 52.
     */
    public void updateTitle(int step) {
        titleFrame = step;
    }

    protected void keyPressed(int keyCode) {
        // Keys that arrive while the ranking form is up are lost, not queued.
        if (inputLocked) return;
        // The fixed codes are tested first, so -6, -7, -8 and KEY_NUM4, 5 and 6 set their own
        // flags and never reach getGameAction.
        if (keyCode == -6) keySelect = 1;
        else if (keyCode == -7 || keyCode == -8) keyBack = 1;
        else if (keyCode == KEY_NUM5) keyConfirm = 1;
        else if (keyCode == KEY_NUM4) keyAltLeft = 1;
        else if (keyCode == KEY_NUM6) keyAltRight = 1;
        else {
            // getGameAction maps the device key to a game action; a key that maps to none of the
            // five sets only keyFlags.
            int action = getGameAction(keyCode);
            if (action == UP) keyUp = 1;
            else if (action == DOWN) keyDown = 1;
            else if (action == LEFT) keyLeft = 1;
            else if (action == RIGHT) keyRight = 1;
            else if (action == FIRE) keyFire = 1;
        }
        keyFlags = 1;
    }

    // ── painting ────────────────────────────────────────────────────────────────

    public void paint(Graphics g) {
        // Cleared before any drawing, so a repaint asked for during this paint stays pending.
        repaintRequested = false;
        // Runs before the switch, so a map that finishes loading is built and painted in the same
        // frame.
        serveStart();
        g.setFont(font);
        g.setColor(0);
        // Every screen starts on black; the volume, page, help, ranking and slot screens draw on
        // it without a background of their own.
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (runStatus) {
            case -3:
            case -2:
            case -1:
                paintLogo(g);
                break;
            case 0:
            case 2:
                paintTitle(g);
                break;
            case 1:
                paintMap(g);
                break;
            case 3:
                paintMenu(g);
                break;
            case 7:
                paintVolume(g);
                break;
            case 8:
                paintPage(g, "Records");
                break;
            case 11:
                paintRanking(g);
                break;
            case 12:
                paintSlots(g);
                break;
            case 13:
                paintHelp(g);
                break;
        }
        // The veil and "Loading..." stay until serveStart clears startRequest.
        if (startRequest != 0) {
            shade(g, overlayColor);
            center(g, 0xFFFFFF, "Loading...", screenHeight / 2);
        }
        if (messagePending) {
            box(g, 4, screenHeight - 40, screenWidth - 8, 36);
            g.drawString(messageText, 10, screenHeight - 36, Graphics.TOP | Graphics.LEFT);
            g.drawString("FIRE: OK", 10, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        }
        // The fade is drawn last so it covers the screen, the veil and any message alike.
        paintFade(g);
    }

    /** transitionStep 3 fades out and lowers it to 2; after processTransition it is 1, and the fade in ends it at 0 */
    private void paintFade(Graphics g) {
        // With FADE_STEPS 6, the alpha byte goes 42, 85, 127, 170, 212, 255 over the fade out;
        // shifted left 24 bits it becomes black of that cover, and at 255 the screen is fully
        // black.
        if (transitionStep == 3) {
            if (intChangeStep < FADE_STEPS) intChangeStep++;
            shade(g, (intChangeStep * 255 / FADE_STEPS) << 24);
            if (intChangeStep >= FADE_STEPS) transitionStep = 2;
        } else if (transitionStep == 2) {
            // Holds full black until transitionStep is lowered to 1 elsewhere.
            shade(g, 0xFF000000);
        } else if (transitionStep == 1) {
            intChangeStep++;
            // The fade in runs the same steps backwards, so its last frame draws alpha 0 and then
            // ends the fade.
            shade(g, (255 - intChangeStep * 255 / FADE_STEPS) << 24);
            if (intChangeStep >= FADE_STEPS) {
                transitionStep = 0;
                intChangeStep = 0;
                // The music plays while the base menu shows.
                if (runStatus == 3) loop.engine.playPreview();
            }
        }
    }

    private void shade(Graphics g, int argb) {
        // Each new colour allocates a whole new buffer, so every frame of a fade, whose alpha
        // changes each frame, builds one.
        if (shade == null || shadeColor != argb) {
            shade = new int[screenWidth * screenHeight];
            for (int i = 0; i < shade.length; i++) shade[i] = argb;
            shadeColor = argb;
        }
        // processAlpha is true, so the buffer is blended over what is already drawn rather than
        // copied over it.
        g.drawRGB(shade, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
    }

    private void box(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x203060);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        // drawRect covers width + 1 pixels, so w - 1 and h - 1 keep the border inside the filled
        // box.
        g.drawRect(x, y, w - 1, h - 1);
    }

    private void center(Graphics g, int color, String text, int y) {
        g.setColor(color);
        g.drawString(text, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintLogo(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        center(g, runStatus == -1 ? 0x000080 : 0x808080, "presents", screenHeight / 2 - 8);
    }

    private void paintTitle(Graphics g) {
        g.setColor(0x104020);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The title drops from the top to a third of the screen over its 52 frames.
        int y = runStatus == 0 ? titleFrame * screenHeight / 3 / 52 : screenHeight / 3;
        center(g, 0xFFFF80, "- GAME -", y);
        if (runStatus == 2 && frameCount / 100 % 2 == 0) center(g, 0xFFFFFF, "Press FIRE", screenHeight * 2 / 3);
    }

    private void paintMenu(Graphics g) {
        g.setColor(0x104020);
        g.fillRect(0, 0, screenWidth, screenHeight);
        center(g, 0xFFFF80, "Base", 4);
        for (int i = 0; i < MENU.length; i++) {
            // Rows are 22 pixels apart from y 28, with the highlight bar 2 pixels above each.
            int y = 28 + i * 22;
            if (i == menuIndex) {
                // The cursor slides in from the side it moved from while cursorMove holds.
                int dx = cursorMove == 0 ? 0 : (7 - stepCounter) * (cursorMove == 1 ? -1 : 1);
                g.setColor(0x60A060);
                g.fillRect(30, y - 2, screenWidth - 60, 20);
                g.setColor(0xFFFF00);
                g.drawString(">", 20 + dx, y, Graphics.TOP | Graphics.LEFT);
            }
            center(g, 0xFFFFFF, MENU[i], y);
        }
        if (dialogState != 0) {
            shade(g, overlayColor);
            box(g, 10, screenHeight / 2 - 24, screenWidth - 20, 48);
            center(g, 0xFFFFFF, "Start a new game?", screenHeight / 2 - 18);
            center(g, 0xFFFFFF, "FIRE: start", screenHeight / 2 + 2);
        }
    }

    private void paintVolume(Graphics g) {
        center(g, 0xFFFF80, "Volume", 4);
        // Row 0 is BGM at y 40 and row 1 is SE at y 90.
        for (int row = 0; row < 2; row++) {
            boolean bgm = row == 0;
            int y = 40 + row * 50;
            int level = bgm ? bgmLevel : seLevel;
            boolean active = bgm == adjustBgm;
            g.setColor(active ? 0xFFFF00 : 0x808080);
            g.drawString((bgm ? "BGM " : "SE ") + level, 10, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(active && arrowState == 1 ? 0xFF4040 : 0xFFFFFF);
            g.drawString("<", 60, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(active && arrowState == 2 ? 0xFF4040 : 0xFFFFFF);
            g.drawString(">", 160, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x40C040);
            g.fillRect(72, y + 2, level * 4, 10);
            g.setColor(0xFFFFFF);
            g.drawRect(72, y + 2, 80, 10);
        }
        center(g, 0xFFFFFF, "FIRE: keep  Back: cancel", screenHeight - 20);
    }

    private void paintPage(Graphics g, String title) {
        center(g, 0xFFFF80, title, 4);
        int lineHeight = font.getHeight() + 2;
        // The last page may show fewer than pageLines lines; the loop stops at the end of
        // pageText.
        for (int i = 0; i < pageLines && pagePos + i < pageText.length; i++) {
            g.setColor(0xFFFFFF);
            g.drawString(pageText[pagePos + i], 20, 30 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        // pagePos 10 with pageLines 5 shows page 3; 12 lines give (12 + 4) / 5 = 3 pages.
        center(g, 0x808080, (pagePos / pageLines + 1) + "/" + ((pageText.length + pageLines - 1) / pageLines), screenHeight - 20);
    }

    private void paintHelp(Graphics g) {
        center(g, 0xFFFF80, "Help", 4);
        int lineHeight = font.getHeight() + 2;
        int top = 24;
        // scrollPos 0..10 spans the part of the text that does not fit into pageHeight.
        int offset = Math.max(0, pageText.length * lineHeight - pageHeight) * scrollPos / 10;
        g.setClip(0, top, screenWidth, pageHeight);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < pageText.length; i++) {
            g.drawString(pageText[i], 20, top + i * lineHeight - offset, Graphics.TOP | Graphics.LEFT);
        }
        // The full clip is restored so the overlays paint draws afterwards are not cut to the help
        // window.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void paintRanking(Graphics g) {
        center(g, 0xFFFF80, "Ranking", 4);
        for (int i = 0; i < rankScores.length; i++) {
            int y = 28 + i * 20;
            g.setColor(i == rankMark ? 0xFFFF00 : 0xFFFFFF);
            g.drawString((i + 1) + ". " + rankNames[i], 16, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(rankScores[i]), screenWidth - 16, y, Graphics.TOP | Graphics.RIGHT);
        }
        center(g, 0x808080, "Back: menu", screenHeight - 20);
    }

    private void paintSlots(Graphics g) {
        center(g, 0xFFFF80, "Load", 2);
        for (int i = 0; i < slotDates.length; i++) {
            int y = 18 + i * 15;
            g.setColor(i == slotIndex ? 0xFFFF00 : 0xFFFFFF);
            g.drawString((i == slotIndex ? "> " : "  ") + "Slot " + i + "  " + slotDates[i], 16, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintMap(Graphics g) {
        // Until a map has been read there are no tiles and the map screen stays black.
        if (tiles == null) return;
        // The view follows the hero and stops at the map's edges.
        int viewX = Math.max(0, Math.min(hero.posX * TILE + TILE / 2 - screenWidth / 2, mapWidth * TILE - screenWidth));
        int viewY = Math.max(0, Math.min(hero.posY * TILE + TILE / 2 - screenHeight / 2, mapHeight * TILE - screenHeight));
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                int tile = tiles[y * mapWidth + x];
                g.setColor(tile == Stage.TILE_WALL ? 0x305020 : tile == Stage.TILE_EXIT ? 0x806030 : 0x90C070);
                g.fillRect(x * TILE - viewX, y * TILE - viewY, TILE, TILE);
            }
        }
        if (mapImage != null) g.drawImage(mapImage, -viewX, -viewY, Graphics.TOP | Graphics.LEFT);
        // Every sprite shown is drawn as a disc; kind 15, the light, in yellow and the rest in
        // red.
        for (int i = 0; i < sprites.length && sprites[i] != null; i++) {
            if (!sprites[i].visible) continue;
            g.setColor(sprites[i].kind == 15 ? 0xFFFF00 : 0xC03030);
            g.fillArc(sprites[i].posX * TILE - viewX + 2, sprites[i].posY * TILE - viewY + 2, TILE - 4, TILE - 4, 0, 360);
        }
        // moveWalkers raises animState to 4 or 5 while a walker is near, which paints the hero
        // orange.
        g.setColor(hero.animState >= 4 ? 0xFF8000 : 0x2040C0);
        g.fillArc(hero.posX * TILE - viewX + 1, hero.posY * TILE - viewY + 1, TILE - 2, TILE - 2, 0, 360);
        if (approaching) center(g, 0xFFFF00, encounterState == 2 ? "A walker meets you!" : "A walker comes near", 2);
        if (playMode == 3 && battle != null) {
            box(g, 8, 30, screenWidth - 16, 90);
            center(g, 0xFFFFFF, battle.lastIndex < 0 ? "A wild one!" : "The walker fights!", 36);
            center(g, 0xFFFFFF, "You " + battle.health + "/" + HERO_HP + "   Foe " + battle.bossHp + "/" + battle.bossMaxHp, 60);
            center(g, 0xFFFFFF, "Turn " + fightTurn, 80);
            center(g, 0xFFFF80, "FIRE: attack", 100);
        } else if (playMode == 5) {
            paintSelect(g);
        }
        // The dialog shows over the fight or select box when both are up, since it is drawn after
        // them.
        if (mapMenuOpen) {
            mapTimer++;
            box(g, 10, screenHeight / 2 - 24, screenWidth - 20, 48);
            center(g, 0xFFFFFF, targetMap == -1 ? "Return to the base?" : "Go to map " + targetMap + "?", screenHeight / 2 - 18);
            center(g, 0xFFFF00, confirmYes ? "> Yes    No" : "  Yes  > No", screenHeight / 2 + 2);
        }
    }

    private void paintSelect(Graphics g) {
        box(g, 4, 4, 70, SELECT.length * 15 + 6);
        for (int i = 0; i < SELECT.length; i++) {
            g.setColor(i == selectCursor ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(SELECT[i], 12, 7 + i * 15, Graphics.TOP | Graphics.LEFT);
        }
        // Only one layer shows, chosen in the order info, detail, volume, recording.
        String[] layer = null;
        if (infoOpen) {
            layer = new String[] {"Map " + currentMap, "You stand at " + hero.posX + "," + hero.posY};
        } else if (detailOpen) {
            layer = new String[] {"Fights won " + fightsWon, "Best score " + bestScore, "Action " + actionName(actionType)};
        } else if (volumePreview) {
            layer = new String[] {"BGM " + bgmLevel, "< > change", "FIRE keep"};
        } else if (selectLocked) {
            layer = new String[] {"Recording..."};
        }
        if (layer != null) {
            box(g, 78, 30, screenWidth - 82, layer.length * 16 + 8);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < layer.length; i++) g.drawString(layer[i], 84, 34 + i * 16, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ── text pages ──────────────────────────────────────────────────────────────

    /** Breaks the text into lines no wider than width pixels in the page font; a newline starts a line */
    public void loadPage(String text, int width) {
        // The inner loop grows the line while the next character fits and is not a newline, noting
        // the last space; if it stopped for width, it backs up to that space. With "ab cd" where
        // "ab c" fits but "ab cd" does not, end stops at 4, backs to the space at 2, the line is
        // "ab" and the next starts at 3.
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ') lastSpace = end;
                end++;
            }
            // lastSpace must lie after start, so a space at the line's first place never yields an
            // empty line.
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) end = lastSpace;
            // A single word wider than the line is cut where it overflows.
            if (end == start) end++;
            // trim drops spaces left at either edge of the cut.
            lines.addElement(text.substring(start, end).trim());
            // One space or newline after the cut is skipped so the next line does not begin with
            // it; a second newline right after gives an empty line.
            start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
        }
        pageText = new String[lines.size()];
        lines.copyInto(pageText);
        // A new text always opens on its first page.
        pagePos = 0;
    }

    public void pageUp() {
        // Clamps at the first line.
        pagePos = Math.max(0, pagePos - pageLines);
    }

    public void pageDown() {
        // Moves only when at least one line lies past the current page.
        if (pagePos + pageLines < pageText.length) pagePos += pageLines;
    }

    // ── settings and records ────────────────────────────────────────────────────

    public void saveSettings() {
        // Two bytes in record 1 of "settings"; levels of 0..20 fit in a byte.
        writeRecord("settings", 1, new byte[] {(byte) bgmLevel, (byte) seLevel});
    }

    /**
     * Any failure, such as a record id that does not exist, yields null, so callers treat it like
     * an absent record.
     */
    static byte[] readRecord(String store, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                // Ids at or past getNextRecordID are never read; in MIDP a record holding no data
                // comes back as null, which covers the placeholders writeRecord adds.
                return id < rs.getNextRecordID() ? rs.getRecord(id) : null;
            } finally {
                // The store is closed in finally, so it is closed even when getRecord throws.
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static void writeRecord(String store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            while (rs.getNextRecordID() <= id) rs.addRecord(null, 0, 0);
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // On failure the data is not saved; the error is only printed.
            e.printStackTrace();
        }
    }

    void loadRanking() {
        // Defaults first, so a missing or short record leaves "----" with score 0 in the places it
        // does not fill.
        for (int i = 0; i < rankScores.length; i++) {
            rankNames[i] = "----";
            rankScores[i] = 0;
        }
        byte[] data = readRecord("ranking", 1);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < rankScores.length; i++) {
                    // The record holds five name and score pairs in the layout saveRanking writes;
                    // pairs read before an error are kept.
                    rankNames[i] = in.readUTF();
                    rankScores[i] = in.readInt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateStats();
    }

    private void updateStats() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < rankScores.length; i++) {
            text.append(i + 1).append(". ").append(rankNames[i]).append(' ').append(rankScores[i]).append('\n');
        }
        statsText = text.toString();
    }

    /** Moves the entry in the last place up past every lower score, and marks where it lands */
    public void updateRanking() {
        int i = rankScores.length - 1;
        // Relies on the places above the last being in descending order already. Scores 500, 300,
        // 200, 100, 250 move 250 past 100 and 200 and stop under 300, so it lands at place 2 and
        // rankMark is 2; a tie stays below the equal score because the test is strict.
        while (i > 0 && rankScores[i] > rankScores[i - 1]) {
            int score = rankScores[i];
            rankScores[i] = rankScores[i - 1];
            rankScores[i - 1] = score;
            String name = rankNames[i];
            rankNames[i] = rankNames[i - 1];
            rankNames[i - 1] = name;
            i--;
        }
        rankMark = i;
        updateStats();
    }

    public void saveRanking() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Same layout loadRanking reads: writeUTF name, then writeInt score, for each place.
            for (int i = 0; i < rankScores.length; i++) {
                out.writeUTF(rankNames[i]);
                out.writeInt(rankScores[i]);
            }
            writeRecord("ranking", 1, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── maps and slots ──────────────────────────────────────────────────────────

    /** Serves startRequest: 1 asks the loop for the map, 2 waits for it and then sets play going */
    private void serveStart() {
        if (startRequest == 1) {
            // A new game always loads slot 0.
            if (newGame) slotIndex = 0;
            mapId = String.valueOf(slotIndex);
            mapLoadState = 2;
            startRequest = 2;
            // Walking stays locked until the map is ready.
            walkLocked = true;
        } else if (startRequest == 2 && mapLoadState == 0) {
            walkLocked = false;
            overlayColor = 0x80000000;
            // Already on the map, the map is rebuilt at once in the needed order: walkers and
            // light from the read data, the image, the hero's place, then the play state.
            if (runStatus == 1) {
                initMapData();
                loadMap();
                placePlayer();
                resetMapState();
            } else {
                // Off the map, the map screen is reached through a fade out to status 1.
                leftMap = false;
                nextStatus = 1;
                transitionStep = 3;
            }
            // Cleared last, so whoever waits on it finds the map built.
            startRequest = 0;
        }
    }

    /** Reads the map's .map entry: size, start, tiles, the walkers' places and the exits (x, y, target) */
    public void readMap(int id) throws Exception {
        // Every value is read as a signed byte, so values above 127 come back negative.
        DataInputStream in = resources.openDataStream("map" + id, "/maps");
        int width = in.readByte();
        int height = in.readByte();
        startX = in.readByte();
        startY = in.readByte();
        byte[] map = new byte[width * height];
        in.readFully(map);
        // The walker count comes first, then that many x, y pairs; the exit count is followed by
        // x, y, target triples.
        walkerStart = new int[in.readByte() * 2];
        for (int i = 0; i < walkerStart.length; i++) walkerStart[i] = in.readByte();
        exits = new int[in.readByte() * 3];
        for (int i = 0; i < exits.length; i++) exits[i] = in.readByte();
        // Size, tiles and map number are set only after the whole entry is read, while the start
        // place, walkers and exits are set as they are read.
        mapWidth = width;
        mapHeight = height;
        tiles = map;
        currentMap = id;
    }

    /** Builds the map's state: its walkers and the camera's light, which shows only while the camera is open */
    public void initMapData() {
        // A new array each time drops the previous map's walkers.
        sprites = new Sprite[WALKERS + 1];
        int n = 0;
        // With no walker data only the light sprite is placed, at index 0.
        for (int i = 0; walkerStart != null && i < walkerStart.length; i += 2) {
            sprites[n] = new Sprite(walkerStart[i], walkerStart[i + 1]);
            sprites[n].kind = 1;
            n++;
        }
        // The light sits right after the last walker, so the entry after it is the null that ends
        // every sprite loop, unless the array is full.
        Sprite light = new Sprite(startX, startY);
        light.kind = 15;
        light.visible = false;
        light.active = false;
        sprites[n] = light;
        // Resetting the clock makes the first walker step come 400 ms after the map opens.
        walkTime = System.currentTimeMillis();
    }

    public void loadMap() {
        try {
            // The image is named after currentMap, so readMap must already have run.
            mapImage = resources.loadImage("map" + currentMap, "/maps");
        } catch (Exception e) {
            mapImage = null;
        }
    }

    /** Puts the hero on the map's start, or on the place saved in the map's slot when continuing */
    public void placePlayer() {
        hero.posX = startX;
        hero.posY = startY;
        hero.frame = 0;
        hero.animState = 0;
        // Slot records are numbered map + 1, since record ids start at 1.
        byte[] data = newGame ? null : readRecord("slots", currentMap + 1);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // The date written by unloadMap is skipped; then the two shorts give x and y. If
                // reading fails partway, the coordinates not yet read keep the start place.
                in.readUTF();
                hero.posX = in.readShort();
                hero.posY = in.readShort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetMapState() {
        playMode = 1;
        encounterState = 0;
        approaching = false;
        alerted = false;
        mapMenuOpen = false;
        confirmYes = true;
        selectCursor = 0;
        infoOpen = false;
        detailOpen = false;
        volumePreview = false;
        fightStarted = false;
        fightPhase = 0;
    }

    /** Saves the map to its slot: today's date and the hero's place */
    public void unloadMap() {
        try {
            Calendar now = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the + 1.
            int month = now.get(Calendar.MONTH) + 1;
            int day = now.get(Calendar.DAY_OF_MONTH);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Month 3 and day 7 give the year followed by "/03/07"; the zero keeps the slot dates
            // the same length.
            out.writeUTF(now.get(Calendar.YEAR) + (month < 10 ? "/0" : "/") + month + (day < 10 ? "/0" : "/") + day);
            out.writeShort(hero.posX);
            out.writeShort(hero.posY);
            writeRecord("slots", currentMap + 1, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The image is dropped even when the save fails.
        mapImage = null;
    }

    public void restoreBase() {
        leftMap = false;
        actionType = 0;
        resetMapState();
        menuIndex = 0;
        cursorMove = 0;
    }

    public void refreshSlotList() {
        for (int i = 0; i < slotDates.length; i++) {
            // An empty or unreadable slot shows this placeholder date.
            slotDates[i] = "0000/00/00";
            byte[] data = readRecord("slots", i + 1);
            if (data != null) {
                try {
                    slotDates[i] = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    boolean blocked(int x, int y) {
        // The bounds are tested first, so the tile array is indexed only inside the map; outside
        // it counts as blocked.
        return x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || tiles[y * mapWidth + x] == Stage.TILE_WALL;
    }

    /** The per-frame work of play: the hero's step and the walkers while walking, the fight, the select mode */
    public void updateWalkers() {
        if (playMode == 3) {
            updateFight();
        } else if (playMode == 5) {
            updateSelect();
        } else if (playMode == 1 && tiles != null) {
            // Left beats right, and any horizontal key beats up and down, so the hero never steps
            // diagonally.
            int dx = keyLeft == 1 ? -1 : keyRight == 1 ? 1 : 0;
            int dy = dx != 0 ? 0 : keyUp == 1 ? -1 : keyDown == 1 ? 1 : 0;
            if ((dx != 0 || dy != 0) && !blocked(hero.posX + dx, hero.posY + dy)) {
                hero.posX += dx;
                hero.posY += dy;
                hero.frame = (hero.frame + 1) % 2;
                // Sets the facing bit (1 right, 0 left) and clears the near flag; moveWalkers,
                // called just after, sets it again while a walker is near.
                if (dx != 0) hero.animState = dx > 0 ? 1 : 0;
                if (tiles[hero.posY * mapWidth + hero.posX] == Stage.TILE_EXIT) openExit();
                requestRepaint();
            }
            // Runs every walking frame, with or without a key, since walkers pace by time.
            moveWalkers();
        }
    }

    private void openExit() {
        // There is no break, so when two exits share a tile the last one listed sets targetMap; an
        // exit tile with no entry opens nothing.
        for (int i = 0; i < exits.length; i += 3) {
            if (exits[i] == hero.posX && exits[i + 1] == hero.posY) {
                targetMap = exits[i + 2];
                mapMenuOpen = true;
                confirmYes = true;
                mapTimer = 0;
            }
        }
    }

    /** Walkers pace their row, or step toward a hero NEAR tiles near; one near sets encounterState 8, one beside him 2 */
    private void moveWalkers() {
        long now = System.currentTimeMillis();
        // All walkers step together, at most once per 400 ms.
        boolean step = now - walkTime >= 400;
        if (step) walkTime = now;
        // 99 stands for no walker at all, which counts as none near.
        int nearest = 99;
        for (int i = 0; i < sprites.length && sprites[i] != null; i++) {
            Sprite s = sprites[i];
            if (s.kind != 1 || !s.active) continue;
            int distance = distance(s);
            // A walker beside the hero holds still; walkerAt keeps any walker off the hero's own
            // tile.
            if (step && distance > 1) {
                // Within NEAR a walker closes the x gap first and moves in y only once in the
                // hero's column; farther away it paces left for animState 0 and right for 1.
                int dx = distance <= NEAR ? sign(hero.posX - s.posX) : s.animState == 0 ? -1 : 1;
                int dy = distance <= NEAR && dx == 0 ? sign(hero.posY - s.posY) : 0;
                if (blocked(s.posX + dx, s.posY + dy) || walkerAt(s.posX + dx, s.posY + dy)) {
                    // A pacing walker turns round when blocked; a chasing one just waits.
                    if (distance > NEAR) s.animState = 1 - s.animState;
                } else {
                    s.posX += dx;
                    s.posY += dy;
                    s.frame = (s.frame + 1) % 2;
                    // Measured again after the step: a walker at (5,2) with the hero at (3,2)
                    // moves to (4,2), distance 1, which sets encounterState to 2 below.
                    distance = distance(s);
                }
            }
            nearest = Math.min(nearest, distance);
        }
        // A walker answered in the select mode or a fight (10) is met afresh once the hero walks again.
        if (nearest > NEAR) {
            if (encounterState != 0) {
                encounterState = 0;
                approaching = false;
                alerted = false;
                // Keeps only the facing bit, which drops the near colour.
                hero.animState &= 1;
            }
        } else {
            encounterState = nearest <= 1 ? 2 : 8;
            approaching = true;
            alerted = true;
            // Sets the near flag while keeping the facing bit, giving 4 or 5.
            hero.animState = 4 + (hero.animState & 1);
        }
    }

    private boolean walkerAt(int x, int y) {
        for (int i = 0; i < sprites.length && sprites[i] != null; i++) {
            if (sprites[i].kind == 1 && sprites[i].active && sprites[i].posX == x && sprites[i].posY == y) return true;
        }
        // The hero's tile counts as taken, so walkers never step onto him.
        return x == hero.posX && y == hero.posY;
    }

    /** Tiles between a sprite and the hero, along the grid */
    private int distance(Sprite s) {
        // For a sprite at (1,1) and the hero at (3,2): 2 + 1 = 3 tiles.
        return Math.abs(s.posX - hero.posX) + Math.abs(s.posY - hero.posY);
    }

    private static int sign(int value) {
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    void showMessage(String text) {
        messageText = text;
        messagePending = true;
        requestRepaint();
    }

    // ── fight ───────────────────────────────────────────────────────────────────

    /** Sets the fight up against the nearest active walker beside or near the hero, or a wild one */
    public void startFight() {
        battle = new BattleState();
        battle.health = HERO_HP;
        // A wild foe has 3 hp and a walker 5.
        battle.bossMaxHp = 3;
        for (int i = 0; i < sprites.length && sprites[i] != null; i++) {
            Sprite s = sprites[i];
            // Each walker within NEAR overwrites the choice, so the fight is with the last such
            // walker in the array.
            if (s.kind == 1 && s.active && distance(s) <= NEAR) {
                battle.lastIndex = i;
                battle.bossMaxHp = 5;
            }
        }
        battle.bossHp = battle.bossMaxHp;
        // The foe's first strike comes STRIKE_MILLIS after the fight starts.
        strikeTime = System.currentTimeMillis();
    }

    private void updateFight() {
        if (battle == null) return;
        fightFrame++;
        // Each frame with FIRE deals one point of damage and counts a turn.
        if (keyFire == 1) {
            battle.bossHp--;
            fightTurn++;
            fightSound(0);
        }
        long now = System.currentTimeMillis();
        // The strike is checked after the attack, so a killing blow in this frame spares the hero;
        // while the foe lives he loses one hp per STRIKE_MILLIS.
        if (battle.bossHp > 0 && now - strikeTime >= STRIKE_MILLIS) {
            strikeTime = now;
            battle.health--;
        }
        if (battle.bossHp <= 0) {
            battle.won = true;
            // The score grows with the hero's hp left and the foe's strength, and falls with the turns taken.
            fightScore = battle.health * 100 + battle.bossMaxHp * 40 - fightTurn * 5;
            fightsWon++;
            bestScore = Math.max(bestScore, fightScore);
            if (battle.lastIndex >= 0) {
                // The beaten walker is hidden and made inactive, so moveWalkers and startFight
                // skip it from now on.
                sprites[battle.lastIndex].visible = false;
                sprites[battle.lastIndex].active = false;
            }
            fightSound(1);
            endFight("You won! Score " + fightScore);
        } else if (battle.health <= 0) {
            battle.dead = true;
            fightScore = 0;
            fightSound(2);
            endFight("You lost.");
        }
    }

    private void fightSound(int kind) {
        // Nothing plays while the engine has sound turned off.
        if (!loop.engine.soundEnabled) return;
        // Kind 0 is an attack tap, 1 the win and any other value the loss.
        if (kind == 0) loop.engine.sound.playTap();
        else if (kind == 1) loop.engine.sound.playHit();
        else loop.engine.sound.playFail();
    }

    private void endFight(String result) {
        playMode = 1;
        fightStarted = false;
        fightPhase = 0;
        encounterState = 0;
        approaching = false;
        alerted = false;
        // Only a score above the last place enters the ranking; a loss scores 0 and so never does.
        if (fightScore > rankScores[rankScores.length - 1]) {
            // The score enters the ranking: the form asks for the name, then shows the ranking.
            leftMap = true;
            rankMark = -1;
            nameEntryActive = true;
            formShown = true;
            // Keys are dropped while the form is up, so the map gets no input meanwhile.
            inputLocked = true;
            loop.rankingForm.beginEntry(fightScore);
            loop.rankingForm.resetForm();
        } else {
            showMessage(result);
        }
    }

    // ── select mode ─────────────────────────────────────────────────────────────

    private void updateSelect() {
        // While the volume preview is open it takes all keys; left and right change the level and
        // replay the preview at once.
        if (volumePreview) {
            if (keyLeft == 1 || keyRight == 1) {
                // The engine volume is level * 5, so 0..20 maps to 0..100; at 20 a further right
                // press leaves it at 20.
                bgmLevel = Math.max(0, Math.min(20, bgmLevel + (keyLeft == 1 ? -1 : 1)));
                loop.engine.bgmVolume = bgmLevel * 5;
                loop.engine.bgmTarget = true;
                loop.engine.refresh();
                loop.engine.playPreview();
                requestRepaint();
            } else if (keyFire == 1 || keySelect == 1) {
                volumePreview = false;
            }
            return;
        }
        // While info, detail or a recording is up, the cursor does not move.
        if (infoOpen || detailOpen || selectLocked) return;
        if (keyUp == 1) {
            // Wraps round: up from 0 goes to 9.
            selectCursor = (selectCursor + SELECT.length - 1) % SELECT.length;
            loop.engine.playCursor();
        } else if (keyDown == 1) {
            selectCursor = (selectCursor + 1) % SELECT.length;
            loop.engine.playCursor();
        } else if (keyFire == 1 || keySelect == 1) {
            loop.engine.playConfirm();
            pickSelect();
        }
    }

    private void pickSelect() {
        if (selectCursor == 0) {
            infoOpen = true;
        } else if (selectCursor == 1) {
            detailOpen = true;
        } else if (selectCursor == 2) {
            // The engine volumes are stored before the preview starts changing them.
            loop.savedBgmVolume = loop.engine.bgmVolume;
            loop.savedSeVolume = loop.engine.seVolume;
            volumePreview = true;
        } else if (selectCursor <= 6) {
            // Cursor 3..6 maps to ACTIONS 0..3, so cursor 5 picks 21, "Fertilize".
            actionType = ACTIONS[selectCursor - 3];
            playMode = 1;
            showMessage(actionName(actionType) + " started");
        } else if (selectCursor <= 8) {
            // Light opens the film view (playMode 10); Paint opens the dot board (dotBoard).
            if (selectCursor == 7) {
                playMode = 10;
            } else {
                loop.dotBoard = true;
                loop.captureStage = 0;
            }
            // Both camera choices turn the light sprite on so it is drawn and active.
            for (int i = 0; i < sprites.length && sprites[i] != null; i++) {
                if (sprites[i].kind == 15) {
                    sprites[i].visible = true;
                    sprites[i].active = true;
                }
            }
            // The camera starts before the images load; a missing image is only printed and the
            // camera stays on.
            loop.startCamera();
            try {
                loop.preview.okImage = Image.createImage("/ok.png");
                loop.preview.buttonImage = Image.createImage("/button.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Recording runs on its own thread so the frame loop keeps going; selectLocked holds
            // the menu still until the thread ends.
            selectLocked = true;
            micLoud = 0;
            new Thread() {
                public void run() {
                    loop.recordAudio();
                    selectLocked = false;
                    // The thread posts the result itself through showMessage.
                    showMessage(micLevel < 0 ? "Voice failed" : "Voice peak " + micLevel + (micLoud == 1 ? " loud!" : ""));
                }
            }.start();
        }
        requestRepaint();
    }

    static String actionName(int action) {
        // Any code other than the four actions, 0 included, reads "None".
        return action == 22 ? "Train" : action == 28 ? "Water" : action == 21 ? "Fertilize" : action == 23 ? "Harvest" : "None";
    }
}
