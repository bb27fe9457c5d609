/*
 * Loads the game's texts and images from packed resources and keeps them in static fields: strings
 * from lang1.pak, sprites from r.pak, backgrounds from bg.pak, and wrapped help, about and message
 * texts from lang2.pak. The constructor reads only the language strings. loadImages then reads the
 * sprites, puts background 0 in slot 11 and loads the messages, which reads GameScreen.font and
 * boldFont. getImage and getBackground each drop the other's image before decoding, so they do not
 * hold slot 11 and backgroundImage together.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Images {
    static Image[] images;
    static Image backgroundImage;
    static int backgroundIndex = -1;
    static String fontSize;
    static String[] menuTexts;
    static String[] helpLines;
    static String[] aboutLines;
    static String[] texts;
    static String[][][] messages;

    public Images() throws Exception {
        this.loadLanguage();
    }

    /**
     * lang1.pak holds one ignored byte, the font size, a signed count byte (so at most 127),
     * then that many UTF strings. At least 23 strings are needed because entries 14, 21 and 22 are
     * indexed below.
     */
    public final void loadLanguage() throws Exception {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/lang1.pak"));
        stream.readByte();
        fontSize = stream.readUTF();
        byte count = stream.readByte();
        texts = new String[count];

        for(int index = 0; index < count; ++index) {
            texts[index] = stream.readUTF();
        }

        texts[21] += " - ";
        texts[22] += " - ";
        texts[14] += " - ";
        menuTexts = new String[7];
        menuTexts[0] = texts[0];
        menuTexts[1] = texts[1];
        menuTexts[2] = texts[2];
        menuTexts[3] = texts[3];
        menuTexts[4] = texts[4];
        menuTexts[5] = texts[5];
        menuTexts[6] = texts[6];
        stream.close();
    }

    public final void loadImages() throws Exception {
        // r.pak fills slots from 0 upward, then slot 11 is set to background 0.
        images = new Image[12];

        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/r.pak"));
            // r.pak holds a signed count byte, then for each image an int length followed by that
            // many bytes.
            byte count = stream.readByte();

            for(byte index = 0; index < count; ++index) {
                byte[] data = new byte[stream.readInt()];

                for(int offset = 0; offset < data.length; ++offset) {
                    data[offset] = stream.readByte();
                }

                images[index] = Image.createImage(data, 0, data.length);
            }

            stream.close();
            System.gc();
            images[11] = loadBackground(0);
            System.gc();
        } catch (Exception e) {
        }

        // A failure above is swallowed and leaves later slots null, yet the messages are still
        // loaded here, and their errors do propagate.
        this.loadMessages();
    }

    public static final Image getImage(byte index) {
        // slot 11 holds the default background and is reloaded on demand
        if (index == 11 && images[11] == null) {
            GameScreen.levelImage = null;
            backgroundImage = null;
            System.gc();
            images[11] = loadBackground(0);
        }

        return images[index];
    }

    public static final Image getBackground(int level) {
        int stage = 0;

        int index;
        // Finds the last levelLimits entry not above level, and stage becomes its index plus one.
        // Level 7 matches limit 6 at index 2 and loads background 3. A level below 0 gets 1, so
        // background 0 is used only as the default in slot 11.
        for(index = SpriteData.levelLimits.length - 1; index >= 0; --index) {
            if (level >= SpriteData.levelLimits[index]) {
                stage = index;
                break;
            }
        }

        if (++stage > 5) {
            stage = 5;
        }

        // Decodes again only when the stage changes or the last load gave null, and frees slot 11
        // first.
        if (backgroundIndex != stage || backgroundImage == null) {
            backgroundImage = null;
            images[11] = null;
            System.gc();

            try {
                backgroundIndex = stage;
                backgroundImage = loadBackground(stage);
                System.gc();
            } catch (Exception e) {
                System.out.println("e  " + e);
            }
        }

        return backgroundImage;
    }

    static final String getText(byte index) {
        return texts[index];
    }

    static final String[] randomMessage(int level) {
        // level selects one of the six message groups read from lang2.pak.
        int index = GameScreen.randomInt(messages[level].length);
        return messages[level][index];
    }

    /**
     * lang2.pak holds the help text, the about text, then six groups, each with a signed count
     * byte and that many strings.
     */
    public final void loadMessages() throws Exception {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/lang2.pak"));
        helpLines = this.wrapText(stream.readUTF(), GameScreen.font);
        aboutLines = this.wrapText(stream.readUTF(), GameScreen.font);
        messages = new String[6][][];

        int level;
        int count;
        for(level = 0; level < 6; ++level) {
            count = stream.readByte();
            messages[level] = new String[count][];

            for(int index = 0; index < count; ++index) {
                String text = stream.readUTF();
                messages[level][index] = this.wrapText(text, GameScreen.boldFont);
            }
        }

        stream.close();
    }

    // splits text into lines no wider than 160 pixels in the given font
    public final String[] wrapText(String text, Font font) {
        // Null text gives null, and empty text gives an empty array.
        if (text == null) {
            return null;
        } else {
            Vector lines = new Vector();
            int width = 0;
            StringBuffer line = new StringBuffer();
            StringBuffer word = new StringBuffer();

            // width tracks the pixels of the current line plus the pending word. A space moves the
            // word into the line and is itself kept only when the line already has text, so
            // leading spaces vanish. A newline emits the line.
            for(int position = 0; position < text.length(); ++position) {
                char ch = text.charAt(position);
                boolean newLine = false;
                boolean letter = false;
                if (ch == '\n') {
                    line.append(word.toString());
                    lines.addElement(line.toString());
                    line = new StringBuffer();
                    word = new StringBuffer();
                    width = 0;
                    newLine = true;
                } else if (ch == ' ') {
                    line.append(word.toString());
                    word = new StringBuffer();
                } else {
                    word.append(ch);
                    letter = true;
                }

                // The test is strict. If every character were 10 pixels wide, a line would hold
                // 15, since the 16th would reach 160 and overflow.
                if (width + font.charWidth(ch) < 160) {
                    if (newLine || letter) {
                        width += font.charWidth(ch);
                    } else {
                        if (line.length() > 0 || ch != ' ') {
                            line.append(ch);
                            width += font.charWidth(ch);
                        }

                        word = new StringBuffer();
                    }
                } else {
                    // On overflow a started line is emitted and the pending word carries over. If
                    // the line holds at most one character, the word is emitted alone up to the
                    // character that overflowed, which starts the next line, so an over-long word
                    // splits.
                    if (line.length() > 1) {
                        lines.addElement(line.toString());
                        line = new StringBuffer();
                    } else {
                        lines.addElement(word.toString().substring(0, word.length() - 1));
                        word = new StringBuffer().append(ch);
                    }

                    if (!newLine && !letter && ch != ' ') {
                        word.append(ch);
                    }

                    width = font.stringWidth(word.toString());
                }
            }

            if (word.length() > 0) {
                line.append(word.toString());
            }

            if (line.length() > 0) {
                lines.addElement(line.toString());
            }

            Enumeration elements = lines.elements();
            String[] result = new String[lines.size()];

            int index;
            for(index = 0; elements.hasMoreElements(); ++index) {
                result[index] = (String)elements.nextElement();
            }

            return result;
        }
    }

    public static final Image loadBackground(int id) {
        try {
            String anchor = "s";
            // The string only supplies a Class inside this static method. The leading slash makes
            // the resource path absolute.
            DataInputStream stream = new DataInputStream(anchor.getClass().getResourceAsStream("/bg.pak"));
            byte count = stream.readByte();
            int offset = 0;
            int length = 0;

            // directory entries: id byte followed by offset and length
            for(byte entry = 0; entry < count; ++entry) {
                byte entryId = stream.readByte();
                if (entryId == id) {
                    offset = stream.readInt();
                    length = stream.readInt();
                } else {
                    stream.skipBytes(8);
                }
            }

            // offset counts from the end of the directory, because skipBytes moves from the
            // current position.
            stream.skipBytes(offset);
            byte[] data = new byte[length];

            for(int index = 0; index < length; ++index) {
                data[index] = stream.readByte();
            }

            stream.close();
            return Image.createImage(data, 0, length);
        } catch (Exception e) {
            return null;
        }
    }
}
