package com.ralvatro.ingame.common.data.invitations;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * Main entry point for accessing invitations data.
 */
public interface InvitationsDataSource {

    /**
     * Maps each email the backend returns to that user's display username. An email with no match
     * is simply absent from the map.
     */
    Observable<HashMap<String, String>> checkUserEmails(List<String> emails);
}
