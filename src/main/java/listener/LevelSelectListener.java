package listener;

/**
 * A level, list position or loaded sound chosen or ready.
 */
public interface LevelSelectListener {
    void onLevelSelected(int level);
}
