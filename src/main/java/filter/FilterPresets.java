/*
 * Builds one shared, ordered table of 30 presets, each labelled with exactly its enum constant's
 * name. The table keeps its own order rather than the enum's, so an array index is not an ordinal.
 */
package filter;

public class FilterPresets {
    /**
     * For example, PRESETS[2] is Gray, while FilterType.Gray.ordinal() is 27. final fixes only the
     * array reference: as with any Java array, elements can still be overwritten in place, and
     * every reader sees the change because all share this one instance.
     */
    public static final FilterPreset[] PRESETS = {
            new FilterPreset(FilterPreset.FilterType.Original, "Original"),
            new FilterPreset(FilterPreset.FilterType.Sepia, "Sepia"),
            new FilterPreset(FilterPreset.FilterType.Gray, "Gray"),
            new FilterPreset(FilterPreset.FilterType.Saturate, "Saturate"),
            new FilterPreset(FilterPreset.FilterType.Contrast, "Contrast"),
            new FilterPreset(FilterPreset.FilterType.Sharpen, "Sharpen"),
            new FilterPreset(FilterPreset.FilterType.Blur, "Blur"),
            new FilterPreset(FilterPreset.FilterType.Gama, "Gama"),
            new FilterPreset(FilterPreset.FilterType.Greenish, "Greenish"),
            new FilterPreset(FilterPreset.FilterType.Expose, "Expose"),
            new FilterPreset(FilterPreset.FilterType.EarlyBird, "EarlyBird"),
            new FilterPreset(FilterPreset.FilterType.Lomo, "Lomo"),
            new FilterPreset(FilterPreset.FilterType.Posterize, "Posterize"),
            new FilterPreset(FilterPreset.FilterType.Invert, "Invert"),
            new FilterPreset(FilterPreset.FilterType.Brighten, "Brighten"),
            new FilterPreset(FilterPreset.FilterType.BoostRed, "BoostRed"),
            new FilterPreset(FilterPreset.FilterType.Adjust, "Adjust"),
            new FilterPreset(FilterPreset.FilterType.Slumber, "Slumber"),
            new FilterPreset(FilterPreset.FilterType.Perpeta, "Perpeta"),
            new FilterPreset(FilterPreset.FilterType.Bluegreen, "Bluegreen"),
            new FilterPreset(FilterPreset.FilterType.Sepia2, "Sepia2"),
            new FilterPreset(FilterPreset.FilterType.Pop1, "Pop1"),
            new FilterPreset(FilterPreset.FilterType.Pop2, "Pop2"),
            new FilterPreset(FilterPreset.FilterType.RedScale, "RedScale"),
            new FilterPreset(FilterPreset.FilterType.Anna1, "Anna1"),
            new FilterPreset(FilterPreset.FilterType.Anna2, "Anna2"),
            new FilterPreset(FilterPreset.FilterType.Toster, "Toster"),
            new FilterPreset(FilterPreset.FilterType.DXeffect1, "DXeffect1"),
            new FilterPreset(FilterPreset.FilterType.DXeffect2, "DXeffect2"),
            new FilterPreset(FilterPreset.FilterType.DXeffect3, "DXeffect3")
    };
}
