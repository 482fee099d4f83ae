/*
 * Runs the playback service under Robolectric and drives it only through the generated binder
 * proxy, so every argument and result is marshalled through parcels. A media-store provider is
 * registered, and shadow player and metadata entries give every track a file path and a length.
 * Time moves only when a test idles the main looper. Each tick of that clock runs the fade steps
 * and the shadow player's progress and completion events. Each test checks one area: direct
 * playback, queue building and moving, editing, fading, tag reading and raw binder behaviour.
 */
package tz.co.wadau.muziki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import tz.co.wadau.muziki.helpers.ParcelableItem;

/**
 * Binds MuzikiService as a client in another process does: every call goes through the Proxy and
 * crosses as parcels. Tracks 1, 2 and 3 are in the media store, 1000, 2000 and 3000 ms long.
 */
@RunWith( RobolectricTestRunner.class )
public class MuzikiServiceTest
{
    private MediaStoreProvider store;
    private MediaPlayer mediaPlayer;
    /**
     * The shadow of the one MediaPlayer that the service constructs, captured when it is created.
     */
    private ShadowMediaPlayer player;
    private IBinder binder;
    private IMuzikiService service;

    @Before
    public void setUp()
    {
        // Registered before the service is built, so it sees the player that Playback creates in
        // its field initializer.
        ShadowMediaPlayer.setCreateListener( ( mediaPlayer, shadow ) ->
        {
            this.mediaPlayer = mediaPlayer;
            this.player = shadow;
        } );
        // Registers the provider under the media-store authority, so the service's ContentResolver
        // query for a track id lands here.
        this.store = Robolectric.setupContentProvider( MediaStoreProvider.class, MediaStore.AUTHORITY );
        for ( int id = 1; id <= 3; id++ )
        {
            this.track( id, "/music/" + id + ".mp3", id * 1000 );
        }
        // create() runs onCreate, so the binder returned is the Playback stub with a fresh, empty
        // queue.
        this.binder = Robolectric.buildService( MuzikiService.class ).create().get().onBind( new Intent() );
        // A plain Binder has no local interface to hand back, so asInterface returns the Proxy;
        // forwarding onTransact to the real stub makes each call cross as parcels.
        this.service = IMuzikiService.Stub.asInterface( new Binder()
        {
            @Override
            protected boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException
            {
                return MuzikiServiceTest.this.binder.transact( code, data, reply, flags );
            }
        } );
    }

    /**
     * Makes a track known three ways: a media-store row for pathOf, media info that lets the
     * shadow player prepare the path with this length, and a duration tag for getItemDuration.
     */
    private void track( long id, String path, int duration )
    {
        ContentValues values = new ContentValues();
        values.put( MediaStore.Audio.Media._ID, id );
        values.put( MediaStore.Audio.Media.DATA, path );
        this.store.insert( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values );
        ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( path ), new ShadowMediaPlayer.MediaInfo( duration, 0 ) );
        ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration );
    }

    /**
     * Advances the main looper's clock, running fade steps and letting the shadow player move its
     * position and fire completion.
     */
    private static void idle( long ms )
    {
        Shadows.shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( ms ) );
    }

    private long currentTrack() throws RemoteException
    {
        // Throws if nothing is current, which the tests rely on never happening where it is
        // called.
        return this.service.getCurrentItem().getTrackId();
    }

    @Test
    public void playsUrl() throws RemoteException
    {
        this.service.setDataSource( "/music/3.mp3" );
        assertEquals( 3000, this.service.getDuration() );
        this.service.play();
        idle( 300 );
        assertTrue( this.service.isPlaying() );
        // Position follows the looper clock exactly: 300 ms of idling gives 300.
        assertEquals( 300, this.service.getPosition() );
        this.service.pause();
        this.service.seekTo( 1000 );
        idle( 0 );
        assertFalse( this.service.isPlaying() );
        assertEquals( 1000, this.service.getPosition() );
        this.service.play();
        // stop right after play pauses and seeks to 0, so the position reads 0 afterwards.
        this.service.stop();
        idle( 0 );
        assertFalse( this.service.isPlaying() );
        assertEquals( 0, this.service.getPosition() );
        this.service.play();
        idle( 100 );
        assertEquals( 100, this.service.getPosition() );

        // A null path makes load fail, leaving no path, no playback and a duration of 0.
        this.service.setDataSource( null );
        assertEquals( MediaPlayer.MEDIA_ERROR_IO, this.service.getErrorCode() );
        assertNull( this.service.getPath() );
        assertFalse( this.service.isPlaying() );
        assertEquals( 0, this.service.getDuration() );
        this.service.setDataSource( "/music/1.mp3" );
        // A successful load clears the previous error code.
        assertEquals( 0, this.service.getErrorCode() );
    }

    @Test
    public void reportsWhatThePlayerSays() throws RemoteException
    {
        this.service.setDataSource( "/music/2.mp3" );
        assertEquals( 0, this.service.getPositionAt( -5 ) );
        assertEquals( 700, this.service.getPositionAt( 700 ) );
        assertEquals( 2000, this.service.getPositionAt( 2500 ) );
        // Calls the buffering listener the service registered on the real player directly, since
        // nothing else reports buffering here.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField( this.mediaPlayer, "mOnBufferingUpdateListener" )
                .onBufferingUpdate( this.mediaPlayer, 40 );
        // 40 percent of the 2000 ms track is 800 ms.
        assertEquals( 800, this.service.getBufferedPosition() );
        this.player.invokeErrorListener( MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0 );
        assertEquals( MediaPlayer.MEDIA_ERROR_SERVER_DIED, this.service.getErrorCode() );
    }

    @Test
    public void queues() throws RemoteException
    {
        // Track 2 sits at index 1 and becomes current; loading does not start playback.
        this.service.setQueue( new long[]{ 1, 2, 3 }, 7, 2, 9 );
        ParcelableItem item = this.service.getCurrentItem();
        assertEquals( 2, item.getTrackId() );
        assertEquals( 7, item.getQueueId() );
        assertEquals( 9, item.getSelectedBy() );
        assertEquals( "/music/2.mp3", this.service.getPath() );
        assertFalse( this.service.isPlaying() );

        // Track 99 is not among the appended ids, so the current entry stays track 2.
        this.service.appendQueue( new long[]{ 3, 1 }, 8, 99, 4 );
        assertEquals( 2, this.currentTrack() );
        assertArrayEquals( new long[]{ 1, 2, 3, 3, 1 }, this.service.getQueue() );
        assertArrayEquals( new int[]{ 7, 7, 7, 8, 8 }, this.service.getQueueIds() );
        assertEquals( 5, this.service.getQueueSize() );
        assertEquals( 2, this.service.indexOfId( 3 ) );
        assertEquals( -1, this.service.indexOfId( 99 ) );
        assertTrue( this.service.isQueued( 3, 4 ) );
        assertFalse( this.service.isQueued( 2, 4 ) );
        assertEquals( 8, this.service.getItem( 4 ).getQueueId() );
        assertNull( this.service.getItem( 5 ) );
        // Index 0 is before current, 1 is current and 4 is after; the test relies on these exact
        // values -1, 0 and 1.
        assertEquals( -1, this.service.getItemState( 0 ) );
        assertEquals( 0, this.service.getItemState( 1 ) );
        assertEquals( 1, this.service.getItemState( 4 ) );
        assertEquals( MuzikiService.QUEUE_CAPACITY - 5, this.service.getQueueCapacity() );
        // 1000 + 2000 + 3000 + 3000 + 1000 ms for the five entries.
        assertEquals( 10000, this.service.getTotalTime() );
        assertEquals( 0, this.service.getItemDuration( 5 ) );
    }

    @Test
    public void choosesTheCurrentEntry() throws RemoteException
    {
        // Id 99 is absent and nothing was current, so the first entry, track 2, is chosen.
        this.service.setQueue( new long[]{ 2, 3 }, 0, 99, 0 );
        assertEquals( 2, this.currentTrack() );
        // Only the appended entries are searched for track 3, so current moves to index 3 although
        // track 3 is also at index 1.
        this.service.appendQueue( new long[]{ 1, 3 }, 0, 3, 0 );
        assertEquals( 0, this.service.getItemState( 3 ) );
        assertEquals( "/music/3.mp3", this.service.getPath() );

        this.service.clearQueue();
        // After clearQueue nothing is current, so the first appended entry becomes current.
        this.service.appendQueue( new long[]{ 3, 1 }, 0, 99, 0 );
        assertEquals( 3, this.currentTrack() );

        // One id more than fits: the last id is dropped and the queue is full.
        this.service.setQueue( new long[MuzikiService.QUEUE_CAPACITY + 1], 0, 0, 0 );
        assertEquals( MuzikiService.QUEUE_CAPACITY, this.service.getQueueSize() );
        assertEquals( 0, this.service.getQueueCapacity() );
        // A full queue accepts nothing, so track 1 never appears.
        this.service.appendQueue( new long[]{ 1 }, 0, 1, 0 );
        assertEquals( -1, this.service.indexOfId( 1 ) );
    }

    @Test
    public void movesThroughTheQueue() throws RemoteException
    {
        this.service.setQueue( new long[]{ 1, 2, 3 }, 0, 1, 0 );
        this.service.play();
        this.service.next();
        assertEquals( 2, this.currentTrack() );
        assertTrue( this.service.isPlaying() );
        this.service.previous();
        // At index 0 without REPEAT_ALL the second previous changes nothing.
        this.service.previous();
        assertEquals( 1, this.currentTrack() );
        this.service.setRepeat( true );
        assertEquals( MuzikiService.REPEAT_ALL, this.service.getRepeatMode() );
        // With REPEAT_ALL, previous wraps from the first entry to the last, and next wraps back.
        this.service.previous();
        assertEquals( 3, this.currentTrack() );
        this.service.next();
        assertEquals( 1, this.currentTrack() );
        this.service.pause();
        // Paused before next, so the new track is loaded but not started.
        this.service.next();
        assertEquals( 2, this.currentTrack() );
        assertFalse( this.service.isPlaying() );
        this.service.skipTo( 2 );
        assertEquals( 3, this.currentTrack() );
        assertTrue( this.service.isPlaying() );
        this.service.setRepeat( false );
        // Without repeat, next at the last entry keeps track 3 current.
        this.service.next();
        assertEquals( 3, this.currentTrack() );

        this.service.setShuffle( true );
        assertEquals( 1, this.service.getShuffleMode() );
        // With three entries, shuffle never picks the current one again.
        for ( int i = 0; i < 10; i++ )
        {
            long before = this.currentTrack();
            this.service.next();
            assertNotEquals( before, this.currentTrack() );
        }
    }

    @Test
    public void movesOnAtCompletion() throws RemoteException
    {
        this.service.setQueue( new long[]{ 1, 2 }, 0, 1, 0 );
        this.service.play();
        // Track 1 lasts 1000 ms, so completion advances to track 2 and keeps playing.
        idle( 1000 );
        assertEquals( 2, this.currentTrack() );
        assertTrue( this.service.isPlaying() );
        this.service.setRepeatMode( MuzikiService.REPEAT_ONE );
        // Track 2 lasts 2000 ms; REPEAT_ONE restarts it instead of moving on.
        idle( 2000 );
        assertEquals( 2, this.currentTrack() );
        assertTrue( this.service.isPlaying() );
        this.service.setRepeatMode( MuzikiService.REPEAT_NONE );
        // At the end of the queue with REPEAT_NONE, playback stops on track 2.
        idle( 2000 );
        assertEquals( 2, this.currentTrack() );
        assertFalse( this.service.isPlaying() );
    }

    @Test
    public void editsTheQueue() throws RemoteException
    {
        this.service.setQueue( new long[]{ 1, 2, 3 }, 0, 2, 0 );
        // Removing an entry before the current one keeps track 2 current, now at index 0.
        this.service.removeFromQueue( 0 );
        assertEquals( 2, this.currentTrack() );
        assertEquals( 0, this.service.getItemState( 0 ) );
        this.service.removeFromQueue( 0 );
        assertEquals( 3, this.currentTrack() );
        assertEquals( "/music/3.mp3", this.service.getPath() );
        // Removing the only remaining entry unloads the player.
        this.service.removeFromQueue( 0 );
        assertNull( this.service.getCurrentItem() );
        assertNull( this.service.getPath() );

        this.service.setQueue( new long[]{ 1, 2 }, 0, 1, 0 );
        this.service.play();
        this.service.clearQueue();
        assertEquals( 0, this.service.getQueueSize() );
        assertFalse( this.service.isPlaying() );
        assertNull( this.service.getCurrentItem() );
        assertNull( this.service.getPath() );
    }

    @Test
    public void fades() throws RemoteException
    {
        this.service.setDataSource( "/music/3.mp3" );
        this.service.setFadeDuration( 400, 200 );
        this.service.play();
        // A fade-in starts at volume 0 and reaches 1 after its 400 ms.
        assertEquals( 0f, this.player.getLeftVolume(), 0f );
        idle( 400 );
        assertEquals( 1f, this.player.getLeftVolume(), 0f );
        this.service.pause();
        // Halfway through the 200 ms fade-out the volume is 0.5 and the player is still playing.
        idle( 100 );
        assertTrue( this.service.isPlaying() );
        assertEquals( 0.5f, this.player.getLeftVolume(), 0f );
        idle( 100 );
        assertFalse( this.service.isPlaying() );
        assertEquals( 0f, this.player.getLeftVolume(), 0f );
    }

    @Test
    public void readsTrackDetails() throws Exception
    {
        File file = File.createTempFile( "track", ".mp3" );
        file.deleteOnExit();
        // 123 bytes on disk give a file size of 123.
        Files.write( file.toPath(), new byte[123] );
        String path = file.getPath();
        this.track( 4, path, 5000 );
        ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title" );
        ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist" );
        ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album" );
        ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "320000" );
        ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, "44100" );
        this.service.setDataSource( path );
        assertEquals( "Title", this.service.getTitle() );
        assertEquals( "Artist", this.service.getArtist() );
        assertEquals( "Album", this.service.getAlbum() );
        assertEquals( path, this.service.getPath() );
        assertEquals( 123, this.service.getFileSize() );
        assertEquals( 320000, this.service.getBitrate() );
        assertEquals( 44100, this.service.getSampleRate() );

        // This path has no tags and no file on disk, so the title is null and the bitrate and size
        // are 0.
        this.service.setDataSource( "/music/1.mp3" );
        assertNull( this.service.getTitle() );
        assertEquals( 0, this.service.getBitrate() );
        assertEquals( 0, this.service.getFileSize() );
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService( AudioManager.class );
        audio.setStreamVolume( AudioManager.STREAM_MUSIC, 5, 0 );
        assertEquals( 5, this.service.getVolume() );
        // 16 * 100 / 9 truncates to 177.
        assertEquals( 177, this.service.getRatio( 16, 9 ) );
        assertEquals( 0, this.service.getRatio( 16, 0 ) );
    }

    @Test
    public void answersAsABinder() throws RemoteException
    {
        assertNull( IMuzikiService.Stub.asInterface( null ) );
        // Given the real stub, asInterface returns it directly instead of wrapping it in a Proxy.
        assertSame( this.binder, IMuzikiService.Stub.asInterface( this.binder ) );
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        assertTrue( this.binder.transact( IBinder.INTERFACE_TRANSACTION, data, reply, 0 ) );
        assertEquals( "tz.co.wadau.muziki.IMuzikiService", reply.readString() );
        Parcel wrong = Parcel.obtain();
        Parcel refusal = Parcel.obtain();
        // A call whose interface token does not match is refused, and a SecurityException is
        // written into the reply.
        wrong.writeInterfaceToken( "another.Service" );
        this.binder.transact( IBinder.FIRST_CALL_TRANSACTION + 2, wrong, refusal, 0 );
        assertThrows( SecurityException.class, refusal::readException );
        // A code the stub does not handle makes transact return false.
        assertFalse( this.binder.transact( IBinder.FIRST_CALL_TRANSACTION + 45, data, reply, 0 ) );

        // A null id array leaves an empty queue and nothing current or loaded.
        this.service.setQueue( null, 0, 0, 0 );
        assertArrayEquals( new long[0], this.service.getQueue() );
        assertNull( this.service.getCurrentItem() );
        assertNull( this.service.getTitle() );
    }
}
