/**
 * The owner a Settings holder belongs to; it holds nothing of its own.
 */
public class Profile {
}
