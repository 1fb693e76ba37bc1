import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {
    static int lineHeight;
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // glyphWidth x glyphHeight is the cell of the title font; an lcdui font needs only the height
    void init(int glyphWidth, int glyphHeight) {
        lineHeight = glyphHeight;
    }

    static int measureTextWidth(String text, int fontId) {
        return font.stringWidth(text);
    }

    // align 1 centres the text in [x, x + width], align 4 puts it at x; wider text scrolls by scroll
    void draw(Graphics graphics, String text, int x, int y, int width, int align, int fontId, int scroll) {
        int textWidth = measureTextWidth(text, fontId);
        int drawX = x;
        if (textWidth > width) {
            int span = textWidth + width;
            drawX = x + width - (scroll % span + span) % span;
        } else if (align == 1) {
            drawX = x + (width - textWidth) / 2;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, width, lineHeight + 2);
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.drawString(text, drawX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16777215);
        graphics.drawString(text, drawX, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
