/*
 * Maps each drawable name to a fixed int so callers can refer to entries by name; the class has no
 * methods or state beyond these constants. Names run alphabetically and the values rise with them.
 * Every value shares the high bits 0x7f08 and differs only in the low part, with many holes
 * between runs. As constant expressions, the values are inlined into each class that reads them,
 * so a change here takes effect there only after those classes are rebuilt.
 */
package app.resources;

/**
 * Abstract, so new DrawableResources() does not compile; all fields are static and need no
 * instance.
 */
public abstract class DrawableResources {

    /**
     * Each value is a constant expression, so it can serve as a case label in a switch, which a
     * computed or non-final field could not.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08007e;

    public static final int abc_action_bar_item_background_material = 0x7f08007f;

    public static final int abc_btn_borderless_material = 0x7f080080;

    public static final int abc_btn_check_material = 0x7f080081;

    public static final int abc_btn_check_material_anim = 0x7f080082;

    /**
     * The _000 and _015 suffixes belong only to the names: the two fields hold the consecutive
     * values 0x7f080083 and 0x7f080084, with no arithmetic link to those digits.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080083;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080084;

    public static final int abc_btn_colored_material = 0x7f080085;

    public static final int abc_btn_default_mtrl_shape = 0x7f080086;

    public static final int abc_btn_radio_material = 0x7f080087;

    public static final int abc_btn_radio_material_anim = 0x7f080088;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080089;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08008a;

    /**
     * Likewise _00001 and _00012 sit on the adjacent values 0x7f08008b and 0x7f08008c; placement
     * follows the text of the name, not the number inside it.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08008b;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08008c;

    public static final int abc_cab_background_internal_bg = 0x7f08008d;

    public static final int abc_cab_background_top_material = 0x7f08008e;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08008f;

    public static final int abc_control_background_material = 0x7f080090;

    public static final int abc_dialog_material_background = 0x7f080091;

    public static final int abc_edit_text_material = 0x7f080092;

    public static final int abc_ic_ab_back_material = 0x7f080093;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080094;

    public static final int abc_ic_clear_material = 0x7f080095;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080096;

    public static final int abc_ic_go_search_api_material = 0x7f080097;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080098;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080099;

    public static final int abc_ic_menu_overflow_material = 0x7f08009a;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08009b;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08009c;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08009d;

    public static final int abc_ic_search_api_material = 0x7f08009e;

    public static final int abc_ic_voice_search_api_material = 0x7f08009f;

    public static final int abc_item_background_holo_dark = 0x7f0800a0;

    public static final int abc_item_background_holo_light = 0x7f0800a1;

    public static final int abc_list_divider_material = 0x7f0800a2;

    public static final int abc_list_divider_mtrl_alpha = 0x7f0800a3;

    public static final int abc_list_focused_holo = 0x7f0800a4;

    public static final int abc_list_longpressed_holo = 0x7f0800a5;

    public static final int abc_list_pressed_holo_dark = 0x7f0800a6;

    public static final int abc_list_pressed_holo_light = 0x7f0800a7;

    public static final int abc_list_selector_background_transition_holo_dark = 0x7f0800a8;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f0800a9;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f0800aa;

    public static final int abc_list_selector_disabled_holo_light = 0x7f0800ab;

    public static final int abc_list_selector_holo_dark = 0x7f0800ac;

    public static final int abc_list_selector_holo_light = 0x7f0800ad;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0800ae;

    public static final int abc_popup_background_mtrl_mult = 0x7f0800af;

    public static final int abc_ratingbar_indicator_material = 0x7f0800b0;

    public static final int abc_ratingbar_material = 0x7f0800b1;

    public static final int abc_ratingbar_small_material = 0x7f0800b2;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800b3;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800b4;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800b5;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800b6;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800b7;

    public static final int abc_seekbar_thumb_material = 0x7f0800b8;

    public static final int abc_seekbar_tick_mark_material = 0x7f0800b9;

    public static final int abc_seekbar_track_material = 0x7f0800ba;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f0800bb;

    public static final int abc_spinner_textfield_background_material = 0x7f0800bc;

    public static final int abc_star_black_48dp = 0x7f0800bd;

    public static final int abc_star_half_black_48dp = 0x7f0800be;

    public static final int abc_switch_thumb_material = 0x7f0800bf;

    public static final int abc_switch_track_mtrl_alpha = 0x7f0800c0;

    public static final int abc_tab_indicator_material = 0x7f0800c1;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f0800c2;

    public static final int abc_text_cursor_material = 0x7f0800c3;

    public static final int abc_text_select_handle_left_mtrl = 0x7f0800c4;

    public static final int abc_text_select_handle_middle_mtrl = 0x7f0800c5;

    public static final int abc_text_select_handle_right_mtrl = 0x7f0800c6;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f0800c7;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f0800c8;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0800c9;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0800ca;

    public static final int abc_textfield_search_material = 0x7f0800cb;

    public static final int abc_vector_test = 0x7f0800cc;

    /**
     * Between abc_vector_test at 0x7f0800cc and this field at 0x7f0800ea the difference is 0x1e,
     * so the 29 values in between have no field here; stepping by one from a value does not always
     * land on a declared constant.
     */
    public static final int avd_hide_password = 0x7f0800ea;

    public static final int avd_show_password = 0x7f0800eb;

    /**
     * The four btn_checkbox fields take the run 0x7f080104 through 0x7f080107 and the four
     * btn_radio fields take 0x7f080114 through 0x7f080117; the 12 values between the two runs have
     * no field here.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080104;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080105;

    public static final int btn_checkbox_unchecked_mtrl = 0x7f080106;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080107;

    public static final int btn_radio_off_mtrl = 0x7f080114;

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080115;

    public static final int btn_radio_on_mtrl = 0x7f080116;

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080117;

    /**
     * The five design_ fields are consecutive, 0x7f08016d through 0x7f080171, after a jump of
     * 0x56, or 86, from btn_radio_on_to_off_mtrl_animation.
     */
    public static final int design_fab_background = 0x7f08016d;

    public static final int design_ic_visibility = 0x7f08016e;

    public static final int design_ic_visibility_off = 0x7f08016f;

    public static final int design_password_eye = 0x7f080170;

    public static final int design_snackbar_background = 0x7f080171;

    /**
     * The ic_ fields are widely spaced: ic_arrow_back_black_24 at 0x7f080226 and ic_clear_black_24
     * at 0x7f080289 differ by 0x63, or 99, while ic_clear_black_24 and ic_clock_black_24dp differ
     * by only 2.
     */
    public static final int ic_arrow_back_black_24 = 0x7f080226;

    public static final int ic_clear_black_24 = 0x7f080289;

    public static final int ic_clock_black_24dp = 0x7f08028b;

    public static final int ic_keyboard_black_24dp = 0x7f080331;

    public static final int ic_m3_chip_check = 0x7f080341;

    public static final int ic_m3_chip_checked_circle = 0x7f080342;

    public static final int ic_m3_chip_close = 0x7f080343;

    public static final int ic_mtrl_checked_circle = 0x7f080352;

    public static final int ic_mtrl_chip_checked_black = 0x7f080353;

    public static final int ic_mtrl_chip_checked_circle = 0x7f080354;

    public static final int ic_mtrl_chip_close_circle = 0x7f080355;

    public static final int ic_search_black_24 = 0x7f0803c3;

    /**
     * From here the twelve m3_ fields fill 0x7f080457 through 0x7f080462 without a hole, one value
     * per name in alphabetical order.
     */
    public static final int m3_appbar_background = 0x7f080457;

    public static final int m3_avd_hide_password = 0x7f080458;

    public static final int m3_avd_show_password = 0x7f080459;

    public static final int m3_bottom_sheet_drag_handle = 0x7f08045a;

    public static final int m3_password_eye = 0x7f08045b;

    public static final int m3_popupmenu_background_overlay = 0x7f08045c;

    public static final int m3_radiobutton_ripple = 0x7f08045d;

    public static final int m3_selection_control_ripple = 0x7f08045e;

    public static final int m3_tabs_background = 0x7f08045f;

    public static final int m3_tabs_line_indicator = 0x7f080460;

    public static final int m3_tabs_rounded_line_indicator = 0x7f080461;

    public static final int m3_tabs_transparent_background = 0x7f080462;

    /**
     * material_cursor_drawable at 0x7f080465 follows 0x7f080462 with two values skipped; the ten
     * material_ fields then run without holes up to 0x7f08046e.
     */
    public static final int material_cursor_drawable = 0x7f080465;

    public static final int material_ic_calendar_black_24dp = 0x7f080466;

    public static final int material_ic_clear_black_24dp = 0x7f080467;

    public static final int material_ic_edit_black_24dp = 0x7f080468;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080469;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f08046a;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08046b;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08046c;

    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08046d;

    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08046e;

    /**
     * The 37 mtrl_ fields from here to mtrl_tabs_default_indicator fill 0x7f080480 through
     * 0x7f0804a4 without a gap, the longest unbroken run in the class.
     */
    public static final int mtrl_bottomsheet_drag_handle = 0x7f080480;

    public static final int mtrl_checkbox_button = 0x7f080481;

    public static final int mtrl_checkbox_button_checked_unchecked = 0x7f080482;

    public static final int mtrl_checkbox_button_icon = 0x7f080483;

    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080484;

    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080485;

    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080486;

    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080487;

    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080488;

    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080489;

    public static final int mtrl_checkbox_button_unchecked_checked = 0x7f08048a;

    public static final int mtrl_dialog_background = 0x7f08048b;

    public static final int mtrl_dropdown_arrow = 0x7f08048c;

    public static final int mtrl_ic_arrow_drop_down = 0x7f08048d;

    public static final int mtrl_ic_arrow_drop_up = 0x7f08048e;

    public static final int mtrl_ic_cancel = 0x7f08048f;

    public static final int mtrl_ic_check_mark = 0x7f080490;

    public static final int mtrl_ic_checkbox_checked = 0x7f080491;

    public static final int mtrl_ic_checkbox_unchecked = 0x7f080492;

    public static final int mtrl_ic_error = 0x7f080493;

    public static final int mtrl_ic_indeterminate = 0x7f080494;

    public static final int mtrl_navigation_bar_item_background = 0x7f080495;

    public static final int mtrl_popupmenu_background = 0x7f080496;

    public static final int mtrl_popupmenu_background_overlay = 0x7f080497;

    /**
     * The ten mtrl_switch_thumb fields take 0x7f080498 through 0x7f0804a1. Their order comes from
     * sorting the suffixes as text, so a checked or pressed variant has no fixed offset from the
     * plain thumb.
     */
    public static final int mtrl_switch_thumb = 0x7f080498;

    public static final int mtrl_switch_thumb_checked = 0x7f080499;

    public static final int mtrl_switch_thumb_checked_pressed = 0x7f08049a;

    public static final int mtrl_switch_thumb_checked_unchecked = 0x7f08049b;

    public static final int mtrl_switch_thumb_pressed = 0x7f08049c;

    public static final int mtrl_switch_thumb_pressed_checked = 0x7f08049d;

    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f08049e;

    public static final int mtrl_switch_thumb_unchecked = 0x7f08049f;

    public static final int mtrl_switch_thumb_unchecked_checked = 0x7f0804a0;

    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f0804a1;

    public static final int mtrl_switch_track = 0x7f0804a2;

    public static final int mtrl_switch_track_decoration = 0x7f0804a3;

    public static final int mtrl_tabs_default_indicator = 0x7f0804a4;

    /**
     * navigation_empty_icon at 0x7f0804ad follows mtrl_tabs_default_indicator at 0x7f0804a4,
     * leaving eight values with no field.
     */
    public static final int navigation_empty_icon = 0x7f0804ad;

    public static final int notification_action_background = 0x7f0804bb;

    public static final int notification_bg = 0x7f0804bc;

    public static final int notification_bg_low = 0x7f0804bd;

    public static final int notification_bg_low_normal = 0x7f0804be;

    public static final int notification_bg_low_pressed = 0x7f0804bf;

    public static final int notification_bg_normal = 0x7f0804c0;

    public static final int notification_bg_normal_pressed = 0x7f0804c1;

    /**
     * notification_icon_background at 0x7f0804c3 skips 0x7f0804c2, and
     * notification_template_icon_bg at 0x7f0804c6 skips two more, so names with a shared prefix
     * need not hold adjacent values.
     */
    public static final int notification_icon_background = 0x7f0804c3;

    public static final int notification_template_icon_bg = 0x7f0804c6;

    public static final int notification_template_icon_low_bg = 0x7f0804c7;

    public static final int notification_tile_bg = 0x7f0804c8;

    public static final int notify_panel_notification_icon_bg = 0x7f0804c9;

    /**
     * The widest gap in the class comes before this field: 0x7f080584 minus 0x7f0804c9 is 0xbb, or
     * 187.
     */
    public static final int test_level_drawable = 0x7f080584;

    public static final int tooltip_frame_dark = 0x7f08058d;

    /**
     * tooltip_frame_light holds the largest value in the class, 0x7f08058e, and
     * abc_ab_share_pack_mtrl_alpha holds the smallest, 0x7f08007e.
     */
    public static final int tooltip_frame_light = 0x7f08058e;

}
