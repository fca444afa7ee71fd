/*
 * Base for the Robolectric tests. Before each test it clears the app's statics and the default
 * EventBus. It then fakes a phone with permissions granted, Bluetooth on with the transmitter as
 * the only bonded device, GPS on, and a media store that answers from the tracks list. Tests call
 * addTrack before startMain, which launches MainActivity and waits for its background music load.
 * connect then taps the first Connect row. Statics survive between tests in the sandbox, so any
 * new static the tests touch needs a reset in resetApp.
 */
package com.ralsalix.jbsmartcar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;

import com.ralsalix.jbsmartcar.activity.CardActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app as a user with a phone and a paired transmitter would: permissions granted, the
 * media store answering the given tracks, Bluetooth on with the transmitter bonded, location on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One mebibyte, 1,048,576. The product is computed as an int, which fits, and is then widened
     * to long.
     */
    public static final long MIB = 1024 * 1024;
    /** Rows the media store answers: title, size in bytes, file path. */
    static final List<Object[]> tracks = new ArrayList<>();
    /** True: the media store answers no cursor at all. */
    static boolean noCursor;

    /**
     * A new folder for each test, deleted afterwards. Track files and card folders are created in
     * it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected BluetoothDevice transmitter;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void resetApp() throws Exception {
        // The app's own statics and the bus outlive one test in Robolectric's sandbox.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // A ButterKnife click left unidled keeps later clicks off until its re-enable runs.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // Puts every static the tests read back to the start values they assume. Otherwise a
        // currID or play mode changed by one test would skew the next.
        tracks.clear();
        noCursor = false;
        MainActivity.musicList.clear();
        MainActivity.play_id = -1;
        MainActivity.mMediaPlayer = null;
        MainActivity.mBluzManager = null;
        MainActivity.currentMode = -1;
        MainActivity.currentMusicMode = 0;
        MainActivity.currentPlayMusicMode = 0;
        MainActivity.musicPlayCyclic = MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicList;
        MainActivity.isNotifyOn = true;
        CardActivity.currID = -1;
        CardActivity.currentUsbMusicMode = 0;
        CardActivity.currentPlayUsbMusicMode = 0;
        CardActivity.mPlayState = -1;
        // CardTest sets the card folder and FmTest sets the voltage, so these properties are
        // cleared before each test.
        System.clearProperty("ibluz.card.dir");
        System.clearProperty("ibluz.usb.dir");
        System.clearProperty("ibluz.voltage");

        app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front so startup never stops at a prompt. ConnectTest denies
        // location later to reach that path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        // Registers the fake provider under the media authority, so the app's media queries read
        // the tracks list.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        transmitter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(transmitter).setName("JB Car");
        shadowOf(transmitter).setBondState(BluetoothDevice.BOND_BONDED);
        // The transmitter is the only bonded device, so it is row 0 on the Connect tab, which
        // connect relies on.
        shadowOf(adapter).setBondedDevices(Collections.singleton(transmitter));
        LocationManager location = (LocationManager) app.getSystemService(LocationManager.class);
        // GPS is on by default. ConnectTest turns it off to reach the location-settings path.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A track file of the given size that the media store lists and the player can play. */
    protected String addTrack(String title, long size) throws Exception {
        // setLength makes the file the requested size, so the file on disk matches the SIZE
        // column.
        File file = folder.newFile(title + ".mp3");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        // Registers a 180000 ms track with no preparation delay under the same path the DATA
        // column carries, so ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        tracks.add(new Object[]{title, size, file.getPath()});
        return file.getPath();
    }

    /** Starts MainActivity from the launcher and waits until its music list is loaded and saved. */
    protected MainActivity startMain() throws Exception {
        // setup runs create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The wait expects musicList to hold only tracks of 2 MiB or more, so with a 3 MiB and a 1
        // MiB track, large is 1. It polls every 10 ms for up to 1 s until that count is reached
        // and the favourites key is stored. After that it moves on either way.
        long large = tracks.stream().filter(t -> (long) t[1] >= 2 * MIB).count();
        for (int i = 0; i < 100 && (MainActivity.musicList.size() < large
                || !main.sharedPref.contains(MainActivity.MUSIC_FAVORITE_KEY)); i++) {
            Thread.sleep(10);
        }
        // Runs the main-looper work the load posted, so views are current when the test reads
        // them.
        idle();
        return main;
    }

    /** Connects the transmitter: taps its row on the Connect tab; the manager is then set. */
    protected void connect() {
        ((ListView) main.findViewById(R.id.fragment_bluetooth_list)).performItemClick(null, 0, 0);
        idle();
    }

    protected static void idle() {
        // Runs only the tasks that are due now. Delayed work such as timed polls needs idleFor to
        // move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers MediaStore.Audio.Media queries with the rows in tracks. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (noCursor) return null;
            // Columns follow the caller's projection, so any projection gets full rows. TITLE,
            // SIZE and DATA come from the track, ARTIST is always "artist", and any other column
            // is 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] t : tracks) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    switch (column) {
                        case MediaStore.Audio.Media.TITLE: row.add(t[0]); break;
                        case MediaStore.Audio.Media.SIZE: row.add(t[1]); break;
                        case MediaStore.Audio.Media.DATA: row.add(t[2]); break;
                        case MediaStore.Audio.Media.ARTIST: row.add("artist"); break;
                        default: row.add(0); break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored: inserts return null, and deletes and updates report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
