/*
 * Checks that bytes written to a RecordStore without closing it are lost over an unmount and
 * mount, while slot 5's closed write reads back.
 */
import static org.junit.Assert.*;

import java.io.DataOutputStream;

import org.junit.Test;

public class RecordStoreTest {
    @Test(timeout = 120000)
    public void aClosedFileSurvivesUnmountAndAnUnclosedOneDoesNot() throws Exception {
        Game.mainMenu();
        int[] before = Game.slot(5);
        Game.writeSlot(5, 7, 1234);
        RecordStore file = new RecordStore("reg5.dat");
        file.open();
        DataOutputStream out = file.getOutputStream();
        out.writeByte(9);
        out.writeInt(99);
        RecordStore.unmount();
        RecordStore.mount();
        assertArrayEquals(new int[]{7, 1234}, Game.slot(5));
        // Puts the slot's earlier record back so later tests find it unchanged.
        Game.writeSlot(5, before[0], before[1]);
        assertArrayEquals(before, Game.slot(5));
    }
}
