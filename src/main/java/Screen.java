import javax.microedition.lcdui.Graphics;

/**
 * What MainCanvas drives: a form (BaseScreen) or the puzzle canvas (GameScreen).
 */
public interface Screen {
	void setSize(int width, int height);

	void onEnter();

	boolean isAnimated();

	void update(long frameMs, long rawMs);

	void onExit();

	void draw(Graphics g);

	void onKeyPressed(int keyBits, int keyCode);

	void onShow();

	void onHide();
}
