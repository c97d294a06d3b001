/**
 * Pairs an x and a y integer coordinate in one mutable object.
 */
class Point
{
    int posX;
    int posY;
    
    Point(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
