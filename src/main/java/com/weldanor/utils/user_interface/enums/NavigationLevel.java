/*
 * Numbers the depth of screen navigation from 0 to 5, with a normal and a full-screen constant for
 * most depths. Class initialisation sorts the constants into two maps keyed by depth, one for each
 * full-screen flag, and every lookup goes through them. A depth missing from the chosen map yields
 * null.
 */
package com.weldanor.utils.user_interface.enums;

import java.util.Map;
import java.util.TreeMap;

public enum NavigationLevel {
	FIRST( 0, false ), FIRST_BACKABLE( 0, false ), SECOND( 1, false ), SECOND_FULL_SCREEN( 1, true ),
	THIRD( 2, false ), THIRD_FULL_SCREEN( 2, true ),
	FOURTH( 3, false ), FOURTH_FULL_SCREEN( 3, true ),
	FIFTH( 4, false ), FIFTH_FULL_SCREEN( 4, true ),

	SIXTH( 5, false ), SIXTH_FULL_SCREEN( 5, true );

	public int level;
	public boolean withFullScreen;

	private static final Map<Integer, NavigationLevel> levelMapping = new TreeMap<>();
	private static final Map<Integer, NavigationLevel> levelFullScreenMapping = new TreeMap<>();

	static {
		for( final NavigationLevel navigationLevel : NavigationLevel.values() ) {
			if( navigationLevel.isWithFullScreen() ) {
				levelFullScreenMapping.put( navigationLevel.getLevel(), navigationLevel );
			} else {
				levelMapping.put( navigationLevel.getLevel(), navigationLevel );
			}
		}
	}

	NavigationLevel( final int level, final boolean withFullScreen ) {
		this.level = level;
		this.withFullScreen = withFullScreen;
	}

	public int getLevel() {
		return level;
	}

	public boolean isWithFullScreen() {
		return withFullScreen;
	}

	/**
	 * The caller's flag picks the map, not the given constant's own flag: THIRD with true gives
	 * depth 3 in full-screen, which is FOURTH_FULL_SCREEN, and SIXTH gives null.
	 */
	public static NavigationLevel getNextLevel( final NavigationLevel navigationLevel, final boolean hasFullscreen ) {
		if( navigationLevel == null ) {
			return levelMapping.get( 0 );
		}
		if( hasFullscreen ) {
			return levelFullScreenMapping.get( navigationLevel.getLevel() + 1 );
		} else {
			return levelMapping.get( navigationLevel.getLevel() + 1 );
		}
	}

	/**
	 * Depth 0 returns the argument itself. With the flag set, SECOND looks up full-screen depth 0,
	 * which is absent, and gets null.
	 */
	public static NavigationLevel getPreviousLevel( final NavigationLevel navigationLevel, final boolean hasFullscreen ) {
		if( navigationLevel == null ) {
			return levelMapping.get( 0 );
		} else if( navigationLevel.getLevel() == 0 ) {
			return navigationLevel;
		}
		if( hasFullscreen ) {
			return levelFullScreenMapping.get( navigationLevel.getLevel() - 1 );
		} else {
			return levelMapping.get( navigationLevel.getLevel() - 1 );
		}
	}

	/**
	 * Works like the two-argument form, with the flag taken from the given constant.
	 */
	public static NavigationLevel getNextLevel( final NavigationLevel navigationLevel ) {
		if( navigationLevel == null ) {
			return levelMapping.get( 0 );
		}
		if( navigationLevel.isWithFullScreen() ) {
			return levelFullScreenMapping.get( navigationLevel.getLevel() + 1 );
		} else {
			return levelMapping.get( navigationLevel.getLevel() + 1 );
		}
	}

	public static NavigationLevel getPreviousLevel( final NavigationLevel navigationLevel ) {
		if( navigationLevel == null ) {
			return levelMapping.get( 0 );
		} else if( navigationLevel.getLevel() == 0 ) {
			return navigationLevel;
		}
		if( navigationLevel.isWithFullScreen() ) {
			return levelFullScreenMapping.get( navigationLevel.getLevel() - 1 );
		} else {
			return levelMapping.get( navigationLevel.getLevel() - 1 );
		}
	}

	public static NavigationLevel parse( final int level, final boolean fullScreen ) {
		if( fullScreen ) {
			return levelFullScreenMapping.get( level );
		} else {
			return levelMapping.get( level );
		}
	}

}
