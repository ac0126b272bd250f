/*
 * Checks the order and conditions of an idle task's steps. With a running conference and the flag
 * set, one run advances the conference idle and tick counts and sends one idle message to the
 * engine before the callback runs. With the flag false the tick is skipped. After the conference
 * stops, a run with a null callback still sends the engine its idle message.
 */
package com.belrozo.videobox.conf.idle;

import static org.junit.Assert.assertEquals;

import com.belrozo.videobox.VideoBoxController;
import com.belrozo.videobox.ptapp.PTApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IdleTaskTest {
    @Test
    public void runsTheConferenceThenTheEngineThenTheCallback() {
        VideoBoxController conf = VideoBoxController.start();
        PTApp app = PTApp.getInstance();
        int dispatched = app.getIdleMessageCount();
        List<String> seen = new ArrayList<>();
        IdleTask task = new IdleTask();
        // The callback records idle count, tick count and engine messages since the start, so
        // "1/1/1" shows that each happened exactly once before the callback.
        task.configure(() -> seen.add(conf.getIdleCount() + "/" + conf.getTickCount() + "/"
                + (app.getIdleMessageCount() - dispatched)), true);
        task.run();
        task.configure(() -> seen.add("no tick " + conf.getTickCount()), false);
        task.run();
        VideoBoxController.stop();
        task.configure(null, true);
        task.run();
        assertEquals("[1/1/1, no tick 1]", seen.toString());
        // Three runs give three idle messages, so the engine dispatch depends neither on the
        // conference nor on the flag.
        assertEquals("without a conference the engine still gets its idle call", dispatched + 3,
                app.getIdleMessageCount());
    }
}
