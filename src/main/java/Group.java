/*
 * Holds a kind code and an untyped Vector of items that Stage casts to Item.
 */
import java.util.Vector;

public class Group {
	int kind;
	Vector items = new Vector();
}
