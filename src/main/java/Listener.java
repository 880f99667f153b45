/**
 * Receives the events of a form: the MIDlet is the one listener.
 */
public interface Listener {
	void handleEvent(Widget widget);

	void handleSelection(Widget item, Widget prevItem);

	void handleCommand(Widget widget);

	void handleKey(int action, int id);
}
