import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 19 in a JVM of its own, since the MIDlet does not come back after it. */
public class ExitTest {
    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Phone.start();
        assertSame(Main.mdl, MIDletBridge.getCurrentMIDlet());
        Phone.open(4);
        assertNotSame(Main.mdl, MIDletBridge.getCurrentMIDlet());
    }
}
