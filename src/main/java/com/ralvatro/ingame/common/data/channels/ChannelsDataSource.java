/*
 * Contract shared by the local source, the remote source and the repository for reading, saving
 * and clearing the channel list.
 */
package com.ralvatro.ingame.common.data.channels;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.common.models.Channel;

import java.util.List;

import rx.Observable;

public interface ChannelsDataSource {

    Observable<List<Channel>> getChannels();

    void saveChannels(@NonNull final List<Channel> channels);

    void deleteAllChannels();
}
