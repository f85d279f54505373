/*
 * Holds a flat table of public static final int values, one per name, so other code can refer to a
 * number by field instead of by literal. Most fields get their value in the declaration and are
 * constant variables. A named subset is declared blank and assigned in the static initializer at
 * the end, so those are set only when the class is initialized. The class declares no methods and
 * no instance state; the only ordering it relies on is that the static block runs before any blank
 * field is read, which class initialization ensures.
 */
package app.audiolist;

/**
 * Declaring the class final stops subclassing; no constructor is written, so the default public
 * one still exists and an instance would carry no state of its own.
 */
public final class IdRes {
    /**
     * Upper-case names come first because the list follows character-code order, where capitals
     * sort before lower-case letters. The values rise with each declaration down to the end,
     * counting blank fields at their declared place, so no two fields here share a value; for
     * example BOTTOM_END is 2131296258 and BOTTOM_START is 2131296259.
     */
    public static final int BOTTOM_END = 2131296258;
    public static final int BOTTOM_START = 2131296259;
    public static final int NO_DEBUG = 2131296268;
    public static final int SHOW_ALL = 2131296271;
    public static final int SHOW_PATH = 2131296272;
    public static final int SHOW_PROGRESS = 2131296273;
    public static final int TOP_END = 2131296275;
    public static final int TOP_START = 2131296276;
    /**
     * accelerate opens the lower-case names at 2131296278, two above TOP_START's 2131296276;
     * values skip numbers at many such steps, so a field's value cannot be worked out by counting
     * its position in the list.
     */
    public static final int accelerate = 2131296278;
    public static final int accessibility_action_clickable_span = 2131296279;
    /**
     * The custom action suffixes are ordered as text, not as numbers: _1 is followed by _10
     * through _19 and only then _2, so action N's value is not action 0's value plus N; _0 plus 2
     * gives 2131296282, which belongs to _10, while _2 is 2131296292.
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
    /**
     * _9 closes the run at 2131296311, exactly 31 above _0, so the 32 actions 0 to 31 fill one
     * unbroken block with no other field inside it.
     */
    public static final int accessibility_custom_action_9 = 2131296311;
    /**
     * The action_ names resume at 2131296318, seven above accessibility_custom_action_9, and from
     * here the gap between neighbours varies, for example from action_bar_title at 2131296324 to
     * action_container at 2131296328.
     */
    public static final int action_bar = 2131296318;
    public static final int action_bar_activity_content = 2131296319;
    public static final int action_bar_container = 2131296320;
    public static final int action_bar_root = 2131296321;
    public static final int action_bar_spinner = 2131296322;
    public static final int action_bar_subtitle = 2131296323;
    public static final int action_bar_title = 2131296324;
    public static final int action_container = 2131296328;
    public static final int action_context_bar = 2131296329;
    public static final int action_divider = 2131296332;
    public static final int action_image = 2131296338;
    public static final int action_menu_divider = 2131296339;
    public static final int action_menu_presenter = 2131296340;
    public static final int action_mode_bar = 2131296341;
    public static final int action_mode_bar_stub = 2131296342;
    public static final int action_mode_close_button = 2131296343;
    public static final int action_text = 2131296352;
    public static final int actions = 2131296355;
    /**
     * Declared without an initializer, this is a blank final that the static block assigns exactly
     * once. Unlike initialized fields such as add, it is not a constant variable: it cannot serve
     * as a switch case label, and each read fetches the field after IdRes has been initialized,
     * whereas a constant variable's value is substituted into the reading code where that code is
     * compiled. Its value, 2131296356, falls between actions and activity_chooser_view_content.
     */
    public static final int activityChooseMediaButtonMerge;
    public static final int activity_chooser_view_content = 2131296357;
    public static final int add = 2131296364;
    public static final int alertTitle = 2131296371;
    public static final int aligned = 2131296372;
    public static final int animateToEnd = 2131296376;
    public static final int animateToStart = 2131296377;
    public static final int asConfigured = 2131296388;
    public static final int async = 2131296389;
    public static final int auto = 2131296390;
    public static final int autoComplete = 2131296391;
    public static final int autoCompleteToEnd = 2131296392;
    public static final int autoCompleteToStart = 2131296393;
    public static final int baseline = 2131296400;
    public static final int blocking = 2131296409;
    public static final int bottom = 2131296412;
    public static final int bounce = 2131296420;
    public static final int buttonPanel = 2131296544;
    /**
     * cancel is assigned 2131296562 in the static block, which places it between buttonPanel at
     * 2131296544 and cancel_button at 2131296564 and keeps the rising order.
     */
    public static final int cancel;
    public static final int cancel_button = 2131296564;
    public static final int center = 2131296582;
    public static final int chain = 2131296587;
    public static final int checkbox = 2131296590;
    public static final int checked = 2131296592;
    public static final int chip = 2131296593;
    public static final int chip1 = 2131296594;
    public static final int chip2 = 2131296595;
    public static final int chip3 = 2131296596;
    public static final int chip_group = 2131296597;
    public static final int chronometer = 2131296598;
    /**
     * cl_background and cl_parent_doc_item are blank finals set to 2131296601 and 2131296602, just
     * below clear_text at 2131296603, so the three form one unbroken run.
     */
    public static final int cl_background;
    public static final int cl_parent_doc_item;
    public static final int clear_text = 2131296603;
    public static final int confirm_button = 2131296618;
    public static final int constraintLayout = 2131296620;
    public static final int container = 2131296621;
    public static final int content = 2131296625;
    public static final int contentPanel = 2131296626;
    public static final int coordinator = 2131296629;
    public static final int cos = 2131296630;
    public static final int custom = 2131296640;
    public static final int customPanel = 2131296641;
    public static final int cut = 2131296643;
    public static final int date_picker_actions = 2131296647;
    public static final int decelerate = 2131296648;
    public static final int decelerateAndComplete = 2131296649;
    public static final int decor_content_parent = 2131296650;
    public static final int default_activity_button = 2131296651;
    /**
     * delete gets 2131296652, one above default_activity_button and one below deltaRelative, so it
     * fills the single value between them.
     */
    public static final int delete;
    public static final int deltaRelative = 2131296653;
    public static final int design_bottom_sheet = 2131296656;
    public static final int design_menu_item_action_area = 2131296657;
    public static final int design_menu_item_action_area_stub = 2131296658;
    public static final int design_menu_item_text = 2131296659;
    public static final int design_navigation_view = 2131296660;
    public static final int dialog_button = 2131296661;
    public static final int dragDown = 2131296676;
    public static final int dragEnd = 2131296677;
    public static final int dragLeft = 2131296678;
    public static final int dragRight = 2131296679;
    public static final int dragStart = 2131296680;
    public static final int dragUp = 2131296681;
    /**
     * drawer is set to 2131296682, one above dragUp's 2131296681.
     */
    public static final int drawer;
    public static final int dropdown_menu = 2131296686;
    public static final int easeIn = 2131296689;
    public static final int easeInOut = 2131296690;
    public static final int easeOut = 2131296691;
    public static final int edit_query = 2131296697;
    /**
     * empty_view is set to 2131296713, one below end's 2131296714.
     */
    public static final int empty_view;
    public static final int end = 2131296714;
    public static final int expand_activities_button = 2131296720;
    public static final int expanded_menu = 2131296721;
    public static final int fade = 2131296739;
    public static final int fill = 2131296740;
    public static final int filled = 2131296743;
    public static final int fixed = 2131296749;
    public static final int flip = 2131296754;
    public static final int floating = 2131296755;
    public static final int forever = 2131296760;
    /**
     * fragmentFilesConstraintLayoutUpLevel sorts before fragment_doc_parent because capital F
     * precedes the underscore in character order, and its value, 2131296762, is likewise below
     * 2131296765.
     */
    public static final int fragmentFilesConstraintLayoutUpLevel;
    public static final int fragment_doc_parent = 2131296765;
    public static final int ghost_view = 2131296772;
    public static final int ghost_view_holder = 2131296773;
    public static final int gone = 2131296775;
    public static final int group_divider = 2131296783;
    public static final int handle = 2131296789;
    public static final int home = 2131296793;
    public static final int honorRequest = 2131296795;
    public static final int icon = 2131296801;
    public static final int icon_group = 2131296804;
    public static final int ignore = 2131296807;
    public static final int ignoreRequest = 2131296808;
    public static final int image = 2131296809;
    public static final int imageViewListViewPlay = 2131296843;
    public static final int info = 2131296927;
    public static final int invisible = 2131296930;
    public static final int italic = 2131296936;
    public static final int item_touch_helper_previous_elevation = 2131296937;
    /**
     * iv_file is set to 2131296993, below iv_icon's 2131296998.
     */
    public static final int iv_file;
    public static final int iv_icon = 2131296998;
    public static final int jumpToEnd = 2131297046;
    public static final int jumpToStart = 2131297047;
    public static final int labeled = 2131297048;
    public static final int layout = 2131297050;
    public static final int left = 2131297144;
    public static final int line1 = 2131297148;
    public static final int line3 = 2131297149;
    public static final int linear = 2131297150;
    /**
     * listItemFileImageButtonClose and listItemFilesImageViewListViewPlay get 2131297167 and
     * 2131297168 in the static block and run straight on into the initialized
     * listItemMergeimageViewListViewMusicIcon at 2131297169. A blank field and an initialized one
     * can therefore be numeric neighbours, and whether a field is blank cannot be told from its
     * value.
     */
    public static final int listItemFileImageButtonClose;
    public static final int listItemFilesImageViewListViewPlay;
    /**
     * The five listItemMerge fields hold the consecutive values 2131297169 through 2131297173, and
     * listItemMusicConstraintLayoutMain continues the run at 2131297174.
     */
    public static final int listItemMergeimageViewListViewMusicIcon = 2131297169;
    public static final int listItemMergeimageViewListViewPlay = 2131297170;
    public static final int listItemMergelistItemFileImageButtonClose = 2131297171;
    public static final int listItemMergetextViewListTitle = 2131297172;
    public static final int listItemMergetextViewListaudioTime = 2131297173;
    public static final int listItemMusicConstraintLayoutMain = 2131297174;
    public static final int listMode = 2131297175;
    public static final int list_item = 2131297177;
    public static final int mainActivityLinearLayoutTrimAudio = 2131297241;
    public static final int masked = 2131297243;
    public static final int message = 2131297271;
    public static final int middle = 2131297272;
    public static final int mini = 2131297273;
    public static final int month_grid = 2131297274;
    public static final int month_navigation_bar = 2131297275;
    public static final int month_navigation_fragment_toggle = 2131297276;
    public static final int month_navigation_next = 2131297277;
    public static final int month_navigation_previous = 2131297278;
    public static final int month_title = 2131297279;
    public static final int motion_base = 2131297281;
    public static final int mtrl_calendar_day_selector_frame = 2131297284;
    public static final int mtrl_calendar_days_of_week = 2131297285;
    public static final int mtrl_calendar_frame = 2131297286;
    public static final int mtrl_calendar_main_pane = 2131297287;
    public static final int mtrl_calendar_months = 2131297288;
    public static final int mtrl_calendar_selection_frame = 2131297289;
    public static final int mtrl_calendar_text_input_frame = 2131297290;
    public static final int mtrl_calendar_year_selector_frame = 2131297291;
    public static final int mtrl_card_checked_layer_id = 2131297292;
    public static final int mtrl_child_content_container = 2131297293;
    public static final int mtrl_internal_children_alpha_tag = 2131297294;
    public static final int mtrl_motion_snapshot_view = 2131297295;
    public static final int mtrl_picker_fullscreen = 2131297296;
    public static final int mtrl_picker_header = 2131297297;
    public static final int mtrl_picker_header_selection_text = 2131297298;
    public static final int mtrl_picker_header_title_and_selection = 2131297299;
    public static final int mtrl_picker_header_toggle = 2131297300;
    public static final int mtrl_picker_text_input_date = 2131297301;
    public static final int mtrl_picker_text_input_range_end = 2131297302;
    public static final int mtrl_picker_text_input_range_start = 2131297303;
    public static final int mtrl_picker_title_text = 2131297304;
    public static final int multiply = 2131297306;
    public static final int navigation_header_container = 2131297319;
    public static final int none = 2131297326;
    public static final int normal = 2131297327;
    public static final int notification_background = 2131297329;
    public static final int notification_main_column = 2131297330;
    public static final int notification_main_column_container = 2131297331;
    public static final int off = 2131297332;
    public static final int on = 2131297333;
    public static final int outline = 2131297338;
    public static final int packed = 2131297342;
    public static final int parallax = 2131297344;
    public static final int parent = 2131297345;
    public static final int parentPanel = 2131297346;
    public static final int parentRelative = 2131297347;
    public static final int parent_matrix = 2131297348;
    public static final int password_toggle = 2131297350;
    public static final int path = 2131297352;
    public static final int pathRelative = 2131297353;
    public static final int percent = 2131297357;
    public static final int pin = 2131297358;
    public static final int position = 2131297359;
    public static final int postLayout = 2131297360;
    public static final int progress_circular = 2131297369;
    public static final int progress_horizontal = 2131297370;
    public static final int radio = 2131297373;
    public static final int rectangles = 2131297384;
    /**
     * recycler_doc_list and recycler_file_explorer are set to 2131297389 and 2131297391, and the
     * initialized recycler_music_list is 2131297393, so the three recycler_ fields step by two.
     */
    public static final int recycler_doc_list;
    public static final int recycler_file_explorer;
    public static final int recycler_music_list = 2131297393;
    public static final int reverseSawtooth = 2131297407;
    public static final int right = 2131297408;
    public static final int right_icon = 2131297410;
    public static final int right_side = 2131297411;
    public static final int rounded = 2131297421;
    public static final int row_index_key = 2131297422;
    public static final int save_non_transition_alpha = 2131297430;
    public static final int save_overlay_view = 2131297431;
    public static final int sawtooth = 2131297432;
    public static final int scale = 2131297433;
    public static final int screen = 2131297435;
    public static final int scrollIndicatorDown = 2131297437;
    public static final int scrollIndicatorUp = 2131297438;
    public static final int scrollView = 2131297439;
    public static final int scrollable = 2131297440;
    public static final int search_badge = 2131297442;
    public static final int search_bar = 2131297443;
    public static final int search_button = 2131297445;
    public static final int search_close_btn = 2131297446;
    public static final int search_edit_frame = 2131297447;
    public static final int search_go_btn = 2131297448;
    public static final int search_mag_icon = 2131297449;
    public static final int search_plate = 2131297450;
    public static final int search_src_text = 2131297451;
    public static final int search_voice_btn = 2131297452;
    public static final int select_dialog_listview = 2131297483;
    public static final int selected = 2131297484;
    /**
     * setasringtone and share are assigned the adjacent values 2131297489 and 2131297490, both
     * between selected and shortcut.
     */
    public static final int setasringtone;
    public static final int share;
    public static final int shortcut = 2131297499;
    public static final int sin = 2131297503;
    public static final int slide = 2131297507;
    public static final int snackbar_action = 2131297517;
    public static final int snackbar_text = 2131297518;
    public static final int spacer = 2131297522;
    public static final int spline = 2131297526;
    public static final int split_action_bar = 2131297527;
    public static final int spread = 2131297528;
    public static final int spread_inside = 2131297529;
    public static final int square = 2131297531;
    public static final int src_atop = 2131297532;
    public static final int src_in = 2131297533;
    public static final int src_over = 2131297534;
    public static final int standard = 2131297535;
    public static final int start = 2131297536;
    public static final int startHorizontal = 2131297537;
    public static final int startVertical = 2131297539;
    public static final int staticLayout = 2131297540;
    public static final int staticPostLayout = 2131297541;
    public static final int stop = 2131297550;
    public static final int stretch = 2131297551;
    public static final int submenuarrow = 2131297552;
    public static final int submit_area = 2131297553;
    public static final int tabMode = 2131297560;
    /**
     * tabs is set to 2131297568, one below tag_accessibility_actions; tabMode comes before it
     * because capital M sorts ahead of lower-case s.
     */
    public static final int tabs;
    public static final int tag_accessibility_actions = 2131297569;
    public static final int tag_accessibility_clickable_spans = 2131297570;
    public static final int tag_accessibility_heading = 2131297571;
    public static final int tag_accessibility_pane_title = 2131297572;
    public static final int tag_screen_reader_focusable = 2131297576;
    public static final int tag_transition_group = 2131297578;
    public static final int tag_unhandled_key_event_manager = 2131297579;
    public static final int tag_unhandled_key_listeners = 2131297580;
    public static final int test_checkbox_android_button_tint = 2131297582;
    public static final int test_checkbox_app_button_tint = 2131297583;
    public static final int test_radiobutton_android_button_tint = 2131297584;
    public static final int test_radiobutton_app_button_tint = 2131297585;
    public static final int text = 2131297586;
    public static final int text2 = 2131297587;
    public static final int textSpacerNoButtons = 2131297592;
    public static final int textSpacerNoTitle = 2131297593;
    public static final int textViewListaudioTime = 2131297606;
    public static final int text_input_end_icon = 2131297624;
    public static final int text_input_start_icon = 2131297626;
    public static final int textinput_counter = 2131297654;
    public static final int textinput_error = 2131297655;
    public static final int textinput_helper_text = 2131297656;
    public static final int textinput_placeholder = 2131297657;
    public static final int textinput_prefix_text = 2131297658;
    public static final int textinput_suffix_text = 2131297659;
    public static final int time = 2131297674;
    public static final int title = 2131297675;
    public static final int titleDividerNoCustom = 2131297676;
    public static final int title_template = 2131297678;
    /**
     * toolbar is assigned 2131297691, below top's 2131297710.
     */
    public static final int toolbar;
    public static final int top = 2131297710;
    public static final int topPanel = 2131297711;
    public static final int touch_outside = 2131297713;
    public static final int transition_current_scene = 2131297716;
    public static final int transition_layout_save = 2131297717;
    public static final int transition_position = 2131297718;
    public static final int transition_scene_layoutid_cache = 2131297719;
    public static final int transition_transform = 2131297720;
    public static final int triangle = 2131297721;
    /**
     * The three tv_ blank finals get 2131297749, 2131297750 and 2131297786, all between triangle
     * at 2131297721 and unchecked at 2131297886.
     */
    public static final int tv_file_absolute_path;
    public static final int tv_file_duration;
    public static final int tv_title;
    public static final int unchecked = 2131297886;
    public static final int uniform = 2131297887;
    public static final int unlabeled = 2131297888;
    public static final int up = 2131297890;
    public static final int view_offset_helper = 2131297907;
    /**
     * view_pager is set to 2131297908, one above view_offset_helper.
     */
    public static final int view_pager;
    public static final int visible = 2131297926;
    public static final int withinBounds = 2131297935;
    public static final int wrap = 2131297936;
    public static final int wrap_content = 2131297937;
    /**
     * zero_corner_chip ends the list with the highest value in the class, 2131297941.
     */
    public static final int zero_corner_chip = 2131297941;

    static {
        // These assignments run once, in textual order, during class initialization. None of them
        // reads another field, so their order among themselves does not change any result. Each
        // blank final must be assigned exactly once on this path, or the class is rejected at
        // compile time.
        activityChooseMediaButtonMerge = 2131296356;
        cancel = 2131296562;
        cl_background = 2131296601;
        cl_parent_doc_item = 2131296602;
        delete = 2131296652;
        drawer = 2131296682;
        empty_view = 2131296713;
        fragmentFilesConstraintLayoutUpLevel = 2131296762;
        iv_file = 2131296993;
        listItemFileImageButtonClose = 2131297167;
        listItemFilesImageViewListViewPlay = 2131297168;
        recycler_doc_list = 2131297389;
        recycler_file_explorer = 2131297391;
        setasringtone = 2131297489;
        share = 2131297490;
        tabs = 2131297568;
        toolbar = 2131297691;
        tv_file_absolute_path = 2131297749;
        tv_file_duration = 2131297750;
        tv_title = 2131297786;
        view_pager = 2131297908;
    }
}
