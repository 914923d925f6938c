/*
 * Checks the SDK's string table: how a locale maps to a language code, how init switches the
 * active language, that unknown keys come back marked rather than failing, that Portuguese
 * templates take their format arguments, and that a string set registered for a locale overrides
 * the built-in text. The active language and any registered set are held by RStrings across tests,
 * so the tests that change them put English, or a set that adds nothing, back in finally blocks.
 */
package com.belrevex.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RStringsTest {
    @Test
    public void languageFollowsCountryThenLanguage() {
        // CHINA and TAIWAN share the language zh, so only the country tells them apart; for
        // Germany the language code alone is returned.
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
        // A key with no entry returns the key followed by =null.
        assertEquals("nokey=null", RStrings.get("nokey"));
    }

    @Test
    public void portugueseMessagesFormat() {
        try {
            RStrings.init("pt");
            // The update template takes three %s arguments, the third placed after a line break.
            assertEquals("Atualizar a versão 1.0 para 1.1\nx", String.format(RStrings.get(RStrings.Key_UPDATE_MSG), "1.0", "1.1", "x"));
            assertEquals("o comprimento de callbackInfo não pode exceder 200", String.format(RStrings.get(RStrings.Key_CALLBACK_LENGTH), 200));
        } finally {
            RStrings.init("en");
        }
    }

    @Test
    public void englishHasItsOwnPermissionMessageAndOneBackslash() {
        RStrings.init("zh-cn");
        String zh = RStrings.get(RStrings.Key_PERMISSION_MSG);
        RStrings.init("en");
        assertNotEquals(zh, RStrings.get(RStrings.Key_PERMISSION_MSG));
        // The English text holds no doubled backslash, so its escape was read only once.
        assertFalse(RStrings.get(RStrings.Key_PAY_INFO_CHAR).contains("\\\\"));
    }

    /** A string set whose en() puts this text for Key_Confirm (none when null). */
    @SuppressWarnings("unchecked")
    private static RStrings.InRString confirmAs(String text) {
        // The proxy answers every InRString method with null; only en() writes, putting the text
        // into the map it is given under Key_Confirm.
        return (RStrings.InRString) Proxy.newProxyInstance(RStrings.class.getClassLoader(),
                new Class<?>[]{RStrings.InRString.class}, (proxy, method, args) -> {
                    if (text != null && method.getName().equals("en")) {
                        ((Map<String, String>) args[0]).put(RStrings.Key_Confirm, text);
                    }
                    return null;
                });
    }

    @Test
    public void externalStringsOverrideBuiltIn() {
        try {
            RStrings.setINString(Locale.ENGLISH, confirmAs("OK"));
            assertEquals("OK", RStrings.get(RStrings.Key_Confirm));
        } finally {
            // Replaces the OK set with one whose en() adds nothing.
            RStrings.setINString(Locale.ENGLISH, confirmAs(null));
        }
    }
}
