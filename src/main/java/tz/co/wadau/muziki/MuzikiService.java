/*
 * Plays audio for bound clients through a single MediaPlayer and keeps a queue of media-store
 * track ids, each with a queue id and a selection kind. A binder call such as setQueue, next or
 * skipTo picks an index and looks up the track's file path in the media store. It loads that path
 * into the player and, if asked, starts it. Completion and error callbacks from the player come
 * back into the same object. Fade-ins and fade-outs run as timed volume steps on the main thread.
 * Every call that touches the player, the queue or the fade state holds the binder's lock.
 */
package tz.co.wadau.muziki;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import tz.co.wadau.muziki.helpers.ParcelableItem;

/**
 * The playback service. It owns one MediaPlayer and the queue, and hands clients the binder that
 * controls them.
 */
public class MuzikiService extends Service
{
    /**
     * Repeat modes stored by setRepeatMode; only REPEAT_ONE and REPEAT_ALL are compared anywhere,
     * so any other value behaves like REPEAT_NONE.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;
    /**
     * The most entries that the queue holds. setQueue and appendQueue keep only what fits.
     */
    public static final int QUEUE_CAPACITY = 1000;
    /**
     * Interval between two volume steps of a fade, in milliseconds.
     */
    private static final int FADE_STEP_MS = 50;

    /**
     * Created once in onCreate; every bind gets this same instance, so all clients share one queue
     * and one player.
     */
    private Playback playback;

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.playback = new Playback();
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return this.playback;
    }

    @Override
    public void onDestroy()
    {
        this.playback.release();
        super.onDestroy();
    }

    /**
     * The binder that clients get, holding the player and the queue. Binder threads, the player's
     * listeners and the fade steps on the main thread all lock this object.
     */
    private class Playback extends IMuzikiService.Stub implements Runnable, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener
    {
        /**
         * Its listeners are this object, so completion, error and buffering events reach the
         * methods below.
         */
        private final MediaPlayer player = new MediaPlayer();
        /**
         * Bound to the main looper, so fade steps run on the main thread and must take the lock
         * like binder calls do.
         */
        private final Handler handler = new Handler( Looper.getMainLooper() );
        private final Random random = new Random();
        private final List<ParcelableItem> queue = new ArrayList<>();
        /**
         * Index of the current queue entry, or -1 when none; it can be set even when loading that
         * entry's file failed.
         */
        private int current = -1;
        /**
         * Path of the file now prepared in the player, or null when nothing is loaded; play, stop,
         * getPosition and getDuration check it before touching the player.
         */
        private String path;
        private boolean shuffle;
        private int repeatMode = REPEAT_NONE;
        private int fadeInDuration;
        private int fadeOutDuration;
        /**
         * 0 after a successful load, MEDIA_ERROR_IO after a failed one, or the last 'what' passed
         * to onError.
         */
        private int errorCode;
        /**
         * Last percentage reported by the player, 0 to 100; getBufferedPosition scales the
         * duration by it.
         */
        private int bufferedPercent;
        /**
         * Shared by fade, which sets these three fields, and run, which reads them on every step.
         */
        private boolean fadingIn;
        private int fadeLength;
        private long fadeStart;

        Playback()
        {
            this.player.setOnCompletionListener( this );
            this.player.setOnErrorListener( this );
            this.player.setOnBufferingUpdateListener( this );
        }

        synchronized void release()
        {
            // Drops a pending fade step first, so no step touches the player after it is released.
            this.handler.removeCallbacks( this );
            this.player.release();
        }

        /**
         * Loads path into the player, outside any entry, or leaves nothing loaded and
         * MEDIA_ERROR_IO when it can't.
         */
        private void load( String path )
        {
            // Unloading first resets the player to its idle state, which setDataSource needs. It
            // also cancels any fade and clears current, so a direct setDataSource leaves no entry
            // current.
            this.unload();
            try
            {
                this.player.setDataSource( path );
                this.player.prepare();
                this.path = path;
                this.errorCode = 0;
            } catch ( IOException | RuntimeException e )
            {
                // A half-done setDataSource or prepare leaves the player unusable, so it is reset
                // to idle again; path stays null, which keeps play from starting anything.
                this.player.reset();
                this.errorCode = MediaPlayer.MEDIA_ERROR_IO;
            }
        }

        /**
         * Queries the media store for the row with this id and returns its DATA column, or null
         * when there is no row. A null result makes load fail with MEDIA_ERROR_IO.
         */
        private String pathOf( long trackId )
        {
            try ( Cursor cursor = getContentResolver().query(
                    ContentUris.withAppendedId( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId ),
                    new String[]{ MediaStore.Audio.Media.DATA }, null, null, null ) )
            {
                return cursor != null && cursor.moveToFirst() ? cursor.getString( 0 ) : null;
            }
        }

        /**
         * Reads one tag of the file at path; null when there is none.
         */
        private String tag( String path, int key )
        {
            if ( path == null )
            {
                return null;
            }
            try ( MediaMetadataRetriever retriever = new MediaMetadataRetriever() )
            {
                retriever.setDataSource( path );
                return retriever.extractMetadata( key );
            } catch ( IOException | RuntimeException e )
            {
                return null;
            }
        }

        /**
         * Turns a numeric tag into a long, or 0 when the file or the tag is missing; for example a
         * bitrate tag "320000" gives 320000.
         */
        private long number( String path, int key )
        {
            String value = this.tag( path, key );
            return value == null ? 0 : Long.parseLong( value );
        }

        private void moveTo( int position, boolean play )
        {
            // The entry becomes current even when its file cannot be loaded, in which case play
            // does nothing.
            this.load( this.pathOf( this.queue.get( position ).getTrackId() ) );
            this.current = position;
            if ( play )
            {
                this.play();
            }
        }

        /**
         * Adds one entry per id at the end, as far as they fit. The entry of trackId becomes
         * current; else the first one added does when nothing was current.
         */
        private void add( long[] trackIds, int queueId, long trackId, int selectedBy )
        {
            // Index where the first new entry will land, used when nothing was current.
            int first = this.queue.size();
            int target = -1;
            if ( trackIds != null )
            {
                for ( long id : trackIds )
                {
                    // Checked before each add, so a list longer than the room left is cut short
                    // and the rest of the ids are dropped silently.
                    if ( this.queue.size() == QUEUE_CAPACITY )
                    {
                        break;
                    }
                    // Only the first matching id among the new entries counts. For example, with
                    // queue [2, 3] and an append of [1, 3] with trackId 3, the target is index 3,
                    // not index 1.
                    if ( id == trackId && target < 0 )
                    {
                        target = this.queue.size();
                    }
                    this.queue.add( new ParcelableItem( id, queueId, selectedBy ) );
                }
            }
            // When trackId is absent, the current entry is kept if there is one; otherwise the
            // first added entry is used, for example index 0 after setQueue.
            if ( target < 0 && this.current < 0 && this.queue.size() > first )
            {
                target = first;
            }
            if ( target >= 0 )
            {
                // Loading never starts playback, so any playing track stops here.
                this.moveTo( target, false );
            }
        }

        private void advance( boolean play )
        {
            int size = this.queue.size();
            int target = this.current + 1;
            // Shuffle picks any index other than the current one and never reaches an end, so
            // repeat mode does not apply; with one entry it falls back to the linear rule.
            if ( this.shuffle && size > 1 )
            {
                do
                {
                    target = this.random.nextInt( size );
                } while ( target == this.current );
            } else if ( target >= size )
            {
                if ( this.repeatMode != REPEAT_ALL || size == 0 )
                {
                    return;
                }
                target = 0;
            }
            this.moveTo( target, play );
        }

        private void fade( int length, boolean in )
        {
            this.fadeLength = length;
            this.fadingIn = in;
            // The start time lets each step compute its volume from the real time elapsed rather
            // than from the number of steps run.
            this.fadeStart = SystemClock.uptimeMillis();
            this.handler.postDelayed( this, FADE_STEP_MS );
        }

        /**
         * One fade step: sets the volume for the time gone by, and pauses at the end of a fade-out.
         */
        @Override
        public synchronized void run()
        {
            // The fraction of the fade that has elapsed, capped at 1. For example, 100 ms into a
            // 200 ms fade-out it is 0.5, so the volume is 0.5.
            float done = Math.min( 1f, ( SystemClock.uptimeMillis() - this.fadeStart ) / ( float ) this.fadeLength );
            float volume = this.fadingIn ? done : 1f - done;
            this.player.setVolume( volume, volume );
            if ( done < 1f )
            {
                // Keeps stepping until the fade is complete; a finished fade-in simply leaves the
                // volume at 1.
                this.handler.postDelayed( this, FADE_STEP_MS );
            } else if ( !this.fadingIn )
            {
                this.player.pause();
            }
        }

        @Override
        public synchronized void onCompletion( MediaPlayer mediaPlayer )
        {
            // After completion, start() restarts the player from the beginning, so REPEAT_ONE
            // replays the same file without reloading it.
            if ( this.repeatMode == REPEAT_ONE )
            {
                this.play();
            } else
            {
                // At the end of the queue without REPEAT_ALL, advance does nothing and the player
                // stays stopped on the finished track.
                this.advance( true );
            }
        }

        @Override
        public synchronized boolean onError( MediaPlayer mediaPlayer, int what, int extra )
        {
            this.errorCode = what;
            // Returning true marks the error as handled, so the player does not also call
            // onCompletion.
            return true;
        }

        @Override
        public synchronized void onBufferingUpdate( MediaPlayer mediaPlayer, int percent )
        {
            this.bufferedPercent = percent;
        }

        @Override
        public synchronized void setDataSource( String url )
        {
            this.load( url );
        }

        @Override
        public synchronized void setQueue( long[] trackIds, int queueId, long trackId, int selectedBy )
        {
            // Resetting current lets add choose the first new entry when trackId is not in the
            // list; the previously loaded file stays loaded until add moves to an entry.
            this.queue.clear();
            this.current = -1;
            this.add( trackIds, queueId, trackId, selectedBy );
        }

        @Override
        public synchronized void appendQueue( long[] trackIds, int queueId, long trackId, int selectedBy )
        {
            this.add( trackIds, queueId, trackId, selectedBy );
        }

        @Override
        public synchronized void play()
        {
            if ( this.path == null )
            {
                return;
            }
            // Cancels a fade-out in progress, so it does not pause the player after this call.
            this.handler.removeCallbacks( this );
            // With a fade-in, starting at volume 0 avoids a burst of full volume before the first
            // step 50 ms later.
            float volume = this.fadeInDuration > 0 ? 0f : 1f;
            this.player.setVolume( volume, volume );
            this.player.start();
            if ( this.fadeInDuration > 0 )
            {
                this.fade( this.fadeInDuration, true );
            }
        }

        @Override
        public synchronized void pause()
        {
            // Nothing happens unless the player is playing, so a pause during a fade-out restarts
            // that fade.
            if ( !this.player.isPlaying() )
            {
                return;
            }
            this.handler.removeCallbacks( this );
            // During a fade-out the player keeps playing, and isPlaying stays true until run
            // pauses it.
            if ( this.fadeOutDuration > 0 )
            {
                this.fade( this.fadeOutDuration, false );
            } else
            {
                this.player.pause();
            }
        }

        @Override
        public synchronized void stop()
        {
            this.handler.removeCallbacks( this );
            if ( this.player.isPlaying() )
            {
                this.player.pause();
            }
            // Seeks only when a file is prepared, so stop on an empty player only cancels fades.
            if ( this.path != null )
            {
                this.player.seekTo( 0 );
            }
        }

        @Override
        public synchronized void setShuffle( boolean shuffle )
        {
            this.shuffle = shuffle;
        }

        @Override
        public synchronized void next()
        {
            // Keeps the playing state: if it was playing, the new track starts; if paused, the new
            // track is only loaded.
            this.advance( this.player.isPlaying() );
        }

        @Override
        public synchronized void previous()
        {
            // Steps back one index whatever the shuffle setting, and wraps to the last entry only
            // under REPEAT_ALL.
            int target = this.current - 1;
            if ( target < 0 )
            {
                if ( this.repeatMode != REPEAT_ALL || this.queue.isEmpty() )
                {
                    return;
                }
                target = this.queue.size() - 1;
            }
            this.moveTo( target, this.player.isPlaying() );
        }

        @Override
        public synchronized void setRepeatMode( int repeatMode )
        {
            this.repeatMode = repeatMode;
        }

        @Override
        public synchronized void setRepeat( boolean enabled )
        {
            this.repeatMode = enabled ? REPEAT_ALL : REPEAT_NONE;
        }

        @Override
        public synchronized void skipTo( int position )
        {
            // Out-of-range positions are ignored; a valid one always starts playing.
            if ( this.getItem( position ) != null )
            {
                this.moveTo( position, true );
            }
        }

        @Override
        public synchronized void removeFromQueue( int position )
        {
            if ( this.getItem( position ) == null )
            {
                return;
            }
            this.queue.remove( position );
            // A removal before the current entry shifts it down by one, so current still points at
            // the same track.
            if ( position < this.current )
            {
                this.current--;
            } else if ( position == this.current )
            {
                // When the current entry itself is removed, the next entry slides into its index
                // and is loaded without playing. For example, in [1, 2, 3] with current 0,
                // removing 0 makes track 2 current. If there is no next entry, the player is
                // unloaded.
                if ( position < this.queue.size() )
                {
                    this.moveTo( position, false );
                } else
                {
                    this.unload();
                }
            }
        }

        @Override
        public synchronized void clearQueue()
        {
            this.queue.clear();
            this.unload();
        }

        /**
         * Stops and leaves nothing current or loaded.
         */
        private void unload()
        {
            // Drops pending fade steps so that none runs against a reset player.
            this.handler.removeCallbacks( this );
            this.player.reset();
            this.current = -1;
            this.path = null;
        }

        @Override
        public synchronized void setFadeDuration( int fadeInDuration, int fadeOutDuration )
        {
            this.fadeInDuration = fadeInDuration;
            this.fadeOutDuration = fadeOutDuration;
        }

        @Override
        public synchronized boolean isPlaying()
        {
            return this.player.isPlaying();
        }

        @Override
        public synchronized long[] getQueue()
        {
            long[] ids = new long[this.queue.size()];
            for ( int i = 0; i < ids.length; i++ )
            {
                ids[i] = this.queue.get( i ).getTrackId();
            }
            return ids;
        }

        @Override
        public synchronized int[] getQueueIds()
        {
            int[] ids = new int[this.queue.size()];
            for ( int i = 0; i < ids.length; i++ )
            {
                ids[i] = this.queue.get( i ).getQueueId();
            }
            return ids;
        }

        @Override
        public synchronized long getItemDuration( int position )
        {
            ParcelableItem item = this.getItem( position );
            // Reads the duration tag from the file on every call, so it costs one media-store
            // query and one file open per entry; 0 when the position is out of range or the tag is
            // missing.
            return item == null ? 0 : this.number( this.pathOf( item.getTrackId() ),
                    MediaMetadataRetriever.METADATA_KEY_DURATION );
        }

        @Override
        public synchronized long getTotalTime()
        {
            // Sums the tagged durations of all entries, duplicates included; for tracks [1, 2, 3,
            // 3, 1] of 1000, 2000 and 3000 ms this gives 10000.
            long total = 0;
            for ( int i = 0; i < this.queue.size(); i++ )
            {
                total += this.getItemDuration( i );
            }
            return total;
        }

        @Override
        public synchronized int getRepeatMode()
        {
            return this.repeatMode;
        }

        @Override
        public synchronized int getShuffleMode()
        {
            return this.shuffle ? 1 : 0;
        }

        @Override
        public synchronized int getItemState( int position )
        {
            // Negative for entries before the current one, zero for the current one, positive
            // after it; with nothing current, every position counts as after.
            return Integer.compare( position, this.current );
        }

        @Override
        public synchronized int getQueueSize()
        {
            return this.queue.size();
        }

        @Override
        public synchronized int getQueueCapacity()
        {
            // Returns the room left, not the limit: 0 once the queue holds QUEUE_CAPACITY entries.
            return QUEUE_CAPACITY - this.queue.size();
        }

        @Override
        public synchronized long getPosition()
        {
            return this.path == null ? 0 : this.player.getCurrentPosition();
        }

        @Override
        public synchronized long getDuration()
        {
            return this.path == null ? 0 : this.player.getDuration();
        }

        @Override
        public synchronized long getPositionAt( long posInSong )
        {
            // Clamps a requested position into the loaded track; for a 2000 ms track, -5 gives 0
            // and 2500 gives 2000.
            return Math.max( 0, Math.min( posInSong, this.getDuration() ) );
        }

        @Override
        public synchronized void seekTo( long position )
        {
            this.player.seekTo( ( int ) position );
        }

        @Override
        public synchronized long getBufferedPosition()
        {
            // Multiplying before dividing keeps precision: 40 percent of 2000 ms is 40 * 2000 /
            // 100 = 800.
            return this.bufferedPercent * this.getDuration() / 100;
        }

        @Override
        public synchronized ParcelableItem getCurrentItem()
        {
            return this.getItem( this.current );
        }

        @Override
        public synchronized ParcelableItem getItem( int position )
        {
            return position >= 0 && position < this.queue.size() ? this.queue.get( position ) : null;
        }

        @Override
        public synchronized long getBitrate()
        {
            return this.number( this.path, MediaMetadataRetriever.METADATA_KEY_BITRATE );
        }

        @Override
        public synchronized long getSampleRate()
        {
            return this.number( this.path, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE );
        }

        @Override
        public synchronized long getFileSize()
        {
            // File.length is 0 for a path that does not exist on disk.
            return this.path == null ? 0 : new File( this.path ).length();
        }

        @Override
        public synchronized String getTitle()
        {
            return this.tag( this.path, MediaMetadataRetriever.METADATA_KEY_TITLE );
        }

        @Override
        public synchronized String getArtist()
        {
            return this.tag( this.path, MediaMetadataRetriever.METADATA_KEY_ARTIST );
        }

        @Override
        public synchronized String getAlbum()
        {
            return this.tag( this.path, MediaMetadataRetriever.METADATA_KEY_ALBUM );
        }

        @Override
        public synchronized String getPath()
        {
            return this.path;
        }

        @Override
        public int getVolume()
        {
            // Reads the system music-stream volume, which is separate from the fade volume set on
            // the player.
            return ( ( AudioManager ) getSystemService( AUDIO_SERVICE ) ).getStreamVolume( AudioManager.STREAM_MUSIC );
        }

        @Override
        public int getRatio( int width, int height )
        {
            // Integer width-to-height ratio in hundredths, truncated: 16 by 9 gives 1600 / 9 =
            // 177; a zero height gives 0 instead of dividing by zero.
            return height == 0 ? 0 : width * 100 / height;
        }

        @Override
        public synchronized int indexOfId( long id )
        {
            // Returns the first index holding this track id, or -1 when there is none.
            for ( int i = 0; i < this.queue.size(); i++ )
            {
                if ( this.queue.get( i ).getTrackId() == id )
                {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public synchronized boolean isQueued( long id, int kind )
        {
            for ( ParcelableItem item : this.queue )
            {
                // The kind is compared with the entry's selectedBy, so the same track queued
                // another way does not match.
                if ( item.getTrackId() == id && item.getSelectedBy() == kind )
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized int getAudioSessionId()
        {
            return this.player.getAudioSessionId();
        }

        @Override
        public synchronized int getErrorCode()
        {
            return this.errorCode;
        }
    }
}
