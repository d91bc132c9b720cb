package com.misarex.jigsaw.train.engine.screen.info;

/**
 * Has no methods; the game screen receives a GameScreenInfo through it.
 */
public interface ScreenInstanceInfo {

    // Interface to support passing any type of objects to screens

}
