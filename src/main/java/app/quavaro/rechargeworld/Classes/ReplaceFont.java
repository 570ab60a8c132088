/*
 * Swaps one of Typeface's built-in static typefaces for a font loaded from the app's assets, for
 * the whole process.
 */
package app.quavaro.rechargeworld.Classes;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class ReplaceFont {

    /** Points the named default typeface of Typeface (e.g. "SERIF") at the font in assets. */
    public static void ReplaceDefaultFont(Context context, String nameOfFontBeingReplaced, String nameOfFontInAsset) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), nameOfFontInAsset);
        try {
            // Looks the static field up by name; an unknown name is only logged and leaves the
            // typeface unchanged. set(null, ...) works because the field is static.
            Field field = Typeface.class.getDeclaredField(nameOfFontBeingReplaced);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
