/*
 * Backend invitations source, a lazily created singleton like the local one. It posts a list of
 * email addresses to the user search route and turns the JSON array reply into a map from each
 * matched email to its display username. The observable runs on a new thread and never signals an
 * error, because request or parse failures become an empty map.
 */
package com.ralvatro.ingame.common.data.invitations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class InvitationsRemoteDataSource extends BaseRemoteDataSource implements InvitationsDataSource {

    @Nullable
    private static InvitationsRemoteDataSource INSTANCE;

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private InvitationsRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static InvitationsRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if (INSTANCE == null) {
            INSTANCE = new InvitationsRemoteDataSource(context);
        }

        return INSTANCE;
    }

    @Override
    public Observable<HashMap<String, String>> checkUserEmails(List<String> emails) {
        String path = Routes.Invitations.UserSearch;
        return RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .addBodyParameter("emails", new JSONArray(emails).toString())
                .build().getJSONArrayObservable()
                .map(jsonArray -> {
                    HashMap<String, String> emailToUsername = new HashMap<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject userData = jsonArray.getJSONObject(i);
                            // Entries missing either key are skipped, so emails with no match are
                            // simply absent from the map.
                            if (!userData.has("email") || !userData.has("displayUsername")) {
                                continue;
                            }
                            // If the reply repeats an email, the later entry's username overwrites
                            // the earlier one.
                            emailToUsername.put(userData.getString("email"),
                                    userData.getString("displayUsername"));
                        } catch (JSONException e) {
                            // A bad entry is logged and skipped, and the loop carries on with the
                            // rest.
                            Timber.e(e.getMessage());
                        }
                    }
                    return emailToUsername;
                })
                .onErrorReturn(err -> new HashMap<>())
                .subscribeOn(Schedulers.newThread());
    }
}
