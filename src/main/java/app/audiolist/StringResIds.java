/*
 * Declares 104 named int constants for other code to reference by name. The values strictly ascend
 * down the list, so no two are equal. They form short consecutive runs split by irregular gaps, so
 * a caller must read each constant by its name and never derive one from another by arithmetic.
 */
package app.audiolist;

/**
 * Being final, the class cannot be extended. It declares no constructor, so Java supplies a public
 * no-argument one, but the class holds no instance state, and its fields are read through the
 * class name.
 */
public final class StringResIds {
    /**
     * Every field is static final with a literal initialiser, which makes it a compile-time
     * constant that javac copies into each class that reads it. A changed value reaches a caller
     * only once that caller is recompiled. Because none repeat, the constants can also serve as
     * switch case labels.
     */
    public static final int abc_action_bar_home_description = 2131755039;
    /**
     * The abc_ run, starting at 2131755039 just above, climbs by exactly one per entry up to
     * 2131755065, which is 27 consecutive values.
     */
    public static final int abc_action_bar_up_description = 2131755040;
    public static final int abc_action_menu_overflow_description = 2131755041;
    public static final int abc_action_mode_done = 2131755042;
    public static final int abc_activity_chooser_view_see_all = 2131755043;
    public static final int abc_activitychooserview_choose_application = 2131755044;
    public static final int abc_capital_off = 2131755045;
    public static final int abc_capital_on = 2131755046;
    public static final int abc_menu_alt_shortcut_label = 2131755047;
    public static final int abc_menu_ctrl_shortcut_label = 2131755048;
    public static final int abc_menu_delete_shortcut_label = 2131755049;
    public static final int abc_menu_enter_shortcut_label = 2131755050;
    public static final int abc_menu_function_shortcut_label = 2131755051;
    public static final int abc_menu_meta_shortcut_label = 2131755052;
    public static final int abc_menu_shift_shortcut_label = 2131755053;
    public static final int abc_menu_space_shortcut_label = 2131755054;
    public static final int abc_menu_sym_shortcut_label = 2131755055;
    public static final int abc_prepend_shortcut_label = 2131755056;
    public static final int abc_search_hint = 2131755057;
    public static final int abc_searchview_description_clear = 2131755058;
    public static final int abc_searchview_description_query = 2131755059;
    public static final int abc_searchview_description_search = 2131755060;
    public static final int abc_searchview_description_submit = 2131755061;
    public static final int abc_searchview_description_voice = 2131755062;
    public static final int abc_shareactionprovider_share_with = 2131755063;
    public static final int abc_shareactionprovider_share_with_application = 2131755064;
    public static final int abc_toolbar_collapse_description = 2131755065;
    /**
     * After 2131755065 the sequence jumps to 2131755096, a gap of 31, so adding an offset to any
     * abc_ constant would not land on this one or any later one.
     */
    public static final int alert_no_button = 2131755096;
    public static final int alert_ok_button = 2131755097;
    public static final int alert_title_failure = 2131755098;
    public static final int alert_title_success = 2131755099;
    public static final int alert_yes_button = 2131755100;
    public static final int appbar_scrolling_view_behavior = 2131755119;
    public static final int artist_name = 2131755128;
    /**
     * The three numbered audio_tab_text_ names hold adjacent values in suffix order, 2131755130 to
     * 2131755132. Suffix n maps to 2131755129 plus n only within this trio.
     */
    public static final int audio_tab_text_1 = 2131755130;
    public static final int audio_tab_text_2 = 2131755131;
    public static final int audio_tab_text_3 = 2131755132;
    public static final int bottom_sheet_behavior = 2131755148;
    public static final int cancel = 2131755174;
    /**
     * The character_counter_ trio is also consecutive, running from 2131755188 to 2131755190.
     */
    public static final int character_counter_content_description = 2131755188;
    public static final int character_counter_overflowed_content_description = 2131755189;
    public static final int character_counter_pattern = 2131755190;
    public static final int chip_text = 2131755194;
    public static final int clear_text_end_icon_content_description = 2131755197;
    public static final int delete = 2131755250;
    public static final int empty_message_merge = 2131755289;
    public static final int error_icon_content_description = 2131755303;
    public static final int exposed_dropdown_menu_content_description = 2131755315;
    public static final int fab_transformation_scrim_behavior = 2131755316;
    public static final int fab_transformation_sheet_behavior = 2131755317;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755367;
    public static final int icon_content_description = 2131755384;
    public static final int item_view_role_description = 2131755396;
    public static final int label_back_to_folders = 2131755407;
    /**
     * Here end is listed before start and gets the lower value, 2131755520 against 2131755521.
     */
    public static final int material_slider_range_end = 2131755520;
    public static final int material_slider_range_start = 2131755521;
    /**
     * From 2131755589 the mtrl_ entries run without a gap to 2131755623, which is 35 values across
     * the badge, chip, exceed and picker names.
     */
    public static final int mtrl_badge_numberless_content_description = 2131755589;
    public static final int mtrl_chip_close_icon_content_description = 2131755590;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131755591;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755592;
    public static final int mtrl_picker_a11y_next_month = 2131755593;
    public static final int mtrl_picker_a11y_prev_month = 2131755594;
    public static final int mtrl_picker_announce_current_selection = 2131755595;
    public static final int mtrl_picker_cancel = 2131755596;
    public static final int mtrl_picker_confirm = 2131755597;
    public static final int mtrl_picker_date_header_selected = 2131755598;
    public static final int mtrl_picker_date_header_title = 2131755599;
    public static final int mtrl_picker_date_header_unselected = 2131755600;
    public static final int mtrl_picker_day_of_week_column_header = 2131755601;
    public static final int mtrl_picker_invalid_format = 2131755602;
    public static final int mtrl_picker_invalid_format_example = 2131755603;
    public static final int mtrl_picker_invalid_format_use = 2131755604;
    public static final int mtrl_picker_invalid_range = 2131755605;
    public static final int mtrl_picker_navigate_to_year_description = 2131755606;
    public static final int mtrl_picker_out_of_range = 2131755607;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755608;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755609;
    public static final int mtrl_picker_range_header_selected = 2131755610;
    public static final int mtrl_picker_range_header_title = 2131755611;
    public static final int mtrl_picker_range_header_unselected = 2131755612;
    public static final int mtrl_picker_save = 2131755613;
    public static final int mtrl_picker_text_input_date_hint = 2131755614;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755615;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755616;
    public static final int mtrl_picker_text_input_day_abbr = 2131755617;
    public static final int mtrl_picker_text_input_month_abbr = 2131755618;
    public static final int mtrl_picker_text_input_year_abbr = 2131755619;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755620;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755621;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755622;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755623;
    /**
     * The next value, 2131755643, jumps 20 past the end of the mtrl_ run.
     */
    public static final int no_data_available = 2131755643;
    public static final int password_toggle_content_description = 2131755676;
    public static final int path_password_eye = 2131755680;
    public static final int path_password_eye_mask_strike_through = 2131755681;
    public static final int path_password_eye_mask_visible = 2131755682;
    public static final int path_password_strike_through = 2131755683;
    public static final int search_menu_title = 2131755786;
    public static final int set_as_ringtone = 2131755806;
    public static final int share = 2131755809;
    public static final int status_bar_notification_info_overflow = 2131755839;
    public static final int title_select_music = 2131755931;
    public static final int too_small_error = 2131755942;
    /**
     * The last and largest value, 2131756243, sits 301 above 2131755942 on the line before, the
     * widest gap in the list.
     */
    public static final int warning_choose_only_limited_files = 2131756243;
}
