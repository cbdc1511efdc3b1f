/*
 * Draws a club badge as two triangles that meet on the diagonal from top-right to bottom-left, the
 * upper-left one in the primary colour and the lower-right one in the secondary. Colours are
 * parsed from strings when set, and one Paint is recoloured before each fill. getBitmap renders
 * the same drawing into a fixed-size bitmap.
 */
package com.telmerio.telmerio.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ClubLogo extends Drawable {
    private Paint paint;

    private int primaryColor;
    private int secondaryColor;

    /**
     * Used only by getBitmap; draw itself scales to whatever bounds it is given.
     */
    private int WIDTH = 90;
    private int HEIGHT = 90;

    public ClubLogo(String primary, String secondary) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        this.setPrimaryColor(primary);
        this.setSecondaryColor(secondary);
    }

    public void setPrimaryColor(String primaryColor) {
        try {
            this.primaryColor = Color.parseColor(primaryColor);
        } catch (Exception ex) {
            // Any exception from parsing, such as an unrecognised colour name, stores -1, which as
            // an ARGB int is opaque white.
            this.primaryColor = -1;
        }
    }

    public void setSecondaryColor(String secondaryColor) {
        try {
            this.secondaryColor = Color.parseColor(secondaryColor);
        } catch (Exception ex) {
            // Same fallback as the primary colour, so a failed parse gives opaque white.
            this.secondaryColor = -1;
        }
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Bounds must be set before draw, which reads them; this replaces any bounds a caller set
        // earlier.
        this.setBounds(0, 0, WIDTH, HEIGHT);
        this.draw(c);
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        int h = this.getBounds().height();
        int w = this.getBounds().width();

        this.paint.setColor(this.primaryColor);

        // For 90 by 90 bounds the corners are (0,0), (90,0) and (0,90), and the second path shares
        // the edge from (90,0) to (0,90).
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, this.paint);

        this.paint.setColor(this.secondaryColor);

        Path path2 = new Path();
        path2.setFillType(Path.FillType.EVEN_ODD);
        path2.moveTo(w, h);
        path2.lineTo(0, h);
        path2.lineTo(w, 0);
        path2.close();
        canvas.drawPath(path2, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
