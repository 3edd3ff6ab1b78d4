/*
 * Fetches the channel list over the network, held as a lazily created singleton. The response is
 * parsed into a ChannelResult and only its channels are passed on, with any failure turned into an
 * empty list.
 */
package com.ralvatro.ingame.common.data.channels;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.models.ChannelResult;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ChannelsRemoteDataSource extends BaseRemoteDataSource implements ChannelsDataSource {


    @Nullable
    private static ChannelsRemoteDataSource INSTANCE;

    private ChannelsRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    /**
     * Built on the first call only; later calls return the same instance whatever context they
     * pass.
     */
    public static ChannelsRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new ChannelsRemoteDataSource(context);
        }
        return INSTANCE;
    }

    public static void destoryInstance() {
        INSTANCE = null;
    }


    /**
     * The request runs on a new thread when subscribed, and the anonymous TypeToken keeps the
     * generic type for Gson at runtime. Because onErrorReturn swaps any network or parse error for
     * an empty list, subscribers get an empty list instead of an error, so the repository's
     * non-empty check treats a failed fetch like no data.
     */
    @Override
    public Observable<List<Channel>> getChannels() {
        return RxAndroidNetworking.get("https://assets.example/prod/" + Routes.Channels)
                .build()
                .getParseObservable(new TypeToken<ChannelResult>() {
                })
                .subscribeOn(Schedulers.newThread())
                .map(result -> result.getChannels())
                .onErrorReturn(e -> new ArrayList<>());
    }

    @Override
    public void saveChannels(@NonNull List<Channel> channels) {

    }

    @Override
    public void deleteAllChannels() {

    }


}
