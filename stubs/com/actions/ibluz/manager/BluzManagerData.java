// Stands in for the transmitter vendor's SDK (com.actions.ibluz): the report listeners and the
// track entries of a simulated device.
package com.actions.ibluz.manager;

import java.util.List;

public class BluzManagerData {

    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface OnCustomCommandListener {
        void onReady(int cmd, int arg1, int arg2, byte[] data);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean present);

        void onUhostChanged(boolean present);

        void onAntennaChanged(boolean present);

        void onLineinChanged(boolean present);

        void onUSBSoundChanged(boolean present);
    }

    public interface OnGlobalUIChangedListener {
        void onVolumeChanged(int volume, boolean mute);

        void onEQChanged(int eq);

        void onModeChanged(int mode);

        void onBatteryChanged(int battery, boolean charging);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    /**
     * Loop modes: 0 all, 1 single, 3 shuffle. Play states: 1 playing, 2 paused.
     */
    public interface OnMusicUIChangedListener {
        void onLoopChanged(int loop);

        void onStateChanged(int state);
    }

    public static class PListEntry {
        public String name;
    }

    public static class MusicEntry {
        public String name;
        /** One-based position in the play list. */
        public int index;
    }
}
