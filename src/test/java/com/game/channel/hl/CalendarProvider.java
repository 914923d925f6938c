/*
 * Backs the calendar content URIs with an in-memory SQLite database, whose three tables take their
 * column names from CalendarContract constants. Each call picks its table from the URI's first
 * path segment. When a second segment is present, the selection is replaced by a match on that id.
 * Only query, insert and delete touch the data: update reports zero rows and getType returns null.
 * Tests read db directly to check what was written.
 */
package com.game.channel.hl;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

/**
 * Robolectric has no calendar provider: this one keeps the calendars, events and reminders that
 * CalendarReminderUtils writes in an in-memory database, one table per first path segment.
 */
public class CalendarProvider extends ContentProvider {
    /**
     * Package-private so tests in this package can query the tables directly; null until onCreate
     * runs.
     */
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives a database with no file, so each provider instance starts with empty
        // tables.
        db = SQLiteDatabase.create(null);
        // Columns other than _id have no declared type, so SQLite keeps each value in whatever
        // type it is inserted with.
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Calendars.NAME + ", "
                + Calendars.ACCOUNT_NAME + ", " + Calendars.ACCOUNT_TYPE + ", " + Calendars.CALENDAR_DISPLAY_NAME + ", "
                + Calendars.VISIBLE + ", " + Calendars.CALENDAR_COLOR + ", " + Calendars.CALENDAR_ACCESS_LEVEL + ", "
                + Calendars.SYNC_EVENTS + ", " + Calendars.CALENDAR_TIME_ZONE + ", " + Calendars.OWNER_ACCOUNT + ")");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Events.TITLE + ", "
                + Events.DESCRIPTION + ", " + Events.CALENDAR_ID + ", " + Events.DTSTART + ", " + Events.DTEND + ", "
                + Events.HAS_ALARM + ", " + Events.EVENT_TIMEZONE + ")");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Reminders.EVENT_ID + ", "
                + Reminders.MINUTES + ", " + Reminders.METHOD + ")");
        return true;
    }

    private static String where(Uri uri, String selection) {
        // For a URI ending in events/7, the path has two segments, so the result is "_id=7" and
        // the caller's selection is dropped; for one ending in events, the selection passes
        // through unchanged.
        return uri.getPathSegments().size() > 1 ? "_id=" + ContentUris.parseId(uri) : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The table name is whatever the first segment is, so a URI naming an unknown table fails
        // in SQLite.
        return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getPathSegments().get(0), null, values);
        // The query is stripped before the id is appended, so row 5 inserted through events?x=1
        // comes back as events/5; a failed insert returns -1, which becomes the appended id.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed, which is 0 when the id does not exist.
        return db.delete(uri.getPathSegments().get(0), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
