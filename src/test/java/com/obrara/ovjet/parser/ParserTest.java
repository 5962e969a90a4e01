/*
 * Feeds JSON answers straight into parsers through NetworkManager's private walk method, so
 * parsing is tested without a network. One test checks the list parser across two pages. The other
 * checks RelationParser's raw state and the relation changes it broadcasts, which a receiver
 * registered on the application collects.
 */
package com.obrara.ovjet.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obrara.ovjet.Constants;
import com.obrara.ovjet.data.Notification;
import com.obrara.ovjet.data.RelationInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /** Hands the answer to the parser through NetworkManager's own walk of an answer's fields. */
    private static void feed(DataParser parser, String json) throws Exception {
        Method walk = NetworkManager.class.getDeclaredMethod("walk", byte[].class, DataParser.class);
        walk.setAccessible(true);
        // Single quotes in the test JSON become double quotes here, so the strings need no
        // escaping.
        walk.invoke(NetworkManager.getInstance(), json.replace('\'', '"').getBytes("UTF-8"), parser);
    }

    @Test
    public void listParserFillsDataObjectsWithNestedActionAndKeepsEarlierPages() throws Exception {
        BaseListParser<Notification> parser = new BaseListParser<Notification>("notification", Notification.class);
        // The other key, the null list element and the unknown extra object are skipped; only the
        // one object under notification is kept from this page.
        feed(parser, "{'other':[{'token':'x'}],'notification':[{'token':'a','time':'2012-05-01','sec':17,"
                + "'action':{'type':'move_to_user','param1':'7'},'extra':{'deep':[1,2]},'check':true},null]}");
        // A second page appends to the list; here action is an array rather than an object, and
        // check is absent.
        feed(parser, "{'notification':[{'token':'b','image':null,'action':[1]}]}");

        assertEquals(2, parser.mList.size());
        Notification first = parser.mList.get(0);
        assertEquals("a", first.mToken);
        // mTime comes from sec, and mDate from the time text.
        assertEquals(17L, first.mTime);
        assertTrue(first.mCheck);
        assertEquals("move_to_user", first.mAction.mActionType);
        assertEquals("7", first.mAction.mParam1);
        Calendar c = Calendar.getInstance();
        c.setTime(first.mDate);
        assertEquals(2012, c.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
        assertEquals("b", parser.mList.get(1).mToken);
        // A non-object action leaves mAction null, and a missing check leaves mCheck false.
        assertNull(parser.mList.get(1).mAction);
        assertFalse(parser.mList.get(1).mCheck);
    }

    @Test
    public void relationStateIsBroadcastAsTheRelationOfTheRequestedObject() throws Exception {
        final ArrayList<RelationInfo> got = new ArrayList<RelationInfo>();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ArrayList<RelationInfo> list = intent.getParcelableArrayListExtra(Constants.EXTRA_RELATION);
                got.addAll(list);
            }
        }, new IntentFilter(Constants.ACTION_RELATION_CHANGED));

        // The type and id given here are the ones the broadcast reports.
        RelationParser parser = new RelationParser("user", 42);
        feed(parser, "{'result':{'state':'already friend','other':{'x':1}}}");
        feed(new RelationParser("object", 9), "{'result':{'state':'followed'}}");
        feed(new RelationParser("object", 10), "{'result':{'state':'blocked'}}");
        // Idling the main looper delivers the three broadcasts to the receiver.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        // mState keeps the answer's text as given, while the broadcast carries it mapped: already
        // friend becomes friend, followed stays followed, and blocked becomes none.
        assertEquals("already friend", parser.mState);
        assertEquals(3, got.size());
        assertEquals("user", got.get(0).mType);
        assertEquals(42, got.get(0).mId);
        assertEquals("friend", got.get(0).mRelation);
        assertEquals("followed", got.get(1).mRelation);
        assertEquals("none", got.get(2).mRelation);
    }
}
