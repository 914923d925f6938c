/*
 * addCalendarEvent resolves a calendar id through checkAndAddCalendarAccount, then inserts the
 * event and, from the new event's id, a reminder row. deleteCalendarEvent looks up ids by title
 * and deletes each through DeleteCalendarEventById. A negative id or null URI ends the flow
 * silently, so no method reports failure to the caller. All calls go through the activity's
 * ContentResolver and need the calendar read and write permissions granted beforehand.
 */
package com.game.channel.hl;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.TimeZone;

// Calendar events with a reminder, through the CalendarContract provider. Events go into the
// first calendar found; a local calendar account is made when the device has none.
public class CalendarReminderUtils {

    /**
     * Names for the calendar created when none exists; the local account type means it is not
     * synced to any server.
     */
    private static final String CALENDARS_NAME = "hl_game";
    private static final String CALENDARS_ACCOUNT_NAME = "hl_game";
    private static final String CALENDARS_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
    private static final String CALENDARS_DISPLAY_NAME = "游戏提醒";

    private static long checkAndAddCalendarAccount(Context context) {
        long id = checkCalendarAccount(context);
        // Zero is a valid id; only a negative result means no calendar was found.
        if (id >= 0) {
            return id;
        }
        return addCalendarAccount(context);
    }

    private static long checkCalendarAccount(Context context) {
        // Only _ID is read, with no filter or order, so the first row the provider returns is
        // used, whichever account owns it.
        Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI,
                new String[]{Calendars._ID}, null, null, null);
        // A null cursor counts as no calendar.
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            // Closed in finally so the cursor is released even if getLong throws.
            cursor.close();
        }
    }

    private static long addCalendarAccount(Context context) {
        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, CALENDARS_NAME);
        value.put(Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(Calendars.VISIBLE, 1);
        value.put(Calendars.CALENDAR_COLOR, Color.BLUE);
        // Owner access lets this app add events to the new calendar.
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        value.put(Calendars.SYNC_EVENTS, 1);
        // The calendar takes the device's default time zone at creation.
        value.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        value.put(Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        // A calendar can only be created as its sync adapter.
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(uri, value);
        // parseId reads the trailing number of the returned URI; a null URI gives -1, and
        // addCalendarEvent then stops.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    // Adds an event starting at reminderTime (ms) with an alert reminderMinutes before it.
    public static void addCalendarEvent(Activity context, String title, String description,
                                        long reminderTime, int reminderMinutes) {
        long calId = checkAndAddCalendarAccount(context);
        if (calId < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, description);
        event.put(Events.CALENDAR_ID, calId);
        event.put(Events.DTSTART, reminderTime);
        // Start and end are the same instant, so the event has no duration.
        event.put(Events.DTEND, reminderTime);
        event.put(Events.HAS_ALARM, 1);
        // The provider needs a time zone for an event that is not all-day; the device default is
        // used.
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri newEvent = context.getContentResolver().insert(Events.CONTENT_URI, event);
        if (newEvent == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        // The reminder links to the new event by the id parsed from its URI. Example: reminderTime
        // at 20:00 with reminderMinutes 10 alerts at 19:50.
        reminder.put(Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        reminder.put(Reminders.MINUTES, reminderMinutes);
        // METHOD_ALERT asks for an on-device alert rather than email or SMS.
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        context.getContentResolver().insert(Reminders.CONTENT_URI, reminder);
    }

    // Deletes every event with the given title.
    public static void deleteCalendarEvent(Activity context, String title) {
        // The title is matched exactly through a bound argument, so quotes in it need no escaping.
        Cursor cursor = context.getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events._ID}, Events.TITLE + "=?", new String[]{title}, null);
        if (cursor == null) {
            return;
        }
        try {
            // Each matching id is deleted in turn while the cursor is still open.
            while (cursor.moveToNext()) {
                DeleteCalendarEventById(context, cursor.getLong(0));
            }
        } finally {
            // Closed in finally so the cursor is released even if a delete throws.
            cursor.close();
        }
    }

    public static void DeleteCalendarEventById(Activity context, long eventId) {
        // Deleting by the id URI needs no selection; an id that does not exist deletes nothing.
        context.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), null, null);
    }
}
