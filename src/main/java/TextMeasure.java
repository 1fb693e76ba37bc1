/*
 * Measures and draws text in one small bold proportional font; the font id arguments, and the
 * anchor when measuring, are ignored, so every call uses that font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextMeasure {
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static int fontHeight(int fontId) {
        return font.getHeight();
    }

    int measureWidth(String text, int fontId, int anchor) {
        return font.stringWidth(text);
    }

    void draw(Graphics graphics, String text, int x, int y, int fontId, int anchor) {
        graphics.setFont(font);
        graphics.drawString(text, x, y, anchor);
    }
}
