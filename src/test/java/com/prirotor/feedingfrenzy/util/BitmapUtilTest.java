/*
 * A Robolectric test of BitmapUtil.collision, which takes two bitmaps and their positions and
 * reports a hit when opaque pixels of both overlap, so overlapping bounds alone are not enough.
 */
package com.prirotor.feedingfrenzy.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    /**
     * A fully opaque red bitmap of the given size.
     */
    private static Bitmap opaque(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    @Test
    public void opaquePixelsMustOverlapWhereTheBitmapsArePlaced() {
        Bitmap square = opaque(10, 10);
        // left half opaque, right half transparent
        Bitmap half = opaque(10, 10);
        for (int x = 5; x < 10; x++)
            for (int y = 0; y < 10; y++)
                half.setPixel(x, y, Color.TRANSPARENT);

        // The squares at 0,0 and 5,5 share a 5 by 5 opaque area.
        assertTrue(BitmapUtil.collision(square, 0, 0, opaque(10, 10), 5, 5));
        // the rectangles overlap only over half's transparent side
        assertFalse(BitmapUtil.collision(half, 0, 0, square, 6, 0));
        assertTrue(BitmapUtil.collision(half, 0, 0, square, 3, 0));
        // A square at -6 covers columns -6 to 3, which reach half's opaque columns 0 to 3.
        assertTrue(BitmapUtil.collision(square, -6, 2, half, 0, 0));
        // apart, then moved together
        assertFalse(BitmapUtil.collision(square, 0, 0, square, 20, 0));
        // Rows 100 to 109 and 110 to 119 share no pixel, but an offset of 109 shares pixel
        // 109,109.
        assertFalse(BitmapUtil.collision(square, 100, 100, square, 100, 110));
        assertTrue(BitmapUtil.collision(square, 100, 100, square, 109, 109));
    }
}
