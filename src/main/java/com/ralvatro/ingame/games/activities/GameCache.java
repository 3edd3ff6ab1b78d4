package com.ralvatro.ingame.games.activities;

import com.ralvatro.ingame.common.models.Game;

/**
 * Implemented by classes that hold a game reference.
 */

public interface GameCache {
    /**
     * Returns the game the implementing class currently holds.
     */
    Game getGame();
}
