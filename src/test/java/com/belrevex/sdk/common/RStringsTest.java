package com.belrevex.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RStringsTest {
    @Test
    public void languageFollowsCountryThenLanguage() {
        assertEquals("zh-cn", RStrings.fixLanguage(Locale.CHINA));
        assertEquals("zh-tw", RStrings.fixLanguage(Locale.TAIWAN));
        assertEquals("de", RStrings.fixLanguage(Locale.GERMANY));
    }

    @Test
    public void initSwitchesTextAndMissingKeysAreMarked() {
        RStrings.init("en");
        String en = RStrings.get(RStrings.Key_Confirm);
        RStrings.init("zh-cn");
        assertNotEquals(en, RStrings.get(RStrings.Key_Confirm));
        assertEquals("nokey=null", RStrings.get("nokey"));
    }
}
