import java.util.Vector;

/**
 * All level packs, one DataTable per pack (pack index = puzzle type).
 */
public final class LevelRegistry {

	public static Vector allLevels = new Vector();
}
