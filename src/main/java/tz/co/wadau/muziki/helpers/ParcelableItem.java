/*
 * Holds one immutable playback-queue entry and carries it across binder calls as a parcel.
 */
package tz.co.wadau.muziki.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the playback queue: the track, the queue id that it was queued with, and how it was
 * selected. Written and read as a long and two ints, in that order.
 */
public class ParcelableItem implements Parcelable
{
    public static final Creator<ParcelableItem> CREATOR = new Creator<ParcelableItem>()
    {
        @Override
        public ParcelableItem createFromParcel( Parcel in )
        {
            // Reads the fields in the order writeToParcel writes them; changing either order alone
            // would mix up the values.
            return new ParcelableItem( in.readLong(), in.readInt(), in.readInt() );
        }

        @Override
        public ParcelableItem[] newArray( int size )
        {
            return new ParcelableItem[size];
        }
    };

    private final long trackId;
    private final int queueId;
    private final int selectedBy;

    public ParcelableItem( long trackId, int queueId, int selectedBy )
    {
        this.trackId = trackId;
        this.queueId = queueId;
        this.selectedBy = selectedBy;
    }

    public long getTrackId()
    {
        return this.trackId;
    }

    public int getQueueId()
    {
        return this.queueId;
    }

    public int getSelectedBy()
    {
        return this.selectedBy;
    }

    @Override
    public int describeContents()
    {
        // 0 because the item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeLong( this.trackId );
        dest.writeInt( this.queueId );
        dest.writeInt( this.selectedBy );
    }
}
