/*
 * Holds a second table of public static final int values, laid out the same way as the id table:
 * most are initialized where they are declared, and a few blank finals are assigned in the static
 * block at the end. The values rise with each declaration in character-code order of the names, so
 * no two fields share a value. There are no methods or instance state, and a blank field is
 * readable only after the class has been initialized.
 */
package app.audiolist;

/**
 * final with no declared constructor, so the class cannot be subclassed and exists only to hold
 * the fields.
 */
public final class LayoutRes {
    /**
     * The 28 abc_ fields run from 2131492878 to 2131492905, a spread of 27, so they fill one block
     * with no gaps and no other field inside.
     */
    public static final int abc_action_bar_title_item = 2131492878;
    public static final int abc_action_bar_up_container = 2131492879;
    public static final int abc_action_menu_item_layout = 2131492880;
    public static final int abc_action_menu_layout = 2131492881;
    public static final int abc_action_mode_bar = 2131492882;
    public static final int abc_action_mode_close_item_material = 2131492883;
    public static final int abc_activity_chooser_view = 2131492884;
    public static final int abc_activity_chooser_view_list_item = 2131492885;
    public static final int abc_alert_dialog_button_bar_material = 2131492886;
    public static final int abc_alert_dialog_material = 2131492887;
    public static final int abc_alert_dialog_title_material = 2131492888;
    public static final int abc_cascading_menu_item_layout = 2131492889;
    public static final int abc_dialog_title_material = 2131492890;
    public static final int abc_expanded_menu_layout = 2131492891;
    public static final int abc_list_menu_item_checkbox = 2131492892;
    public static final int abc_list_menu_item_icon = 2131492893;
    public static final int abc_list_menu_item_layout = 2131492894;
    public static final int abc_list_menu_item_radio = 2131492895;
    public static final int abc_popup_menu_header_item_layout = 2131492896;
    public static final int abc_popup_menu_item_layout = 2131492897;
    public static final int abc_screen_content_include = 2131492898;
    public static final int abc_screen_simple = 2131492899;
    public static final int abc_screen_simple_overlay_action_mode = 2131492900;
    public static final int abc_screen_toolbar = 2131492901;
    public static final int abc_search_dropdown_item_icons_2line = 2131492902;
    public static final int abc_search_view = 2131492903;
    public static final int abc_select_dialog_material = 2131492904;
    public static final int abc_tooltip = 2131492905;
    /**
     * activity_choose_media is a blank final set to 2131492919 in the static block, so it is not a
     * constant variable and cannot be a switch case label. Its value sits between abc_tooltip and
     * custom_dialog.
     */
    public static final int activity_choose_media;
    /**
     * custom_dialog, at 2131493032, is initialized here, so reads of it are substituted with the
     * value where the reading code is compiled.
     */
    public static final int custom_dialog = 2131493032;
    public static final int design_bottom_navigation_item = 2131493035;
    public static final int design_bottom_sheet_dialog = 2131493036;
    public static final int design_layout_snackbar = 2131493037;
    public static final int design_layout_snackbar_include = 2131493038;
    public static final int design_layout_tab_icon = 2131493039;
    public static final int design_layout_tab_text = 2131493040;
    public static final int design_menu_item_action_area = 2131493041;
    public static final int design_navigation_item = 2131493042;
    public static final int design_navigation_item_header = 2131493043;
    public static final int design_navigation_item_separator = 2131493044;
    public static final int design_navigation_item_subheader = 2131493045;
    public static final int design_navigation_menu = 2131493046;
    public static final int design_navigation_menu_item = 2131493047;
    public static final int design_text_input_end_icon = 2131493048;
    public static final int design_text_input_start_icon = 2131493049;
    /**
     * fragment_doc_list and fragment_files are blank finals set to 2131493065 and 2131493070, both
     * below the initialized fragment_music_list at 2131493084.
     */
    public static final int fragment_doc_list;
    public static final int fragment_files;
    public static final int fragment_music_list = 2131493084;
    /**
     * list_items_files comes after list_item_music because the underscore in list_item_ sorts
     * before the s in list_items; its value, 2131493169, likewise follows list_item_music's
     * 2131493163, and list_item_doc at 2131493158 comes first.
     */
    public static final int list_item_doc;
    public static final int list_item_merge = 2131493162;
    public static final int list_item_music = 2131493163;
    public static final int list_items_files;
    public static final int mtrl_alert_dialog = 2131493190;
    public static final int mtrl_alert_dialog_actions = 2131493191;
    public static final int mtrl_alert_dialog_title = 2131493192;
    public static final int mtrl_alert_select_dialog_item = 2131493193;
    public static final int mtrl_alert_select_dialog_multichoice = 2131493194;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131493195;
    public static final int mtrl_calendar_day = 2131493197;
    public static final int mtrl_calendar_day_of_week = 2131493198;
    public static final int mtrl_calendar_days_of_week = 2131493199;
    public static final int mtrl_calendar_horizontal = 2131493200;
    public static final int mtrl_calendar_month = 2131493201;
    public static final int mtrl_calendar_month_labeled = 2131493202;
    public static final int mtrl_calendar_month_navigation = 2131493203;
    public static final int mtrl_calendar_months = 2131493204;
    public static final int mtrl_calendar_vertical = 2131493205;
    public static final int mtrl_calendar_year = 2131493206;
    public static final int mtrl_layout_snackbar = 2131493207;
    public static final int mtrl_layout_snackbar_include = 2131493208;
    public static final int mtrl_picker_actions = 2131493210;
    public static final int mtrl_picker_dialog = 2131493211;
    public static final int mtrl_picker_fullscreen = 2131493212;
    public static final int mtrl_picker_header_dialog = 2131493213;
    public static final int mtrl_picker_header_fullscreen = 2131493214;
    public static final int mtrl_picker_header_selection_text = 2131493215;
    public static final int mtrl_picker_header_title_text = 2131493216;
    public static final int mtrl_picker_header_toggle = 2131493217;
    public static final int mtrl_picker_text_input_date = 2131493218;
    public static final int mtrl_picker_text_input_date_range = 2131493219;
    public static final int notification_action = 2131493222;
    public static final int notification_action_tombstone = 2131493223;
    public static final int notification_template_custom_big = 2131493230;
    public static final int notification_template_icon_group = 2131493231;
    public static final int notification_template_part_chronometer = 2131493235;
    public static final int notification_template_part_time = 2131493236;
    public static final int select_dialog_item_material = 2131493245;
    public static final int select_dialog_multichoice_material = 2131493246;
    public static final int select_dialog_singlechoice_material = 2131493247;
    public static final int support_simple_spinner_dropdown_item = 2131493258;
    public static final int test_action_chip = 2131493260;
    public static final int test_chip_zero_corner_radius = 2131493261;
    public static final int test_design_checkbox = 2131493262;
    public static final int test_design_radiobutton = 2131493263;
    public static final int test_reflow_chipgroup = 2131493266;
    public static final int test_toolbar = 2131493267;
    public static final int test_toolbar_custom_background = 2131493268;
    public static final int test_toolbar_elevation = 2131493269;
    public static final int test_toolbar_surface = 2131493270;
    public static final int text_view_with_line_height_from_appearance = 2131493271;
    public static final int text_view_with_line_height_from_layout = 2131493272;
    public static final int text_view_with_line_height_from_style = 2131493273;
    public static final int text_view_with_theme_line_height = 2131493274;
    /**
     * text_view_without_line_height ends the table with its highest value, 2131493275.
     */
    public static final int text_view_without_line_height = 2131493275;

    static {
        // Runs once during class initialization and assigns each of the five blank finals exactly
        // once; none reads another field, so the order of these lines does not affect any result.
        activity_choose_media = 2131492919;
        fragment_doc_list = 2131493065;
        fragment_files = 2131493070;
        list_item_doc = 2131493158;
        list_items_files = 2131493169;
    }
}
