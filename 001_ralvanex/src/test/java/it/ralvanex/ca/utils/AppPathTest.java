/*
 * Checks getAppPathByClassUrl: a class inside a jar gives the jar's folder with %20 decoded; a
 * class outside any jar gives the empty string.
 */
package it.ralvanex.ca.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppPathTest {

    @Test
    public void theJarsFolderIsFoundAndDecoded() {
        assertEquals("/opt/my app/lib",
                ApplicationUtils.getAppPathByClassUrl("file:/opt/my%20app/lib/core.jar!/it/ralvanex/ca/utils/ApplicationUtils.class"));
        assertEquals("", ApplicationUtils.getAppPathByClassUrl("/work/target/classes/it/ralvanex/ca/utils/ApplicationUtils.class"));
    }
}
