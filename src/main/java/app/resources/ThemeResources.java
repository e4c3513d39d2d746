/*
 * Static helpers that resolve a color state list or a drawable from a styled-attribute array. Each
 * helper tries AppCompatResources's lookup by resource id first and falls back to the array's own
 * value.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class ThemeResources {

   /**
    * Prefers AppCompatResources.getColorStateList's lookup by resource id, falling back to the array's own value when the index
    * is unset, the id is 0 or the lookup returns null.
    */
   public static ColorStateList getColorStateList(final Context context, final TypedArray typedArray, final int index) {
      if (typedArray.hasValue(index)) {
         final int resourceId = typedArray.getResourceId(index, 0);
         // An index that holds an inline value rather than a reference yields id 0 and goes
         // straight to the array's value.
         if (resourceId != 0) {
            final ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
            if (colorStateList != null) {
               return colorStateList;
            }
         }
      }
      return typedArray.getColorStateList(index);
   }

   /**
    * Follows the same order as getColorStateList. It tries the resource id through
    * AppCompatResources first, then uses the array's value when the index is unset, the id is 0 or
    * the lookup returns null.
    */
   public static Drawable getDrawable(final Context context, final TypedArray typedArray, final int index) {
      if (typedArray.hasValue(index)) {
         final int resourceId = typedArray.getResourceId(index, 0);
         if (resourceId != 0) {
            final Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
            if (drawable != null) {
               return drawable;
            }
         }
      }
      return typedArray.getDrawable(index);
   }

}
