/*
 * Checks stored data through the application's DbService and a fresh DatabaseHelper under
 * Robolectric. It covers range queries over lock rows and focus sessions, the seeded setting rows,
 * upgrades from hand-built older schemas, and parcel round trips of the three models. Each test
 * first resets the singletons and then takes the DbService from the application. The lock and
 * focus helpers build rows; assertSameSession and roundTrip compare them field by field. The
 * upgrade test writes an old database file directly and then lets DatabaseHelper open it, so its
 * upgrade path runs on real tables.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.weldera.androidprison.data.DatabaseHelper;
import com.weldera.androidprison.data.DbService;
import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.prison.LockTimeInfo;
import com.weldera.androidprison.prison.PrisonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stored data the data and settings pages rest on: DbService's queries and setting rows,
 * DatabaseHelper's upgrades from older installs, and the parcels of the models.
 */
@RunWith(RobolectricTestRunner.class)
public class DbRulesTest {

    /**
     * Taken from the application in setUp after the reset, once per test.
     */
    private DbService db;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so getDbService below is called on the state set up for this
        // test.
        TestSupport.resetSingletons();
        db = AndroidPrisonApplication.getInstance().getDbService();
    }

    /**
     * Stores one lock row whose end is start plus useMs and returns what db.insert gives back; for
     * example, lock(2500, 800_000) spans 2500 to 802_500.
     */
    private long lock(long start, long useMs) {
        PrisonPhoneModel m = new PrisonPhoneModel();
        m.setStartTime(start);
        m.setEndTime(start + useMs);
        m.setUseTime(useMs);
        return db.insert(m.getDbData());
    }

    @Test
    public void lockQueriesSumStrictlyInsideTheRangeAndListNewestFirst() {
        lock(1000, 60_000);     // on the lower bound: left out
        lock(1500, 1_200_000);
        lock(2500, 800_000);
        lock(3000, 5_000);      // on the upper bound: left out
        // Only the rows at 1500 and 2500 lie strictly between 1000 and 3000, so the sum is
        // 1_200_000 + 800_000 = 2_000_000. A range with no rows sums to 0, not to a null or an
        // error.
        assertEquals(2_000_000, db.findDateWithStartAndEndTime(1000, 3000));
        assertEquals(0, db.findDateWithStartAndEndTime(4000, 5000));

        // findAll is expected newest first by start time, and it includes the two boundary rows
        // the range query left out.
        List<Long> starts = new ArrayList<>();
        for (PrisonPhoneModel m : db.findAll()) {
            starts.add(m.getStartTime());
        }
        assertEquals(Arrays.asList(3000L, 2500L, 1500L, 1000L), starts);
        // The newest row is the one at 3000 with 5_000 ms of use, so its end is 3000 + 5000 =
        // 8000.
        PrisonPhoneModel newest = db.findAll().get(0);
        assertEquals(5_000, newest.getUseTime());
        assertEquals(8_000, newest.getEndTime());
    }

    @Test
    public void focusQueryReturnsTheSessionsInsideTheRangeWithEveryField() {
        // Only the session at 2000 lies strictly inside 1000..5000; the one at 1000 sits on the
        // bound and the one at 9000 is past it.
        PomodoroTimeModel in = focus(2000, "学习");
        db.insertPomorodo(in.getDbData());
        db.insertPomorodo(focus(1000, "阅读").getDbData());   // on the lower bound: left out
        db.insertPomorodo(focus(9000, "阅读").getDbData());

        // The returned model is compared field by field with the inserted one, so every column
        // must survive both the write and the read.
        List<PomodoroTimeModel> found = db.findFocusDatasWithStartAndEndTime(1000, 5000);
        assertEquals(1, found.size());
        assertSameSession(in, found.get(0));
        // No session starts strictly between 5000 and 8000: 2000 is below the range and 9000 is
        // above it.
        assertTrue(db.findFocusDatasWithStartAndEndTime(5000, 8000).isEmpty());
    }

    /**
     * Compares every session field except the id; parcelsKeepEveryField checks the id separately.
     */
    private static void assertSameSession(PomodoroTimeModel in, PomodoroTimeModel out) {
        assertEquals(in.startTime, out.startTime);
        assertEquals(in.endTime, out.endTime);
        assertEquals(in.useTime, out.useTime);
        assertEquals(in.isInterrupt, out.isInterrupt);
        assertEquals(in.pauseTimes, out.pauseTimes);
        assertEquals(in.pauseDetails, out.pauseDetails);
        assertEquals(in.focusDate, out.focusDate);
        assertEquals(in.focusUseType, out.focusUseType);
        assertEquals(in.focusType, out.focusType);
        assertEquals(in.isPlayMusic, out.isPlayMusic);
        assertEquals(in.playMusicName, out.playMusicName);
    }

    /**
     * Builds a 25-minute session (1_500_000 ms) with every field set to a non-default value, so a
     * dropped or swapped column shows up as a mismatch.
     */
    private static PomodoroTimeModel focus(long start, String type) {
        PomodoroTimeModel m = new PomodoroTimeModel();
        m.setStartTime(start);
        m.setEndTime(start + 1_500_000);
        m.setUseTime(1_500_000);
        m.setIsInterrupt(1);
        m.setPauseTimes(2);
        m.setPauseDetails("60,30");
        m.setFocusDate("2024.05.01");
        m.setFocusUseType(type);
        m.setFocusType(3);
        m.setIsPlayMusic(1);
        m.setPlayMusicName("bells");
        return m;
    }

    @Test
    public void settingRowsAreSeededThenReplacedById() {
        // The last-lock-time setting has a fixed id as well as a key; setDbSetting takes both,
        // while getDbSetting looks up by key alone.
        String key = DatabaseHelper.SettingColumns.SettingItem.KEY_LAST_LOCK_TIME;
        int id = DatabaseHelper.SettingColumns.SettingItem.KEY_LAST_LOCK_TIME_ID;
        // A fresh store already has this row, seeded with the value "0".
        assertEquals("0", db.getDbSetting(key));
        db.setDbSetting(id, key, "1700000000");
        assertEquals("1700000000", db.getDbSetting(key));
        // Writing under the same id again must leave getDbSetting reading the newer value.
        db.setDbSetting(id, key, "42");
        assertEquals("42", db.getDbSetting(key));
        // the other seeded row is untouched, an unknown key has no value
        assertEquals("0", db.getDbSetting(DatabaseHelper.SettingColumns.SettingItem.KEY_LAST_LOCK_USE_TIME));
        assertNull(db.getDbSetting("NO_SUCH_KEY"));
    }

    @Test
    public void upgradeFromEachOlderVersionAddsTheMissingTablesAndKeepsTheLocks() {
        // The user's own lock background is set before any upgrade, so the local_pic table that
        // the upgrade creates can be checked for it.
        Context context = AndroidPrisonApplication.getInstance();
        PrisonManager.getManager(context).getPrisonLocalBackgroundManager().setmPrisonBackgroundPath(context, "/sdcard/own.png", 0);
        // Builds each older schema in turn: version 1 has only the data table, 2 adds setting, and
        // 3 adds local_pic. None of them has pomodoro_timer.
        for (int version = 1; version <= 3; version++) {
            File file = context.getDatabasePath(DatabaseHelper.DB_NAME);
            file.getParentFile().mkdirs();
            // Deleting first keeps each pass from seeing the tables left by the previous one.
            SQLiteDatabase.deleteDatabase(file);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("CREATE TABLE data(ID INTEGER PRIMARY KEY AUTOINCREMENT, PRISON_START_TIMES INTEGER, PRISON_TIME INTEGER)");
            // One lock row of 60000 ms that must still be there after the upgrade.
            old.execSQL("INSERT INTO data(PRISON_START_TIMES, PRISON_TIME) VALUES (?, ?)", new Object[]{5000, 60000});
            if (version >= 2) {
                old.execSQL("CREATE TABLE setting(ID INTEGER PRIMARY KEY AUTOINCREMENT, SETTING_KEY TEXT, SETTING_VALUE TEXT)");
                // Row 0 holds the last-lock-time key with "77", so the upgrade must keep it rather
                // than reseed it.
                old.execSQL("INSERT INTO setting VALUES (0, 'KEY_LAST_LOCK_TIME', '77')");
            }
            if (version >= 3) {
                old.execSQL("CREATE TABLE local_pic(ID INTEGER PRIMARY KEY AUTOINCREMENT, CREATE_TIME INTEGER DEFAULT 0, PIC_PATH TEXT)");
            }
            // The stored version number is what SQLiteOpenHelper compares with DB_VERSION to
            // decide to upgrade on open.
            old.setVersion(version);
            old.close();

            DatabaseHelper helper = new DatabaseHelper(context);
            // Opening for writing is what runs the upgrade.
            SQLiteDatabase upgraded = helper.getWritableDatabase();
            assertEquals(DatabaseHelper.DB_VERSION, upgraded.getVersion());
            assertTrue(columns(upgraded, "setting").containsAll(Arrays.asList("ID", "SETTING_KEY", "SETTING_VALUE")));
            assertTrue(columns(upgraded, "local_pic").containsAll(Arrays.asList("ID", "CREATE_TIME", "PIC_PATH")));
            // The message names the starting version, so a failure shows which pass broke.
            assertTrue("from " + version, columns(upgraded, "pomodoro_timer").containsAll(Arrays.asList(
                    "FOCUS_START_TIMES", "COLUMN_END_TIME", "COLUMN_PAUSE_DETAILS", "FOCUS_TIME", "COLUMN_FOCUS_USE_TYPE",
                    "COLUMN_FOCUS_PLAY_MUSIC_NAME", "COLUMN_FOCUS_TYPE")));
            try (Cursor c = upgraded.rawQuery("SELECT PRISON_TIME FROM data", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(60000, c.getLong(0));
            }
            // a new pictures table starts with the user's own lock background
            try (Cursor c = upgraded.rawQuery("SELECT PIC_PATH FROM local_pic", null)) {
                // Versions 1 and 2 had no local_pic table, so creating it adds the one background
                // row. At version 3 the table already existed and stays empty.
                assertEquals(version < 3 ? 1 : 0, c.getCount());
                // At version 3 the or short-circuits and nothing is read; otherwise the single row
                // must hold the path set above.
                assertTrue(version == 3 || c.moveToFirst() && c.getString(0).equals("/sdcard/own.png"));
            }
            // the seeded setting rows join an old table without replacing its values
            try (Cursor c = upgraded.rawQuery("SELECT SETTING_VALUE FROM setting WHERE ID = 0", null)) {
                assertTrue(c.moveToFirst());
                // At version 1 there was no setting table, so row 0 is the seeded "0"; from
                // version 2 on, the old "77" survives.
                assertEquals(version == 1 ? "0" : "77", c.getString(0));
            }
            // Closing releases the file before the next pass deletes it.
            helper.close();
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void parcelsKeepEveryField() {
        // Each field gets a distinct value, so a skipped or swapped field in the parcel shows up.
        PrisonPhoneModel lock = new PrisonPhoneModel();
        lock.setId(7);
        lock.setStartTime(1000);
        lock.setEndTime(61_000);
        lock.setUseTime(60_000);
        lock.setIsInterrupt(1);
        lock.setUseInfos(new ArrayList<>(Arrays.asList("com.a", "com.b")));
        lock.setPhoneType("pad");
        PrisonPhoneModel lockCopy = roundTrip(lock, PrisonPhoneModel.CREATOR);
        assertEquals(7, lockCopy.getId());
        assertEquals(1000, lockCopy.getStartTime());
        assertEquals(61_000, lockCopy.getEndTime());
        assertEquals(60_000, lockCopy.getUseTime());
        assertEquals(1, lockCopy.getIsInterrupt());
        assertEquals(Arrays.asList("com.a", "com.b"), lockCopy.getUseInfos());
        assertEquals("pad", lockCopy.getPhoneType());

        PomodoroTimeModel session = focus(3000, "学习");
        session.setId(9);
        // The session is checked twice: once through assertSameSession, and once for the id that
        // assertSameSession leaves out.
        assertSameSession(session, roundTrip(session, PomodoroTimeModel.CREATOR));
        assertEquals(9, roundTrip(session, PomodoroTimeModel.CREATOR).getId());

        // LockTimeInfo carries two text values and three numbers, and each is read back after the
        // trip.
        LockTimeInfo info = new LockTimeInfo();
        info.setData("12:30");
        info.setAlready("05:00");
        info.setPercent(40);
        info.setCur(300);
        info.setTotal(750);
        LockTimeInfo infoCopy = roundTrip(info, LockTimeInfo.CREATOR);
        assertEquals("12:30", infoCopy.getData());
        assertEquals("05:00", infoCopy.getAlready());
        assertEquals(40, infoCopy.getPercent());
        assertEquals(300, infoCopy.getCur());
        assertEquals(750, infoCopy.getTotal());
    }

    /**
     * Writes the value, rewinds, and reads it back through the model's creator; the parcel is
     * recycled even if reading throws.
     */
    private static <T extends android.os.Parcelable> T roundTrip(T value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Without the rewind, the creator would start reading after the written data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
