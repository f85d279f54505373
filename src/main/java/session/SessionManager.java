package session;

/**
 * State of the current face-placement session shared by its screens: whether a save is under way.
 */
public class SessionManager {
    private static SessionManager instance;

    private boolean saving;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public boolean isSaving() {
        return saving;
    }

    /** Ends the session. */
    public void clear() {
        saving = false;
    }
}
