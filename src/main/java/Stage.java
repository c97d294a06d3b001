/*
 * Holds a wide set of stage state: images, geometry, counters, text, several groups of int
 * constants, and static Vector registries shared by all instances. The constructors fill only the
 * title or the descriptive strings, and two of them also set baseWidth and baseHeight from
 * defaultSpeed. loadFirstGroup and resetToFirstGroup pick the first Group, from the instance
 * entries vector or the static templates vector. They point currentItem, selectedItem and
 * focusItem at that group's first item. updateImageSize and updateSpriteSize copy dimensions from
 * images that must be assigned first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class Stage {
	//LCDUI
	Image backgroundImage;
	Image spriteImage;
	Image frameImage;
	Image iconImage;
	Image cursorImage;
	Image bannerImage;
	Image buttonImage;
	int kind;
	int stage;
	int score;
	int voidCount;
	int imageWidth;
	int imageHeight;
	int spriteWidth;
	int spriteHeight;
	int tileCount;
	int rowCount;
	int colCount;
	int cellWidth;
	int cellHeight;
	int offsetX;
	int offsetY;
	int startX;
	int startY;
	int endX;
	int endY;
	int speed;
	int timer;
	int delay;
	int phase;
	int index;
	int total;
	int limit;
	int penalty;
	int bonus;
	int level;
	int lives;
	int combo;
	int maxCombo;
	int health;
	int shield;
	int ammo;
	int cooldown;
	int reload;
	int burst;
	boolean paused;
	int recoil;
	public static final int PHASE_IDLE = 0;
	public static final int PHASE_RUN = 1;
	public static final int PHASE_STOP = 2;
	int heldCount;
	int tapCount;
	int hitCount;
	int missCount;

	boolean muted;
	boolean looping;
	String title;
	String subtitle;
	String description;
	String author;
	String category;
	String tagLine;
	String footer;

	public boolean isLocked = false;
	public int baseWidth;
	public int baseHeight;
	
	/**
	 * Two constructors copy this 100 into both baseWidth and baseHeight.
	 */
	public int defaultSpeed = 100;
	public int defaultDelay = 30;
	public int selectedIndex = 0;
	public int pageSize;
	public int pageIndex = 0;
	public boolean visible;
	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_DOUBLE = 2;
	public static final int MODE_TRIPLE = 3;
	public static final int MODE_QUAD = 4;
	public static final int MODE_FIVE = 5;
	public static final int MODE_SIX = 6;
	public static final int MODE_SEVEN = 7;
	public static final int SIDE_LEFT = 0;
	public static final int SIDE_RIGHT = 1;
	public static final int SIDE_TOP = 2;
	public static final int SIDE_BOTTOM = 3;
	
	/**
	 * Per-instance list whose element 0 loadFirstGroup casts to Group.
	 */
	public Vector entries = new Vector();
	
	/**
	 * Static, so every Stage instance shares these lists; resetToFirstGroup reads templates.
	 */
	public static Vector templates = new Vector();
	public static Vector textures = new Vector();
	public static Vector sounds = new Vector();
	
	public static Vector particles = new Vector();
	public static Vector events = new Vector();
	public static Vector scenes = new Vector();
	
	/**
	 * Both loaders set currentGroup and currentSet to the same Group.
	 */
	public Group currentGroup;
	public Group currentSet;
	
	public Item currentItem;
	public Item selectedItem;
	public Item focusItem;
	
	public int lastX;
	public int lastY;
	public int dragX;
	public int dragY;
	int anchorX;
	int anchorY;
	
	public static final int TILE_EMPTY = 0;
	public static final int TILE_WALL = 1;
	public static final int TILE_DOOR = 2;
	public static final int TILE_KEY = 3;
	public static final int TILE_COIN = 4;
	public static final int TILE_SPIKE = 5;
	public static final int TILE_EXIT = 6;
	/**
	 * Starts at -1 rather than at the int default of 0.
	 */
	int lastSelection = -1;
	boolean dirty;
	
	public static final int SPRITE_0 = 0;
	public static final int SPRITE_1 = 1;
	public static final int SPRITE_2 = 2;
	public static final int SPRITE_3 = 3;
	public static final int SPRITE_4 = 4;
	public static final int SPRITE_5 = 5;
	public static final int SPRITE_6 = 6;
	public static final int SPRITE_7 = 7;
	public static final int SPRITE_8 = 8;
	public static final int SPRITE_9 = 9;
	
	public static final int ANIM_0 = 0;
	public static final int ANIM_1 = 1;
	public static final int ANIM_2 = 2;
	public static final int ANIM_3 = 3;
	public static final int ANIM_4 = 4;
	public static final int ANIM_5 = 5;
	public static final int ANIM_6 = 6;
	public static final int ANIM_7 = 7;
	public static final int ANIM_8 = 8;
	

	public static final int FRAME_0 = 0;
	public static final int FRAME_1 = 1;
	public static final int FRAME_2 = 2;
	public static final int FRAME_3 = 3;
	public static final int FRAME_4 = 4;
	public static final int FRAME_5 = 5;
	public static final int FRAME_6 = 6;
	public static final int FRAME_7 = 7;
	public static final int FRAME_8 = 8;
	public static final int FRAME_9 = 9;
	public static final int FRAME_10 = 10;
	public static final int FRAME_11 = 11;
	public static final int FRAME_12 = 12;
	public static final int FRAME_13 = 13;
	public static final int FRAME_14 = 14;
	public static final int FRAME_15 = 15;
	public static final int FRAME_16 = 16;
	public static final int FRAME_17 = 17;
	
	public static final int ITEM_TYPE_0 = 0;
	public static final int ITEM_TYPE_1 = 1;
	public static final int ITEM_TYPE_2 = 2;
	public static final int ITEM_TYPE_3 = 3;
	public static final int ITEM_TYPE_4 = 4;
	public static final int ITEM_TYPE_5 = 5;
	public static final int ITEM_TYPE_6 = 6;
	public static final int ITEM_TYPE_7 = 7;
	public static final int ITEM_TYPE_8 = 8;
	public static final int ITEM_TYPE_9 = 9;
	
	public static final int SOUND_0 = 0;
	public static final int SOUND_1 = 1;
	public static final int SOUND_2 = 2;
	public static final int SOUND_3 = 3;
	public static final int SOUND_4 = 4;
	public static final int SOUND_5 = 5;
	public static final int SOUND_6 = 6;
	public static final int SOUND_7 = 7;
	public static final int SOUND_8 = 8;
	public static final int SOUND_9 = 9;
	public static final int SOUND_10 = 10;
	public static final int SOUND_11 = 11;
	public static final int SOUND_12 = 12;
	public static final int SOUND_13 = 13;
	public static final int SOUND_14 = 14;
	public static final int SOUND_15 = 15;
	
	int slotCount;
	int slotIndex;
	
	int keyCode;
	int jumpHeight;
	int gravity;

	Image bitmapImage;
	int gridSize;
	int gridWidth;
	int gridHeight;
	int minX;
	int minY;
	int maxX;
	int maxY;
	int rotation;
	int scale;
	int alpha;
	int hue;
	/**
	 * The values are declared out of order: low is 50, mid is 70 and high is 100.
	 */
	public static final int LIMIT_LOW = 50;
	public static final int LIMIT_HIGH = 100;
	public static final int LIMIT_MID = 70;
	int brightness;

	public static final int CORNER_0 = 0;
	public static final int CORNER_1 = 1;
	public static final int CORNER_2 = 2;
	public static final int CORNER_3 = 3;
	public static final int CORNER_4 = 4;
	public static final int CORNER_5 = 5;
	public static final int CORNER_6 = 6;
	public static final int CORNER_7 = 7;
	public static final int CORNER_8 = 8;
	
	boolean enabled = true;

	/**
	 * Only title is set, so baseWidth and baseHeight stay 0 here, unlike with the longer
	 * constructors.
	 */
	public Stage(String title) {
		this.title = title;
	}
	public Stage(String title, int anchorY) {
		this.title = title;
		this.anchorY = anchorY;
	}
	/**
	 * The chained assignment makes baseWidth and baseHeight both equal defaultSpeed, which is 100
	 * unless field initialisers change.
	 */
	public Stage(int kind, String subtitle, String description, String author, String category, String tagLine, String footer) {
		this.kind = kind;
		this.subtitle = subtitle;
		this.description = description;
		this.author = author;
		this.category = category;
		this.tagLine = tagLine;
		this.footer = footer;
		this.baseHeight = this.baseWidth = this.defaultSpeed;
	}

	/**
	 * The type argument is not read; kind is always set to 1.
	 */
	public Stage(int type, String subtitle) {
		this.kind = 1;
		this.subtitle = subtitle;
		this.baseHeight = this.baseWidth = this.defaultSpeed;
	}
	/**
	 * bitmapImage must be assigned first; a null image throws NullPointerException here.
	 */
	public void updateImageSize() {
		this.imageWidth = this.bitmapImage.getWidth();
		this.imageHeight = this.bitmapImage.getHeight();
	}
	/**
	 * spriteImage must be assigned first, or the call throws NullPointerException.
	 */
	public void updateSpriteSize() {
		this.spriteWidth = this.spriteImage.getWidth();
		this.spriteHeight = this.spriteImage.getHeight();
	}

	/**
	 * entries must be non-empty and its first Group must hold at least one item, or elementAt
	 * throws. Each element must also be the cast type. The stage number is left unchanged.
	 */
	public void loadFirstGroup() {
		this.currentGroup = (this.currentSet = (Group)this.entries.elementAt(0));
		Item firstItem = (Item)this.currentGroup.items.elementAt(0);
		this.selectedItem = firstItem;
		this.focusItem = firstItem;
		this.currentItem = firstItem;
	}
	/**
	 * This works like loadFirstGroup but reads the shared templates list, and it also sets stage
	 * back to 1.
	 */
	public void resetToFirstGroup() {
		this.currentGroup = (this.currentSet = (Group)templates.elementAt(0));
		Item firstItem = (Item)this.currentGroup.items.elementAt(0);
		this.selectedItem = firstItem;
		this.focusItem = firstItem;
		this.currentItem = firstItem;
		this.stage = 1;
	}
	/**
	 * Does nothing and returns at once.
	 */
	public void onTick() {
		return;
	}
}
