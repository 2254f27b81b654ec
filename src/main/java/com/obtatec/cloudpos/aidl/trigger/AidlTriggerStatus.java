/*
 * Defines a Binder IPC contract with two calls: one returns a byte array and the other returns a
 * boolean. The serving side extends Stub, whose onTransact matches each incoming transaction code,
 * checks the interface token, calls the local implementation and writes a no-exception marker
 * followed by the result. The client side uses Proxy, which writes the same token, sends the
 * matching code through transact, rethrows any remote exception and then reads the result in the
 * same order. asInterface chooses between the two, so a caller in the same process gets the
 * implementation directly and any other caller gets a Proxy.
 */
package com.obtatec.cloudpos.aidl.trigger;

public interface AidlTriggerStatus extends android.os.IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.obtatec.cloudpos.aidl.trigger.AidlTriggerStatus
    {
        /**
         * Serves both as the token written into every request and as the key for the
         * local-interface lookup; the client and the server must use the same string or
         * enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.obtatec.cloudpos.aidl.trigger.AidlTriggerStatus";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
            // returns it rather than null.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.obtatec.cloudpos.aidl.trigger.AidlTriggerStatus interface,
         * generating a proxy if needed.
         */
        public static com.obtatec.cloudpos.aidl.trigger.AidlTriggerStatus asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A non-null result means the binder is a local object attached under this descriptor,
            // so no marshalling is needed.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.obtatec.cloudpos.aidl.trigger.AidlTriggerStatus))) {
                return ((com.obtatec.cloudpos.aidl.trigger.AidlTriggerStatus)iin);
            }
            return new com.obtatec.cloudpos.aidl.trigger.AidlTriggerStatus.Stub.Proxy(obj);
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
                // Answers the framework's request for the descriptor without calling the
                // implementation.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getTriggerStatus:
                {
                    // Throws SecurityException if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getTriggerStatus();
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_cleanTriggerStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.cleanTriggerStatus();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            // Codes not handled here fall through to the Binder base class.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.obtatec.cloudpos.aidl.trigger.AidlTriggerStatus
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

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public byte[] getTriggerStatus() throws android.os.RemoteException
            {
                // Both parcels come from a shared pool and are recycled in the finally block, even
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTriggerStatus, _data, _reply, 0);
                    // Rethrows any exception the Stub wrote; it must be read before the result
                    // because the Stub writes the marker first.
                    _reply.readException();
                    _result = _reply.createByteArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean cleanTriggerStatus() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cleanTriggerStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and both sides must agree on them;
         * reordering them would dispatch a call to the wrong method.
         */
        static final int TRANSACTION_getTriggerStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cleanTriggerStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public byte[] getTriggerStatus() throws android.os.RemoteException;

    /**
     * clean trigger status, returns true on success
     */
    public boolean cleanTriggerStatus() throws android.os.RemoteException;
}
