/*
 * Carries the two print callbacks over Binder in the generated AIDL pattern, with onPrintFinish as
 * the first call code and onError, which also sends its int code, as the next. Proxy is the
 * sending side, and a local Stub subclass receives each call in onTransact after the interface
 * token is checked. Transact flags are 0, so each callback waits for the reply, and an exception
 * written back is rethrown to the sender.
 */
package com.obtatec.cloudpos.aidl.printer;

/**
 * Stand-in for the Obtatec CloudPOS print listener (vendor AIDL, not served by any registry), in
 * the AIDL-generated shape: the printer service calls onPrintFinish when the items are printed
 * and onError with a code when they are not.
 */
public interface AidlPrinterListener extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.obtatec.cloudpos.aidl.printer.AidlPrinterListener
    {
        private static final java.lang.String DESCRIPTOR = "com.obtatec.cloudpos.aidl.printer.AidlPrinterListener";

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.obtatec.cloudpos.aidl.printer.AidlPrinterListener asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.obtatec.cloudpos.aidl.printer.AidlPrinterListener))) {
                return ((com.obtatec.cloudpos.aidl.printer.AidlPrinterListener)iin);
            }
            return new com.obtatec.cloudpos.aidl.printer.AidlPrinterListener.Stub.Proxy(obj);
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
                case TRANSACTION_onPrintFinish:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPrintFinish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.obtatec.cloudpos.aidl.printer.AidlPrinterListener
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
            public void onPrintFinish() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onPrintFinish, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int error) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onPrintFinish = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void onPrintFinish() throws android.os.RemoteException;

    public void onError(int error) throws android.os.RemoteException;
}
