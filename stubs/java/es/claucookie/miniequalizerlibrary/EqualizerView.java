// Stand-in for miniequalizerlibrary's EqualizerView, which is not served: three bars that rise and fall
// while animated and stand still once stopped.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class EqualizerView extends View {

    private final Paint paint = new Paint();
    private final Random random = new Random();
    private final float[] heights = {0.4f, 0.8f, 0.6f};
    private boolean animating;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < heights.length; i++) {
                heights[i] = 0.2f + 0.8f * random.nextFloat();
            }
            invalidate();
            postDelayed(this, 150);
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar colour is fixed and no layout attributes are read, unlike the library view,
        // which takes its colour and animation duration from them.
        paint.setColor(0xFF00897B);
    }

    public void animateBars() {
        animating = true;
        removeCallbacks(step);
        post(step);
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(step);
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (2f * heights.length - 1);
        for (int i = 0; i < heights.length; i++) {
            canvas.drawRect(2 * i * width, getHeight() * (1 - heights[i]), (2 * i + 1) * width, getHeight(), paint);
        }
    }
}
