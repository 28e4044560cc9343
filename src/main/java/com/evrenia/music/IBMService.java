/*
 * Lets a client call the player service the same way whether the service is in its own process or
 * another one. asInterface picks the route: the service object itself when the binder is local, or
 * a Proxy that packs each call into a Parcel and sends it through transact. On the service side,
 * onTransact reads the method code, checks the interface token, reads the arguments and calls the
 * matching method on the Stub's subclass. The two sides share only DESCRIPTOR and the TRANSACTION_
 * codes. They also rely on one rule: for each method, the order in which the Proxy writes
 * arguments and the Stub writes results must match the order in which the other side reads them.
 */
package com.evrenia.music;

/**
 * Interface of the local player service (MusicService), written by hand in the form the AIDL tool
 * generates from an IBMService.aidl: the interface, its Stub (the service side, a Binder) and the
 * Stub's Proxy (the client side, marshalling each call into a Parcel).
 * Within this app the service runs in the app's process, so Stub.asInterface returns the service's
 * own Stub and calls are direct; the Proxy is used only for a binder from another process.
 */
public interface IBMService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.evrenia.music.IBMService {
        /**
         * Interface token that the Proxy writes at the front of every request and onTransact
         * checks. It is also the key under which the Stub registers itself, so both sides must use
         * exactly the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.evrenia.music.IBMService";

        /**
         * Constructs the stub and attaches it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
            // return it, which is what lets asInterface skip the Proxy inside the service's own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into a com.evrenia.music.IBMService interface,
         * making a proxy if needed. A null binder gives null.
         */
        public static com.evrenia.music.IBMService asInterface(android.os.IBinder obj) {
            // With no binder, for example before a connection is made, the caller gets null rather
            // than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object attached by the Stub constructor only when
            // the binder belongs to this process. For a binder from another process it returns
            // null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also sends a local object registered under this descriptor, but
            // not implementing IBMService, down the Proxy route instead of failing the cast.
            if (((iin != null) && (iin instanceof com.evrenia.music.IBMService))) {
                return ((com.evrenia.music.IBMService) iin);
            }
            // Each call with a remote binder builds a new Proxy around it. The Proxy holds no
            // state except the binder, so callers can keep the one they get.
            return new com.evrenia.music.IBMService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is itself the Binder, so it returns this. The Proxy returns the remote
            // binder instead, and either way callers get the object the calls go through.
            return this;
        }

        /**
         * Runs on the service side for each incoming transaction. Each case reads its arguments in
         * the order the matching Proxy method writes them. Returning true tells the binder that
         * the code was handled and the reply is filled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // The framework's request for the interface name. The caller writes no token for
                // it, so it is answered without enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_open: {
                    // enforceInterface reads the token from the front of data and throws
                    // SecurityException if it is not DESCRIPTOR. Every case calls it before
                    // reading arguments, because the arguments follow the token.
                    data.enforceInterface(descriptor);
                    long[] _arg0;
                    // createLongArray reads a length and then that many longs. A length of -1,
                    // which writeLongArray writes for null, gives back null, so open can receive a
                    // null list.
                    _arg0 = data.createLongArray();
                    int _arg1;
                    // The argument order long[], int, long, int must match Proxy.open's writes
                    // exactly. Swapping two reads would mix up the bytes of different fields
                    // without any error.
                    _arg1 = data.readInt();
                    long _arg2;
                    _arg2 = data.readLong();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.open(_arg0, _arg1, _arg2, _arg3);
                    // The no-exception header goes into the reply even for methods with no result,
                    // because the Proxy's readException always reads it first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enqueue: {
                    data.enforceInterface(descriptor);
                    long[] _arg0;
                    // enqueue uses the same layout as open, and the second int is the action code
                    // rather than a queue position.
                    _arg0 = data.createLongArray();
                    int _arg1;
                    _arg1 = data.readInt();
                    long _arg2;
                    _arg2 = data.readLong();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.enqueue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openFile: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // readString can give null when the Proxy wrote a null path, so openFile has
                    // to handle that.
                    _arg0 = data.readString();
                    this.openFile(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(descriptor);
                    this.play();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(descriptor);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false. The Proxy turns any
                    // non-zero value back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getAudioId: {
                    data.enforceInterface(descriptor);
                    long _result = this.getAudioId();
                    reply.writeNoException();
                    // The result is written after the no-exception header, the order in which
                    // Proxy.getAudioId reads them.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getTrackName: {
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getTrackName();
                    reply.writeNoException();
                    // A null track name is written and read back as null, so callers on either
                    // side must allow for it.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getArtistName: {
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getArtistName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAlbumId: {
                    data.enforceInterface(descriptor);
                    long _result = this.getAlbumId();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_position: {
                    data.enforceInterface(descriptor);
                    long _result = this.position();
                    reply.writeNoException();
                    // The position travels as a long. This order, header first and then value,
                    // matches Proxy.position.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_duration: {
                    data.enforceInterface(descriptor);
                    long _result = this.duration();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_seek: {
                    data.enforceInterface(descriptor);
                    long _arg0;
                    // The single long argument is the target position that Proxy.seek wrote after
                    // the token.
                    _arg0 = data.readLong();
                    this.seek(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(descriptor);
                    this.next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prev: {
                    data.enforceInterface(descriptor);
                    this.prev();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getQueue: {
                    data.enforceInterface(descriptor);
                    long[] _result = this.getQueue();
                    reply.writeNoException();
                    // writeLongArray writes the length and then the elements. A null queue is
                    // written as length -1, so the Proxy's createLongArray returns null for it.
                    reply.writeLongArray(_result);
                    return true;
                }
                case TRANSACTION_getQueuePosition: {
                    data.enforceInterface(descriptor);
                    int _result = this.getQueuePosition();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setQueuePosition: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // The index is read as written by Proxy.setQueuePosition. No range check is
                    // done here, so any checking is left to the service's setQueuePosition.
                    _arg0 = data.readInt();
                    this.setQueuePosition(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearQueue: {
                    data.enforceInterface(descriptor);
                    this.clearQueue();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for the rest. A false result makes the caller's
                    // transact return false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.evrenia.music.IBMService {
            /**
             * The binder every call is sent through. It is set once in the constructor and never
             * changed.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IBMService. It returns the same token that is written at the front of
             * every request.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void open(long[] list, int position, long sourceId, int sourceType) throws android.os.RemoteException {
                // Parcels come from a shared pool. The finally block returns both Parcels to the
                // pool even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token goes first because onTransact calls enforceInterface before it
                    // reads any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLongArray(list);
                    _data.writeInt(position);
                    _data.writeLong(sourceId);
                    _data.writeInt(sourceType);
                    // Flags 0 makes this a synchronous call, so the caller's thread waits until
                    // the service's open has returned and the reply is filled.
                    mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0);
                    // readException throws again any exception that the service side recorded in
                    // the reply. Otherwise it consumes the no-exception header so that results can
                    // be read next.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enqueue(long[] list, int action, long sourceId, int sourceType) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments are written in the order long[], int, long, int, the order that
                    // the TRANSACTION_enqueue case reads them.
                    _data.writeLongArray(list);
                    _data.writeInt(action);
                    _data.writeLong(sourceId);
                    _data.writeInt(sourceType);
                    mRemote.transact(Stub.TRANSACTION_enqueue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openFile(java.lang.String path) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The path is written as a string and may be null, which onTransact reads back
                    // as null.
                    _data.writeString(path);
                    mRemote.transact(Stub.TRANSACTION_openFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void play() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // play has no arguments and no result, but it still waits for the reply, so
                    // any exception the service reports is thrown here.
                    mRemote.transact(Stub.TRANSACTION_play, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 that onTransact writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getAudioId() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAudioId, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException, because the reply holds the
                    // exception header first and the value second.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getTrackName() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTrackName, _data, _reply, 0);
                    _reply.readException();
                    // readString gives null if the service returned a null name.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getArtistName() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getArtistName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getAlbumId() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAlbumId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long position() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_position, _data, _reply, 0);
                    _reply.readException();
                    // A long is read to match the writeLong in the TRANSACTION_position case.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long duration() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_duration, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void seek(long pos) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The target position is the only argument after the token.
                    _data.writeLong(pos);
                    mRemote.transact(Stub.TRANSACTION_seek, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void next() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_next, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void prev() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_prev, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long[] getQueue() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getQueue, _data, _reply, 0);
                    _reply.readException();
                    // createLongArray builds a new array from the reply, so the caller can change
                    // it without touching the service's queue. A null queue comes back as null.
                    _result = _reply.createLongArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getQueuePosition() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getQueuePosition, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setQueuePosition(int index) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The index is sent as given, and no range check is made on this side.
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_setQueuePosition, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearQueue() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // clearQueue has no arguments and no result. The reply is still read so that
                    // an exception from the service reaches the caller.
                    mRemote.transact(Stub.TRANSACTION_clearQueue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Each method has its own code, counted up from FIRST_CALL_TRANSACTION. The Proxy sends
         * these codes and onTransact switches on them. Adding a method needs a new unused code, a
         * case in onTransact and a Proxy method that use the same argument order.
         */
        static final int TRANSACTION_open = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_enqueue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_openFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_play = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getAudioId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getTrackName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getArtistName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getAlbumId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_position = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_duration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_seek = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_next = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_prev = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getQueue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getQueuePosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_setQueuePosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_clearQueue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    }

    /**
     * Replaces the queue with list and loads the track at position (0 when out of range) without
     * starting it. sourceId and sourceType (Utils.IdType.mId) name where the list came from.
     */
    public void open(long[] list, int position, long sourceId, int sourceType) throws android.os.RemoteException;

    /**
     * Adds list after the current track (action NEXT = 2) or at the end of the queue (LAST = 3).
     */
    public void enqueue(long[] list, int action, long sourceId, int sourceType) throws android.os.RemoteException;

    /**
     * Replaces the queue with the audio file at path, loaded and not started.
     */
    public void openFile(java.lang.String path) throws android.os.RemoteException;

    /**
     * Through the Proxy this call blocks until the service has handled it, like every method here.
     */
    public void play() throws android.os.RemoteException;

    public void pause() throws android.os.RemoteException;

    /**
     * Carried across processes as an int, 1 or 0.
     */
    public boolean isPlaying() throws android.os.RemoteException;

    /**
     * Media-store id of the current track, -1 when there is none.
     */
    public long getAudioId() throws android.os.RemoteException;

    /**
     * Through the Proxy this may return null, since a Parcel string can be null.
     */
    public java.lang.String getTrackName() throws android.os.RemoteException;

    public java.lang.String getArtistName() throws android.os.RemoteException;

    /**
     * Media-store album id of the current track, -1 when unknown.
     */
    public long getAlbumId() throws android.os.RemoteException;

    /**
     * Playback position of the current track in milliseconds.
     */
    public long position() throws android.os.RemoteException;

    /**
     * Length of the current track in milliseconds.
     */
    public long duration() throws android.os.RemoteException;

    /**
     * Moves the current track to pos milliseconds.
     */
    public void seek(long pos) throws android.os.RemoteException;

    public void next() throws android.os.RemoteException;

    public void prev() throws android.os.RemoteException;

    /**
     * Through the Proxy the caller gets a new array read from the reply, or null. In process it
     * gets whatever array the service method returns.
     */
    public long[] getQueue() throws android.os.RemoteException;

    public int getQueuePosition() throws android.os.RemoteException;

    /**
     * The index is passed through unchanged on both routes, so its range is checked, if at all, by
     * the service.
     */
    public void setQueuePosition(int index) throws android.os.RemoteException;

    public void clearQueue() throws android.os.RemoteException;
}
