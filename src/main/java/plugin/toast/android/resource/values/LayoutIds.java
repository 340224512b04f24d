/*
 * Named int constants for layouts, with no behavior. The values ascend in listing order, and as
 * compile-time constants they are copied into the classes that read them, so those classes must be
 * recompiled after any change.
 */
package plugin.toast.android.resource.values;

public final class LayoutIds {
    public static final int custom_dialog = 2131427365;
    public static final int notification_action = 2131427383;
    public static final int notification_action_tombstone = 2131427384;
    public static final int notification_template_custom_big = 2131427391;
    public static final int notification_template_icon_group = 2131427392;
    public static final int notification_template_part_chronometer = 2131427396;
    public static final int notification_template_part_time = 2131427397;
    public static final int toast_custom = 2131427402;
}
