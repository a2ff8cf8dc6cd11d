/*
 * Checks Text.wrap, which inserts ~ breaks, and the height and width of ~-separated text in the
 * small system font.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextTest {
    @Test(timeout = 120000)
    public void wrapBreaksAtTheLastSpaceThatFitsAndKeepsGivenBreaks() throws Exception {
        Game.mainMenu();
        Text.setFont("fontSmall");
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int width = font.stringWidth("one two");
        // "one two" fits at exactly its width; one pixel less splits every word, and an overlong
        // word stays whole.
        assertEquals("one two~three", Text.wrap("one two three", width));
        assertEquals("one~two~three", Text.wrap("one two three", width - 1));
        assertEquals("one~two three", Text.wrap("one~two three", width + font.stringWidth(" three")));
        assertEquals("unbreakable~one", Text.wrap("unbreakable one", width));
        assertEquals(3 * Text.fontHeight(), Text.textHeight("a~b~c"));
        assertEquals(font.stringWidth("three"), Text.textWidth("one~three~two"));
    }
}
