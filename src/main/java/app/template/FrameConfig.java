/*
 * Holds a settable frame URL and a fixed frame base URL as public static fields.
 */
package app.template;

public class FrameConfig {
    public static String frameUrl;
    public static String frameBaseUrl = "https://cdn3.assets.example/cutpastephotos/cards/frames/";
}
