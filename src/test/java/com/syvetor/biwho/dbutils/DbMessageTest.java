/*
 * Exercises the local message store on Robolectric's database. Rows built by message() are written
 * in bulk or one at a time, then read back per user in pages, newest first. The second test
 * follows sends through their states by request id: a row inserted at state 0 without a server id
 * takes an id and state 1, or a given state, and the bulk update turns rows still at 0 into 2.
 */
package com.syvetor.biwho.dbutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvetor.biwho.model.MessageInfoSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbMessageTest {

    /**
     * The message text is derived from the time; id is the server message id, and a row with id 0
     * and a reqId models a send still waiting for the server.
     */
    private static MessageInfoSub message(int id, long reqId, int userId, long time, int state) {
        MessageInfoSub m = new MessageInfoSub();
        m.id = id;
        m.reqId = reqId;
        m.user_id = userId;
        m.type = 1;
        m.message = "m" + time;
        m.time = time;
        m.addtime = "2026/12/01 10:00:00";
        m.state = state;
        return m;
    }

    /**
     * Keeps list order, so comparing lists also checks the order.
     */
    private static List<Long> times(List<MessageInfoSub> list) {
        List<Long> out = new ArrayList<>();
        for (MessageInfoSub m : list) {
            out.add(m.time);
        }
        return out;
    }

    @Test
    public void storesPagesAndDeletesPerUser() {
        DbMessage db = new DbMessage(RuntimeEnvironment.getApplication());
        assertTrue(db.insertMessageListBySql(Arrays.asList(
                message(11, 0, 5, 100, 1), message(12, 0, 5, 300, 1), message(13, 0, 5, 200, 1),
                message(21, 0, 6, 400, 1))));
        // A single unsent row for user 5 at time 500, the newest of its four.
        assertTrue(db.insertMessageInfoBySql(message(0, 77, 5, 500, 0)));

        // Newest first, pages of two.
        assertEquals(Arrays.asList(500L, 300L), times(db.selectMessageInfoByUserId(5, 1, 2)));
        // Ordered by time, not by insertion: 300 was inserted before 200, and page 2 of size 2
        // skips the first two rows.
        assertEquals(Arrays.asList(200L, 100L), times(db.selectMessageInfoByUserId(5, 2, 2)));
        // The newest row that has a server id; the unsent one (msg_id 0) is passed over.
        assertEquals(12, db.selectMinIdByUserId(5));
        // A user with no rows gives 0.
        assertEquals(0, db.selectMinIdByUserId(9));

        db.delMessageInfo(6);
        assertTrue(db.selectMessageInfoByUserId(6, 1, 20).isEmpty());
        // Deleting user 6 leaves user 5's four rows.
        assertEquals(4, db.selectMessageInfoByUserId(5, 1, 20).size());
        db.closeDb();
    }

    @Test
    public void tracksSendStateByRequestId() {
        DbMessage db = new DbMessage(RuntimeEnvironment.getApplication());
        db.insertMessageInfoBySql(message(0, 1001, 5, 100, 0));
        db.insertMessageInfoBySql(message(0, 1002, 5, 200, 0));
        db.insertMessageInfoBySql(message(0, 1003, 5, 300, 0));

        db.updateMessageInfo(42, 1001);
        db.updateMessageStateByReqId(1002, 2);
        List<MessageInfoSub> rows = db.selectMessageInfoByUserId(5, 1, 20);
        // Newest first: row 0 is request 1003 at time 300, row 1 is request 1002, and row 2 is
        // request 1001.
        assertEquals(0, rows.get(0).state);
        assertEquals(2, rows.get(1).state);
        assertEquals(42, rows.get(2).id);
        assertEquals(1, rows.get(2).state);
        // 42 is now the only server id among user 5's rows.
        assertEquals(42, db.selectMinIdByUserId(5));

        // Pending sends turn failed; sent ones stay sent.
        db.updateMessageState();
        rows = db.selectMessageInfoByUserId(5, 1, 20);
        // Row 0 was the only row still at state 0.
        assertEquals(2, rows.get(0).state);
        assertEquals(1, rows.get(2).state);
        db.closeDb();
    }
}
