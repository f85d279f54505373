/*
 * Holds integer identifiers for animator-related resources as public static final int fields that
 * other code reads by name. There are no methods and no state beyond these fields. Within the
 * class every value is distinct, and the values ascend in declaration order. Most fields are
 * compile-time constants. Twelve are blank finals that the static block at the end fills in, which
 * changes how callers read them.
 */
package app.resources;

/**
 * @brief A facility class to provide access to the actual resources in the form of resource identifiers.
 */
public final class AnimatorResources {

	public static final int design_appbar_state_list_animator = 0x7f020000;

	public static final int design_fab_hide_motion_spec = 0x7f020001;

	/**
	 * The next declared value is 0x7f020009, so the ids are not contiguous. Never compute one id
	 * from another by adding an offset.
	 */
	public static final int design_fab_show_motion_spec = 0x7f020002;

	/**
	 * As a blank final with no initializer, this is not a constant expression. Callers read it
	 * from this class at run time instead of having it inlined. It cannot be used as a switch case
	 * label or an annotation value. It reads as 0 if accessed before the static block has run, as
	 * during a circular class initialization.
	 */
	public static final int linear_indeterminate_line1_head_interpolator;

	public static final int linear_indeterminate_line1_tail_interpolator;

	public static final int linear_indeterminate_line2_head_interpolator;

	public static final int linear_indeterminate_line2_tail_interpolator;

	public static final int m3_btn_elevated_btn_state_list_anim = 0x7f02000d;

	public static final int m3_btn_state_list_anim = 0x7f02000e;

	public static final int m3_card_elevated_state_list_anim = 0x7f02000f;

	public static final int m3_card_state_list_anim = 0x7f020010;

	public static final int m3_chip_state_list_anim = 0x7f020011;

	public static final int m3_elevated_chip_state_list_anim = 0x7f020012;

	public static final int mtrl_btn_state_list_anim = 0x7f020013;

	public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020014;

	public static final int mtrl_card_state_list_anim = 0x7f020015;

	public static final int mtrl_chip_state_list_anim = 0x7f020016;

	public static final int mtrl_extended_fab_change_size_collapse_motion_spec;

	public static final int mtrl_extended_fab_change_size_expand_motion_spec;

	public static final int mtrl_extended_fab_hide_motion_spec;

	public static final int mtrl_extended_fab_show_motion_spec;

	public static final int mtrl_extended_fab_state_list_animator = 0x7f02001b;

	public static final int mtrl_fab_hide_motion_spec;

	public static final int mtrl_fab_show_motion_spec;

	public static final int mtrl_fab_transformation_sheet_collapse_spec;

	public static final int mtrl_fab_transformation_sheet_expand_spec;

	// Assigned at class initialization, so these are not compile-time constants.
	static {
		// Each blank final must be assigned exactly once here, or the class does not compile.
		// These values keep the ascending order; for example, 0x7f020009 through 0x7f02000c sit
		// between 0x7f020002 and 0x7f02000d.
		linear_indeterminate_line1_head_interpolator = 0x7f020009;
		linear_indeterminate_line1_tail_interpolator = 0x7f02000a;
		linear_indeterminate_line2_head_interpolator = 0x7f02000b;
		linear_indeterminate_line2_tail_interpolator = 0x7f02000c;
		mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f020017;
		mtrl_extended_fab_change_size_expand_motion_spec = 0x7f020018;
		mtrl_extended_fab_hide_motion_spec = 0x7f020019;
		mtrl_extended_fab_show_motion_spec = 0x7f02001a;
		mtrl_fab_hide_motion_spec = 0x7f02001c;
		mtrl_fab_show_motion_spec = 0x7f02001d;
		mtrl_fab_transformation_sheet_collapse_spec = 0x7f02001e;
		mtrl_fab_transformation_sheet_expand_spec = 0x7f02001f;
	}

}
