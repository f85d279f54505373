package listeners;

/**
 * Told when the user must upgrade to get a template.
 */
public interface ProUpgradeListener {
    void onUpgradeClick();
}
