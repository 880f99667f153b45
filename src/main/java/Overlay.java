/**
 * Marker for screens that can show a full-screen overlay animation or image.
 */
public interface Overlay {
}
