/**
 * Holds position and size that subclasses set directly; size is readable and position is settable.
 */
public class Bounds {
	protected int width = 0;
	protected int height = 0;
	protected int x = 0;
    protected int y = 0;
    

	protected Bounds(){
	}
	
    public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
