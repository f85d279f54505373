package consent;

/**
 * The user's answer about ads, as last recorded: whether ads may be shown at all.
 */
public class ConsentInfo {
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_NOT_REQUIRED = 1;
    public static final int STATUS_OBTAINED = 2;
    public static final int STATUS_DECLINED = 3;

    private final int status;

    public ConsentInfo(int status) {
        this.status = status;
    }

    /** Ads may be shown once consent was given or where none is needed; not before an answer. */
    public boolean canShowAds() {
        return status == STATUS_OBTAINED || status == STATUS_NOT_REQUIRED;
    }
}
