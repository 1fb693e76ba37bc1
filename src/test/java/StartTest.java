import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletMakesTheCanvasCurrentAndPaintsTheLogo() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor("the logo on the screen", () -> phone.pixel(120, 160) == 0xc8c8c8);
        BufferedImage screen = phone.screen();
        assertEquals(240, screen.getWidth());
        assertEquals(0, screen.getRGB(2, 2) & 0xffffff);
    }
}
