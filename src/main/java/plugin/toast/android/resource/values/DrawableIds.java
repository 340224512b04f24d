/*
 * Groups named int constants for drawables, one public static final field each, with no methods or
 * state. Because the fields are compile-time constants, Java copies their values into every class
 * that reads them, so a changed value takes effect only once those classes are recompiled.
 */
package plugin.toast.android.resource.values;

public final class DrawableIds {
    public static final int corner = 2131165420;
    public static final int notification_action_background = 2131165533;
    public static final int notification_bg = 2131165534;
    public static final int notification_bg_low = 2131165535;
    public static final int notification_bg_low_normal = 2131165536;
    public static final int notification_bg_low_pressed = 2131165537;
    public static final int notification_bg_normal = 2131165538;
    public static final int notification_bg_normal_pressed = 2131165539;
    public static final int notification_icon_background = 2131165540;
    public static final int notification_template_icon_bg = 2131165541;
    public static final int notification_template_icon_low_bg = 2131165542;
    public static final int notification_tile_bg = 2131165543;
    public static final int notify_panel_notification_icon_bg = 2131165544;
    public static final int toast_bg = 2131165546;
}
