/*
 * Checks the per-user search filter table: a read gives null until a row is inserted, a second
 * insert for the same user keeps the first row yet still returns true, and an update by user id
 * rewrites only that user's row.
 */
package com.syvetor.biwho.dbutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvetor.biwho.model.SearchFilterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbSearchFilterTest {

    /**
     * All fields but user, show-me string and minimum age are fixed, so two rows differ only in
     * those three.
     */
    private static SearchFilterInfo filter(int userId, String showMe, int minAge) {
        SearchFilterInfo f = new SearchFilterInfo();
        f.user_id = userId;
        f.filter_showme = showMe;
        f.filter_lookfor = 2;
        f.country_id = "1";
        f.country_name = "United States";
        f.country_iso = "US";
        f.state_id = "11";
        f.state_name = "California";
        f.city_id = "101";
        f.city_name = "Los Angeles";
        f.filter_min_age = minAge;
        f.filter_max_age = 40;
        f.filter_activity = 3;
        return f;
    }

    @Test
    public void insertsOnlyWhenAbsentAndUpdatesByUserId() {
        DbSearchFilter db = new DbSearchFilter(RuntimeEnvironment.getApplication());
        // Nothing is stored yet for user 7.
        assertNull(db.selectInfoByUserId(7));

        assertTrue(db.insertSearchFilter(filter(7, "10000000", 18)));
        // A second insert for the same user keeps the first row.
        assertTrue(db.insertSearchFilter(filter(7, "01000000", 30)));
        // A second user, to check that the update below touches only user 7.
        db.insertSearchFilter(filter(8, "00100000", 25));

        SearchFilterInfo read = db.selectInfoByUserId(7);
        assertEquals("10000000", read.filter_showme);
        assertEquals(18, read.filter_min_age);
        assertEquals(40, read.filter_max_age);
        assertEquals(3, read.filter_activity);
        assertEquals("Los Angeles", read.city_name);

        // The update carries a new show-me string, minimum age and country id; the reads below
        // find all three.
        SearchFilterInfo changed = filter(7, "11000000", 22);
        changed.country_id = "0";
        db.updateInfoByUserId(changed);
        read = db.selectInfoByUserId(7);
        assertEquals("11000000", read.filter_showme);
        assertEquals(22, read.filter_min_age);
        assertEquals("0", read.country_id);
        // The other user's row is untouched.
        assertEquals("00100000", db.selectInfoByUserId(8).filter_showme);
        db.closeDb();
    }
}
