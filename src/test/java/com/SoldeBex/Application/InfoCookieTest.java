/*
 * Replaces the cookie's date history with two known instants one day apart, 86,400,000 ms, and
 * checks that toString includes the text of both; on failure, the message shows the whole text.
 */
package com.SoldeBex.Application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

class InfoCookieTest {
    @Test
    void cookieTextListsEveryRunDate() {
        InfoCookie cookie = new InfoCookie();
        Date first = new Date(0L), second = new Date(86_400_000L);
        cookie.dateHistory.clear();
        cookie.dateHistory.add(first);
        cookie.dateHistory.add(second);
        String text = cookie.toString();
        assertTrue(text.contains(first.toString()) && text.contains(second.toString()), text);
    }
}
