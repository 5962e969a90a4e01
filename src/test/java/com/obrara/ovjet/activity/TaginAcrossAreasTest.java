/*
 * Calls NetworkManager directly, with no screens, to check that a tag-in posted to a place reads
 * back the same way through its thread, the place's timeline and the signed-in user's timeline.
 * Every request reports to mListener, and done() clears the last event and waits until a new one
 * arrives. So each helper sends one request and returns once its parser holds the reply. signUp
 * creates a fresh user and installs that user's token, and the requests after it depend on that
 * token. Stored.place adds places to the server directly.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.SignInActivityTest.await;
import static com.obrara.ovjet.activity.SignInActivityTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.data.TimelineInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.NewsListParser;
import com.obrara.ovjet.parser.SignInResultParser;
import com.obrara.ovjet.parser.TaginParser;
import com.obrara.ovjet.parser.ThreadParser;
import com.obrara.ovjet.parser.TimelineAtMeListParser;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.stub.server.Stored;
import com.obrara.stub.server.StubServer;

/** A tag-in posted through the object area, as the talk area's thread and the timelines see it. */
@RunWith(RobolectricTestRunner.class)
public class TaginAcrossAreasTest {
    private StubServer mServer;
    private String mEvent;
    /**
     * Keeps only the name of the latest event; the error code, the parser and progress reports are
     * ignored, so results are read from the parsers passed in.
     */
    private final NetworkEventListener mListener = new NetworkEventListener() {
        public void onNetworkEvent(String event, int err, DataParser parser) {
            mEvent = event;
        }

        public void onProgress(DataParser parser, int percent) {
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        // The token is cleared here because signUp leaves it set on the shared singleton.
        NetworkManager.getInstance().setToken(null, null);
        mServer.stop();
    }

    private String done() throws InterruptedException {
        // Cleared so that an event from an earlier request is not mistaken for this one's reply.
        mEvent = null;
        await(() -> mEvent != null);
        return mEvent;
    }

    private void signUp() throws Exception {
        String id = unique("u");
        SignInResultParser p = new SignInResultParser();
        // The password is sent as the MD5 hash from Base64Coder, not as plain text.
        NetworkManager.getInstance().reqSignUp(mListener, id, unique("n"), Base64Coder.getMD5HashString("secret1"), id + "@mail.example", p);
        done();
        // Later requests run as this user only after the token pair from the reply is installed.
        NetworkManager.getInstance().setToken(p.mToken, p.mTokenSecret);
    }

    private TagInMessage tagIn(int place, String msg) throws Exception {
        TaginParser p = new TaginParser();
        // Only the place and the message are given; the other arguments are null or false, with
        // "Android" as the client string. The parsed message is returned so its id can be reused.
        NetworkManager.getInstance().reqTagIn(mListener, place, null, msg, null, false, "Android", null, p);
        done();
        return p.mMsg;
    }

    /**
     * Reduces tag-ins to their content strings so a whole page can be compared with one
     * List.equals.
     */
    private static List<String> contents(List<TagInMessage> list) {
        List<String> out = new ArrayList<String>();
        for (TagInMessage m : list) {
            out.add(m.mContent);
        }
        return out;
    }

    @Test
    public void postedTaginTakesCommentsAndLikesInItsThread() throws Exception {
        signUp();
        // The returned place id is used to post, and the tag-in's id comes from the parsed reply.
        String id = tagIn(Stored.place(unique("Park"), 37.5f, 127f, 1), "hello").mId;
        NetworkManager.getInstance().reqComment(mListener, id, "nice", false, "Android", null);
        done();
        NetworkManager.getInstance().reqLike(mListener, id, null);
        done();

        ThreadParser thread = new ThreadParser();
        NetworkManager.getInstance().reqGetThread(mListener, id, 0, 10, thread);
        done();
        assertEquals(id, thread.mTaginMsg.mId);
        assertEquals("hello", thread.mTaginMsg.mContent);
        // Only one comment was posted, so it is at index 0.
        assertEquals("nice", thread.mTaginMsg.mCommentList.get(0).mComment);
        assertEquals(1, thread.mTaginMsg.mLikeCount);
    }

    @Test
    public void objectTimelineListsItsTaginsNewestFirstByPage() throws Exception {
        signUp();
        // Both places have the same coordinates, so the tag-in on cafe checks that a place
        // timeline filters by place and not by location.
        int park = Stored.place(unique("Park"), 37.5f, 127f, 1), cafe = Stored.place(unique("Cafe"), 37.5f, 127f, 1);
        tagIn(park, "first");
        tagIn(cafe, "elsewhere");
        tagIn(park, "second");

        NewsListParser page = new NewsListParser();
        // The page size is 1 and the cursor 0 starts from the newest, so with "first" then
        // "second" posted on park the page holds "second", and mEndOfList is false because "first"
        // remains.
        NetworkManager.getInstance().reqTimeline(mListener, park, "poi", 1, 0, page);
        done();
        assertEquals(List.of("second"), contents(page.mNewsList));
        assertFalse(page.mEndOfList);
        long last = page.mNewsList.get(0).mCreateSec;
        // The parser is emptied before it is reused, so the next page's items are not added after
        // the first page's.
        page.clear();
        // The last item's creation time is passed as the cursor, so the next page holds the older
        // "first", and the cafe post stays out.
        NetworkManager.getInstance().reqTimeline(mListener, park, "poi", 1, last, page);
        done();
        assertEquals(List.of("first"), contents(page.mNewsList));
    }

    @Test
    public void timelineAtMeHoldsMyTaginsAndOthersOnMyObjects() throws Exception {
        // The places are created before anyone signs up. The second signUp replaces the token, so
        // "mine" is posted by a different user than the first two tag-ins.
        int park = Stored.place(unique("Park"), 37.5f, 127f, 1), cafe = Stored.place(unique("Cafe"), 37.5f, 127f, 1);
        signUp();
        tagIn(park, "other here");
        tagIn(cafe, "other elsewhere");
        signUp();
        tagIn(park, "mine");

        TimelineAtMeListParser p = new TimelineAtMeListParser();
        NetworkManager.getInstance().reqTimelineAtMe(mListener, p, 0, 10, true);
        done();
        // Only two entries come back, newest first: the user's own tag-in as TYPE_ADD_TAGIN, and
        // the other user's tag-in on the same park as TYPE_ADD_FRIEND_TAGIN. The other user's cafe
        // post is left out, because this user never posted there.
        assertTrue(p.mEndOfData);
        assertEquals(2, p.mResults.size());
        TimelineInfo mine = p.mResults.get(0), other = p.mResults.get(1);
        assertEquals(TimelineInfo.TYPE_ADD_TAGIN, mine.mType);
        assertEquals("mine", mine.mTaginInfo.mContent);
        assertEquals(TimelineInfo.TYPE_ADD_FRIEND_TAGIN, other.mType);
        assertEquals("other here", other.mTaginInfo.mContent);
    }
}
