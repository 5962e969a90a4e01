/*
 * Runs NetworkManager requests against a local stub server and records what reaches one shared
 * listener: event ids and error codes in order, plus upload progress. Each test starts a fresh
 * server and stops it afterwards. Results are delivered through the main looper, so waitForEvents
 * polls and idles the looper until the expected number of events has arrived.
 */
package com.obrara.ovjet.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obrara.ovjet.parser.AddressParser;
import com.obrara.ovjet.parser.ImageUploadParser;
import com.obrara.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private StubServer mServer;
    private final ArrayList<String> mEvents = new ArrayList<String>();
    private final ArrayList<Integer> mCodes = new ArrayList<Integer>();
    private final ArrayList<Integer> mProgress = new ArrayList<Integer>();

    private final NetworkEventListener mListener = new NetworkEventListener() {
        public void onNetworkEvent(String eventID, int errCode, DataParser parser) {
            // Every result callback must run on the main thread; this assertion fails otherwise.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            mEvents.add(eventID);
            mCodes.add(errCode);
        }

        public void onProgress(DataParser parser, int progress) {
            mProgress.add(progress);
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void waitForEvents(int count) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; idling the main looper runs callbacks
        // posted to it, and the final check demands exactly count events, so an extra event also
        // fails.
        for (int i = 0; i < 500 && mEvents.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, mEvents.size());
    }

    private File file(byte[] data) throws Exception {
        // A temporary .jpg holding the given bytes, used as the upload source.
        File f = File.createTempFile("upload", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    @Test
    public void answerFillsTheParserAndReachesTheListenerAsTheConstant() throws Exception {
        AddressParser parser = new AddressParser();
        NetworkManager.getInstance().reqGetAddress(mListener, 37.5f, -122.25f, parser);
        waitForEvents(1);

        // assertSame requires the very constant object, not just an equal string.
        assertSame(NetworkResult.NET_R_GET_ADDRESS_SUCCESS, mEvents.get(0));
        assertEquals(NetworkError.NERR_SUCCESS, (int) mCodes.get(0));
        // Latitude 37.5 reads as 37.5N and longitude -122.25 as 122.3W, then both appear again to
        // four places.
        assertEquals("37.5N 122.3W 37.5000,-122.2500 ", parser.getAddress());
    }

    @Test
    public void uploadedImageIsServedBackAndAnEmptyOneIsAServerErrorMappedToNerr() throws Exception {
        ImageUploadParser parser = new ImageUploadParser();
        NetworkManager.getInstance().reqUploadImage(mListener, file(new byte[] {1, 2, 3}).getPath(), parser);
        waitForEvents(1);
        assertSame(NetworkResult.NET_R_IMAGE_UPLOAD_SUCCESS, mEvents.get(0));
        // The last reported progress is 100.
        assertEquals(Integer.valueOf(100), mProgress.get(mProgress.size() - 1));
        // The returned image URL serves the 3 uploaded bytes back.
        byte[] back = new java.net.URL(parser.mImageUrl).openStream().readAllBytes();
        assertEquals(3, back.length);

        // An empty file is refused by the server and reported as the upload failure.
        NetworkManager.getInstance().reqUploadImage(mListener, file(new byte[0]).getPath(), new ImageUploadParser());
        waitForEvents(2);
        assertSame(NetworkResult.NET_R_IMAGE_UPLOAD_FAIL, mEvents.get(1));
        assertEquals(NetworkError.NERR_IMAGE_UPLOAD_FAIL, (int) mCodes.get(1));
        // getError still holds the last error after the callback.
        assertEquals(NetworkError.NERR_IMAGE_UPLOAD_FAIL, NetworkManager.getInstance().getError().intValue());
    }

    @Test
    public void cancelledRequestReachesNeitherListenerNorParser() throws Exception {
        AddressParser cancelled = new AddressParser();
        NetworkManager.getInstance().reqGetAddress(mListener, 10f, 20f, cancelled);
        // Cancelling right after the request means the first address call must never call back;
        // the second request shows the listener still works.
        NetworkManager.getInstance().cancelRequest(mListener);
        AddressParser next = new AddressParser();
        NetworkManager.getInstance().reqGetAddress(mListener, 30f, 40f, next);
        waitForEvents(1);
        // The extra wait and idle give any late callback from the cancelled request a chance to
        // appear before counting.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, mEvents.size());
        // The cancelled request's parser was never filled.
        assertNull(cancelled.mAddress1);
        assertEquals("30.0N", next.mAddress1);
    }

    @Test
    public void unreachableServerIsAHostFailure() throws Exception {
        // With the server stopped the connection fails; this is reported as a host failure, with
        // no progress.
        mServer.stop();
        NetworkManager.getInstance().reqGetAddress(mListener, 1f, 2f, new AddressParser());
        waitForEvents(1);
        assertSame(NetworkResult.NET_R_GET_ADDRESS_FAIL, mEvents.get(0));
        assertEquals(NetworkError.NERR_HOST_FAIL, (int) mCodes.get(0));
        assertTrue(mProgress.isEmpty());
    }
}
