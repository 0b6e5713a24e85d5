/*
 * Unit tests for Friend's static list helpers (merge, add, filter, rank) and for its ping state
 * changes. They use UserActivities records built by the record helper, and names turns each result
 * into an ordered list of names so that both membership and order are checked.
 */
package com.velrario.API;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class FriendTest {
    private static UserActivities record(String fbId, Activities... activities) {
        // A null varargs array passes a null activities list through, which lets a record with no
        // list be tested; the other fields are fixed at zeros, 20 and an empty string.
        return new UserActivities(fbId, 0, 0, 0, 20, activities == null ? null : Arrays.asList(activities), "");
    }

    private static List<String> names(List<Friend> friends) {
        List<String> names = new ArrayList<>();
        for (Friend f : friends) {
            names.add(f.name);
        }
        return names;
    }

    @Test
    public void mergeGivesEachFriendItsLastRecordOrNone() {
        Friend alice = new Friend("1", "Alice", "");
        Friend bob = new Friend("2", "Bob", "");
        UserActivities last = record("1", Activities.WALK);
        // Two records share id "1", and the later one in the list is the one attached, hence
        // assertSame with last.
        Friend.mergeLists(Arrays.asList(alice, bob), Arrays.asList(record("1", Activities.EAT), last));
        assertSame(last, alice.getUserActivities());
        assertNull(bob.getUserActivities());
        // Merging an empty record list clears a record that was attached earlier.
        Friend.mergeLists(Arrays.asList(alice, bob), Collections.<UserActivities>emptyList());
        assertNull(alice.getUserActivities());
    }

    @Test
    public void addNewFriendsAppendsOnlyUnknownIdsInOrder() {
        List<Friend> friends = new ArrayList<>(Arrays.asList(new Friend("1", "Alice", ""), new Friend("2", "Bob", "")));
        // Id "2" is already present, so "Bob again" is skipped and Bob keeps his name; only the
        // new id "3" is appended.
        Friend.addNewFriends(friends, Arrays.asList(new Friend("2", "Bob again", ""), new Friend("3", "Carol", "")));
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), names(friends));
    }

    @Test
    public void rankAndFilterDropBusyAndEmptyRecords() {
        Friend busy = new Friend("1", "Busy", "");
        Friend eats = new Friend("2", "Eats", "");
        Friend none = new Friend("3", "None", "");
        Friend nullList = new Friend("4", "NullList", "");
        Friend busyAndWalks = new Friend("5", "BusyWalks", "");
        List<Friend> all = Arrays.asList(none, busy, eats, nullList, busyAndWalks);
        Friend.mergeLists(all, Arrays.asList(record("1", Activities.BUSY), record("2", Activities.EAT),
                record("4", (Activities[]) null), record("5", Activities.BUSY, Activities.WALK)));
        // Filtering drops a record that is only BUSY, a null activities list and a friend with no
        // record. A record that is BUSY and WALK stays, and the input order is kept.
        assertEquals(Arrays.asList("Eats", "BusyWalks"), names(Friend.filterFriendList(all, null)));
        // Ranking puts the filtered friends first and then a friend with no record; the BUSY-only
        // and null-list records still stay out.
        assertEquals(Arrays.asList("Eats", "BusyWalks", "None"), names(Friend.rankFriendList(all, null)));
        // A null list gives an empty result rather than an exception.
        assertTrue(Friend.filterFriendList(null, null).isEmpty());
    }

    @Test
    public void pingStatesMoveOnlyForward() {
        Friend alice = new Friend("1", "Alice", "");
        alice.requestSent();
        assertEquals(Friend.STATES.REQUEST_SENT, alice.getState());
        // A second requestSent throws a RuntimeException and leaves the state at REQUEST_SENT.
        try {
            alice.requestSent();
            fail("a second ping is refused");
        } catch (RuntimeException expected) {
            assertEquals(Friend.STATES.REQUEST_SENT, alice.getState());
        }
        // A failed request returns the state to VISIBLE, and setting the real id moves it on to
        // MATCH.
        alice.setStateFail();
        assertEquals(Friend.STATES.VISIBLE, alice.getState());
        alice.setRealFbId("real");
        assertEquals(Friend.STATES.MATCH, alice.getState());
        assertEquals("real", alice.getRealFbId());
    }
}
