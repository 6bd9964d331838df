/*
 * Holds named int constants for animator entries so other code can refer to each one by name;
 * there are no methods or state. Names run alphabetically and the values rise in the same order,
 * though not contiguously.
 */
package app.resources;

/**
 * Abstract, so new AnimatorResources() does not compile; every field is static and is read without
 * an instance.
 */
public abstract class AnimatorResources {

    /**
     * A static final int set from a literal is a constant expression, so javac copies the value
     * into each class that reads it; a changed value reaches those classes only when they are
     * recompiled.
     */
    public static final int design_appbar_state_list_animator = 0x7f020008;

    public static final int design_fab_hide_motion_spec = 0x7f020009;

    public static final int design_fab_show_motion_spec = 0x7f02000a;

    /**
     * The values jump from 0x7f02000a to 0x7f02000c, so no field holds 0x7f02000b; one constant
     * cannot be found by adding one to its neighbour.
     */
    public static final int fragment_close_enter = 0x7f02000c;

    public static final int fragment_close_exit = 0x7f02000d;

    public static final int fragment_fade_enter = 0x7f02000e;

    public static final int fragment_fade_exit = 0x7f02000f;

    public static final int fragment_open_enter = 0x7f020010;

    public static final int fragment_open_exit = 0x7f020011;

    /**
     * Another jump, from 0x7f020011 to 0x7f020016, leaves four values with no field in this class.
     */
    public static final int m3_appbar_state_list_animator = 0x7f020016;

    public static final int m3_btn_elevated_btn_state_list_anim = 0x7f020017;

    public static final int m3_btn_state_list_anim = 0x7f020018;

    public static final int m3_card_elevated_state_list_anim = 0x7f020019;

    public static final int m3_card_state_list_anim = 0x7f02001a;

    public static final int m3_chip_state_list_anim = 0x7f02001b;

    public static final int m3_elevated_chip_state_list_anim = 0x7f02001c;

    public static final int m3_extended_fab_change_size_collapse_motion_spec = 0x7f02001d;

    public static final int m3_extended_fab_change_size_expand_motion_spec = 0x7f02001e;

    public static final int m3_extended_fab_hide_motion_spec = 0x7f02001f;

    public static final int m3_extended_fab_show_motion_spec = 0x7f020020;

    public static final int m3_extended_fab_state_list_animator = 0x7f020021;

    public static final int mtrl_btn_state_list_anim = 0x7f020022;

    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020023;

    public static final int mtrl_card_state_list_anim = 0x7f020024;

    public static final int mtrl_chip_state_list_anim = 0x7f020025;

    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f020026;

    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f020027;

    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f020028;

    public static final int mtrl_extended_fab_show_motion_spec = 0x7f020029;

    public static final int mtrl_extended_fab_state_list_animator = 0x7f02002a;

    public static final int mtrl_fab_hide_motion_spec = 0x7f02002b;

    public static final int mtrl_fab_show_motion_spec = 0x7f02002c;

    public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f02002d;

    public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f02002e;

}
