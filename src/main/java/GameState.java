/**
 * Marker for the puzzle screen.
 */
public interface GameState {
}
