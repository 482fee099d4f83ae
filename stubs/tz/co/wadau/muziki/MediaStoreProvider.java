package tz.co.wadau.muziki;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Android's media store, which Robolectric does not have. Tests register it for
 * MediaStore.AUTHORITY; rows go in with insert (_id and _data), and a query on an item URI answers
 * that row's columns.
 */
public class MediaStoreProvider extends ContentProvider
{
    private final Map<Long, ContentValues> rows = new HashMap<>();

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values )
    {
        long id = values.getAsLong( MediaStore.Audio.Media._ID );
        this.rows.put( id, new ContentValues( values ) );
        return ContentUris.withAppendedId( uri, id );
    }

    /**
     * Selection and sort order are ignored here, unlike Android's media store, which filters and
     * sorts by them.
     */
    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        MatrixCursor cursor = new MatrixCursor( projection );
        ContentValues row = this.rows.get( ContentUris.parseId( uri ) );
        if ( row != null )
        {
            Object[] values = new Object[projection.length];
            for ( int i = 0; i < projection.length; i++ )
            {
                values[i] = row.get( projection[i] );
            }
            cursor.addRow( values );
        }
        return cursor;
    }

    @Override
    public String getType( Uri uri )
    {
        return null;
    }

    /**
     * Changes nothing, unlike the media store, which updates matching rows.
     */
    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
    {
        return 0;
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs )
    {
        return 0;
    }
}
