/**
 * Soft-key action sent to the listener's handleEvent: the action code and its argument.
 */
public class ActionItem extends Widget {
	public int code;
	public int arg;

	public ActionItem(int code, int arg, Object a, Object b, int k) {
		super(code, arg);
		this.code = code;
		this.arg = arg;
	}
}
