/*
 * Loads a mipmap resource by its name and tints it with a colour resource, keeping only the icon's
 * shape.
 */
package com.velrario.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class IconColorizer {
    public static Drawable getColorizedIcon(Context context, String id, int colorId){
        int color = ContextCompat.getColor(context, colorId);
        // getIdentifier returns 0 when no mipmap has this name.
        int resourceId = context.getResources().getIdentifier(id, "mipmap", context.getPackageName());
        Drawable icon = ContextCompat.getDrawable(context,resourceId);
        // mutate() gives the icon its own drawable state, so the filter does not tint other
        // drawables loaded from the same resource. SRC_IN paints the colour wherever the icon is
        // opaque.
        icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return icon;
    }
}
