package i9;

/** Told which colour or font was picked in an option row built by OptionListBuilder. */
public interface FontColorListener {
    void onColorSelected(int color);

    void onFontSelected(String fontPath);
}
