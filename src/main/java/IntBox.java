/**
 * Wraps one mutable int, so holders of the same box see each other's updates.
 */
class IntBox
{
    int value;
    
    IntBox(final int value) {
        this.value = value;
    }
}
