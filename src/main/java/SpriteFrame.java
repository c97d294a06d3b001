/*
 * Describes one sprite frame: an optional source Image with its full size, the frame's rectangle
 * inside it, anchor and offset values, flags, and flipped and visible switches. Fields are public
 * and set by the constructors or directly. The longest constructor takes every value. The shorter
 * one leaves image, tag, label and size unset, and measureFromImage fills width and height once an
 * image is attached.
 */
import javax.microedition.lcdui.Image;

public class SpriteFrame
{
    public int spriteId;
    public String tag;
    public Image image;
    public int width;
    public int height;
    public int frameX;
    public int frameY;
    public int frameW;
    public int frameH;
    public int anchorX;
    public int anchorY;
    public int offsetX;
    public int offsetY;
    public int flags;
    public boolean flipped;
    public boolean visible;
    public String label;
    
    public SpriteFrame() {
        this.flipped = false;
        this.visible = false;
    }
    
    public SpriteFrame(final Image image) {
        this.flipped = false;
        this.visible = false;
        this.image = image;
    }
    
    /**
     * flipped and visible are first reset to false and then set from the arguments, so the
     * arguments decide.
     */
    public SpriteFrame(final int spriteId, final String tag, final Image image, final int width, final int height, final int frameX, final int frameY, final int frameW, final int frameH, final int anchorX, final int anchorY, final int offsetX, final int offsetY, final int flags, final boolean flipped, final boolean visible) {
        this.flipped = false;
        this.visible = false;
        this.spriteId = spriteId;
        this.tag = tag;
        this.image = image;
        this.width = width;
        this.height = height;
        this.frameX = frameX;
        this.frameY = frameY;
        this.frameW = frameW;
        this.frameH = frameH;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.flags = flags;
        this.flipped = flipped;
        this.visible = visible;
    }
    
    /**
     * With no image, width and height stay 0 until an image is set and measureFromImage runs.
     */
    public SpriteFrame(final int spriteId, final int frameX, final int frameY, final int frameW, final int frameH, final int anchorX, final int anchorY, final int offsetX, final int offsetY, final int flags, final boolean flipped, final boolean visible) {
        this.flipped = false;
        this.visible = false;
        this.spriteId = spriteId;
        this.frameX = frameX;
        this.frameY = frameY;
        this.frameW = frameW;
        this.frameH = frameH;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.flags = flags;
        this.flipped = flipped;
        this.visible = visible;
    }
    
    /**
     * Needs image to be non-null. width and height then hold the size of the whole image, not of
     * the frame rectangle in frameW and frameH.
     */
    public void measureFromImage() {
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }
}
