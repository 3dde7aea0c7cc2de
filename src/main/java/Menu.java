/*
 * Draws the main menu on a full-screen canvas: a two-colour gradient with random endpoints, a
 * green title with a black shadow that now and then wobbles, and the item list with the current
 * item on a translucent box. paint ends with repaint, so the canvas redraws itself over and over
 * and the wobble advances once per paint. keyPressed moves cu within the item range, and selecting
 * calls runItem, which opens the screen for that index.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class Menu extends Canvas {
    /*Objects*/
    Form f;
    Command S;
    TextField t1, t2;
    /*System*/
    private int w, h, smFh;
    private Font smFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font bgFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Font cuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font stFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /*Items*/
    public String[] items = {"Создать пак", "Фильтр", "Помощь", "О программе", "Выход"};
    /**
     * cu indexes items and marks the highlighted row; keyPressed keeps it between 0 and
     * items.length - 1.
     */
    public int cu = 0;
    /*Random*/
    private Random rnd;
    /**
     * Endpoint colours of the background gradient, each 0..155, chosen once on the first paint.
     */
    private int r1, r2, g1, g2, b1, b2, itemsHeight;
    /*Primitives*/
    private int wobble = -2, wobbleStep = 1, wobbleFrame = 0;
    /*Boolean*/
    private boolean newColours = true, wobbling = false;
    private Thread TThread;

    public void paint(Graphics g) {
        this.setFullScreenMode(true);
        g.setFont(stFont);
        w = this.getWidth();
        h = this.getHeight();
        smFh = smFont.getHeight();
        // Rows are spaced by the small font's height, though paint draws them in stFont; with smFh
        // = 14 and five items this gives 76.
        itemsHeight = (smFh * items.length) + 6;
        rnd = new Random();
        if (newColours) {
            // >>> 1 clears the sign bit so % 156 yields 0..155.
            r1 = (rnd.nextInt() >>> 1) % 156;
            g1 = (rnd.nextInt() >>> 1) % 156;
            b1 = (rnd.nextInt() >>> 1) % 156;
            r2 = (rnd.nextInt() >>> 1) % 156;
            g2 = (rnd.nextInt() >>> 1) % 156;
            b2 = (rnd.nextInt() >>> 1) % 156;
            newColours = false;
        }
        // Изредка запускается короткое покачивание заголовка
        int chance = (rnd.nextInt() >>> 1) % 800;
        // Only 796..799 pass, 4 of 800 values, so about one paint in 200 starts a wobble; a start
        // during a wobble restarts its frame count.
        if (chance > 795) {
            wobbling = true;
            wobbleFrame = 0;
        }
        if (wobbling) {
            wobbleFrame++;
            // wobble steps by wobbleStep and turns back at ±3, so it stays between -2 and 2.
            if (wobble < 3 && wobble > -3) {
                wobble = wobble + wobbleStep;
            }
            if (wobble >= 3 || wobble <= -3) {
                wobbleStep = -wobbleStep;
                wobble = wobble + wobbleStep;
            }
            try {
                // The sleep runs inside paint, so each wobble frame delays that paint by 100 ms;
                // after ten frames wobbling ends.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
            if (wobbleFrame > 9) {
                wobbling = false;
            }
        }
        // The gradient direction depends on the first colour: vertical when its blue exceeds its
        // red, horizontal otherwise.
        if (b1 > r1) {
            drawVGradient(g, r1, r2, g1, g2, b1, b2, 0, 0, w, h);
        } else {
            drawHGradient(g, r1, r2, g1, g2, b1, b2, 0, 0, w, h);
        }
        g.setColor(255, 255, 255);
        for (int i = 0; i < items.length; i++) {
            if (i != cu) {
                // Items start at y = h - itemsHeight - h / 10, one small-font line each. With h = 320
                // and itemsHeight = 76 the first item is at 212.
                g.drawString(items[i], w / 2, h - itemsHeight - h / 10 + i * smFh, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setFont(bgFont);
        g.setColor(0, 0, 0);
        g.drawString("PakCreator 2.0", w / 2, h / 10 - 1, Graphics.TOP | Graphics.HCENTER);
        // The black copies, shifted by one pixel and by wobble, sit under the green text as a
        // shadow.
        g.drawString("by Pak Author", w / 2 - 1, h / 5 + wobble, Graphics.TOP | Graphics.HCENTER);
        g.setColor(20, 225, 25);
        g.drawString("PakCreator 2.0", w / 2 + wobble, h / 10, Graphics.TOP | Graphics.HCENTER);
        g.drawString("by Pak Author", w / 2, h / 5, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0, 85, 150);
        g.setFont(cuFont);
        int cuWidth = cuFont.stringWidth(items[cu]);
        // The box has alpha 120 and colour (20, 255, 25), starts 2 pixels left of the centred text
        // and is cuWidth + 2 wide; the text colour was set just above.
        drawRGBrect(g, 120, 20, 255, 25, (w / 2) - (cuWidth / 2) - 2, h - itemsHeight - h / 10 + (cu * smFh), cuWidth + 2, smFh + 1);
        g.drawString(items[cu], w / 2, h - itemsHeight - h / 10 + (cu * smFh), Graphics.TOP | Graphics.HCENTER);
        // Queues the next paint, which keeps the wobble and the check for a new one going.
        repaint();
    }

    public void keyPressed(int key) {
        // Raw codes -1 and -2 move up and down and -5 selects; the bounds checks stop cu at the
        // first and last item.
        if (key == -1 && cu > 0) {
            cu--;
        }
        if (key == -2 && cu < items.length - 1) {
            cu++;
        }
        // Key 5 selects, while 2 and 8 move the cursor like the other codes.
        if (key == -5 || key == KEY_NUM5) {
            this.runItem(cu);
        }
        if (key == KEY_NUM2) {
            if (cu > 0) {
                cu--;
            }
        }
        if (key == KEY_NUM8) {
            if (cu < items.length - 1) {
                cu++;
            }
        }
    }

    private void runItem(int item) {
        if (item == 0) {
            cu = 0;
            // Each screen makes itself current: Create in its constructor, Info in Help or About.
            new Create();
        }
        if (item == 1) {
            cu = 1;
            new Filter();
        }
        if (item == 2) {
            cu = 2;
            new Info(Main.dsp).Help();
        }
        if (item == 3) {
            cu = 3;
            new Info(Main.dsp).About();
        }
        if (item == 4) {
            cu = 4;
            Main.mdl.destroyApp(true);
        }
    }

    /*Primitives*/
    public static void drawVGradient(Graphics gph, int r1, int r2, int g1, int g2, int b1, int b2, int xn, int yn, int wdh, int hgt) {
        // Width and height become exclusive end coordinates.
        wdh = wdh + xn;
        hgt = hgt + yn;
        for (int i = yn; i < hgt; i++) {
            // Row i gets r1 + (i - hgt + 1) * (r2 - r1) / (hgt - 1) + (r2 - r1) with integer
            // division; with yn = 0, hgt = 320, r1 = 10 and r2 = 110 the top row is 10 and the
            // last row 110.
            int r = r1 + ((i - hgt + 1) * (r2 - r1) / (hgt - 1)) + (r2 - r1);
            int g = g1 + ((i - hgt + 1) * (g2 - g1) / (hgt - 1)) + (g2 - g1);
            int b = b1 + ((i - hgt + 1) * (b2 - b1) / (hgt - 1)) + (b2 - b1);
            gph.setColor(r, g, b);
            gph.drawLine(xn, i, wdh - 1, i);
        }
    }

    public static void drawHGradient(Graphics gph, int r1, int r2, int g1, int g2, int b1, int b2, int xn, int yn, int wdh, int hgt) {
        wdh = wdh + xn;
        hgt = hgt + yn;
        for (int i = xn; i < wdh; i++) {
            // Same formula per column: with xn = 0 the leftmost column gets the first colour and
            // column wdh - 1 the second.
            int r = r1 + ((i - wdh + 1) * (r2 - r1) / (wdh - 1)) + (r2 - r1);
            int g = g1 + ((i - wdh + 1) * (g2 - g1) / (wdh - 1)) + (g2 - g1);
            int b = b1 + ((i - wdh + 1) * (b2 - b1) / (wdh - 1)) + (b2 - b1);
            gph.setColor(r, g, b);
            gph.drawLine(i, yn, i, hgt - 1);
        }
    }

    public static void drawRGBrect(Graphics gph, int a1, int r1, int g1, int b1, int xn, int yn, int wdh, int hgt) {
        int[] pixelArray = new int[wdh * hgt];
        for (int i = 0; i < pixelArray.length; i++) {
            // Packs alpha and colour as 0xAARRGGBB; (120, 20, 255, 25) gives 0x7814FF19, and
            // drawRGB blends it since processAlpha is true.
            pixelArray[i] = (((((a1 << 8) | r1) << 8) | g1) << 8) | b1;
        }
        gph.drawRGB(pixelArray, 0, wdh, xn, yn, wdh, hgt, true);
    }
}
