/*
 * Defines a flat table of named int constants. Each is public static final with a literal hex
 * initializer, all values share the high bits 0x7f08, and the values strictly increase in
 * declaration order, with gaps between some neighbors. There are no methods and no mutable state,
 * so other code reads the fields directly. Because each field is a compile-time constant, javac
 * copies its value into every class that reads it, so a changed value reaches those callers only
 * after they are recompiled too.
 */
package app.audiolist;

/**
 * Marking the class final blocks subclassing. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance carries nothing because every member is static.
 */
public final class DrawableIds {
  /**
   * Smallest value in the table, 0x7f08002f. Every later field is larger, so this field and the
   * last one bound the whole range from 0x7f08002f to 0x7f0803ab.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08002f;

  public static final int abc_action_bar_item_background_material = 0x7f080030;

  public static final int abc_btn_borderless_material = 0x7f080031;

  public static final int abc_btn_check_material = 0x7f080032;

  public static final int abc_btn_check_material_anim = 0x7f080033;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080034;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080035;

  public static final int abc_btn_colored_material = 0x7f080036;

  public static final int abc_btn_default_mtrl_shape = 0x7f080037;

  public static final int abc_btn_radio_material = 0x7f080038;

  public static final int abc_btn_radio_material_anim = 0x7f080039;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003a;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08003b;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08003c;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08003d;

  public static final int abc_cab_background_internal_bg = 0x7f08003e;

  public static final int abc_cab_background_top_material = 0x7f08003f;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080040;

  public static final int abc_control_background_material = 0x7f080041;

  public static final int abc_dialog_material_background = 0x7f080042;

  public static final int abc_edit_text_material = 0x7f080043;

  public static final int abc_ic_ab_back_material = 0x7f080044;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080045;

  public static final int abc_ic_clear_material = 0x7f080046;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080047;

  public static final int abc_ic_go_search_api_material = 0x7f080048;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080049;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08004a;

  public static final int abc_ic_menu_overflow_material = 0x7f08004b;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08004c;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08004d;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08004e;

  public static final int abc_ic_search_api_material = 0x7f08004f;

  public static final int abc_ic_voice_search_api_material = 0x7f080050;

  public static final int abc_item_background_holo_dark = 0x7f080051;

  public static final int abc_item_background_holo_light = 0x7f080052;

  public static final int abc_list_divider_material = 0x7f080053;

  public static final int abc_list_divider_mtrl_alpha = 0x7f080054;

  public static final int abc_list_focused_holo = 0x7f080055;

  public static final int abc_list_longpressed_holo = 0x7f080056;

  public static final int abc_list_pressed_holo_dark = 0x7f080057;

  public static final int abc_list_pressed_holo_light = 0x7f080058;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080059;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f08005a;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f08005b;

  public static final int abc_list_selector_disabled_holo_light = 0x7f08005c;

  public static final int abc_list_selector_holo_dark = 0x7f08005d;

  public static final int abc_list_selector_holo_light = 0x7f08005e;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005f;

  public static final int abc_popup_background_mtrl_mult = 0x7f080060;

  public static final int abc_ratingbar_indicator_material = 0x7f080061;

  public static final int abc_ratingbar_material = 0x7f080062;

  public static final int abc_ratingbar_small_material = 0x7f080063;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080064;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080065;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080066;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080067;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080068;

  public static final int abc_seekbar_thumb_material = 0x7f080069;

  public static final int abc_seekbar_tick_mark_material = 0x7f08006a;

  public static final int abc_seekbar_track_material = 0x7f08006b;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f08006c;

  public static final int abc_spinner_textfield_background_material = 0x7f08006d;

  /**
   * The value jumps here from 0x7f08006d on the field above to 0x7f080070, skipping two numbers.
   * Neighboring fields therefore do not always differ by one, and no id can be derived from
   * another by adding an offset.
   */
  public static final int abc_switch_thumb_material = 0x7f080070;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080071;

  public static final int abc_tab_indicator_material = 0x7f080072;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080073;

  public static final int abc_text_cursor_material = 0x7f080074;

  /**
   * Another jump, from 0x7f080074 to 0x7f080078. Code that walks the fields must list them by name
   * rather than count through the numbers.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080078;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080079;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08007a;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08007b;

  public static final int abc_textfield_search_material = 0x7f08007c;

  public static final int abc_vector_test = 0x7f08007d;

  /**
   * The step from 0x7f08007d to 0x7f080089 is a gap of twelve. The ascending order still holds,
   * which a check can verify by comparing each value with the one before it.
   */
  public static final int arrow_left_white = 0x7f080089;

  public static final int avd_hide_password = 0x7f08008c;

  public static final int avd_show_password = 0x7f08008d;

  public static final int bg_merge = 0x7f08009e;

  public static final int bg_round_rect_normal = 0x7f08009f;

  /**
   * The four fields starting here run consecutively from 0x7f0800b1 to 0x7f0800b4. The next value,
   * 0x7f0800b6, skips 0x7f0800b5, so only these four form an unbroken run.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800b1;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800b2;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800b3;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800b4;

  public static final int btn_radio_off_mtrl = 0x7f0800b6;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800b7;

  public static final int btn_radio_on_mtrl = 0x7f0800b8;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800b9;

  /**
   * The values leap from 0x7f0800b9 to 0x7f080120, a difference of 0x67 (103). This field then
   * opens a run of six consecutive values that ends at 0x7f080125.
   */
  public static final int design_fab_background = 0x7f080120;

  public static final int design_ic_visibility = 0x7f080121;

  public static final int design_ic_visibility_off = 0x7f080122;

  public static final int design_password_eye = 0x7f080123;

  public static final int design_snackbar_background = 0x7f080124;

  public static final int divider = 0x7f080125;

  public static final int ic_chevron_right = 0x7f08019e;

  public static final int ic_chevron_right_white = 0x7f08019f;

  public static final int ic_close = 0x7f0801ab;

  public static final int ic_dots_vertical = 0x7f0801d2;

  public static final int ic_folder = 0x7f0801ec;

  public static final int ic_folder_level = 0x7f0801ee;

  public static final int ic_grab_move = 0x7f0801f6;

  public static final int ic_minus_circle_outline = 0x7f080227;

  /**
   * These four values, 0x7f080233 through 0x7f080236, are consecutive and distinct compile-time
   * constants. That lets them appear together as case labels in one switch, which Java requires to
   * be constant expressions.
   */
  public static final int ic_mtrl_checked_circle = 0x7f080233;

  public static final int ic_mtrl_chip_checked_black = 0x7f080234;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080235;

  public static final int ic_mtrl_chip_close_circle = 0x7f080236;

  public static final int ic_music_circle_outline = 0x7f080238;

  public static final int ic_pdf_file = 0x7f080248;

  public static final int ic_play_button_coloured = 0x7f080252;

  /**
   * The step from 0x7f080252 just above to 0x7f0802e5 here is 0x93 (147). Of all the gaps in the
   * table, it is the widest between two neighboring fields.
   */
  public static final int material_ic_calendar_black_24dp = 0x7f0802e5;

  public static final int material_ic_clear_black_24dp = 0x7f0802e6;

  public static final int material_ic_edit_black_24dp = 0x7f0802e7;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802e8;

  /**
   * 0x7f0802e8 jumps to 0x7f0802eb, skipping two values. The three fields from here on are again
   * consecutive, ending at 0x7f0802ed.
   */
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802eb;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802ec;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802ed;

  public static final int mtrl_dialog_background = 0x7f080302;

  public static final int mtrl_dropdown_arrow = 0x7f080303;

  public static final int mtrl_ic_arrow_drop_down = 0x7f080304;

  public static final int mtrl_ic_arrow_drop_up = 0x7f080305;

  public static final int mtrl_ic_cancel = 0x7f080306;

  public static final int mtrl_ic_error = 0x7f080307;

  public static final int mtrl_popupmenu_background = 0x7f080309;

  public static final int mtrl_tabs_default_indicator = 0x7f08030b;

  public static final int navigation_empty_icon = 0x7f08030e;

  /**
   * Twelve fields starting here run without a gap from 0x7f08030f to 0x7f08031a. This is the
   * longest unbroken stretch after the opening run of 0x7f08002f to 0x7f08006d.
   */
  public static final int notification_action_background = 0x7f08030f;

  public static final int notification_bg = 0x7f080310;

  public static final int notification_bg_low = 0x7f080311;

  public static final int notification_bg_low_normal = 0x7f080312;

  public static final int notification_bg_low_pressed = 0x7f080313;

  public static final int notification_bg_normal = 0x7f080314;

  public static final int notification_bg_normal_pressed = 0x7f080315;

  public static final int notification_icon_background = 0x7f080316;

  public static final int notification_template_icon_bg = 0x7f080317;

  public static final int notification_template_icon_low_bg = 0x7f080318;

  public static final int notification_tile_bg = 0x7f080319;

  public static final int notify_panel_notification_icon_bg = 0x7f08031a;

  /**
   * From 0x7f08031a the values move to 0x7f08032c, then 0x7f08037a, then 0x7f0803aa. Each of the
   * last four fields stands apart from its predecessor.
   */
  public static final int primary_gradient = 0x7f08032c;

  public static final int test_custom_background = 0x7f08037a;

  public static final int tooltip_frame_dark = 0x7f0803aa;

  /**
   * Last and largest constant. A field added after it keeps the ascending order only if its value
   * exceeds 0x7f0803ab. A new field must not reuse an existing value, because a switch listing
   * both as case labels would fail to compile as a duplicate label.
   */
  public static final int tooltip_frame_light = 0x7f0803ab;
}
