package com.evrinex.library.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The check a redesign passes before a design opens: the design's version against the app's, group by group,
 * as numbers.
 */
public class DesignVersionTest {

    @Test
    public void aGroupOfTwoDigitsIsNewerThanOneOfOne() {
        assertFalse(HomeStylerUtils.isVersionOlder("1.10", "1.9"));
        assertTrue(HomeStylerUtils.isVersionOlder("1.9", "1.10"));
        assertTrue(HomeStylerUtils.isVersionOlder("1.2", "1.5"));
    }
}
