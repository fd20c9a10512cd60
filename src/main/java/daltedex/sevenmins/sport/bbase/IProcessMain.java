/*
 * Defines a Binder interface with two calls that ask another process to run its polling work,
 * along with both ends of the link. Stub, which the serving side extends, maps each incoming
 * transaction code to pollingAction or pollingActionByDay. asInterface gives callers the Stub
 * itself when the binder lives in the same process, and otherwise gives a Proxy. The Proxy writes
 * the interface token, sends the code and rethrows any exception the far side reported. Neither
 * call carries arguments or a result, so each Parcel holds only the token and the exception
 * status.
 */
package daltedex.sevenmins.sport.bbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of ProcessMainService (the form the AIDL compiler gives IProcessMain.aidl):
 * other processes ask the main process to run its polling work.
 */
public interface IProcessMain extends IInterface {

    void pollingAction() throws RemoteException;

    void pollingActionByDay() throws RemoteException;

    abstract class Stub extends Binder implements IProcessMain {
        /**
         * Both sides must use the same token. enforceInterface checks the token that the Proxy
         * wrote, and queryLocalInterface finds the Stub by it.
         */
        private static final String DESCRIPTOR = "daltedex.sevenmins.sport.bbase.IProcessMain";
        /**
         * Codes start at FIRST_CALL_TRANSACTION so they stay clear of system codes such as
         * INTERFACE_TRANSACTION. Caller and server must agree on this numbering.
         */
        static final int TRANSACTION_pollingAction = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pollingActionByDay = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
            // returns it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IProcessMain asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // The binder is in this process, so calls go straight to the Stub with no parceling.
            if (local instanceof IProcessMain) {
                return (IProcessMain) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pollingAction:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // before any work runs.
                    data.enforceInterface(DESCRIPTOR);
                    pollingAction();
                    // The Proxy's readException reads this as success. An exception thrown by
                    // pollingAction leaves before this line.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pollingActionByDay:
                    data.enforceInterface(DESCRIPTOR);
                    pollingActionByDay();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProcessMain {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void pollingAction() throws RemoteException {
                call(TRANSACTION_pollingAction);
            }

            @Override
            public void pollingActionByDay() throws RemoteException {
                call(TRANSACTION_pollingActionByDay);
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so the caller blocks until the remote
                    // method returns.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
