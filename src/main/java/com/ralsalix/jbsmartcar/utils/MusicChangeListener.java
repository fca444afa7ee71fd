/*
 * Callback pair told when the playback state changes and when another song becomes current.
 */
package com.ralsalix.jbsmartcar.utils;

import com.ralsalix.jbsmartcar.bean.MusicBean;

public interface MusicChangeListener {

    /**
     * 播放歌曲状态改变
     */
    void musicPlayStateChangeListener();

    /**
     * 切换当前正在播放的歌曲
     */
    void musicPlayChangeListener(MusicBean musicBean);

}
