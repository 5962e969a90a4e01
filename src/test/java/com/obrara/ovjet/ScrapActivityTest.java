/*
 * Exercises saving and listing scraps through the static pending scrap that ScrapActivity holds in
 * mScrapData and mScrapImage. Each test fills that state with pending and then saves it, either
 * through ScrapSaveActivity's Save button or by calling saveCurrentScrap directly. It then builds
 * ScrapActivity to check its list. The first test follows one scrap from saving, through its list
 * row and click, to the preview intent and loadScrap. The second saves three scraps, removes the
 * first, and checks the count and order of the rest.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.ovjet.Data.ScrapData;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrapActivityTest {

    /**
     * Replaces the pending scrap with one dated at the given millisecond time and holding one
     * ObjectInfo built from (1, 7), plus a three-byte image. The first test later reads id 7 back
     * from the loaded scrap, so the id is the second argument.
     */
    private static void pending(long time) {
        ScrapActivity.mScrapData = new ScrapData();
        ScrapActivity.mScrapData.date = new Date(time);
        ScrapActivity.mScrapData.objectList.add(new ScrapData.ObjectInfo(1, 7));
        ScrapActivity.mScrapImage = new byte[] { 1, 2, 3 };
    }

    @Test
    public void savedScrapIsListedAndOpens() {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        pending(1000L);
        ScrapSaveActivity save = Robolectric.buildActivity(ScrapSaveActivity.class).setup().get();
        ((EditText) save.findViewById(R.id.TitleEdit)).setText("Lunch place");
        save.findViewById(R.id.SaveBtn).performClick();
        // A successful save must end with RESULT_OK and must also set the static pending scrap
        // back to null.
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertNull(ScrapActivity.mScrapData);

        ScrapActivity list = Robolectric.buildActivity(ScrapActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.scrapList);
        // Gives the list a 480 by 800 frame before its rows are built and clicked.
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
        assertEquals(1, view.getAdapter().getCount());
        TextView title = (TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.ScrapTitle);
        assertEquals("Lunch place", title.getText().toString());
        // Clicking row 0 must start ScrapPreviewActivity with the saved file's name in the
        // "ScrapFile" extra, which loadScrap then reads back.
        view.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ScrapPreviewActivity.class.getName(), open.getComponent().getClassName());
        ScrapData loaded = ScrapActivity.loadScrap(list, open.getStringExtra("ScrapFile"));
        assertEquals(7, loaded.objectList.get(0).id);
    }

    @Test
    public void oldestScrapGoesFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // Saves three scraps dated 1000, 2000 and 3000 ms and titled "scrap 1" to "scrap 3".
        for (long t = 1; t <= 3; t++) {
            pending(t * 1000L);
            ScrapActivity.mScrapData.title = "scrap " + t;
            ScrapActivity.saveCurrentScrap(context);
        }
        // Afterwards only "scrap 2" and "scrap 3" remain, so the oldest one is the one removed.
        ScrapActivity.removeFirstScrap(context);

        assertEquals(2, ScrapActivity.getScrapCount(context));
        ScrapActivity list = Robolectric.buildActivity(ScrapActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.scrapList);
        // newest first
        assertEquals("scrap 3", ScrapActivity.loadScrap(context, (String) view.getAdapter().getItem(0)).title);
        assertEquals("scrap 2", ScrapActivity.loadScrap(context, (String) view.getAdapter().getItem(1)).title);
    }
}
