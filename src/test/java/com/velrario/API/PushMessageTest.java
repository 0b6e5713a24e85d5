/*
 * Tests PushMessage.parse through its callback. Parse looks up friend names in the static
 * MainFragment.friendList, so each test sets or clears that list first. JSON input and plain text
 * are both checked, as are known, unknown and missing user ids.
 */
package com.velrario.API;

import com.velrario.MainFragment;
import com.velrario.helpers.CallbackInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The one-element array carries the value out of the callback; the result is null if the
     * callback has not run by the time parse returns.
     */
    private static PushMessage parse(String message) {
        final PushMessage[] parsed = new PushMessage[1];
        PushMessage.parse(message, new CallbackInterface<PushMessage>() {
            @Override
            public void onCallback(PushMessage data) {
                parsed[0] = data;
            }
        });
        return parsed[0];
    }

    @Test
    public void parseReadsJsonAndKeepsOtherTextAsIs() {
        // The friend list is static and shared between tests, so it is cleared here to rule out
        // any name lookup.
        MainFragment.friendList = null;
        PushMessage json = parse("{\"realFbId\":\"9\",\"text\":\"Hi\",\"title\":\"T\"}");
        assertEquals("9", json.realFbId);
        assertEquals("Hi", json.text);
        assertEquals("T", json.title);
        PushMessage plain = parse("Hello there");
        // Text that is not a JSON object becomes the message text unchanged, with no id and the
        // default title "HangOut".
        assertNull(plain.realFbId);
        assertEquals("Hello there", plain.text);
        assertEquals("HangOut", plain.title);
        assertEquals("null", parse("null").text);
    }

    @Test
    public void populateNamesAKnownFriendAndHidesAnUnknownOne() {
        Friend alice = new Friend("1", "Alice", "");
        UserActivities record = new UserActivities("1", 0, 0, 0, 20, null, "");
        // userId is set after construction because it is the value the push's userId is matched
        // against.
        record.userId = "u1";
        Friend.mergeLists(Collections.singletonList(alice), Collections.singletonList(record));
        MainFragment.friendList = Collections.singletonList(alice);

        // A matching userId puts the friend's name in both the text and the title and leaves
        // refreshUserList false.
        PushMessage known = parse("{\"userId\":\"u1\"}");
        assertEquals("Alice is also up for hanging out.", known.text);
        assertEquals("Alice", known.title);
        assertFalse(known.refreshUserList);

        // An unknown userId gives "Someone", the default title, and refreshUserList true, so the
        // list gets reloaded.
        PushMessage unknown = parse("{\"userId\":\"u2\"}");
        assertEquals("Someone is also up for hanging out.", unknown.text);
        assertEquals("HangOut", unknown.title);
        assertTrue(unknown.refreshUserList);

        // With no userId at all, the placeholder in the text is left unfilled.
        assertEquals("<param> is also up for hanging out.", parse("{}").text);
        // Reset so that later tests start without this friend.
        MainFragment.friendList = null;
    }
}
