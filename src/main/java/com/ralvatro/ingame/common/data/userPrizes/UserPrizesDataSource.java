/*
 * Contract for user prize sources: read the list as an Observable, clear all stored prizes, and
 * save a list.
 */
package com.ralvatro.ingame.common.data.userPrizes;

import com.ralvatro.ingame.common.models.UserPrize;

import java.util.List;

import rx.Observable;

public interface UserPrizesDataSource {
    Observable<List<UserPrize>> getUserPrizes();

    void deleteAllUserPrizes();

    void saveUserPrizes(List<UserPrize> userPrizes);
}
