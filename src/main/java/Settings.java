/**
 * Plain holder of default values, linked to a Profile through owner.
 */
public class Settings {
	int volumeLevel = -1;
	String tag = "";
	int mode = 0;
	int rank = 0;
	int step = 1;
	int limit = 100;
	int flags = 0;
	int deltaX = -1;
	int deltaY = 0;
	int attempts = 0;
	public Profile owner;
}
