/*
 * Hosts five tab fragments and drives both an external Bluetooth audio device, through the ibluz
 * connector and manager, and local music playback with one MediaPlayer. loadMusicList fills the
 * static musicList from MediaStore and records the favorites in mapping_music_favorite_indexs.
 * playMusic turns play, pause, previous and next requests into a new play_id and restarts the
 * player on that track; the requests come from fragments, EventBus media-key messages, audio-focus
 * changes and track completion. The connection listener creates the BluzManager on connect, and on
 * disconnect releases it and saves the car's last location with a notification. Favorites and that
 * location share one preferences file, so every write puts both keys back.
 */
package com.ralsalix.jbsmartcar.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.MusicBean;
import com.ralsalix.jbsmartcar.fragment.CloudFragment;
import com.ralsalix.jbsmartcar.fragment.ConnectFragment;
import com.ralsalix.jbsmartcar.fragment.FMSettingFragment;
import com.ralsalix.jbsmartcar.fragment.MapFragment;
import com.ralsalix.jbsmartcar.fragment.MusicFragment;
import com.ralsalix.jbsmartcar.utils.BluetoothBoxControl;
import com.ralsalix.jbsmartcar.utils.BusMessage;
import com.ralsalix.jbsmartcar.utils.MusicChangeListener;
import com.ralsalix.jbsmartcar.utils.MusicPlayState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity
        implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Playback order used by playMusic: List steps through indexes, Random draws a random index,
     * and Single matches neither branch for Previous and Next, so play_id is kept and the same
     * track restarts, including on completion.
     */
    public enum MusicPlayCyclicEnum {
        MusicPlayCyclicList,
        MusicPlayCyclicRandom,
        MusicPlayCyclicSingle
    }

    /**
     * Holds either "latitude,longitude,formatted date" written by storeCarLocation, or an empty
     * string when no location was available.
     */
    public static final String          CAR_LOCATION_KEY = "carLocations";
    /**
     * Favorites are saved as a string set of file paths, not indexes, because indexes change
     * whenever loadMusicList rebuilds musicList.
     */
    public static final String          MUSIC_FAVORITE_KEY = "favoriteSongs";
    public static final int             MUSIC_MODE_ALL = 0;
    public static final int             MUSIC_MODE_FAVORITED = 1;
    /**
     * storeCarLocation always posts with this one id, so a newer location notification replaces
     * the previous one instead of stacking.
     */
    public static final int             NOTIFICATION_ID = 8888;
    public static final String          NOTIFICATION_CHANNEL_ID = "9999";

    /**
     * Stays -1 until the device reports a mode through onModeChanged; onPause compares it with 1
     * and 2.
     */
    public static int                   currentMode = -1;
    public static int                   currentSound;
    public static BluzManager           mBluzManager;
    public static List<MusicBean>       musicList = new ArrayList<>();
    public static int                   currentMusicMode = MUSIC_MODE_ALL;
    /**
     * Decides which pool playMusic draws from: MUSIC_MODE_ALL uses every index in musicList, any
     * other value uses only mapping_music_favorite_indexs.
     */
    public static int                   currentPlayMusicMode = MUSIC_MODE_ALL;
    public static boolean               isShowingCardActivity = false;
    public static boolean               isShowingDetailMusicActivity = false;
    /**
     * Index into musicList of the current track; -1 means none has been chosen yet, which makes
     * playMusic pick a starting track.
     */
    public static int                   play_id = -1;
    /**
     * Read by storeCarLocation; when false the location is still saved but no notification is
     * shown.
     */
    public static boolean               isNotifyOn = true;
    public int                          currVoltage;

    @BindView(R.id.rg_tabs)
    public RadioGroup               rgTabs;
    public boolean                  isMute;
    public boolean                  hasUhost;
    public boolean                  hasCard;
    public IBluzDevice              mBluzConnector;
    public int                      currFM = FMSettingFragment.MIN_FREQUENCY;
    /**
     * Set only by onAudioFocusChange when a focus loss actually paused playback, and cleared when
     * focus comes back.
     */
    private boolean                 isPausedByFocusLoss ;
    /**
     * Also serves as a flag for registerMediaButtonReceiver: a non-null value means registration
     * is skipped.
     */
    private ComponentName           mBluetoothBoxControl;
    private AudioManager            mAudioManager;
    private Context                 mContext;
    /**
     * Kept in ascending order: loadMusicList appends indexes in increasing order and every add or
     * remove sorts the list, which playMusic relies on when it steps to the neighbouring favorite.
     */
    public List<Integer>            mapping_music_favorite_indexs = new ArrayList<>(); // Only favorited index

    private CloudFragment           cloudFragment;
    private ConnectFragment         connectFragment;
    private FMSettingFragment       fmSettingFragment;
    private MapFragment             mapFragment;
    private MusicFragment           musicFragment;
    private MusicChangeListener     mMusicChangeListener;
    public static MediaPlayer       mMediaPlayer;
    public static MusicPlayCyclicEnum  musicPlayCyclic = MusicPlayCyclicEnum.MusicPlayCyclicList;
    private NotificationManagerCompat   mNotificationManagerCompat;
    private static final int        REQUEST_EXTERNAL_STORAGE = 101;
    private static final int        REQUEST_BLUETOOTH_ON = 100;
    private static final int        REQUEST_BLT_PERMISSIONS = 102;
    /**
     * Comes from getPreferences, so it is this activity's private preferences file; it is shared
     * by favorites and the car location.
     */
    public SharedPreferences        sharedPref ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first so busMessageEventBus can receive media-key messages from the start;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mContext = this;
        setContentView(R.layout.activity_main);
        // Must run before rgTabs is used below, because rgTabs is filled in only by this binding.
        ButterKnife.bind(this);
        // The channel is created before anything can post a notification, since on newer platforms
        // a notification sent to a missing channel is not shown.
        createNotificationChannel();
        mNotificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        // Initialize bluetooth connector.
        initBluzConnector();

        rgTabs.setOnCheckedChangeListener(onTabCheckedChangeListener);

        // Set broadcast receiver for media key event.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mBluetoothBoxControl = new ComponentName(getPackageName(),
                BluetoothBoxControl.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);

        // Assigned before any music-loading thread starts, because loadMusicList reads and
        // rewrites this preferences file.
        sharedPref = MainActivity.this.getPreferences(Context.MODE_PRIVATE);

        // Check permission
        boolean areAllPermissionsGranted = false;
        // On this path storage and Bluetooth permissions must all be held before music is loaded;
        // if any is missing, loading is put off until onRequestPermissionsResult reports a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            areAllPermissionsGranted = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            if (!areAllPermissionsGranted) {
                // Show permissions dialog.
                checkPermissions();
            } else {
                // The MediaStore query and the file-existence checks run off the main thread.
                new Thread() {
                    public void run() {
                        // loadMusicList can show a Toast, and a Toast on a plain thread needs that
                        // thread to have its own Looper.
                        Looper.prepare();
                        loadMusicList();
                    }
                }.start();
            }

        } else { // Permissions are granted at installing.
            // Below M there is no runtime prompt, so music is loaded at once on a background
            // thread.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    loadMusicList();
                }
            }.start();
        }
    }

    /**
     * Below S the connector is created at once; on S and later it is created only when both
     * Bluetooth permissions are already held, otherwise it stays null until
     * bluzConnectorInitializer runs after the grant. A null from the factory ends the process.
     */
    private void initBluzConnector() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            mBluzConnector = getBluzConnector();
            if (mBluzConnector == null) {
                System.exit(0);
            }
            mBluzConnector.setOnConnectionListener(mOnConnectionListener);
            setContentFragment(getConnectFragment());
        } else {
            ArrayList<String> requiredPermissions = missingBluetoothPermissions();
            if (requiredPermissions == null || requiredPermissions.size() == 0) {
                mBluzConnector = getBluzConnector();
                if (mBluzConnector == null) {
                    System.exit(0);
                }
                mBluzConnector.setOnConnectionListener(mOnConnectionListener);
                setContentFragment(getConnectFragment());
            }
        }
    }

    /**
     * Same steps as initBluzConnector without the permission or null checks; it is reached only
     * from onRequestPermissionsResult after every requested permission was granted.
     */
    private void bluzConnectorInitializer() {
        mBluzConnector = getBluzConnector();
        mBluzConnector.setOnConnectionListener(mOnConnectionListener);
        setContentFragment(getConnectFragment());
    }

    /**
     * Uses one request code for storage and Bluetooth alike, so a single result branch handles
     * both.
     */
    private void checkPermissions() {
        ActivityCompat.requestPermissions(this,
                allPermissions(),
                REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Below S only the two storage permissions are asked for; from S on the two Bluetooth
     * permissions are added.
     */
    private String [] allPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return new String [] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            return new String [] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            };
        }
    }

    /**
     * Returns null below S, where nothing extra is needed, and otherwise the Bluetooth permissions
     * not yet held, possibly an empty list; callers treat null and empty the same way.
     */
    private ArrayList<String> missingBluetoothPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return null;
        }
        String[] permissions = new String[] {
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
        };

        ArrayList<String> requiredPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permissions[i]);
            }
        }
        return requiredPermissions;
    }

    /**
     * For the combined request, the flag starts true and only a denied entry clears it; on success
     * the connector is set up and music is loaded, otherwise a dialog explains the failure and
     * nothing is retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                boolean grantPermission = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        grantPermission = false;
                        break;
                    }
                }
                if (grantPermission) {
                    bluzConnectorInitializer();
                    new Thread() {
                        public void run() {
                            Looper.prepare();
                            loadMusicList();
                        }
                    }.start();
                } else {
                    new MaterialDialog.Builder(this)
                            .content(getString(R.string.music_permission_error))
                            .positiveText(getString(R.string.ok_text))
                            .show();
                }
                return;
            }
            default:
                // The Connect tab asks through this activity (location), so its answers go on to it.
                getConnectFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Show a dialog when user clicks cancel button on request bluetooth
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancel the dialog offers to ask again; the retry uses startActivity, not
        // startActivityForResult, so its answer does not come back to this method.
        if (requestCode == REQUEST_BLUETOOTH_ON) {
            if (resultCode == RESULT_CANCELED) {
                new MaterialDialog.Builder(this)
                        .content(getString(R.string.please_open_bluetooth))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivity(intent);
                            }
                        }).negativeText(getString(R.string.cancel_text))
                        .show();
            }
        }
    }

    /**
     * Delivered on the main thread. KEYCODE_INSERT and KEYCODE_DEL are reused as favorite and
     * unfavorite commands, and both act on the track at play_id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        if (busMessage.getMessageCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
            playMusic(MusicPlayState.MusicPlayStatePlaying);
        } else if (busMessage.getMessageCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
            playMusic(MusicPlayState.MusicPlayStateNext);
        } else if (busMessage.getMessageCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            playMusic(MusicPlayState.MusicPlayStatePrevious);
        } else if (busMessage.getMessageCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            playMusic(MusicPlayState.MusicPlayStatePause);
        } else if (busMessage.getMessageCode() == KeyEvent.KEYCODE_INSERT) { // Favorite
            addFavoriteSongFromMusicPlayState();
        } else if (busMessage.getMessageCode() == KeyEvent.KEYCODE_DEL) { // UnFavorite
            removeFavoriteSongFromMusicPlayState();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Coming back to this activity means neither CardActivity nor the music detail screen is
        // on top, so both flags are reset here.
        isShowingCardActivity = false;
        isShowingDetailMusicActivity = false;
        if (mBluzManager != null) {
            mBluzManager.setForeground(true);
        }
        // Focus is requested with this activity as listener each time it resumes, so
        // onAudioFocusChange hears about later losses.
        if (mAudioManager != null)
            mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        else {
            ArrayList<String> requiredPermissions = missingBluetoothPermissions();
            if (requiredPermissions != null && requiredPermissions.size() > 0) {
                rgTabs.check(R.id.conect_tab);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBluzManager != null) {
            // Modes 1 and 2 are the ones where onModeChanged opens CardActivity, so in them the
            // manager is not told the app went to the background when this activity pauses.
            if (currentMode != 1 && currentMode != 2) {
                mBluzManager.setForeground(false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * replace without addToBackStack, so switching tabs leaves no fragment history to go back
     * through.
     */
    public void setContentFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    /**
     * Looks only at the first running process whose name matches this package and reports whether
     * it is visible or foreground; if no process matches, it returns false.
     */
    public boolean isActivityShowing() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfo) {
            if (info.processName.equals(getPackageName())) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Each tab getter creates its fragment once and hands out the same instance afterwards, so a
     * tab switch reuses it rather than making a new one.
     */
    public ConnectFragment getConnectFragment() {
        if (connectFragment == null) {
            connectFragment = new ConnectFragment();
        }
        return connectFragment;
    }

    public FMSettingFragment getFmSettingFragment() {
        if (fmSettingFragment == null) {
            fmSettingFragment = new FMSettingFragment();
        }
        return fmSettingFragment;
    }

    public MusicFragment getMusicFragment() {
        if (musicFragment == null) {
            musicFragment = new MusicFragment();
        }
        return musicFragment;
    }

    public MapFragment getMapFragment() {
        if (mapFragment == null) {
            mapFragment = new MapFragment();
        }
        return mapFragment;
    }

    public CloudFragment getCloudFragment(){
        if(cloudFragment == null) {
            cloudFragment = new CloudFragment();
        }
        return cloudFragment;
    }

    /**
     * The manager is built on mBluzConnector, so it is released before the connector; the
     * media-button receiver goes first.
     */
    private void releaseAll() {
        releaseReceiver();
        releaseManager();
        releaseDevice();
    }

    private void releaseReceiver() {
        if (mAudioManager != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
        }
    }

    public void releaseManager() {
        if (mBluzManager != null) {
            // The UI listener is detached before release so no callbacks reach this activity
            // afterwards. mBluzManager is then nulled, which the app reads as "not connected";
            // the next connection creates a new one.
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
            hasCard = false;
            hasUhost = false;
        }
    }

    private void releaseDevice() {
        if (mBluzConnector != null) {
            // The listener is removed before release so onDisconnected cannot call back into this
            // activity while it is being torn down.
            mBluzConnector.setOnConnectionListener(null);
            mBluzConnector.release();
            mBluzConnector = null;
        }
    }

    /**
     * Created once and kept; the factory may return null, and both init paths that check for it
     * end the process in that case.
     */
    public IBluzDevice getBluzConnector() {
        if (mBluzConnector == null) {
            mBluzConnector = BluzDeviceFactory.getDevice(this);
        }
        return mBluzConnector;
    }

    private void loadMusicList() {
        // Both lists are rebuilt from scratch, so indexes saved before this call no longer refer
        // to the same beans.
        musicList.clear();
        mapping_music_favorite_indexs.clear();

        Set<String> paths = sharedPref.getStringSet(MUSIC_FAVORITE_KEY, new HashSet<>());

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID
                },
                null,
                null,
                null);

        if (cursor == null) {
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.not_music),
                    Toast.LENGTH_LONG).show();
        } else {
            // moveToNext is called once per row, so the loop visits each of the getCount rows
            // exactly once.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                String file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                // Entries whose path is missing, empty or not present on disk are skipped, so
                // every bean in musicList points to an existing file.
                if (file_path == null || file_path.isEmpty() || !new File(file_path).exists()) {
                    continue;
                }
                // Whole-MiB integer division keeps only files of at least 2 MiB: 2,000,000 bytes
                // gives 1 and is skipped, 2,097,152 bytes gives 2 and is kept.
                if ((size/1024/1024) > 1) {
                    MusicBean musicBean = new MusicBean();
                    musicBean.setMusicName(title);
                    musicBean.setMusicArtist(artist);
                    musicBean.setMusicAlbum(album);
                    musicBean.setFilePath(file_path);
                    musicBean.setMusicDuration(duration);
                    musicBean.setMusicAlbum_id(album_id);
                    if (paths.contains(file_path)){
                        musicBean.setIsFavorites(true);
                        // musicList.size() taken before the add is the index this bean is about to
                        // get, so the favorite indexes come out in ascending order.
                        mapping_music_favorite_indexs.add(musicList.size());
                    }
                    musicList.add(musicBean);
                }
            }
            cursor.close();

            // The favorites set is rewritten to the paths actually found in this scan, dropping
            // saved paths whose files are gone; the location is read first because editor.clear()
            // wipes every key.
            String savedLocations = sharedPref.getString(CAR_LOCATION_KEY, "");
            SharedPreferences.Editor editor = sharedPref.edit();
            paths.clear();
            editor.clear();
            // Update favorite list to ensure no duplication
            for (int i = 0; i < mapping_music_favorite_indexs.size(); i++) {
                Integer bean_index = mapping_music_favorite_indexs.get(i);
                paths.add(musicList.get(bean_index).getFilePath());
            }

            editor.putStringSet(MUSIC_FAVORITE_KEY, paths);
            editor.putString(CAR_LOCATION_KEY, savedLocations);
            editor.commit();
        }
    }

    /**
     * Removes the favorite mark from musicList[index], persists the change and refreshes the music
     * list on screen.
     */
    public void removeFavoriteSong(int index) {

        MusicBean musicBean = musicList.get(index);
        musicBean.setIsFavorites(false);
        // Integer.valueOf makes this remove the matching value, not the element at position index.
        mapping_music_favorite_indexs.remove(Integer.valueOf(index));
        Collections.sort(mapping_music_favorite_indexs);
        SharedPreferences.Editor editor = sharedPref.edit();
        Set<String> paths = sharedPref.getStringSet(MUSIC_FAVORITE_KEY, new HashSet<String>());
        String saved_locations = sharedPref.getString(CAR_LOCATION_KEY, "");
        paths.remove(musicBean.getFilePath());
        // clear() drops every key in this preferences file, so both the favorites and the saved
        // location are written back; any other key would be lost.
        editor.clear();
        editor.putStringSet(MUSIC_FAVORITE_KEY, paths);
        editor.putString(CAR_LOCATION_KEY, saved_locations);
        editor.commit();
        // With no favorites left, playback falls back to all songs, because favorite mode needs at
        // least one index to draw from.
        if(mapping_music_favorite_indexs.size() == 0){
            currentPlayMusicMode = MUSIC_MODE_ALL;
        }
        musicFragment.updateListView();

        Toast toast = Toast.makeText(getApplicationContext(),
                getString(R.string.favorite_removed),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Marks musicList[index] as a favorite, inserts the index in sorted position and saves its
     * path with the same clear-and-rewrite pattern as removeFavoriteSong.
     */
    public void addFavoriteSong(int index) {

        MusicBean musicBean = musicList.get(index);
        musicBean.setIsFavorites(true);
        mapping_music_favorite_indexs.add(index);
        Collections.sort(mapping_music_favorite_indexs);
        SharedPreferences.Editor editor = sharedPref.edit();
        Set<String> paths = sharedPref.getStringSet(MUSIC_FAVORITE_KEY, new HashSet<String>());
        String saved_locations = sharedPref.getString(CAR_LOCATION_KEY, "");
        paths.add(musicBean.getFilePath());
        editor.clear();
        editor.putStringSet(MUSIC_FAVORITE_KEY, paths);
        editor.putString(CAR_LOCATION_KEY, saved_locations);
        editor.commit();
        musicFragment.updateListView();

        Toast toast = Toast.makeText(getApplicationContext(),
                getString(R.string.favorite_added),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same as removeFavoriteSong but for the playing track at play_id; it always switches playback
     * to all songs, even when other favorites remain.
     */
    public void removeFavoriteSongFromMusicPlayState() {

        MusicBean musicBean = musicList.get(play_id);
        musicBean.setIsFavorites(false);
        mapping_music_favorite_indexs.remove(Integer.valueOf(play_id));
        Collections.sort(mapping_music_favorite_indexs);
        SharedPreferences.Editor editor = sharedPref.edit();
        Set<String> paths = sharedPref.getStringSet(MUSIC_FAVORITE_KEY, new HashSet<String>());
        String saved_locations = sharedPref.getString(CAR_LOCATION_KEY, "");
        paths.remove(musicBean.getFilePath());
        editor.clear();
        editor.putStringSet(MUSIC_FAVORITE_KEY, paths);
        editor.putString(CAR_LOCATION_KEY, saved_locations);
        editor.commit();
        currentPlayMusicMode = MUSIC_MODE_ALL;
        musicFragment.updateListView();

        Toast toast = Toast.makeText(getApplicationContext(),
                getString(R.string.favorite_removed),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same as addFavoriteSong but for the playing track at play_id, as sent by the favorite media
     * key.
     */
    public void addFavoriteSongFromMusicPlayState() {

        MusicBean musicBean = musicList.get(play_id);
        musicBean.setIsFavorites(true);
        mapping_music_favorite_indexs.add(play_id);
        Collections.sort(mapping_music_favorite_indexs);
        SharedPreferences.Editor editor = sharedPref.edit();
        Set<String> paths = sharedPref.getStringSet(MUSIC_FAVORITE_KEY, new HashSet<String>());
        String saved_locations = sharedPref.getString(CAR_LOCATION_KEY, "");
        paths.add(musicBean.getFilePath());
        editor.clear();
        editor.putStringSet(MUSIC_FAVORITE_KEY, paths);
        editor.putString(CAR_LOCATION_KEY, saved_locations);
        editor.commit();
        musicFragment.updateListView();

        Toast toast = Toast.makeText(getApplicationContext(),
                getString(R.string.favorite_added),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Register the media button receiver if it is not registered yet
    private void registerMediaButtonReceiver() {
        if (mBluetoothBoxControl == null) {
            mBluetoothBoxControl = new ComponentName(getPackageName(),
                    BluetoothBoxControl.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
        }
    }

    // Bluetooth Connection State Change Listener
    public IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {
            createBluzManager();
            if (isShowingCardActivity) {
                // CardActivity.mCardActivity is read directly because isShowingCardActivity tells
                // that the card screen is open.
                CardActivity.mCardActivity.finish();
                isShowingCardActivity = false;
            }
            EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothConnected));
            registerMediaButtonReceiver();
        }

        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {
            EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothDisconnected));
            if (isShowingCardActivity) {
                CardActivity.mCardActivity.finish();
                isShowingCardActivity = false;
            }
            releaseManager();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playMusic(MusicPlayState.MusicPlayStatePause);
            }
            storeCarLocation();
        }
    };

    /**
     * Builds a fresh manager on the current connector and attaches every listener; releaseManager
     * undoes this and detaches the UI listener.
     */
    private void createBluzManager(){
        mBluzManager = null;
        mBluzManager = new BluzManager(mContext, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                /**
                 * TODO manager is ready, you can do initialization or operation now.
                 */
            }
        });

        // Update the time of the system.
        mBluzManager.setSystemTime();

        // Set up callbacks of FM Information changes.
        mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
            @Override
            public void onReady(int mCmd, int mParam1, int mParam2, byte[] mData) {
                // Strip the ack/response flag bits from the command
                mCmd = mCmd & ~0x4100;
                switch (mCmd) {
                    // The two parameters go to the FM tab only while it exists and is resumed, so
                    // data that arrives while another tab is shown is dropped.
                    case 131:
                        if (fmSettingFragment != null && fmSettingFragment.isResumed()) {
                            fmSettingFragment.refreshFMData(mParam1, mParam2);
                        }
                        break;
                }
            }
        });

        // Card and USB host presence are stored in hasCard and hasUhost for other screens and
        // announced on EventBus; antenna, line-in and USB sound changes are ignored.
        mBluzManager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {
            @Override
            public void onCardChanged(boolean present) {
                hasCard = present;
                EventBus.getDefault().post(new BusMessage(BusMessage.OnCardChanged));
            }

            @Override
            public void onUhostChanged(boolean present) {
                hasUhost = present;
                EventBus.getDefault().post(new BusMessage(BusMessage.OnUhostChanged));
            }

            @Override
            public void onAntennaChanged(boolean antenna) {

            }

            @Override
            public void onLineinChanged(boolean linein) {

            }

            @Override
            public void onUSBSoundChanged(boolean usbSound) {

            }
        });

        // Update the information of UI.
        mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
            @Override
            public void onVolumeChanged(int currVolume, boolean ismute) {
                // The volume is stored in the static currentSound as well as posted, so screens
                // opened later can read it without waiting for the next change.
                currentSound = currVolume;
                isMute = ismute;
                EventBus.getDefault().post(new BusMessage(BusMessage.OnVolumeChanged, currVolume));
            }

            @Override
            public void onEQChanged(int i) {
            }

            @Override
            public void onModeChanged(int currMode) {
                currentMode = currMode;
                EventBus.getDefault().post(new BusMessage(BusMessage.OnModeChanged, currentMode));
                // Entering mode 1 or 2 opens CardActivity; onPause checks the same two modes to
                // keep the manager in the foreground while it is shown.
                if(currMode == 1 || currMode == 2) {
                    Intent intent = new Intent(MainActivity.this, CardActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onBatteryChanged(int i, boolean b) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown; a dialog asks first, and Menu is consumed with no
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new MaterialDialog.Builder(this)
                    .content(getString(R.string.exit_app))
                    .positiveText(getString(R.string.ok_text))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            // Releases the receiver, manager and connector, sends the user to the
                            // home screen, then ends the whole process instead of only finishing
                            // the activity.
                            releaseAll();
                            dialog.dismiss();
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            startActivity(home);
                            System.exit(0);
                        }
                    }).negativeText(getString(R.string.cancel_text))
                    .show();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showConnectionDialog() {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.please_connect_bb))
                .positiveText(getString(R.string.ok_text))
                .show();
    }

    // Listener for audio focus change of the whole app.
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every kind of loss, including the one that would allow ducking, pauses playback rather
        // than lowering the volume.
        switch (focusChange) {
            case (AudioManager.AUDIOFOCUS_GAIN):
                // isPausedByFocusLoss is set only when a focus loss actually paused playback, so
                // regaining focus resumes only what this class paused itself.
                if (isPausedByFocusLoss) {
                    playMusic(MusicPlayState.MusicPlayStatePlaying);
                    isPausedByFocusLoss = false;
                }
                break;
            case (AudioManager.AUDIOFOCUS_LOSS):
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    playMusic(MusicPlayState.MusicPlayStatePause);
                    isPausedByFocusLoss = true;
                }
                break;
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    playMusic(MusicPlayState.MusicPlayStatePause);
                    isPausedByFocusLoss = true;
                }
                break;
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    playMusic(MusicPlayState.MusicPlayStatePause);
                    isPausedByFocusLoss = true;
                }
                break;
        }
    }

    /**
     * Picks from all songs or from the favorites, following currentPlayMusicMode; nextInt throws
     * on 0, so the chosen pool must not be empty.
     */
    public int getRandomPlayIndex() {
        Random random = new Random();
        int value = 0;
        if (currentPlayMusicMode == MUSIC_MODE_ALL) {
            value = random.nextInt(musicList.size());
        } else {
            int idx = random.nextInt(mapping_music_favorite_indexs.size());
            value = mapping_music_favorite_indexs.get(idx);
        }
        return value;
    }
    /**
     * In favorite mode this returns the lowest favorited index, because the mapping list is kept
     * sorted.
     */
    public int getFirstSongIndex() {
        int value = 0;
        if (currentPlayMusicMode == MUSIC_MODE_ALL) {
            value = 0;
        } else {
            value = mapping_music_favorite_indexs.get(0);
        }
        return value;

    }
    // Method used for controlling music playback.
    public synchronized void playMusic(MusicPlayState musicPlayState) {
        if (musicList.size() == 0) {
            return;
        }
        switch (musicPlayState) {
            case MusicPlayStatePlaying:
                // With no track chosen yet, Playing picks a starting index and falls through to
                // load it; otherwise it only resumes the existing player and returns without
                // reloading.
                if (play_id == -1) {
                    // First click the music queue or song
                    if (musicPlayCyclic == MusicPlayCyclicEnum.MusicPlayCyclicRandom) { // If the playback mode is random, then randomly generate a playback serial number
                        play_id = getRandomPlayIndex();
                    } else {
                        play_id = getFirstSongIndex();
                    }
                    break;
                } else if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    EventBus.getDefault().post(new BusMessage(BusMessage.MusicPlayStateChange));
                    if (mMusicChangeListener != null) {
                        mMusicChangeListener.musicPlayStateChangeListener();
                    }
                }
                return;
            case MusicPlayStatePause:
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    EventBus.getDefault().post(new BusMessage(BusMessage.MusicPlayStateChange));
                    if (mMusicChangeListener != null) {
                        mMusicChangeListener.musicPlayStateChangeListener();
                    }
                }
                return;
            case MusicPlayStatePrevious:
                if (play_id == -1) {
                    // First click the music queue or song
                    if (musicPlayCyclic == MusicPlayCyclicEnum.MusicPlayCyclicRandom) { // If the playback mode is random, then randomly generate a playback serial number
                        play_id = getRandomPlayIndex();
                    } else {
                        play_id = getFirstSongIndex();
                    }
                } else {
                    if (musicPlayCyclic == MusicPlayCyclicEnum.MusicPlayCyclicRandom) { // Random play mode
                        play_id = getRandomPlayIndex();
                    } else if (musicPlayCyclic == MusicPlayCyclicEnum.MusicPlayCyclicList) { // Selected the previous one
                        if (currentPlayMusicMode == MUSIC_MODE_ALL) {
                            // Stepping back from index 0 gives -1, which the range check turns
                            // into the first song, index 0, not the last one.
                            play_id--;
                        } else {
                            int idx = mapping_music_favorite_indexs.indexOf(play_id);
                            if (idx <= 0) {
                                // -1 is out of range for the check below, so "previous" from the
                                // first favorite, or from a track no longer among them, goes to
                                // the first favorite, not to the last one.
                                play_id = -1;
                            } else {
                                play_id = mapping_music_favorite_indexs.get(idx - 1);
                            }
                        }
                    }
                }
                break;
            case MusicPlayStateNext:
                if (play_id == -1) {
                    // First click the music queue or song
                    if (musicPlayCyclic == MusicPlayCyclicEnum.MusicPlayCyclicRandom) { // If the playback mode is random, then randomly generate a playback serial number
                        play_id = getRandomPlayIndex();
                    } else {
                        play_id = getFirstSongIndex();
                    }
                } else {
                    if (musicPlayCyclic == MusicPlayCyclicEnum.MusicPlayCyclicRandom) { // Random play mode
                        play_id = getRandomPlayIndex();
                    } else if (musicPlayCyclic == MusicPlayCyclicEnum.MusicPlayCyclicList) { // Select the next one
                        if (currentPlayMusicMode == MUSIC_MODE_ALL) {
                            // Stepping past the end, for example from 4 with 5 songs to 5, is
                            // wrapped by the range check back to the first song.
                            play_id++;
                        } else {
                            // A play_id not among the favorites gives idx -1, so idx + 1 selects
                            // the first favorite.
                            int idx = mapping_music_favorite_indexs.indexOf(play_id);
                            if (idx == mapping_music_favorite_indexs.size() - 1) {
                                // Forces an out-of-range index so the check below wraps to the
                                // first favorite: with favorites [2, 5, 9] and play_id 9, play_id
                                // becomes size + 1 and then 2.
                                play_id = musicList.size() + 1;
                            } else {
                                play_id = mapping_music_favorite_indexs.get(idx + 1);
                            }
                        }
                    }
                }
                break;
        }
        // Catches both the deliberate out-of-range values above and any stale play_id from a
        // shorter, rebuilt musicList.
        if (play_id > musicList.size() - 1 || play_id < 0) {
            if (musicPlayCyclic == MusicPlayCyclicEnum.MusicPlayCyclicRandom) {
                play_id = getRandomPlayIndex();
            } else {
                play_id = getFirstSongIndex();
            }
        }

        // The one static player is reused: stop and reset return it to the idle state, where
        // setDataSource is allowed again.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        } else {
            mMediaPlayer = new MediaPlayer();
        }

        final MusicBean music = musicList.get(play_id);

        Uri uri = Uri.parse(music.getFilePath());
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(getApplicationContext(), uri);
            // Playback starts inside onPrepared, and the completion and error listeners are
            // attached there, so they belong to the track that was just prepared.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mMusicChangeListener != null) {
                        mMusicChangeListener.musicPlayChangeListener(musicList.get(play_id));
                    }
                    if (mMusicChangeListener != null) {
                        mMusicChangeListener.musicPlayChangeListener(music);
                    }
                    mMediaPlayer.start();
                    if (musicFragment != null) {
                        musicFragment.updateListView();
                    }

                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Finishing a track asks for Next, so the cyclic mode decides the
                            // follow-up: the next index, a random one, or the same track again in
                            // Single mode.
                            playMusic(MusicPlayState.MusicPlayStateNext);
                        }
                    });

                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Handled here, so the completion listener does not skip on again.
                            playMusic(MusicPlayState.MusicPlayStateNext);
                            return true;
                        }
                    });

                    // The MusicBean itself is posted, so EventBus subscribers for that type learn
                    // which track has started.
                    EventBus.getDefault().post(music);

                }
            });

            mMediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one listener at a time; a later call replaces the earlier one, and playMusic skips it
     * when null.
     */
    public void setMusicChangeListener(MusicChangeListener musicChangeListener) {
        mMusicChangeListener = musicChangeListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Sound effects are turned back on only if CardActivity switched them off; from M on this
        // also requires permission to write system settings.
        if (CardActivity.isCloseSystemSound) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.loadSoundEffects();//重新加载音效
                    Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
                }
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.loadSoundEffects();//重新加载音效
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
            }
        }
    }

    public boolean hasLocationPermission() {
        // Below M permissions are granted at install time, so this reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the last known location and the current time under CAR_LOCATION_KEY without prompting
     * for permission; it does nothing when fine location is not granted.
     */
    public void storeCarLocation() {
        if (hasLocationPermission()) {
            try {
                FusedLocationProviderClient fusedLocationProviderClient =
                        LocationServices.getFusedLocationProviderClient(this);
                Task<Location> locationResult = fusedLocationProviderClient.getLastLocation();
                // Passing the activity ties the listener to its lifecycle, so the result is
                // dropped if the activity has stopped before the task completes.
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        String strLocation = "";
                        if (task.isSuccessful() && task.getResult() != null) {
                            Location lastKnownLocation = task.getResult();
                            Calendar cal= Calendar.getInstance();
                            Date date=cal.getTime();

                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd (EEE) HH:mm");
                            String dateString = formatter.format(date);
                            // Stored as latitude, longitude and the formatted time joined by
                            // commas; getCarLocation returns this string unchanged.
                            strLocation = lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude() + "," + dateString;
                            Log.d("SmartBC", "location=" + strLocation);
                            if (isNotifyOn) {
                                String notify_content = getString(R.string.notify_content) + " " + dateString;
                                NotificationCompat.Builder notification =
                                        new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                                                .setSmallIcon(R.drawable.notify_icon)
                                                .setContentTitle(getString(R.string.notify_title))
                                                .setContentText(notify_content)
                                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                mNotificationManagerCompat.notify(NOTIFICATION_ID, notification.build());
                            }
                        } else {
                            Log.d("SmartBC", "Current location is null. Using defaults.");
                            Log.e("SmartBC", "Exception: %s", task.getException());
                        }
                        // This runs on failure too, so a missing location replaces the old value
                        // with an empty string; the favorites are read first and written back
                        // because clear() wipes both keys.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        Set<String> paths = sharedPref.getStringSet(MUSIC_FAVORITE_KEY, new HashSet<String>());
                        editor.clear();
                        editor.putStringSet(MUSIC_FAVORITE_KEY, paths);
                        editor.putString(CAR_LOCATION_KEY, strLocation);
                        editor.commit();
                    }
                });
            } catch (SecurityException e)  {
                Log.e("SmartBC", "Exception: " + e.getMessage());
            }
        }
    }

    public String getCarLocation() {
        // Returns an empty string when nothing has been saved yet.
        String strLocation = sharedPref.getString(CAR_LOCATION_KEY, "");
        Log.d("SmartBC", "strLocation=" + strLocation);
        return strLocation;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "SmartBCNotifyChannel";
            String description = "SmartBCNotifyDescription";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Uses the same id as NOTIFICATION_CHANNEL_ID so the notifications posted in
            // storeCarLocation land in this channel; creating an existing channel again does
            // nothing.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private RadioGroup.OnCheckedChangeListener onTabCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                // The Connect tab shows its fragment only once the Bluetooth permissions are held;
                // otherwise the tab becomes checked but the content does not change.
                case R.id.conect_tab:
                    ArrayList<String> requiredPermissions = missingBluetoothPermissions();
                    if (requiredPermissions == null || requiredPermissions.size() == 0) {
                        setContentFragment(getConnectFragment());
                    }
                    break;
                case R.id.map_tab:
                    setContentFragment(getMapFragment());
                    break;
                case R.id.music_tab:
                    setContentFragment(getMusicFragment());
                    break;
                case R.id.fm_tab:
                    setContentFragment(getFmSettingFragment());
                    break;
                case R.id.cloud_tab:
                    setContentFragment(getCloudFragment());
                    break;
            }
        }
    };
}
