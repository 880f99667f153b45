/**
 * A board view over a PlayField, filled either from level values plus a packed int through
 * importState, or from raw level bytes through loadLevel.
 */
public final class ImageDataPanel extends BoardView {

    public ImageDataPanel(AppContext charMetrics, int[] levelValues, int packed) {
        super(charMetrics, true);
        board = new PlayField(charMetrics);
        board.importState(levelValues, packed);
    }
    
    public ImageDataPanel(AppContext charMetrics,byte[] levelData){
        super(charMetrics,true);
        board = new PlayField(charMetrics);
        board.loadLevel(levelData);
    }
    
}
