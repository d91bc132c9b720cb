/*
 * Carries a saved game state to the game screen through the generic screen-info parameter of the
 * screen factories.
 */
package com.misarex.jigsaw.train.engine.screen.info.impl;

import com.misarex.jigsaw.train.engine.screen.info.ScreenInstanceInfo;
import com.misarex.jigsaw.train.engine.singleton.LastGameState;

public class GameScreenInfo implements ScreenInstanceInfo {
    LastGameState.GameState gameState;

    public GameScreenInfo(final LastGameState.GameState gameState) {
        this.gameState = gameState;
    }

    public LastGameState.GameState getGameState() {
        return gameState;
    }


}
