/*
 * Position, animation and image state for one object, visible and active by default.
 */
import javax.microedition.lcdui.Image;

class Sprite {

	int posX;
	int posY;
	int frame;
	int tileIndex;
	Image image;
	int animState;
	int kind;
	boolean visible = true;
	boolean active = true;

	Sprite(int x, int y) {
		this.posX = x;
		this.posY = y;
	}
}
