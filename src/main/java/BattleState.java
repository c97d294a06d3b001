/**
 * Holds the mutable data of one battle as plain fields, and other code reads and writes them
 * directly. The class has no behaviour of its own. The constructor gives explicit starting values
 * to only some fields. The rest keep Java defaults of zero, false or null, so every int[] table
 * starts null and has to be allocated before use.
 */
public class BattleState {
    public int gold;
    public int kills;
    public int lastIndex;
    public int health;
    public int enemyCount;
    public int fireTimer;
    public int bossHp;
    public int bossMaxHp;
    public int combo;
    public String playerName;
    public int speed;
    public int tapCount;
    public boolean dead;
    public int mapId;
    public boolean visible;
    public boolean flashing;
    public boolean hidden;
    public boolean won;
    boolean blinking;
    int stageIndex;
    int timeA;
    boolean pressed;
    int pendingRank;
    boolean active;
    int timeB;
    boolean dirty;
    int timeC;
    int[] hpTable;
    int[] scoreTable;
    int[] damageTable;
    boolean finished;
    int timeD;
    boolean muted;
    int tick;
    int[] ys;
    boolean rising;
    int waitMax;
    int[] waves;
    boolean debug;
    int frameNo;
    boolean locked;
    int attempts;
    boolean bonus;
    int timeE;
    int[] costTable;
    boolean hovering;
    int bulletCount;
    int[] ammo;
    boolean ready;
    int row;
    int[] ranks;
    boolean loaded;
    int timeF;
    int[] xs;
    boolean exiting;
    int timeG;
    int wait;
    int rank;
    int elapsed;
    int spawnX;
    int spawnY;
    boolean started;
    int bulletSpeed;

    /**
     * lastIndex and pendingRank start at -1, which no array index can equal, and speed starts at
     * 1. playerName starts as an empty string rather than null, so string calls on it don't throw.
     * The false and 0 assignments that follow match the Java defaults.
     */
    public BattleState() {
        this.lastIndex = -1;
        this.playerName = "";
        this.speed = 1;
        this.tapCount = 0;
        this.dead = false;
        this.blinking = false;
        this.pressed = false;
        this.pendingRank = -1;
        this.active = false;
        this.dirty = false;
        this.timeC = 0;
        this.finished = false;
        this.muted = false;
        this.tick = 0;
        this.rising = false;
        this.waitMax = 0;
        this.debug = false;
        this.locked = false;
        this.bonus = false;
        this.timeE = 0;
        this.hovering = false;
        this.bulletCount = 0;
        this.ready = false;
        this.row = 0;
        this.loaded = false;
        this.timeF = 0;
        this.exiting = false;
        this.started = false;
    }
}
