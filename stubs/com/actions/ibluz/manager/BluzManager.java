// Stands in for the transmitter vendor's SDK (com.actions.ibluz): the state of a simulated
// transmitter. What the app cannot set comes from system properties: ibluz.card.dir and
// ibluz.usb.dir name the folders whose files are the card's and the USB drive's tracks (a medium
// is present while its folder exists), ibluz.voltage is the battery voltage in tenths of a volt.
// Every report is posted to the main thread, never made inside a call.
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.IBluzDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BluzManager {

    /** Ack and response flags the device sets on the command of a reply. */
    private static final int REPLY_FLAGS = 0x4100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;
    private int volume = 15;
    private int mode;
    private int frequency = 760;
    private int loop;
    private BluzManagerData.OnCustomCommandListener customListener;
    private BluzManagerData.OnHotplugChangedListener hotplugListener;
    private BluzManagerData.OnGlobalUIChangedListener uiListener;

    public BluzManager(Context context, IBluzDevice device, BluzManagerData.OnManagerReadyListener listener) {
        post(listener::onReady);
    }

    /** Command keys: the type in the high byte, the command in the low byte. */
    public static int buildKey(int type, int cmd) {
        return (type << 8) | cmd;
    }

    // The simulated device runs on this machine's clock.
    public void setSystemTime() {
    }

    // The simulated device reports the same in the background.
    public void setForeground(boolean foreground) {
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        customListener = listener;
    }

    public void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener) {
        hotplugListener = listener;
        boolean card = present(folder("ibluz.card.dir"));
        boolean usb = present(folder("ibluz.usb.dir"));
        post(() -> { if (hotplugListener != null) hotplugListener.onCardChanged(card); });
        post(() -> { if (hotplugListener != null) hotplugListener.onUhostChanged(usb); });
    }

    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        uiListener = listener;
        if (listener != null) {
            reportVolume();
            reportMode();
        }
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(31, volume));
        reportVolume();
    }

    /** 0 phone (Bluetooth), 1 card, 2 USB drive. */
    public void setMode(int mode) {
        this.mode = mode;
        reportMode();
    }

    /** (4, 0x81) tunes to arg1 (tenths of MHz); (3, 0x83) is answered with frequency and voltage. */
    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        if (key == buildKey(0x04, 0x81)) {
            frequency = Math.max(760, Math.min(1080, arg1));
        } else if (key == buildKey(0x03, 0x83)) {
            int f = frequency;
            int voltage = Integer.getInteger("ibluz.voltage", 0);
            post(() -> { if (customListener != null) customListener.onReady(REPLY_FLAGS | (key & 0xFF), f, voltage, new byte[0]); });
        }
    }

    public IMusicManager getMusicManager(BluzManagerData.OnManagerReadyListener listener) {
        MusicManager m = new MusicManager(mode == 1 ? folder("ibluz.card.dir") : mode == 2 ? folder("ibluz.usb.dir") : null);
        post(listener::onReady);
        return m;
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void reportVolume() {
        int v = volume;
        post(() -> { if (uiListener != null) uiListener.onVolumeChanged(v, false); });
    }

    private void reportMode() {
        int m = mode;
        post(() -> { if (uiListener != null) uiListener.onModeChanged(m); });
    }

    private void post(Runnable report) {
        if (!released) handler.post(report);
    }

    private static File folder(String property) {
        String path = System.getProperty(property);
        return path == null ? null : new File(path);
    }

    private static boolean present(File dir) {
        return dir != null && dir.isDirectory();
    }

    /** Plays the files of a medium's folder, sorted by name. */
    private class MusicManager implements IMusicManager {
        private final List<String> tracks = new ArrayList<>();
        private final Random random = new Random();
        private int current;
        private BluzManagerData.OnMusicEntryChangedListener entryListener;
        private BluzManagerData.OnMusicUIChangedListener musicUiListener;

        MusicManager(File dir) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) tracks.add(f.getName());
                }
            }
            Collections.sort(tracks);
        }

        public int getPListSize() {
            return tracks.size();
        }

        public void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener) {
            List<BluzManagerData.PListEntry> entries = new ArrayList<>();
            for (int i = start; i < start + count && i <= tracks.size(); i++) {
                BluzManagerData.PListEntry e = new BluzManagerData.PListEntry();
                e.name = tracks.get(i - 1);
                entries.add(e);
            }
            post(() -> listener.onReady(entries));
        }

        public void select(int index) {
            current = index;
            BluzManagerData.MusicEntry e = new BluzManagerData.MusicEntry();
            e.name = tracks.get(index - 1);
            e.index = index;
            post(() -> { if (entryListener != null) entryListener.onChanged(e); });
            reportState(1);
        }

        public void play() {
            if (current == 0 && !tracks.isEmpty()) {
                select(1);
            } else {
                reportState(1);
            }
        }

        public void pause() {
            reportState(2);
        }

        public void next() {
            step(1);
        }

        public void previous() {
            step(-1);
        }

        public void setLoopMode(int loop) {
            BluzManager.this.loop = loop;
            post(() -> { if (musicUiListener != null) musicUiListener.onLoopChanged(loop); });
        }

        public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
            entryListener = listener;
        }

        public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
            musicUiListener = listener;
        }

        // Loop 0 moves through all tracks and wraps, 3 picks one at random, 1 stays on the track;
        // with no track chosen yet the first is taken.
        private void step(int direction) {
            int n = tracks.size();
            if (n == 0) return;
            if (loop == 3) {
                select(random.nextInt(n) + 1);
            } else if (current == 0) {
                select(1);
            } else if (loop == 1) {
                select(current);
            } else {
                select(Math.floorMod(current - 1 + direction, n) + 1);
            }
        }

        private void reportState(int state) {
            post(() -> { if (musicUiListener != null) musicUiListener.onStateChanged(state); });
        }
    }
}
