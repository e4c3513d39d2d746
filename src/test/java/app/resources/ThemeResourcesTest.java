/*
 * Checks that ThemeResources reads a color state list or a drawable from a TypedArray slot in two
 * cases: the attribute holds a resource reference, or it holds a raw color. An empty slot must
 * give null. Both attribute sets are styled against the same three attributes, and drawableTop is
 * never set, so index 2 is empty in both arrays.
 */
package app.resources;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.jalneto.markterhebung.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ThemeResourcesTest {
    @Test
    public void resourceIdValueElseArraysOwnValue() {
        Application app = RuntimeEnvironment.getApplication();
        int[] attrs = {android.R.attr.textColor, android.R.attr.background, android.R.attr.drawableTop};
        // In byId, textColor refers to a color resource and background refers to a drawable
        // resource.
        TypedArray byId = app.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@color/white")
                .addAttribute(android.R.attr.background, "@drawable/home").build(), attrs);
        // A referenced color comes back as a state list whose default color is that resource's
        // color.
        assertEquals(app.getColor(R.color.white), ThemeResources.getColorStateList(app, byId, 0).getDefaultColor());
        assertNotNull(ThemeResources.getDrawable(app, byId, 1));
        assertNull(ThemeResources.getColorStateList(app, byId, 2));
        assertNull(ThemeResources.getDrawable(app, byId, 2));
        TypedArray raw = app.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "#ff112233")
                .addAttribute(android.R.attr.background, "#ff445566").build(), attrs);
        // Raw hex values carry no resource id, so the result is built from the array's own value:
        // a state list with default 0xff112233 and a ColorDrawable with color 0xff445566.
        assertEquals(0xff112233, ThemeResources.getColorStateList(app, raw, 0).getDefaultColor());
        assertEquals(0xff445566, ((ColorDrawable) ThemeResources.getDrawable(app, raw, 1)).getColor());
    }
}
