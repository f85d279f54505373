package photo;

/**
 * One photo of a background category: its file name, appended to the category's base URL to load
 * or download it.
 */
public class LocalPhoto {
    public String fileName;
}
