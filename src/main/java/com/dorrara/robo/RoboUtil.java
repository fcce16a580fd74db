/*
 * Holds one public static string constant, FREE4U_SIG, readable without an instance.
 */
package com.dorrara.robo;

public class RoboUtil {

	public static final String FREE4U_SIG = "YOUR_FREE4U_SIG";
}
