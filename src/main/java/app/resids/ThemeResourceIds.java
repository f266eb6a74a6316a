/*
 * Holds four int identifiers as public compile-time constants, so callers get the values inlined
 * when they compile.
 */
package app.resids;

public final class ThemeResourceIds {
    
    public static final int themeId = 2131820552;
    
    public static final int baseWidgetId = 2131821065;
    
    public static final int floatButtonWidgetId = 2131821077;
    
    public static final int plusButtonWidgetId = 2131821078;


}
