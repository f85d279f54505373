/*
 * Holds a fixed table of public static final int values under color-style names, which other code
 * reads by field name. Nothing here is computed or changed at run time. Every value is a literal
 * except two, which the static block at the end sets when the class initializes. The values rise
 * strictly in declaration order, from 2131099787 up to 2131100538, so no two fields share a value.
 */
package app.audiolist;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so Java supplies a public
 * no-argument one, although every member is static and no instance is needed.
 */
public final class ColorRes {
    /**
     * A field with a literal initializer is a constant variable. javac copies its number into each
     * class that reads it, so a changed value reaches those classes only when they are recompiled
     * too.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099787;

    /**
     * Most fields ending in _dark are followed directly by a _light twin one higher, as here:
     * 2131099787 then 2131099788. A new pair slotted in must keep the ascending order.
     */
    public static final int abc_background_cache_hint_selector_material_light = 2131099788;

    public static final int abc_btn_colored_borderless_text_material = 2131099789;

    public static final int abc_btn_colored_text_material = 2131099790;

    public static final int abc_color_highlight_material = 2131099791;

    public static final int abc_decor_view_status_guard = 2131099792;

    public static final int abc_decor_view_status_guard_light = 2131099793;

    public static final int abc_hint_foreground_material_dark = 2131099794;

    public static final int abc_hint_foreground_material_light = 2131099795;

    public static final int abc_primary_text_disable_only_material_dark = 2131099796;

    public static final int abc_primary_text_disable_only_material_light = 2131099797;

    public static final int abc_primary_text_material_dark = 2131099798;

    public static final int abc_primary_text_material_light = 2131099799;

    public static final int abc_search_url_text = 2131099800;

    public static final int abc_search_url_text_normal = 2131099801;

    public static final int abc_search_url_text_pressed = 2131099802;

    public static final int abc_search_url_text_selected = 2131099803;

    public static final int abc_secondary_text_material_dark = 2131099804;

    public static final int abc_secondary_text_material_light = 2131099805;

    public static final int abc_tint_btn_checkable = 2131099806;

    public static final int abc_tint_default = 2131099807;

    public static final int abc_tint_edittext = 2131099808;

    public static final int abc_tint_seek_thumb = 2131099809;

    public static final int abc_tint_spinner = 2131099810;

    public static final int abc_tint_switch_track = 2131099811;

    public static final int accent_material_dark = 2131099812;

    public static final int accent_material_light = 2131099813;

    /**
     * The number 2131099814 is skipped between accent_material_light and this field. This is one
     * of several gaps, so a value cannot be derived by counting fields from the first one.
     */
    public static final int androidx_core_ripple_material_light = 2131099815;

    public static final int androidx_core_secondary_text_default_material_light = 2131099816;

    public static final int background = 2131099819;

    public static final int background_floating_material_dark = 2131099820;

    public static final int background_floating_material_light = 2131099821;

    public static final int background_material_dark = 2131099823;

    public static final int background_material_light = 2131099824;

    public static final int black = 2131099830;

    public static final int black_200 = 2131099832;

    public static final int bright_foreground_disabled_material_dark = 2131099836;

    public static final int bright_foreground_disabled_material_light = 2131099837;

    public static final int bright_foreground_inverse_material_dark = 2131099838;

    public static final int bright_foreground_inverse_material_light = 2131099839;

    public static final int bright_foreground_material_dark = 2131099840;

    public static final int bright_foreground_material_light = 2131099841;

    public static final int button_material_dark = 2131099852;

    public static final int button_material_light = 2131099853;

    public static final int cardview_dark_background = 2131099854;

    public static final int cardview_light_background = 2131099855;

    public static final int cardview_shadow_end_color = 2131099856;

    public static final int cardview_shadow_start_color = 2131099857;

    public static final int checkbox_themeable_attribute_color = 2131099859;

    public static final int colorAccent = 2131099860;

    public static final int colorPrimary = 2131099866;

    public static final int colorPrimaryDark = 2131099867;

    /**
     * Here the values jump from 2131099867 to 2131099900. Neighbouring fields are not always
     * consecutive numbers.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099900;

    public static final int design_box_stroke_color = 2131099901;

    public static final int design_dark_default_color_background = 2131099902;

    public static final int design_dark_default_color_error = 2131099903;

    public static final int design_dark_default_color_on_background = 2131099904;

    public static final int design_dark_default_color_on_error = 2131099905;

    public static final int design_dark_default_color_on_primary = 2131099906;

    public static final int design_dark_default_color_on_secondary = 2131099907;

    public static final int design_dark_default_color_on_surface = 2131099908;

    public static final int design_dark_default_color_primary = 2131099909;

    public static final int design_dark_default_color_primary_dark = 2131099910;

    public static final int design_dark_default_color_primary_variant = 2131099911;

    public static final int design_dark_default_color_secondary = 2131099912;

    public static final int design_dark_default_color_secondary_variant = 2131099913;

    public static final int design_dark_default_color_surface = 2131099914;

    public static final int design_default_color_background = 2131099915;

    public static final int design_default_color_error = 2131099916;

    public static final int design_default_color_on_background = 2131099917;

    public static final int design_default_color_on_error = 2131099918;

    public static final int design_default_color_on_primary = 2131099919;

    public static final int design_default_color_on_secondary = 2131099920;

    public static final int design_default_color_on_surface = 2131099921;

    public static final int design_default_color_primary = 2131099922;

    public static final int design_default_color_primary_dark = 2131099923;

    public static final int design_default_color_primary_variant = 2131099924;

    public static final int design_default_color_secondary = 2131099925;

    public static final int design_default_color_secondary_variant = 2131099926;

    public static final int design_default_color_surface = 2131099927;

    public static final int design_error = 2131099928;

    public static final int design_fab_shadow_end_color = 2131099929;

    public static final int design_fab_shadow_mid_color = 2131099930;

    public static final int design_fab_shadow_start_color = 2131099931;

    public static final int design_fab_stroke_end_inner_color = 2131099932;

    public static final int design_fab_stroke_end_outer_color = 2131099933;

    public static final int design_fab_stroke_top_inner_color = 2131099934;

    public static final int design_fab_stroke_top_outer_color = 2131099935;

    public static final int design_icon_tint = 2131099936;

    public static final int design_snackbar_background_color = 2131099937;

    public static final int dim_foreground_disabled_material_dark = 2131099938;

    public static final int dim_foreground_disabled_material_light = 2131099939;

    public static final int dim_foreground_material_dark = 2131099940;

    public static final int dim_foreground_material_light = 2131099941;

    public static final int drawer = 2131099943;

    public static final int error_color_material_dark = 2131099945;

    public static final int error_color_material_light = 2131099946;

    public static final int foreground_material_dark = 2131099949;

    public static final int foreground_material_light = 2131099950;

    public static final int gray = 2131099964;

    public static final int handle_background = 2131099969;

    public static final int highlighted_text_material_dark = 2131099970;

    public static final int highlighted_text_material_light = 2131099971;

    public static final int list_bg_color = 2131099977;

    /**
     * Another jump, from 2131099977 to 2131100297, so the later fields sit in a higher numeric
     * block than those above.
     */
    public static final int material_blue_grey_800 = 2131100297;

    public static final int material_blue_grey_900 = 2131100298;

    public static final int material_blue_grey_950 = 2131100299;

    public static final int material_deep_teal_200 = 2131100301;

    public static final int material_deep_teal_500 = 2131100302;

    public static final int material_grey_100 = 2131100369;

    public static final int material_grey_300 = 2131100370;

    public static final int material_grey_50 = 2131100371;

    public static final int material_grey_600 = 2131100372;

    public static final int material_grey_800 = 2131100373;

    public static final int material_grey_850 = 2131100374;

    public static final int material_grey_900 = 2131100375;

    public static final int material_on_background_disabled = 2131100380;

    public static final int material_on_background_emphasis_high_type = 2131100381;

    public static final int material_on_background_emphasis_medium = 2131100382;

    public static final int material_on_primary_disabled = 2131100383;

    public static final int material_on_primary_emphasis_high_type = 2131100384;

    public static final int material_on_primary_emphasis_medium = 2131100385;

    public static final int material_on_surface_disabled = 2131100386;

    public static final int material_on_surface_emphasis_high_type = 2131100387;

    public static final int material_on_surface_emphasis_medium = 2131100388;

    public static final int material_on_surface_stroke = 2131100389;

    public static final int material_slider_active_tick_marks_color = 2131100390;

    public static final int material_slider_active_track_color = 2131100391;

    public static final int material_slider_halo_color = 2131100392;

    public static final int material_slider_inactive_tick_marks_color = 2131100393;

    public static final int material_slider_inactive_track_color = 2131100394;

    public static final int material_slider_thumb_color = 2131100395;

    public static final int mtrl_btn_bg_color_selector = 2131100405;

    public static final int mtrl_btn_ripple_color = 2131100406;

    public static final int mtrl_btn_stroke_color_selector = 2131100407;

    public static final int mtrl_btn_text_btn_bg_color_selector = 2131100408;

    public static final int mtrl_btn_text_btn_ripple_color = 2131100409;

    public static final int mtrl_btn_text_color_disabled = 2131100410;

    public static final int mtrl_btn_text_color_selector = 2131100411;

    public static final int mtrl_btn_transparent_bg_color = 2131100412;

    public static final int mtrl_calendar_item_stroke_color = 2131100413;

    public static final int mtrl_calendar_selected_range = 2131100414;

    public static final int mtrl_card_view_foreground = 2131100415;

    public static final int mtrl_card_view_ripple = 2131100416;

    public static final int mtrl_chip_background_color = 2131100417;

    public static final int mtrl_chip_close_icon_tint = 2131100418;

    public static final int mtrl_chip_surface_color = 2131100419;

    public static final int mtrl_chip_text_color = 2131100420;

    public static final int mtrl_choice_chip_background_color = 2131100421;

    public static final int mtrl_choice_chip_ripple_color = 2131100422;

    public static final int mtrl_choice_chip_text_color = 2131100423;

    public static final int mtrl_error = 2131100424;

    public static final int mtrl_fab_bg_color_selector = 2131100425;

    public static final int mtrl_fab_icon_text_color_selector = 2131100426;

    public static final int mtrl_fab_ripple_color = 2131100427;

    public static final int mtrl_filled_background_color = 2131100428;

    public static final int mtrl_filled_icon_tint = 2131100429;

    public static final int mtrl_filled_stroke_color = 2131100430;

    public static final int mtrl_indicator_text_color = 2131100431;

    public static final int mtrl_navigation_item_background_color = 2131100436;

    public static final int mtrl_navigation_item_icon_tint = 2131100437;

    public static final int mtrl_navigation_item_text_color = 2131100438;

    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131100439;

    public static final int mtrl_outlined_icon_tint = 2131100441;

    public static final int mtrl_outlined_stroke_color = 2131100442;

    public static final int mtrl_popupmenu_overlay_color = 2131100443;

    public static final int mtrl_scrim_color = 2131100444;

    public static final int mtrl_tabs_colored_ripple_color = 2131100445;

    public static final int mtrl_tabs_icon_color_selector = 2131100446;

    public static final int mtrl_tabs_icon_color_selector_colored = 2131100447;

    public static final int mtrl_tabs_legacy_text_color_selector = 2131100448;

    public static final int mtrl_tabs_ripple_color = 2131100449;

    public static final int mtrl_text_btn_text_color_selector = 2131100450;

    public static final int mtrl_textinput_default_box_stroke_color = 2131100451;

    public static final int mtrl_textinput_disabled_color = 2131100452;

    public static final int mtrl_textinput_filled_box_default_background_color = 2131100453;

    public static final int mtrl_textinput_focused_box_stroke_color = 2131100454;

    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100455;

    public static final int notification_action_color_filter = 2131100457;

    public static final int notification_icon_bg_color = 2131100458;

    public static final int opaq_white = 2131100460;

    public static final int primary_dark_material_dark = 2131100461;

    public static final int primary_dark_material_light = 2131100462;

    public static final int primary_material_dark = 2131100463;

    public static final int primary_material_light = 2131100464;

    public static final int primary_text_default_material_dark = 2131100465;

    public static final int primary_text_default_material_light = 2131100466;

    public static final int primary_text_disabled_material_dark = 2131100467;

    public static final int primary_text_disabled_material_light = 2131100468;

    public static final int radiobutton_themeable_attribute_color = 2131100470;

    public static final int ripple_material_dark = 2131100472;

    public static final int ripple_material_light = 2131100473;

    public static final int secondary_text_default_material_dark = 2131100476;

    public static final int secondary_text_default_material_light = 2131100477;

    public static final int secondary_text_disabled_material_dark = 2131100478;

    public static final int secondary_text_disabled_material_light = 2131100479;

    public static final int switch_thumb_disabled_material_dark = 2131100504;

    public static final int switch_thumb_disabled_material_light = 2131100505;

    public static final int switch_thumb_material_dark = 2131100506;

    public static final int switch_thumb_material_light = 2131100507;

    public static final int switch_thumb_normal_material_dark = 2131100508;

    public static final int switch_thumb_normal_material_light = 2131100509;

    /**
     * These two follow the same ascending rule as the rest: 2131100512 and 2131100513.
     */
    public static final int test_mtrl_calendar_day = 2131100512;

    public static final int test_mtrl_calendar_day_selected = 2131100513;

    public static final int tooltip_background_dark = 2131100527;

    public static final int tooltip_background_light = 2131100528;

    public static final int transparent = 2131100529;

    /**
     * white has no initializer here, and the static block assigns it instead. That means it is not
     * a compile-time constant: it cannot be a switch case label or an annotation value, and
     * readers load it when the class initializes rather than having the number inlined.
     */
    public static final int white;

    public static final int white_25_opacity = 2131100536;

    /**
     * white_35_opacity is assigned in the static block, like white, so the same limits apply. It
     * is read at run time and cannot be used where Java demands a constant expression.
     */
    public static final int white_35_opacity;

    public static final int white_50_opacity = 2131100538;

    static {
        // The value 2131100532 falls between transparent's 2131100529 and white_25_opacity's
        // 2131100536, which keeps the ascending order of the table intact.
        white = 2131100532;
        // The value 2131100537 sits between white_25_opacity's 2131100536 and white_50_opacity's
        // 2131100538, so the three opacity fields stay consecutive.
        white_35_opacity = 2131100537;
    }
}
