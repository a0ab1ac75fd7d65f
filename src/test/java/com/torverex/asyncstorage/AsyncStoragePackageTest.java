/*
 * Runs one sequence of AsyncSQLiteDBStorage calls through the started app and compares every
 * callback in order: set a and b, remove a, list keys, read both, clear, and list again.
 */
package com.torverex.asyncstorage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AsyncStoragePackageTest {
    @Test
    public void keyValuesAreStoredReadRemovedAndCleared() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        // Drops the start-up lines so only the storage callbacks are compared.
        js.clear();
        host.run("[\"call\",\"AsyncSQLiteDBStorage\",\"multiSet\",[[\"a\",\"1\"],[\"b\",\"2\"]],{\"$cb\":1}]");
        host.run("[\"call\",\"AsyncSQLiteDBStorage\",\"multiRemove\",[\"a\"],{\"$cb\":2}]");
        host.run("[\"call\",\"AsyncSQLiteDBStorage\",\"getAllKeys\",{\"$cb\":3}]");
        host.run("[\"call\",\"AsyncSQLiteDBStorage\",\"multiGet\",[\"a\",\"b\"],{\"$cb\":4}]");
        host.run("[\"call\",\"AsyncSQLiteDBStorage\",\"clear\",{\"$cb\":5}]");
        host.run("[\"call\",\"AsyncSQLiteDBStorage\",\"getAllKeys\",{\"$cb\":6}]");
        // Writes, removes and clear answer with no arguments, while reads answer with a null error
        // first. A missing key reads as [a, null], so after a is removed the read gives [[b, 2],
        // [a, null]], and after clear the key list is empty.
        assertEquals("[JS <- callback 1 [], JS <- callback 2 [], JS <- callback 3 [null, [b]], "
                + "JS <- callback 4 [null, [[b, 2], [a, null]]], JS <- callback 5 [], JS <- callback 6 [null, []]]", js.toString());
        host.stop();
    }
}
