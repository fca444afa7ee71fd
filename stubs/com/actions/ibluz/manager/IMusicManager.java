// Stands in for the transmitter vendor's SDK (com.actions.ibluz): the player of a simulated
// device's card or USB drive. Indexes are one-based.
package com.actions.ibluz.manager;

public interface IMusicManager {

    int getPListSize();

    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    void select(int index);

    void play();

    void pause();

    void next();

    void previous();

    void setLoopMode(int loop);

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);
}
