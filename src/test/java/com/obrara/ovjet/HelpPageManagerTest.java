/*
 * Walks HelpPageManager's indoor help sequence inside a bare FrameLayout. It shows the sequence,
 * confirms that a second request is refused while a page is up, and clicks Next through every
 * page. The final click must run the end callback, clear isHelpPageExist and remove every view
 * from the parent.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPageManagerTest {

    @Test
    public void stepsThroughTheIndoorPagesAndEndsOnDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        final boolean[] ended = {false};
        HelpPageManager help = HelpPageManager.getInstance();

        assertTrue(help.showHelpPage(activity, parent, HelpPageManager.HELP_PAGE_INDOOR, () -> ended[0] = true, 0));
        // A request made while a help page is already showing returns false and leaves the first
        // sequence in place.
        assertFalse(help.showHelpPage(activity, parent, HelpPageManager.HELP_PAGE_INDOOR, null, 0));
        assertEquals(View.INVISIBLE, parent.findViewById(R.id.PrevBtn).getVisibility());

        View next = parent.findViewById(R.id.NextBtn);
        // Three clicks move through pages 2 to 4, and each still shows a HelpImage. The click
        // after page 4 ends the sequence.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            assertNotNull(parent.findViewById(R.id.HelpImage));
        }
        // Prev is invisible on the first page and visible once past it.
        assertEquals(View.VISIBLE, parent.findViewById(R.id.PrevBtn).getVisibility());
        next.performClick();
        assertTrue(ended[0]);
        assertFalse(help.isHelpPageExist());
        assertEquals(0, parent.getChildCount());
    }
}
