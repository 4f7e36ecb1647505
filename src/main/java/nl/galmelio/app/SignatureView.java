/*
 * Collects finger strokes into one Path. Each touch-down starts a new subpath, and each move or
 * lift extends it. Every handled event triggers a redraw that paints the path on the view.
 * getSignature repaints the same path onto a fresh white bitmap the size of the view. The path is
 * never reset here, so every stroke since creation stays in it.
 */
package nl.galmelio.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pad of SignatureDialogFragment: keeps the strokes drawn with a finger and paints them,
 * black on white, into a bitmap on request.
 */
public class SignatureView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Four density-independent pixels, so on a screen with density 2.0 the stroke is 8 px
        // wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, ACTION_CANCEL among them, are left unhandled and cause no redraw.
                return false;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what makes the view receive the following MOVE and UP
        // events of that gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public Bitmap getSignature() {
        // createBitmap throws for a zero width or height, so a view not yet laid out (0×0) yields
        // a 1×1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // An ARGB_8888 bitmap starts transparent; filling it white first gives the PNG a white
        // background behind the black strokes.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
