/*
 * Checks that ActivityListManager ignores a request made while one is loading. It also checks that
 * the activities the local server's data file holds are loaded and that one ActivityListEvent is
 * posted per completed load.
 */
package com.brarano.app;

import static org.junit.Assert.assertEquals;

import com.brarano.app.logic.videogame.ActivityListManager;
import com.brarano.app.logic.videogame.model.ActivityItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ActivityListManagerTest extends AppTestBase {

    @Test
    public void activitiesOfLastThreeDaysAreLoadedOnceAtATime() {
        ActivityListManager manager = ActivityListManager.getInstance();

        manager.requestActivities();
        // Made while the first call is still loading, so the test expects it to be dropped.
        manager.requestActivities();
        await(() -> events(ActivityListManager.ActivityListEvent.class).size() == 1);
        List<String> ids = new ArrayList<>();
        for (ActivityItem item : manager.getActivities()) {
            ids.add(item.getId());
        }
        // Loading is over, so this call is sent; had the second call been sent, its reply would
        // have come before this one's.
        manager.requestActivities();
        await(() -> events(ActivityListManager.ActivityListEvent.class).size() >= 2);

        // The ids the server's data file holds for that window, in reply order.
        assertEquals(List.of("a1", "a2"), ids);
        assertEquals(173, events(ActivityListManager.ActivityListEvent.class).get(0).getMessageId());
        // Two events after three calls confirms that the second call sent nothing.
        assertEquals(2, events(ActivityListManager.ActivityListEvent.class).size());
    }
}
