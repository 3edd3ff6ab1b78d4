/*
 * Channel source held as a lazily created singleton; reading completes without emitting any list,
 * and saving or deleting changes nothing.
 */
package com.ralvatro.ingame.common.data.channels;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Channel;

import java.util.List;

import rx.Observable;

public class ChannelsLocalDataSource extends BaseLocalDataSource implements ChannelsDataSource {


    @Nullable
    private static ChannelsLocalDataSource INSTANCE;

    private ChannelsLocalDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore the context
     * passed in.
     */
    public static ChannelsLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new ChannelsLocalDataSource(context);
        }
        return INSTANCE;
    }

    /**
     * Clears the singleton so the next getInstance call builds a new instance with that call's
     * context.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }


    @Override
    public Observable<List<Channel>> getChannels() {
        return Observable.empty();
    }

    @Override
    public void saveChannels(@NonNull List<Channel> channels) {

    }

    @Override
    public void deleteAllChannels() {

    }


}
