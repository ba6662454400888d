package by.evrodor.movies.Roullete;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

//Кастомная анимация для манипуляции с Matrix
public class MatrixAnimation extends Animation {

    /**
     * Start and end scale, translation and skew are read once from the two matrices.
     */
    private PointF scaleStart, scaleEnd;
    private PointF translateStart, translateEnd;
    private PointF skewStart, skewEnd;
    private boolean animated = true;


    /**
     * Constructor to initialize the animator.
     *
     * @param start The matrix at the beginning of the animation
     * @param end The matrix at the end of the animation
     */
    MatrixAnimation(Matrix start, Matrix end) {
        this(start, end, true);
    }

    /**
     * Make the animation non-animated or animated.
     * The duration of animating is 300ms
     * @param animated boolean, whether to make the animation animated or not
     */
    protected MatrixAnimation setAnimated(boolean animated){
        this.animated = animated;
        // The duration is 300 ms when animated and 0 ms otherwise, so the end state applies at
        // once.
        setDuration(animated? 300 : 0);
        return this;
    }

    /**
     * Constructor to initialize the animator.
     *
     * @param start The matrix at the beginning of the animation
     * @param end The matrix at the end of the animation
     * @param animated not used
     */
    MatrixAnimation(Matrix start, Matrix end, boolean animated){
        // Matrix.getValues fills nine floats, so each array needs that size.
        float[] startValues = new float[9];
        float[] endValues = new float[9];
        start.getValues(startValues);
        end.getValues(endValues);
        scaleStart = new PointF(startValues[Matrix.MSCALE_X],startValues[Matrix.MSCALE_Y]);
        scaleEnd = new PointF(endValues[Matrix.MSCALE_X],endValues[Matrix.MSCALE_Y]);
        translateStart = new PointF(startValues[Matrix.MTRANS_X],startValues[Matrix.MTRANS_Y]);
        translateEnd = new PointF(endValues[Matrix.MTRANS_X],endValues[Matrix.MTRANS_Y]);
        skewStart = new PointF(startValues[Matrix.MSKEW_X],startValues[Matrix.MSKEW_Y]);
        skewEnd = new PointF(endValues[Matrix.MSKEW_X],endValues[Matrix.MSKEW_Y]);
        // Keeps the final transformation after the animation ends instead of reverting.
        setFillAfter(true);
    }

    /**
     * Anything inside of this method will be animated.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        Matrix matrix = t.getMatrix();

        PointF scaleBy = new PointF(1+(scaleEnd.x*interpolatedTime/scaleStart.x)-interpolatedTime,
                1+(scaleEnd.y*interpolatedTime/scaleStart.y)-interpolatedTime);

        PointF translateAddition = new PointF(
                (translateEnd.x-translateStart.x)*interpolatedTime,
                (translateEnd.y-translateStart.y)*interpolatedTime );
        PointF skew = new PointF(
                (skewEnd.x-skewStart.x)*interpolatedTime,
                (skewEnd.y-skewStart.y)*interpolatedTime );
        matrix.setScale(scaleBy.x, scaleBy.y);
        matrix.postTranslate(translateAddition.x, translateAddition.y);
        matrix.postSkew(skew.x, skew.y);
    }

    /**
     * Start the animation with the animated property set.
     */
    @Override
    public void start(){
        // Plain start() always animates over 300 ms, whatever setAnimated received earlier.
        setAnimated(true);
        super.start();
    }

    /**
     * Passing false jumps straight to the end state.
     */
    public void start(boolean animated){
        setAnimated(animated);
        super.start();
    }
}
