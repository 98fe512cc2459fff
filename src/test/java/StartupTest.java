/*
 * Boots the game midlet in the emulator and checks that the title canvas moves from its logos
 * (screenState 0) to the music prompt (1) and then to the menu (2), where key -2 moves menuIndex
 * to 1.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class StartupTest {
    @After public void tearDown() throws Exception { Emulator.stop(); }

    @Test public void startsThroughTheLogosAndMusicPromptToTheTitleMenu() throws Exception {
        Emulator.start(GameMidlet.class);
        MainCanvas title = (MainCanvas) Emulator.current();
        assertEquals(0, Emulator.get(title, "screenState")); // logos
        assertTrue(Emulator.waitFor(10000, () -> state(title) == 1)); // music prompt
        Emulator.key(-6);
        assertEquals(2, state(title));
        assertEquals(1, MainCanvas.musicVolume); // F1 turns the music on at volume 1
        assertTrue(MainCanvas.musicOn);
        assertEquals(javax.microedition.media.Player.STARTED, GameMidlet.musicPlayer.getState());
        Emulator.key(-2);
        assertEquals(1, Emulator.get(title, "menuIndex"));
    }

    /**
     * Wraps the checked exception from Emulator.get so the state can be read inside the waitFor
     * lambda.
     */
    static int state(MainCanvas c) {
        try { return (Integer) Emulator.get(c, "screenState"); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
