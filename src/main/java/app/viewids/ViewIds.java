/*
 * Declares 73 named int constants whose values strictly ascend down the list, so each one is
 * distinct. The values come in short consecutive runs separated by gaps, so code must refer to
 * each constant by name and not compute it from a neighbour.
 */
package app.viewids;

/**
 * The class is final and has no instance state, so it only serves its static fields. These fields
 * are compile-time constants that get inlined into callers, which must be recompiled to see a
 * changed value.
 */
public final class ViewIds {
    /**
     * The accessibility_ run climbs by one from 2131296279 to 2131296311, which is 33 values, in
     * the order the names are listed.
     */
    public static final int accessibility_action_clickable_span = 2131296279;
    /**
     * The custom_action_ suffixes are ordered as text, not as numbers. So _0 is 2131296280 and _1
     * is 2131296281, but _10 is 2131296282 and _2 is 2131296292. Action N therefore cannot be
     * found as action_0 plus N.
     */
    public static final int accessibility_custom_action_0 = 2131296280;
    public static final int accessibility_custom_action_1 = 2131296281;
    public static final int accessibility_custom_action_10 = 2131296282;
    public static final int accessibility_custom_action_11 = 2131296283;
    public static final int accessibility_custom_action_12 = 2131296284;
    public static final int accessibility_custom_action_13 = 2131296285;
    public static final int accessibility_custom_action_14 = 2131296286;
    public static final int accessibility_custom_action_15 = 2131296287;
    public static final int accessibility_custom_action_16 = 2131296288;
    public static final int accessibility_custom_action_17 = 2131296289;
    public static final int accessibility_custom_action_18 = 2131296290;
    public static final int accessibility_custom_action_19 = 2131296291;
    public static final int accessibility_custom_action_2 = 2131296292;
    public static final int accessibility_custom_action_20 = 2131296293;
    public static final int accessibility_custom_action_21 = 2131296294;
    public static final int accessibility_custom_action_22 = 2131296295;
    public static final int accessibility_custom_action_23 = 2131296296;
    public static final int accessibility_custom_action_24 = 2131296297;
    public static final int accessibility_custom_action_25 = 2131296298;
    public static final int accessibility_custom_action_26 = 2131296299;
    public static final int accessibility_custom_action_27 = 2131296300;
    public static final int accessibility_custom_action_28 = 2131296301;
    public static final int accessibility_custom_action_29 = 2131296302;
    public static final int accessibility_custom_action_3 = 2131296303;
    public static final int accessibility_custom_action_30 = 2131296304;
    public static final int accessibility_custom_action_31 = 2131296305;
    public static final int accessibility_custom_action_4 = 2131296306;
    public static final int accessibility_custom_action_5 = 2131296307;
    public static final int accessibility_custom_action_6 = 2131296308;
    public static final int accessibility_custom_action_7 = 2131296309;
    public static final int accessibility_custom_action_8 = 2131296310;
    public static final int accessibility_custom_action_9 = 2131296311;
    /**
     * After the accessibility run the values jump from 2131296311 to 2131296328. From here through
     * italic, no two neighbouring entries are consecutive.
     */
    public static final int action_container = 2131296328;
    public static final int action_divider = 2131296332;
    public static final int action_image = 2131296338;
    public static final int action_text = 2131296352;
    public static final int actions = 2131296355;
    public static final int async = 2131296389;
    public static final int blocking = 2131296409;
    public static final int chronometer = 2131296598;
    public static final int dialog_button = 2131296661;
    public static final int forever = 2131296760;
    public static final int fragment_container_view_tag = 2131296764;
    public static final int icon = 2131296801;
    public static final int icon_group = 2131296804;
    public static final int info = 2131296927;
    public static final int italic = 2131296936;
    /**
     * line1 and line3 hold adjacent values, 2131297148 and 2131297149, although no line2 sits
     * between them, so a numeric suffix does not imply a matching offset.
     */
    public static final int line1 = 2131297148;
    public static final int line3 = 2131297149;
    public static final int normal = 2131297327;
    /**
     * The three notification_ entries are consecutive, running from 2131297329 to 2131297331.
     */
    public static final int notification_background = 2131297329;
    public static final int notification_main_column = 2131297330;
    public static final int notification_main_column_container = 2131297331;
    public static final int right_icon = 2131297410;
    public static final int right_side = 2131297411;
    public static final int special_effects_controller_view_tag = 2131297523;
    /**
     * The four tag_accessibility_ entries run from 2131297569 to 2131297572, and then
     * tag_screen_reader_focusable skips ahead to 2131297576.
     */
    public static final int tag_accessibility_actions = 2131297569;
    public static final int tag_accessibility_clickable_spans = 2131297570;
    public static final int tag_accessibility_heading = 2131297571;
    public static final int tag_accessibility_pane_title = 2131297572;
    public static final int tag_screen_reader_focusable = 2131297576;
    public static final int tag_transition_group = 2131297578;
    public static final int tag_unhandled_key_event_manager = 2131297579;
    public static final int tag_unhandled_key_listeners = 2131297580;
    public static final int text = 2131297586;
    public static final int text2 = 2131297587;
    public static final int time = 2131297674;
    public static final int title = 2131297675;
    public static final int view_tree_lifecycle_owner = 2131297919;
    public static final int view_tree_saved_state_registry_owner = 2131297921;
    public static final int view_tree_view_model_store_owner = 2131297922;
    public static final int visible_removing_fragment_view_tag = 2131297927;
}
