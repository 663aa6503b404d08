/*
 * Checks the view binding for the main layout in two ways. Inflating it must fill the title,
 * pay-as-you-go button, image and level fields. Binding a root from which the level view was
 * removed must throw a NullPointerException that names the missing id.
 */
package com.cysatix.fx.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cysatix.fx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainBindingTest {

    @Test
    public void inflateFindsAllViewsAndBindNamesAMissingOne() {
        // Only a themed LayoutInflater is needed, and a bare Activity set up by Robolectric
        // supplies one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
        assertNotNull(binding.appTitle);
        assertNotNull(binding.btnPaygo);
        assertNotNull(binding.imageView2);
        assertNotNull(binding.level);
        // assertSame checks that the field holds the very view found by id.
        assertSame(binding.nextLevelButton, binding.getRoot().findViewById(R.id.next_level_button));

        ViewGroup root = binding.getRoot();
        // With level gone from the inflated root, bind's lookup of that required view finds
        // nothing.
        root.removeView(binding.level);
        try {
            ActivityMainBinding.bind(root);
            fail("bind should refuse a layout without level");
        } catch (NullPointerException e) {
            // The expected message spells the id as its full resource name (package, type and
            // entry), not as its number.
            assertEquals("Missing required view with ID: com.cysatix.fx:id/level", e.getMessage());
        }
    }
}
