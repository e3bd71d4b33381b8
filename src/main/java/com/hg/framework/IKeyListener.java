package com.hg.framework;

/**
 * Receives key presses from PluginRegistry.
 */
public interface IKeyListener {
	/**
	 * @return true if the key was handled.
	 */
	boolean onKeyPressed(int keyCode);
}
