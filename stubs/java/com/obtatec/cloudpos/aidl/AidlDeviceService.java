/*
 * Marshals the single getPrinter call over Binder in the generated AIDL pattern. asInterface
 * returns the local Stub when the binder lives in this process, and otherwise wraps it in Proxy.
 * Proxy writes the interface token, sends code FIRST_CALL_TRANSACTION, rethrows any exception the
 * far side wrote, and reads back the printer's binder. On the Stub side, onTransact checks that
 * token and writes the result of its own getPrinter.
 */
package com.obtatec.cloudpos.aidl;

/**
 * Stand-in for the Obtatec CloudPOS device service interface (vendor AIDL, not served by any
 * registry), in the AIDL-generated shape, with only the member the app calls: getPrinter hands
 * out the binder of the terminal's printer. No such service exists on this host, so App never
 * binds one; a remote service that has no printer answers getPrinter with a RemoteException.
 */
public interface AidlDeviceService extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.obtatec.cloudpos.aidl.AidlDeviceService
    {
        private static final java.lang.String DESCRIPTOR = "com.obtatec.cloudpos.aidl.AidlDeviceService";

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.obtatec.cloudpos.aidl.AidlDeviceService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.obtatec.cloudpos.aidl.AidlDeviceService))) {
                return ((com.obtatec.cloudpos.aidl.AidlDeviceService)iin);
            }
            return new com.obtatec.cloudpos.aidl.AidlDeviceService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPrinter:
                {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder _result = this.getPrinter();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.obtatec.cloudpos.aidl.AidlDeviceService
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public android.os.IBinder getPrinter() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPrinter, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_getPrinter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public android.os.IBinder getPrinter() throws android.os.RemoteException;
}
