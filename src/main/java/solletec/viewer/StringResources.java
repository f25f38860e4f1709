/*
 * Holds named int constants, one per string name, for the viewer code to refer to by name. Most
 * fields are set where they are declared, which makes them compile-time constants that the
 * compiler copies into any class using them. Ten are blank finals set in the static initializer,
 * so each read goes through this class at run time. Values rise with declaration order, are all
 * distinct and leave gaps.
 */
package solletec.viewer;

public final class StringResources {

    /**
     * The abc fields run without gaps from 2131492864 to 2131492902, one value per field in
     * declaration order.
     */
    public static final int abc_action_bar_home_description = 2131492864;
    public static final int abc_action_bar_up_description = 2131492865;
    public static final int abc_action_menu_overflow_description = 2131492866;
    public static final int abc_action_mode_done = 2131492867;
    public static final int abc_activity_chooser_view_see_all = 2131492868;
    public static final int abc_activitychooserview_choose_application = 2131492869;
    public static final int abc_capital_off = 2131492870;
    public static final int abc_capital_on = 2131492871;
    public static final int abc_font_family_body_1_material = 2131492872;
    public static final int abc_font_family_body_2_material = 2131492873;
    public static final int abc_font_family_button_material = 2131492874;
    public static final int abc_font_family_caption_material = 2131492875;
    public static final int abc_font_family_display_1_material = 2131492876;
    public static final int abc_font_family_display_2_material = 2131492877;
    public static final int abc_font_family_display_3_material = 2131492878;
    public static final int abc_font_family_display_4_material = 2131492879;
    public static final int abc_font_family_headline_material = 2131492880;
    public static final int abc_font_family_menu_material = 2131492881;
    public static final int abc_font_family_subhead_material = 2131492882;
    public static final int abc_font_family_title_material = 2131492883;
    public static final int abc_menu_alt_shortcut_label = 2131492884;
    public static final int abc_menu_ctrl_shortcut_label = 2131492885;
    public static final int abc_menu_delete_shortcut_label = 2131492886;
    public static final int abc_menu_enter_shortcut_label = 2131492887;
    public static final int abc_menu_function_shortcut_label = 2131492888;
    public static final int abc_menu_meta_shortcut_label = 2131492889;
    public static final int abc_menu_shift_shortcut_label = 2131492890;
    public static final int abc_menu_space_shortcut_label = 2131492891;
    public static final int abc_menu_sym_shortcut_label = 2131492892;
    public static final int abc_prepend_shortcut_label = 2131492893;
    public static final int abc_search_hint = 2131492894;
    public static final int abc_searchview_description_clear = 2131492895;
    public static final int abc_searchview_description_query = 2131492896;
    public static final int abc_searchview_description_search = 2131492897;
    public static final int abc_searchview_description_submit = 2131492898;
    public static final int abc_searchview_description_voice = 2131492899;
    public static final int abc_shareactionprovider_share_with = 2131492900;
    public static final int abc_shareactionprovider_share_with_application = 2131492901;
    public static final int abc_toolbar_collapse_description = 2131492902;
    /**
     * A blank final whose value comes from the static initializer; because it is not a constant
     * expression it cannot serve as a switch case label or annotation value.
     */
    public static final int allow;

    /**
     * The values jump from 2131492903, given to allow, to 2131492910 here; the numbers in between
     * belong to no field in this class.
     */
    public static final int clothes = 2131492910;
    /**
     * The common fields run without gaps from 2131492912 to 2131492929.
     */
    public static final int common_google_play_services_enable_button = 2131492912;
    public static final int common_google_play_services_enable_text = 2131492913;
    public static final int common_google_play_services_enable_title = 2131492914;
    public static final int common_google_play_services_install_button = 2131492915;
    public static final int common_google_play_services_install_text = 2131492916;
    public static final int common_google_play_services_install_title = 2131492917;
    public static final int common_google_play_services_notification_channel_name = 2131492918;
    public static final int common_google_play_services_notification_ticker = 2131492919;
    public static final int common_google_play_services_unknown_issue = 2131492920;
    public static final int common_google_play_services_unsupported_text = 2131492921;
    public static final int common_google_play_services_update_button = 2131492922;
    public static final int common_google_play_services_update_text = 2131492923;
    public static final int common_google_play_services_update_title = 2131492924;
    public static final int common_google_play_services_updating_text = 2131492925;
    public static final int common_google_play_services_wear_update_text = 2131492926;
    public static final int common_open_on_phone = 2131492927;
    public static final int common_signin_button_text = 2131492928;
    public static final int common_signin_button_text_long = 2131492929;
    /**
     * Together with the blank finals that follow, it takes its value in the static initializer,
     * and the ordering of values still holds there.
     */
    public static final int dialog_save;

    public static final int error_field_empty;
    public static final int error_save;
    public static final int extwo_n;
    /**
     * A constant set in place, unlike its blank-final neighbours, so users get the value copied in
     * at compile time.
     */
    public static final int filename = 2131492959;
    public static final int permission_msg;
    public static final int refuse;
    public static final int render_info = 2131492981;
    /**
     * The s fields are consecutive from 2131492982 to 2131492988, sitting between render_info and
     * save.
     */
    public static final int s1 = 2131492982;
    public static final int s2 = 2131492983;
    public static final int s3 = 2131492984;
    public static final int s4 = 2131492985;
    public static final int s5 = 2131492986;
    public static final int s6 = 2131492987;
    public static final int s7 = 2131492988;
    public static final int save;
    public static final int search_menu_title = 2131492991;
    public static final int share = 2131492993;

    public static final int share_via;
    public static final int skin_saved;
    /**
     * The last field and the largest value in the class.
     */
    public static final int status_bar_notification_info_overflow = 2131493005;

    static {
        // Runs once when the class initializes; none of these assignments reads another field, so
        // their order does not matter. The compiler rejects any blank final field above that is
        // not assigned exactly once here.
        allow = 2131492903;
        dialog_save = 2131492937;
        error_field_empty = 2131492944;
        error_save = 2131492947;
        extwo_n = 2131492954;
        permission_msg = 2131492977;
        refuse = 2131492980;
        save = 2131492989;
        share_via = 2131492996;
        skin_saved = 2131493002;
    }
}
