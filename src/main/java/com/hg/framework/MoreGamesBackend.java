package com.hg.framework;

/**
 * A more-games module created by MoreGamesManager. It needs a public (String, HashMap)
 * constructor.
 */
public interface MoreGamesBackend {
	void init();

	void displayMoreGames();

	void dispose();
}
