/**
 * Marks the objects that draw themselves; BoardBase implements it. It declares no members.
 */
public interface Drawable {
}
