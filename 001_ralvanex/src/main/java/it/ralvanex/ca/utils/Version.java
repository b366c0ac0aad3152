/*
 * Reports the application version as a fixed string.
 */
package it.ralvanex.ca.utils;

public class Version {

    public static String getVersion() {
        return "2.0.0";
    }

}
