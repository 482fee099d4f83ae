/*
 * Declares a remote call contract of playback, queue and metadata operations and carries each call
 * across a Binder boundary. A client gets an implementation through Stub.asInterface. In the same
 * process that is the service object itself; otherwise it is a Proxy that writes the interface
 * token and arguments into a Parcel and calls transact with a numeric code. On the service side,
 * Stub.onTransact matches that code, checks the token, reads the arguments in the same order,
 * calls the concrete method, and writes a no-exception marker followed by any result. The two
 * sides share only the descriptor string and the transaction codes, so codes, argument order and
 * encodings must change together in Proxy and onTransact.
 */
package tz.co.wadau.muziki;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import tz.co.wadau.muziki.helpers.ParcelableItem;

/**
 * Every method declares RemoteException because a caller may hold a Proxy rather than the service
 * object, and a call through the proxy can fail when the transaction does not complete, for
 * example when the hosting process has died. The order of methods here does not affect the wire
 * format; only the transaction codes inside Stub bind a call to its handler.
 */
public interface IMuzikiService extends IInterface
{
    /**
     * The url crosses the boundary as a Parcel string, and a null url is written and read back as
     * null. The implementation must therefore expect null as well as ordinary text.
     */
    void setDataSource(String url) throws RemoteException;

    /**
     * Marshalled as the array, queueId, trackId and selectedBy, in exactly that order, by both
     * Proxy and onTransact. A null trackIds array arrives as null, because writeLongArray records
     * a length of -1 and createLongArray turns that back into null; an empty array arrives as an
     * empty array.
     */
    void setQueue(long[] trackIds, int queueId, long trackId, int selectedBy) throws RemoteException;

    /**
     * play, pause and stop carry no arguments, but each remote call still sends the interface
     * token. Each also waits for the service to reply before returning, because Proxy calls
     * transact with flags 0.
     */
    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Sent as an int, 1 for true and 0 for false; onTransact treats any non-zero value as true.
     */
    void setShuffle(boolean shuffle) throws RemoteException;

    void next() throws RemoteException;

    /**
     * Uses the same argument layout as setQueue but its own transaction code, so the two share a
     * marshalling shape while reaching different implementation methods.
     */
    void appendQueue(long[] trackIds, int queueId, long trackId, int selectedBy) throws RemoteException;

    /**
     * The int mode is passed through unchanged; neither Proxy nor onTransact checks its range, so
     * any int the caller sends reaches the implementation.
     */
    void setRepeatMode(int repeatMode) throws RemoteException;

    /**
     * Neither Stub nor Proxy checks the position against the queue, so a negative or too-large
     * value reaches the implementation as it was sent.
     */
    void skipTo(int position) throws RemoteException;

    void removeFromQueue(int position) throws RemoteException;

    /**
     * The two ints travel in parameter order, fade-in first. Swapping the write order in Proxy
     * without the matching change in onTransact would silently swap the two durations rather than
     * fail.
     */
    void setFadeDuration(int fadeInDuration, int fadeOutDuration) throws RemoteException;

    void previous() throws RemoteException;

    void clearQueue() throws RemoteException;

    /**
     * The answer travels as an int in the reply, after the no-exception marker, and Proxy maps any
     * non-zero value to true.
     */
    boolean isPlaying() throws RemoteException;

    /**
     * Through a Proxy the caller receives a new array built from the reply, so changing it cannot
     * affect the service. In the same process the call reaches the implementation directly, and
     * the caller gets whatever array it returns. A null result stays null either way.
     */
    long[] getQueue() throws RemoteException;

    long getItemDuration(int position) throws RemoteException;

    int getRepeatMode() throws RemoteException;

    int getShuffleMode() throws RemoteException;

    int getItemState(int position) throws RemoteException;

    int getQueueSize() throws RemoteException;

    /**
     * Unlike getQueue this returns ints, marshalled with writeIntArray and read with
     * createIntArray; the two arrays use separate transaction codes and separate encodings.
     */
    int[] getQueueIds() throws RemoteException;

    long getPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    /**
     * Takes one long and returns one long; the argument is the only value written after the token.
     */
    long getPositionAt(long position) throws RemoteException;

    void seekTo(long position) throws RemoteException;

    long getBufferedPosition() throws RemoteException;

    /**
     * May return null: the reply carries a presence flag before the item's fields, and that flag
     * is 0 with no further data when there is no item.
     */
    ParcelableItem getCurrentItem() throws RemoteException;

    /**
     * Follows the same null handling as getCurrentItem, with the position sent as an int before
     * the call.
     */
    ParcelableItem getItem(int position) throws RemoteException;

    long getBitrate() throws RemoteException;

    long getSampleRate() throws RemoteException;

    long getFileSize() throws RemoteException;

    long getTotalTime() throws RemoteException;

    String getTitle() throws RemoteException;

    String getArtist() throws RemoteException;

    String getAlbum() throws RemoteException;

    String getPath() throws RemoteException;

    int getVolume() throws RemoteException;

    /**
     * width is written before height and read back in the same order, and the int result follows
     * the no-exception marker.
     */
    int getRatio(int width, int height) throws RemoteException;

    int indexOfId(long id) throws RemoteException;

    /**
     * The long id is written before the int kind, and both sides must keep this order.
     */
    boolean isQueued(long id, int kind) throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    int getErrorCode() throws RemoteException;

    int getQueueCapacity() throws RemoteException;

    /**
     * Has its own transaction code, separate from setRepeatMode, and sends the flag as 1 or 0.
     */
    void setRepeat(boolean enabled) throws RemoteException;

    /**
     * Base class for the service side: a concrete service extends Stub and implements the
     * interface methods. Stub, being a Binder, receives incoming transactions and dispatches them
     * to those methods. It also supplies asInterface, which clients use to turn a received IBinder
     * into an IMuzikiService.
     */
    abstract class Stub extends Binder implements IMuzikiService
    {
        /**
         * Descriptor shared by both ends. Proxy writes it as the first item of every request,
         * onTransact checks it with enforceInterface, attachInterface and queryLocalInterface use
         * it as the lookup key, and INTERFACE_TRANSACTION replies with it. If client and service
         * disagree on it, enforceInterface rejects every call with a SecurityException.
         */
        private static final String APP_SERVICE_MUZIKI_IFACE = "tz.co.wadau.muziki.IMuzikiService";
        /**
         * Codes run upward from FIRST_CALL_TRANSACTION in steps of one, 45 in all. Only the number
         * travels with a call, so Proxy and onTransact must use the same constant for each method;
         * renumbering on one side alone would route calls to the wrong handler.
         */
        private static final int TRANSACTION_setDataSource = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_setQueue = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_setShuffle = IBinder.FIRST_CALL_TRANSACTION + 5;
        private static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 6;
        private static final int TRANSACTION_appendQueue = IBinder.FIRST_CALL_TRANSACTION + 7;
        private static final int TRANSACTION_setRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 8;
        private static final int TRANSACTION_skipTo = IBinder.FIRST_CALL_TRANSACTION + 9;
        private static final int TRANSACTION_removeFromQueue = IBinder.FIRST_CALL_TRANSACTION + 10;
        private static final int TRANSACTION_setFadeDuration = IBinder.FIRST_CALL_TRANSACTION + 11;
        private static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 12;
        private static final int TRANSACTION_clearQueue = IBinder.FIRST_CALL_TRANSACTION + 13;
        private static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 14;
        private static final int TRANSACTION_getQueue = IBinder.FIRST_CALL_TRANSACTION + 15;
        private static final int TRANSACTION_getItemDuration = IBinder.FIRST_CALL_TRANSACTION + 16;
        private static final int TRANSACTION_getRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 17;
        private static final int TRANSACTION_getShuffleMode = IBinder.FIRST_CALL_TRANSACTION + 18;
        private static final int TRANSACTION_getItemState = IBinder.FIRST_CALL_TRANSACTION + 19;
        private static final int TRANSACTION_getQueueSize = IBinder.FIRST_CALL_TRANSACTION + 20;
        private static final int TRANSACTION_getQueueIds = IBinder.FIRST_CALL_TRANSACTION + 21;
        private static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 22;
        private static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 23;
        private static final int TRANSACTION_getPositionAt = IBinder.FIRST_CALL_TRANSACTION + 24;
        private static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 25;
        private static final int TRANSACTION_getBufferedPosition = IBinder.FIRST_CALL_TRANSACTION + 26;
        private static final int TRANSACTION_getCurrentItem = IBinder.FIRST_CALL_TRANSACTION + 27;
        private static final int TRANSACTION_getItem = IBinder.FIRST_CALL_TRANSACTION + 28;
        private static final int TRANSACTION_getBitrate = IBinder.FIRST_CALL_TRANSACTION + 29;
        private static final int TRANSACTION_getSampleRate = IBinder.FIRST_CALL_TRANSACTION + 30;
        private static final int TRANSACTION_getFileSize = IBinder.FIRST_CALL_TRANSACTION + 31;
        private static final int TRANSACTION_getTotalTime = IBinder.FIRST_CALL_TRANSACTION + 32;
        private static final int TRANSACTION_getTitle = IBinder.FIRST_CALL_TRANSACTION + 33;
        private static final int TRANSACTION_getArtist = IBinder.FIRST_CALL_TRANSACTION + 34;
        private static final int TRANSACTION_getAlbum = IBinder.FIRST_CALL_TRANSACTION + 35;
        private static final int TRANSACTION_getPath = IBinder.FIRST_CALL_TRANSACTION + 36;
        private static final int TRANSACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 37;
        private static final int TRANSACTION_getRatio = IBinder.FIRST_CALL_TRANSACTION + 38;
        private static final int TRANSACTION_indexOfId = IBinder.FIRST_CALL_TRANSACTION + 39;
        private static final int TRANSACTION_isQueued = IBinder.FIRST_CALL_TRANSACTION + 40;
        private static final int TRANSACTION_getAudioSessionId = IBinder.FIRST_CALL_TRANSACTION + 41;
        private static final int TRANSACTION_getErrorCode = IBinder.FIRST_CALL_TRANSACTION + 42;
        private static final int TRANSACTION_getQueueCapacity = IBinder.FIRST_CALL_TRANSACTION + 43;
        /**
         * Highest code in use. A new method needs the next free offset, a case in onTransact, and
         * a Proxy method that writes its arguments in the order that case reads them.
         */
        private static final int TRANSACTION_setRepeat = IBinder.FIRST_CALL_TRANSACTION + 44;

        public Stub()
        {
            // Registers this object under the descriptor, so that queryLocalInterface on this
            // binder in the same process returns it and asInterface can skip marshalling.
            this.attachInterface( this, APP_SERVICE_MUZIKI_IFACE );
        }

        /**
         * Returns null for a null binder, the local service object when the binder lives in this
         * process, and otherwise a new Proxy wrapping the binder. A fresh Proxy is built on each
         * call; nothing is cached.
         */
        public static IMuzikiService asInterface( IBinder iBinder )
        {
            if ( iBinder == null )
            {
                return null;
            }
            // queryLocalInterface finds the object stored by attachInterface only on a local
            // Binder. For a binder that refers to another process it yields null, which leads to
            // the Proxy branch.
            IInterface iInterface = iBinder
                    .queryLocalInterface( APP_SERVICE_MUZIKI_IFACE );
            // With the local object, calls run directly on the caller's thread with no Parcel
            // involved, so arguments and results are passed by reference rather than copied.
            return ( iInterface != null && iInterface instanceof IMuzikiService ) ? ( ( IMuzikiService ) iInterface )
                    : new Proxy( iBinder );
        }

        @Override
        public IBinder asBinder()
        {
            // The stub is itself the binder, so the object returned here is the one that receives
            // transactions.
            return this;
        }

        /**
         * Runs for each incoming transaction, on a thread of the process's binder pool when the
         * caller is in another process. Each handled case checks the token, reads arguments in the
         * order Proxy wrote them, calls the implementation, and writes the no-exception marker and
         * then any result. It returns true to report the code as handled.
         */
        @Override
        public boolean onTransact( int transactionId, Parcel data, Parcel reply, int flags ) throws RemoteException
        {
            switch ( transactionId )
            {
                // Answered without enforceInterface: this code carries no token and lets a remote
                // holder of the binder ask for its descriptor, so the reply is just the descriptor
                // string.
                case INTERFACE_TRANSACTION:
                    reply.writeString( APP_SERVICE_MUZIKI_IFACE );
                    return true;

                case TRANSACTION_setDataSource:
                    // enforceInterface reads the token Proxy wrote first and throws if it is not
                    // this descriptor; after it, the next read is the first argument. Every case
                    // below repeats this step before reading anything else.
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    String url = data.readString();
                    this.setDataSource( url );
                    // For a void method the reply holds only this marker, which Proxy's
                    // readException consumes. It must be written even when there is no result, or
                    // the caller would find no marker to read.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setQueue:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    // createLongArray reads a length and then that many longs; a length of -1
                    // yields null, matching how writeLongArray encodes a null array.
                    long[] trackIds = data.createLongArray();
                    int queueId = data.readInt();
                    long trackId = data.readLong();
                    // selectedBy is the last of the four values, matching the last write in
                    // Proxy.setQueue. Reading them in any other order would shift values into the
                    // wrong parameters.
                    int selectedBy = data.readInt();
                    this.setQueue( trackIds, queueId, trackId, selectedBy );
                    reply.writeNoException();
                    return true;

                case TRANSACTION_play:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    this.play();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_pause:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    this.pause();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_stop:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    this.stop();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setShuffle:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    // Proxy sends 1 or 0, and the test against zero makes any other non-zero int
                    // count as true too.
                    boolean shuffle = 0 != data.readInt();
                    this.setShuffle( shuffle );
                    reply.writeNoException();
                    return true;

                case TRANSACTION_next:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    this.next();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_appendQueue:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    // Cases without braces share one scope in the switch, so each local needs a
                    // name no earlier case has used. That is why appendTrackIds sits beside
                    // trackIds, and removePosition beside position.
                    long[] appendTrackIds = data.createLongArray();
                    int appendQueueId = data.readInt();
                    long appendTrackId = data.readLong();
                    int appendSelectedBy = data.readInt();
                    this.appendQueue( appendTrackIds, appendQueueId, appendTrackId, appendSelectedBy );
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setRepeatMode:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int repeatMode = data.readInt();
                    this.setRepeatMode( repeatMode );
                    reply.writeNoException();
                    return true;

                case TRANSACTION_skipTo:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    // Read without a bounds check, so the implementation receives exactly the int
                    // the caller sent, negatives included.
                    int position = data.readInt();
                    this.skipTo( position );
                    reply.writeNoException();
                    return true;

                case TRANSACTION_removeFromQueue:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int removePosition = data.readInt();
                    this.removeFromQueue( removePosition );
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setFadeDuration:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int fadeInDuration = data.readInt();
                    int fadeOutDuration = data.readInt();
                    this.setFadeDuration( fadeInDuration, fadeOutDuration );
                    reply.writeNoException();
                    return true;

                case TRANSACTION_previous:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    this.previous();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_clearQueue:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    this.clearQueue();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_isPlaying:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    boolean playing = this.isPlaying();
                    reply.writeNoException();
                    // The marker goes before the result because Proxy calls readException first
                    // and only then reads the value. Reversing the two writes would make
                    // readException consume the boolean instead of the marker.
                    reply.writeInt( playing ? 1 : 0 );
                    return true;

                case TRANSACTION_getQueue:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long[] queue = this.getQueue();
                    reply.writeNoException();
                    // writeLongArray writes a length prefix before the elements, or -1 for a null
                    // array, which Proxy's createLongArray turns back into null.
                    reply.writeLongArray( queue );
                    return true;

                case TRANSACTION_getItemDuration:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int pos = data.readInt();
                    long duration = this.getItemDuration( pos );
                    reply.writeNoException();
                    reply.writeLong( duration );
                    return true;

                case TRANSACTION_getRepeatMode:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int currentRepeatMode = this.getRepeatMode();
                    reply.writeNoException();
                    reply.writeInt( currentRepeatMode );
                    return true;

                case TRANSACTION_getShuffleMode:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int shuffleMode = this.getShuffleMode();
                    reply.writeNoException();
                    reply.writeInt( shuffleMode );
                    return true;

                case TRANSACTION_getItemState:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int statePosition = data.readInt();
                    int itemState = this.getItemState( statePosition );
                    reply.writeNoException();
                    reply.writeInt( itemState );
                    return true;

                case TRANSACTION_getQueueSize:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int queueSize = this.getQueueSize();
                    reply.writeNoException();
                    reply.writeInt( queueSize );
                    return true;

                case TRANSACTION_getQueueIds:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int[] queueIds = this.getQueueIds();
                    reply.writeNoException();
                    // Encoded as an int array with a length prefix first; the caller must read it
                    // back with createIntArray, not createLongArray.
                    reply.writeIntArray( queueIds );
                    return true;

                case TRANSACTION_getPosition:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long currentPosition = this.getPosition();
                    reply.writeNoException();
                    reply.writeLong( currentPosition );
                    return true;

                case TRANSACTION_getDuration:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long currentDuration = this.getDuration();
                    reply.writeNoException();
                    reply.writeLong( currentDuration );
                    return true;

                case TRANSACTION_getPositionAt:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long posInSong = data.readLong();
                    // The incoming long is passed straight through, and the reply carries the long
                    // result after the marker.
                    long posAt = this.getPositionAt( posInSong );
                    reply.writeNoException();
                    reply.writeLong( posAt );
                    return true;

                case TRANSACTION_seekTo:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long seekPosition = data.readLong();
                    this.seekTo( seekPosition );
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getBufferedPosition:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long bufferedPosition = this.getBufferedPosition();
                    reply.writeNoException();
                    reply.writeLong( bufferedPosition );
                    return true;

                case TRANSACTION_getCurrentItem:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    ParcelableItem currentItem = this.getCurrentItem();
                    reply.writeNoException();
                    // Nullable results travel behind a presence flag: 1 followed by the item's
                    // fields, or 0 alone. Proxy reads the flag before deciding whether to rebuild
                    // the item, so these two branches must stay in step with its check.
                    if ( currentItem != null )
                    {
                        reply.writeInt( 1 );
                        // PARCELABLE_WRITE_RETURN_VALUE marks the item as being written as a
                        // method result. It is handed to ParcelableItem.writeToParcel, which
                        // decides what, if anything, to do with it.
                        currentItem.writeToParcel( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                    } else
                    {
                        reply.writeInt( 0 );
                    }
                    return true;

                case TRANSACTION_getItem:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    // The position is read and passed on unchecked; a null item from the
                    // implementation produces the 0 flag below.
                    int itemPosition = data.readInt();
                    ParcelableItem item = this.getItem( itemPosition );
                    reply.writeNoException();
                    if ( item != null )
                    {
                        reply.writeInt( 1 );
                        item.writeToParcel( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                    } else
                    {
                        reply.writeInt( 0 );
                    }
                    return true;

                case TRANSACTION_getBitrate:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long bitrate = this.getBitrate();
                    reply.writeNoException();
                    reply.writeLong( bitrate );
                    return true;

                case TRANSACTION_getSampleRate:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long sampleRate = this.getSampleRate();
                    reply.writeNoException();
                    reply.writeLong( sampleRate );
                    return true;

                case TRANSACTION_getFileSize:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long fileSize = this.getFileSize();
                    reply.writeNoException();
                    reply.writeLong( fileSize );
                    return true;

                case TRANSACTION_getTotalTime:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long totalTime = this.getTotalTime();
                    reply.writeNoException();
                    reply.writeLong( totalTime );
                    return true;

                case TRANSACTION_getTitle:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    String title = this.getTitle();
                    reply.writeNoException();
                    // writeString accepts null, so a missing title reaches the caller as null
                    // rather than as an error.
                    reply.writeString( title );
                    return true;

                case TRANSACTION_getArtist:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    String artist = this.getArtist();
                    reply.writeNoException();
                    reply.writeString( artist );
                    return true;

                case TRANSACTION_getAlbum:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    String album = this.getAlbum();
                    reply.writeNoException();
                    reply.writeString( album );
                    return true;

                case TRANSACTION_getPath:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    String path = this.getPath();
                    reply.writeNoException();
                    reply.writeString( path );
                    return true;

                case TRANSACTION_getVolume:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int volume = this.getVolume();
                    reply.writeNoException();
                    reply.writeInt( volume );
                    return true;

                case TRANSACTION_getRatio:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int width = data.readInt();
                    // height is the second int, after width, matching the order Proxy.getRatio
                    // writes them.
                    int height = data.readInt();
                    int ratio = this.getRatio( width, height );
                    reply.writeNoException();
                    reply.writeInt( ratio );
                    return true;

                case TRANSACTION_indexOfId:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long id = data.readLong();
                    int idx = this.indexOfId( id );
                    reply.writeNoException();
                    reply.writeInt( idx );
                    return true;

                case TRANSACTION_isQueued:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    long queuedId = data.readLong();
                    // kind follows the long id; reading the two in the other order would give both
                    // parameters wrong values.
                    int kind = data.readInt();
                    boolean queued = this.isQueued( queuedId, kind );
                    reply.writeNoException();
                    reply.writeInt( queued ? 1 : 0 );
                    return true;

                case TRANSACTION_getAudioSessionId:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int sessionId = this.getAudioSessionId();
                    reply.writeNoException();
                    reply.writeInt( sessionId );
                    return true;

                case TRANSACTION_getErrorCode:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int errorCode = this.getErrorCode();
                    reply.writeNoException();
                    reply.writeInt( errorCode );
                    return true;

                case TRANSACTION_getQueueCapacity:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    int queueCapacity = this.getQueueCapacity();
                    reply.writeNoException();
                    reply.writeInt( queueCapacity );
                    return true;

                case TRANSACTION_setRepeat:
                    data.enforceInterface( APP_SERVICE_MUZIKI_IFACE );
                    // Decoded like setShuffle: zero means false, and anything else means true.
                    boolean repeat = 0 != data.readInt();
                    this.setRepeat( repeat );
                    reply.writeNoException();
                    return true;

            }
            // Codes not matched above go to Binder's own onTransact, which handles framework codes
            // and returns false for any other. That false tells the caller the code was not
            // handled.
            return super.onTransact( transactionId, data, reply, flags );
        }

        private static class Proxy implements IMuzikiService
        {
            /**
             * Binder of the service in the other process; every call goes through its transact.
             */
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the wrapped remote binder, not a binder of its own, so handing this on
                // to another component passes the service's binder itself.
                return this.remote;
            }

            @Override
            public void setDataSource( String url ) throws RemoteException
            {
                // Parcels come from a shared pool and must be recycled. The finally block below
                // does so whether transact or readException throws or the call returns normally.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    // The token must be the first thing written, because onTransact checks it with
                    // enforceInterface before reading any argument.
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeString( url );
                    // Flags 0 makes this a blocking two-way call: the calling thread waits until
                    // the service's onTransact has filled the reply.
                    this.remote.transact( TRANSACTION_setDataSource, data, reply, 0 );
                    // Reads the marker onTransact wrote; if the service side recorded an exception
                    // instead, this rethrows it in the caller.
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setQueue( long[] trackIds, int queueId, long trackId, int selectedBy ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    // Arguments follow the token in the order onTransact reads them: array,
                    // queueId, trackId, selectedBy.
                    data.writeLongArray( trackIds );
                    data.writeInt( queueId );
                    data.writeLong( trackId );
                    data.writeInt( selectedBy );
                    this.remote.transact( TRANSACTION_setQueue, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_play, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_pause, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_stop, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setShuffle( boolean shuffle ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    // The boolean has no encoding of its own here; it is sent as the int 1 or 0.
                    data.writeInt( shuffle ? 1 : 0 );
                    this.remote.transact( TRANSACTION_setShuffle, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void next() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_next, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void appendQueue( long[] trackIds, int queueId, long trackId, int selectedBy ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeLongArray( trackIds );
                    data.writeInt( queueId );
                    data.writeLong( trackId );
                    data.writeInt( selectedBy );
                    // Uses a separate code from setQueue, although the data written has the same
                    // layout.
                    this.remote.transact( TRANSACTION_appendQueue, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRepeatMode( int repeatMode ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeInt( repeatMode );
                    this.remote.transact( TRANSACTION_setRepeatMode, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void skipTo( int position ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeInt( position );
                    this.remote.transact( TRANSACTION_skipTo, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeFromQueue( int position ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeInt( position );
                    this.remote.transact( TRANSACTION_removeFromQueue, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFadeDuration( int fadeInDuration, int fadeOutDuration ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeInt( fadeInDuration );
                    data.writeInt( fadeOutDuration );
                    // fadeInDuration was written first, and the service side reads it first.
                    this.remote.transact( TRANSACTION_setFadeDuration, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void previous() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_previous, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearQueue() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_clearQueue, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_isPlaying, data, reply, 0 );
                    reply.readException();
                    // The return value is read before the finally block runs, so reply is still
                    // valid when readInt is called; recycling happens only afterwards.
                    return 0 != reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long[] getQueue() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getQueue, data, reply, 0 );
                    reply.readException();
                    // createLongArray allocates a new array from the reply, or returns null for
                    // the -1 length that marks a null array.
                    return reply.createLongArray();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getItemDuration( int position ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    // The position follows the token and is the only argument.
                    data.writeInt( position );
                    this.remote.transact( TRANSACTION_getItemDuration, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRepeatMode() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getRepeatMode, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getShuffleMode() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getShuffleMode, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getItemState( int position ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeInt( position );
                    this.remote.transact( TRANSACTION_getItemState, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getQueueSize() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getQueueSize, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] getQueueIds() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getQueueIds, data, reply, 0 );
                    reply.readException();
                    // Read with createIntArray to match the service's writeIntArray; any other
                    // reader would misinterpret the length-prefixed data.
                    return reply.createIntArray();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getPosition() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getPosition, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDuration() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getDuration, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getPositionAt( long posInSong ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    // The argument is a long, so it is written with writeLong to match readLong in
                    // onTransact.
                    data.writeLong( posInSong );
                    this.remote.transact( TRANSACTION_getPositionAt, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void seekTo( long position ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeLong( position );
                    this.remote.transact( TRANSACTION_seekTo, data, reply, 0 );
                    // For this void call nothing follows the marker, so readException is the only
                    // read from the reply.
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getBufferedPosition() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getBufferedPosition, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableItem getCurrentItem() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getCurrentItem, data, reply, 0 );
                    reply.readException();
                    // Checks the presence flag before rebuilding the item. A 0 gives null with
                    // nothing further read; any other value lets ParcelableItem.CREATOR read the
                    // item's fields that follow.
                    return 0 != reply.readInt() ? ParcelableItem.CREATOR.createFromParcel( reply ) : null;
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableItem getItem( int position ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeInt( position );
                    this.remote.transact( TRANSACTION_getItem, data, reply, 0 );
                    reply.readException();
                    // Uses the same flag-then-item decoding as getCurrentItem, so a null result
                    // from the service arrives here as null.
                    return 0 != reply.readInt() ? ParcelableItem.CREATOR.createFromParcel( reply ) : null;
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getBitrate() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getBitrate, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getSampleRate() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getSampleRate, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getFileSize() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getFileSize, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTotalTime() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getTotalTime, data, reply, 0 );
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getTitle() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getTitle, data, reply, 0 );
                    reply.readException();
                    // readString returns null when the service wrote a null title.
                    return reply.readString();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getArtist() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getArtist, data, reply, 0 );
                    reply.readException();
                    return reply.readString();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAlbum() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getAlbum, data, reply, 0 );
                    reply.readException();
                    return reply.readString();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPath() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getPath, data, reply, 0 );
                    reply.readException();
                    return reply.readString();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVolume() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getVolume, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRatio( int width, int height ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    // width then height, the order onTransact reads them.
                    data.writeInt( width );
                    data.writeInt( height );
                    this.remote.transact( TRANSACTION_getRatio, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int indexOfId( long id ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    data.writeLong( id );
                    this.remote.transact( TRANSACTION_indexOfId, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isQueued( long id, int kind ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    // id is written before kind, because onTransact reads a long and then an int
                    // in that order.
                    data.writeLong( id );
                    data.writeInt( kind );
                    this.remote.transact( TRANSACTION_isQueued, data, reply, 0 );
                    reply.readException();
                    return 0 != reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAudioSessionId() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getAudioSessionId, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getErrorCode() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getErrorCode, data, reply, 0 );
                    reply.readException();
                    // The int is returned exactly as the service wrote it; the proxy does not
                    // interpret it.
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getQueueCapacity() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    this.remote.transact( TRANSACTION_getQueueCapacity, data, reply, 0 );
                    reply.readException();
                    return reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRepeat( boolean enabled ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken( APP_SERVICE_MUZIKI_IFACE );
                    // Sent as 1 or 0, and onTransact treats any non-zero value as true.
                    data.writeInt( enabled ? 1 : 0 );
                    this.remote.transact( TRANSACTION_setRepeat, data, reply, 0 );
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
