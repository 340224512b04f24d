/*
 * Named int constants for view ids, one field each, with no behavior. The fields are listed in the
 * string order of their names, and their values ascend in that same order, with gaps between some
 * neighbours. As compile-time constants, their values are copied into every class that reads them,
 * so a change requires rebuilding those classes.
 */
package plugin.toast.android.resource.values;

/**
 * Declared final, so it cannot be subclassed; all its members are static, so no instance is needed
 * to read them.
 */
public final class ViewIds {
    /**
     * The accessibility entries from here to accessibility_custom_action_9 take 33 consecutive
     * values, 2131230726 through 2131230758, one per field.
     */
    public static final int accessibility_action_clickable_span = 2131230726;
    /**
     * The custom action names run in string order, not numeric order, which is why _10 through _19
     * come right after _1 and before _2.
     */
    public static final int accessibility_custom_action_0 = 2131230727;
    public static final int accessibility_custom_action_1 = 2131230728;
    public static final int accessibility_custom_action_10 = 2131230729;
    public static final int accessibility_custom_action_11 = 2131230730;
    public static final int accessibility_custom_action_12 = 2131230731;
    public static final int accessibility_custom_action_13 = 2131230732;
    public static final int accessibility_custom_action_14 = 2131230733;
    public static final int accessibility_custom_action_15 = 2131230734;
    public static final int accessibility_custom_action_16 = 2131230735;
    public static final int accessibility_custom_action_17 = 2131230736;
    public static final int accessibility_custom_action_18 = 2131230737;
    public static final int accessibility_custom_action_19 = 2131230738;
    public static final int accessibility_custom_action_2 = 2131230739;
    public static final int accessibility_custom_action_20 = 2131230740;
    public static final int accessibility_custom_action_21 = 2131230741;
    public static final int accessibility_custom_action_22 = 2131230742;
    public static final int accessibility_custom_action_23 = 2131230743;
    public static final int accessibility_custom_action_24 = 2131230744;
    public static final int accessibility_custom_action_25 = 2131230745;
    public static final int accessibility_custom_action_26 = 2131230746;
    public static final int accessibility_custom_action_27 = 2131230747;
    public static final int accessibility_custom_action_28 = 2131230748;
    public static final int accessibility_custom_action_29 = 2131230749;
    public static final int accessibility_custom_action_3 = 2131230750;
    public static final int accessibility_custom_action_30 = 2131230751;
    public static final int accessibility_custom_action_31 = 2131230752;
    public static final int accessibility_custom_action_4 = 2131230753;
    public static final int accessibility_custom_action_5 = 2131230754;
    public static final int accessibility_custom_action_6 = 2131230755;
    public static final int accessibility_custom_action_7 = 2131230756;
    public static final int accessibility_custom_action_8 = 2131230757;
    public static final int accessibility_custom_action_9 = 2131230758;
    /**
     * After the accessibility block the values jump from 2131230758 to 2131230767. Adjacent fields
     * are not always one apart, so no value can be derived from its neighbour.
     */
    public static final int action_container = 2131230767;
    public static final int action_divider = 2131230769;
    public static final int action_image = 2131230770;
    public static final int action_text = 2131230776;
    public static final int actions = 2131230777;
    public static final int async = 2131230794;
    public static final int blocking = 2131230798;
    public static final int chronometer = 2131230815;
    public static final int dialog_button = 2131230837;
    public static final int forever = 2131230848;
    public static final int icon = 2131230853;
    public static final int icon_group = 2131230854;
    public static final int info = 2131230858;
    public static final int italic = 2131230860;
    public static final int line1 = 2131230865;
    public static final int line3 = 2131230866;
    public static final int normal = 2131230877;
    public static final int notification_background = 2131230878;
    public static final int notification_main_column = 2131230879;
    public static final int notification_main_column_container = 2131230880;
    public static final int right_icon = 2131230891;
    public static final int right_side = 2131230892;
    /**
     * The tag_ fields run 2131230925 to 2131230928 and then skip to 2131230932, 2131230934 and
     * onward, again leaving gaps.
     */
    public static final int tag_accessibility_actions = 2131230925;
    public static final int tag_accessibility_clickable_spans = 2131230926;
    public static final int tag_accessibility_heading = 2131230927;
    public static final int tag_accessibility_pane_title = 2131230928;
    public static final int tag_screen_reader_focusable = 2131230932;
    public static final int tag_transition_group = 2131230934;
    public static final int tag_unhandled_key_event_manager = 2131230935;
    public static final int tag_unhandled_key_listeners = 2131230936;
    public static final int text = 2131230938;
    public static final int text2 = 2131230939;
    public static final int time = 2131230942;
    /**
     * title holds the largest value in the class, 2131230943, and is the last field in listing
     * order.
     */
    public static final int title = 2131230943;
}
