/*
 * Device-side invitations source kept as a lazily created process-wide singleton. Its email check
 * does no lookup and completes without emitting. destroyInstance clears the cached instance so
 * that the next getInstance call builds a new one.
 */
package com.ralvatro.ingame.common.data.invitations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseLocalDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class InvitationsLocalDataSource extends BaseLocalDataSource implements InvitationsDataSource{

    @Nullable
    private static InvitationsLocalDataSource INSTANCE;

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private InvitationsLocalDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    /**
     * The context is used only when no instance exists yet; later calls return the cached instance
     * and ignore the argument.
     */
    public static InvitationsLocalDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new InvitationsLocalDataSource(context);
        }

        return INSTANCE;
    }

    @Override
    public Observable<HashMap<String, String>> checkUserEmails(List<String> emails) {
        // Nothing is emitted; the repository sends this query to the remote source.
        return Observable.empty();
    }
}
