/*
 * Maps a touch point to the first StartMenuAction whose area contains it, or returns null when
 * none does.
 */
package com.lordalin.parkour.model;

import com.lordalin.parkour.enums.StartMenuAction;

public class StartMenu {
	
	public StartMenu() {
		
	}
	
	public StartMenuAction getAction(int x, int y) {
		for( StartMenuAction selectable: StartMenuAction.values() ) {
			if( selectable.rectArea.contains(x, y) ) {
				return selectable;
			}
		}
		
		return null;
	}

}
