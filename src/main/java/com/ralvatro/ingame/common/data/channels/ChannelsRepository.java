/*
 * Combines a local and a remote channel source behind the same interface. Reads try the local
 * source first and fall back to the network, copying each remote result into the local source.
 * Writes and deletes go to both sources, local first.
 */
package com.ralvatro.ingame.common.data.channels;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.Channel;

import java.util.List;

import rx.Observable;

public class ChannelsRepository implements ChannelsDataSource {

    @Nullable
    private static ChannelsRepository INSTANCE = null;
    @NonNull
    private ChannelsDataSource mChannelsLocalDataSource;
    @NonNull
    private ChannelsDataSource mChannelsRemoteDataSource;

    private ChannelsRepository(@NonNull ChannelsDataSource localDataSource,
                               @NonNull ChannelsDataSource remoteDataSource) {
        mChannelsLocalDataSource = localDataSource;
        mChannelsRemoteDataSource = remoteDataSource;
    }

    /**
     * The sources are fixed by the first call; later calls return that instance and ignore their
     * arguments, so destroyInstance must run before rebuilding with other sources.
     */
    public static ChannelsRepository getInstance(@NonNull ChannelsDataSource localDataSource,
                                                 @NonNull ChannelsDataSource remoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new ChannelsRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }


    /**
     * Every list the remote source emits is handed to the local source's saveChannels before it
     * reaches the subscriber.
     */
    private Observable<List<Channel>> getAndSaveRemoteChannels() {
        return mChannelsRemoteDataSource.getChannels()
                .doOnNext(channels -> mChannelsLocalDataSource.saveChannels(channels));
    }

    private Observable<List<Channel>> getLocalChannels() {
        return mChannelsLocalDataSource.getChannels();
    }


    @Override
    public void deleteAllChannels() {
        mChannelsLocalDataSource.deleteAllChannels();
        mChannelsRemoteDataSource.deleteAllChannels();
    }

    @Override
    public Observable<List<Channel>> getChannels() {
        return getChannels(false);
    }

    /**
     * concat subscribes to the remote source only after the local one completes, and first stops
     * at the first non-empty list, so a non-empty local list means no request is made. If both
     * sources yield only empty lists, first signals a NoSuchElementException.
     */
    public Observable<List<Channel>> getChannels(boolean forceRemote) {
        if (forceRemote) {
            return getAndSaveRemoteChannels();
        } else {
            return Observable.concat(getLocalChannels(), getAndSaveRemoteChannels())
                    .first(channels -> !channels.isEmpty());
        }
    }

    @Override
    public void saveChannels(@NonNull List<Channel> channels) {
        mChannelsLocalDataSource.saveChannels(channels);
        mChannelsRemoteDataSource.saveChannels(channels);
    }


}
