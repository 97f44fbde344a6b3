package listener;

/**
 * What a guarded tap runs once ClickGuard lets it through.
 */
public interface ClickCallback {
    void onClick();
}
