/*
 * Lets a client ask the filter service to apply a Filter to an image file, with either a String or
 * a Bitmap back. A client wraps the service's IBinder with Stub.asInterface and calls the
 * interface methods. Across processes, the Proxy writes the request into a Parcel and transact
 * sends it; the service's Stub.onTransact reads it, calls its own implementation and writes the
 * reply. writeRequest and the reads in onTransact must keep the same layout: interface token, file
 * name, a 1/0 flag, then the Filter's fields.
 */
package com.obrara.mhm.filterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obrara.mhm.filter.Filter;

/**
 * The filter service's binder interface, written out by hand in the form the aidl tool gives for
 * String processingImage(String, in Filter) and Bitmap processingImageBitmap(String, in Filter).
 */
public interface IFilterService extends IInterface {

    public static abstract class Stub extends Binder implements IFilterService {
        private static final String DESCRIPTOR = "com.obrara.mhm.filterservice.IFilterService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub when the service runs in this process, else a Proxy over the binder.
         */
        public static IFilterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself is returned, and calls are plain method calls
            // with no Parcel.
            if (iin != null && iin instanceof IFilterService) {
                return (IFilterService) iin;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the standard query for the interface descriptor.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_processingImage: {
                // enforceInterface checks the token that writeRequest put first and throws if it
                // names another interface.
                data.enforceInterface(DESCRIPTOR);
                String arg0 = data.readString();
                // The int flag says whether a Filter follows; 0 means the caller passed null.
                Filter arg1 = data.readInt() != 0 ? Filter.CREATOR.createFromParcel(data) : null;
                String result = this.processingImage(arg0, arg1);
                // writeNoException goes ahead of the result so the Proxy's readException finds the
                // status header first.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_processingImageBitmap: {
                data.enforceInterface(DESCRIPTOR);
                String arg0 = data.readString();
                Filter arg1 = data.readInt() != 0 ? Filter.CREATOR.createFromParcel(data) : null;
                Bitmap result = this.processingImageBitmap(arg0, arg1);
                reply.writeNoException();
                // A null Bitmap is sent as a 0 flag, and the Proxy turns it back into null.
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFilterService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String processingImage(String bitmapFilename, Filter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                // The Parcels are recycled in finally, so they go back to the pool even when
                // transact or readException throws.
                try {
                    writeRequest(data, bitmapFilename, filter);
                    mRemote.transact(Stub.TRANSACTION_processingImage, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply; the
                    // result is read only after that.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Bitmap processingImageBitmap(String bitmapFilename, Filter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bitmap result;
                try {
                    writeRequest(data, bitmapFilename, filter);
                    mRemote.transact(Stub.TRANSACTION_processingImageBitmap, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            private static void writeRequest(Parcel data, String bitmapFilename, Filter filter) {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(bitmapFilename);
                if (filter != null) {
                    data.writeInt(1);
                    filter.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }

        /**
         * Both sides switch on these codes, so adding a method must not renumber them.
         */
        static final int TRANSACTION_processingImage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_processingImageBitmap = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public String processingImage(String bitmapFilename, Filter filter) throws RemoteException;

    public Bitmap processingImageBitmap(String bitmapFilename, Filter filter) throws RemoteException;
}
