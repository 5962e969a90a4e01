/*
 * Checks that a Filter parsed from JSON gives the same filtered bitmap whether FilterService is
 * called in process or through a proxy that marshals each call into Parcels. It also checks that
 * the path-returning call decodes to the same pixels and that a null filter yields a null bitmap.
 */
package com.obrara.mhm.filterservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.obrara.mhm.filter.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FilterService runs in its own process, so on a device the Filter travels in a Parcel through
 * IFilterService's Proxy and Stub.
 */
@RunWith(RobolectricTestRunner.class)
public class IFilterServiceTest {

    @Test
    public void filterCrossesTheBinderAndTheResultComesBack() throws Exception {
        FilterService service = Robolectric.setupService(FilterService.class);
        final IBinder stub = service.onBind(null);
        // A binder without the local interface, as another process sees it.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        IFilterService proxy = IFilterService.Stub.asInterface(remote);
        assertTrue(proxy != stub);

        JsonParser jp = new JsonFactory().createJsonParser(new StringReader(
                "{\"Title\":\"Sepia\",\"Red\":[0,20,255,255],\"Unknown\":{\"a\":[1]},\"BWMode\":true,\"Blue\":[0,0,255,200]}"));
        // Moves onto the opening brace, where parse starts reading.
        jp.nextToken();
        Filter sepia = new Filter();
        // The parse must get past the unknown key's nested object, since BWMode and Blue after it
        // still shape the result below; with no All key, mAll stays null.
        sepia.parse(jp);
        assertEquals("Sepia", sepia.mTitle);
        assertNull(sepia.mAll);

        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        photo.setPixel(0, 0, 0xFF3060C0);
        photo.setPixel(1, 0, 0xFFFFFFFF);
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // asInterface on the stub itself returns the service object, so this call passes no Parcel
        // and serves as the reference.
        Bitmap local = IFilterService.Stub.asInterface(stub).processingImageBitmap(f.getPath(), sepia);
        Bitmap viaProxy = proxy.processingImageBitmap(f.getPath(), sepia);
        assertNotNull(viaProxy);
        // Writing the Filter and the Bitmap through Parcels and reading them back must not change
        // a pixel.
        assertArrayEquals(pixels(local), pixels(viaProxy));
        // Gray, then red lifted and blue lowered: white becomes (255, 255, 200).
        assertEquals(0xFFFFFFC8, viaProxy.getPixel(1, 0));

        String path = proxy.processingImage(f.getPath(), sepia);
        assertArrayEquals(pixels(local), pixels(BitmapFactory.decodeFile(path)));
        // A null filter must give a null bitmap through the proxy as well.
        assertNull(proxy.processingImageBitmap(f.getPath(), null));
    }

    private static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }
}
