/*
 * Declares the platform hooks the shared code calls, including a two-button alert box whose choice
 * comes back through Answer.
 */
package com.renvirex.starrows.utils;

public interface ActionResolver {
	public void showAlertBox(String title, String message, String no, String yes, Answer answer);
	public String getWifiName();
	public boolean isRecent();

	public int[] getExtraSafeInsets();

	public interface Answer {
		public void yes();
		public void no();
	}

}
