package com.ralvatro.ingame.common.data.invitations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class InvitationsRepository implements InvitationsDataSource {

    @Nullable
    private static InvitationsRepository INSTANCE;

    @NonNull
    private final InvitationsDataSource mLocalDataSource;
    @NonNull
    private final InvitationsDataSource mRemoteDataSource;

    private InvitationsRepository(@NonNull InvitationsDataSource localDataSource,
                                @NonNull InvitationsDataSource remoteDataSource) {
        mLocalDataSource = localDataSource;
        mRemoteDataSource = remoteDataSource;
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param localDataSource  the device storage data source
     * @param remoteDataSource the backend data source
     * @return the {@link InvitationsRepository} instance
     */
    public static InvitationsRepository getInstance(@NonNull InvitationsDataSource localDataSource,
                                                  @NonNull InvitationsDataSource remoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new InvitationsRepository(localDataSource, remoteDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<HashMap<String, String>> checkUserEmails(List<String> emails) {
        // Email lookup is served only by the remote source; the local source is never consulted.
        return mRemoteDataSource.checkUserEmails(emails);
    }
}
