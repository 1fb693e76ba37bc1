/*
 * Checks the start-up: the logo is painted on the 240-wide screen, and the loading screen, 1,
 * hands over to the title once the resources and the 345-row sprite table are loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletMakesTheCanvasCurrentAndPaintsTheLogo() throws Exception {
        Phone phone = Phone.start();
        // pixel gives -1 before the first paint, so the wait simply goes on until the logo is
        // drawn.
        phone.waitFor("the logo on the screen", () -> phone.pixel(120, 160) == 0xc8c8c8);
        assertEquals(240, phone.screen().getWidth());
        assertEquals(0, phone.pixel(2, 2));
    }

    @Test
    public void theLoadingBarLeadsToTheTitleScreenDrawnFromTheSpriteTable() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor("the language screen", () -> !(Boolean) phone.get("languageChosen"));
        phone.press(Phone.FIRE);
        phone.waitFor("the loading screen", () -> phone.screenId() == 1);
        phone.waitFor("the title screen", () -> phone.screenId() == 12 && phone.pixel(120, 40) == 0xfa8c28);
        assertTrue((Boolean) phone.get("resourcesLoaded"));
        assertEquals(345, ((short[][]) phone.get("spriteTable")).length);
    }
}
