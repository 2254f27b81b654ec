/*
 * Marshals printText over Binder in the generated AIDL pattern. Proxy writes the interface token,
 * then the items as a typed list in PrintItemObj's parcel form, then the listener's binder, or
 * null when no listener is given. The Stub side reads them in that order, wraps the listener
 * binder with AidlPrinterListener.Stub.asInterface and calls its own printText.
 */
package com.obtatec.cloudpos.aidl.printer;

/**
 * Stand-in for the Obtatec CloudPOS printer interface (vendor AIDL, not served by any registry),
 * in the AIDL-generated shape, with only the member the app calls: printText sends the items to
 * the terminal's printer service, which reports back through the listener.
 */
public interface AidlPrinter extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.obtatec.cloudpos.aidl.printer.AidlPrinter
    {
        private static final java.lang.String DESCRIPTOR = "com.obtatec.cloudpos.aidl.printer.AidlPrinter";

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.obtatec.cloudpos.aidl.printer.AidlPrinter asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.obtatec.cloudpos.aidl.printer.AidlPrinter))) {
                return ((com.obtatec.cloudpos.aidl.printer.AidlPrinter)iin);
            }
            return new com.obtatec.cloudpos.aidl.printer.AidlPrinter.Stub.Proxy(obj);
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
                case TRANSACTION_printText:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.obtatec.cloudpos.aidl.printer.PrintItemObj> _arg0 = data.createTypedArrayList(com.obtatec.cloudpos.aidl.printer.PrintItemObj.CREATOR);
                    com.obtatec.cloudpos.aidl.printer.AidlPrinterListener _arg1 = com.obtatec.cloudpos.aidl.printer.AidlPrinterListener.Stub.asInterface(data.readStrongBinder());
                    this.printText(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.obtatec.cloudpos.aidl.printer.AidlPrinter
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
            public void printText(java.util.List<com.obtatec.cloudpos.aidl.printer.PrintItemObj> items, com.obtatec.cloudpos.aidl.printer.AidlPrinterListener listener) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(items);
                    _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_printText, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_printText = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void printText(java.util.List<com.obtatec.cloudpos.aidl.printer.PrintItemObj> items, com.obtatec.cloudpos.aidl.printer.AidlPrinterListener listener) throws android.os.RemoteException;
}
