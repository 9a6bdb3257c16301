/*
 * The three states a game session moves between: playing, paused or over.
 */
package com.lordalin.parkour.enums;

public enum GameState {
	PLAYING, PAUSED, GAME_OVER
}
