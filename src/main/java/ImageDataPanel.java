/**
 * A board view over a PlayField, filled either from level values and their length through
 * importState, or from raw level bytes through loadLevel.
 */
public final class ImageDataPanel extends BoardView {

    public ImageDataPanel(AppContext context, int[] levelValues, int length) {
        super(context, true);
        board = new PlayField(context);
        board.importState(levelValues, length);
    }
    
    public ImageDataPanel(AppContext context,byte[] levelData){
        super(context,true);
        board = new PlayField(context);
        board.loadLevel(levelData);
    }
    
}
