/*
 * Checks that a Circle given animateRadius(50, 40, 10, 20) and one second of main-looper time
 * draws its circle with radius 20. The radius is read from the value the view passes to
 * Canvas.drawCircle.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.evrenia.views.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    @Test
    public void pulseSettlesAtTheMiddleRadius() {
        Circle circle = new Circle(RuntimeEnvironment.getApplication(), null, Color.RED);
        // An exact 100 by 100 measure gives the view a size before it is drawn.
        circle.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        circle.animateRadius(50, 40, 10, 20);
        // Advances the paused main looper's clock by a second so the animation's frames run before
        // the draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A one-slot array lets the anonymous Canvas write the captured radius back to the test.
        float[] radius = new float[1];
        circle.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float r, Paint paint) {
                radius[0] = r;
            }
        });
        assertEquals(20, radius[0], 0.01);
    }
}
