package net.steamcrafted.materialiconlib;

/** Stand-in for the material icon library's drawable builder (not served): the icon names used. */
public class MaterialDrawableBuilder {
    /**
     * Two of the library's many icons.
     */
    public enum IconValue {
        ACCOUNT_ALERT,
        ACCOUNT_CHECK
    }
}
