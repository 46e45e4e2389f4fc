package com.renvirex.starrows.gui;

/**
 * A passive shown by PassiveDisplayer: its name on the button, its description under the mouse.
 */
public interface Passive {

	String getName();

	String getDescription();
}
