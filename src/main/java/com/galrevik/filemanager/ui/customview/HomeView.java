/*
 * Draws a home dashboard: a grey ring holding six category buttons in a hexagon, two tool buttons
 * in the bottom corners, and a small bubble at the ring's lower right that shows a disk-usage
 * percentage with a matching arc along the ring. Each button is an IconView that draws a bitmap,
 * rendered once in the constructor from an inflated layout. Button positions are computed on the
 * first onDraw from the view's width. setUsageRate runs DiskUsageAnimation, which drives the
 * percentage and the arc and, when it finishes, unlocks touch input. Taps go through a
 * GestureDetector to every icon whose rect holds the point; those icons call onClick here, which
 * relays to the listener set with setIconOnClickListener.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.customview.IconObj.IconOnClickListener;

public class HomeView extends View implements IconOnClickListener{
    private final static String TAG = HomeView.class.getSimpleName();
    private static final int CIRCLE_COLOR = 0xff6E6E6E;
    private static final int CIRCLE_FILL_COLOR = 0xff626262;
    /**
     * Debug switch read by onDraw and subline; when true, guide lines and dashed button boxes are
     * drawn over the view.
     */
    private static boolean IS_SUBLINE = false;//for test
    private boolean init = false;
    /**
     * Category icons for buttons 0 to 5, in the same order as ACTIVITY_PIC to ACTIVITY_APPS.
     */
    private int[] mDrawableReId = new int[] {
            R.drawable.icon_picture,
            R.drawable.icon_music,
            R.drawable.icon_video,
            R.drawable.icon_doc,
            R.drawable.icon_download,
            R.drawable.icon_app,
    };
    /**
     * Each IconView's id is its index in mIconArr, and a tap reports that id, so these values are
     * the indices the listener receives: 6 and 7 are the tool buttons and 8 is the usage bubble.
     */
    public static final int ACTIVITY_PIC = 0;
    public static final int ACTIVITY_MUSIC = 1;
    public static final int ACTIVITY_VIDEOS = 2;
    public static final int ACTIVITY_DOCS = 3;
    public static final int ACTIVITY_DOWNLOAD = 4;
    public static final int ACTIVITY_APPS = 5;
    public static final int ACTIVITY_DIRECTORY = 6;
    public static final int ACTIVITY_TOOLBOX = 7;
    public static final int ACTIVITY_DATA = 8;
    /**
     * Loaded from the icon_type string array. Entries 0 to 5 label the category buttons and 6 to 7
     * the tool buttons, so the array needs at least eight entries.
     */
    private String[] mTextArray = new String[]{};
    /**
     * Text colour per label, indexed like mTextArray.
     */
    private int[] mTextColor = new int[] {
            0xffffffff,
            0xffffffff,
            0xffffffff,
            0xffffffff,
            0xffffffff,
            0xffffffff,
            0xffffffff,
            0xffffffff,
    };
    /**
     * Filled by buildRect on the first draw; the entries stay null until then.
     */
    public Point mCenterPoint[] = new Point[6];//the buttons center point
    /**
     * Index 8 gets a rect but no bitmap, so it is only a tap area over the usage bubble.
     */
    private IconView mIconArr[] = new IconView[9];//six button icons and 2 h button and a data;
    /**
     * Square inset by mCirclePadding on each side, tracing the same circle as the grey ring; the
     * usage arc is drawn in it.
     */
    RectF mARCRectf = new RectF();
    RectF mDataRectf = new RectF();
    Point mDataPoint = new Point();
    /**
     * Degrees by which the bubble and the usage arc are turned about the view centre.
     */
    private float mRotate = 0;
    /**
     * Usage currently shown, in percent, written by DiskUsageAnimation on each frame.
     */
    private float mDiskUageRotate = 0;

    private Paint paint;
    /**
     * Adds bitmap filtering to every draw so the scaled button bitmaps come out smoothed.
     */
    PaintFlagsDrawFilter mSetfil;

    /**
     * Index of a pressed icon, or -1 for none; a cancel animation is played on that icon if the
     * gesture leaves it.
     */
    private int mDownPos = -1;
    /**
     * Touch gate: false until a DiskUsageAnimation reaches its end, and set back to false by each
     * setUsageRate call.
     */
    private boolean mLoadInit = false;
    private IconOnClickListener mOnClickListener;

    /**
     * Default pixel values; the constructor replaces these four from dimension resources.
     */
    private int mCirclePadding = 30;//the padding between the view's edge and the circle
    private int mCirclePaintWidth = 20;
    private int mDiskUsageCircleRadius = 30;
    private int mDiskUsageTextSize = 26;
    /**
     * buildRect sets this to half the distance between neighbouring hexagon centres, so adjacent
     * buttons just touch.
     */
    private int mCircleButtonRadius = 0;//the radius of each circle button
    /**
     * Creates all nine IconViews, each with its index as id and this view as click listener, then
     * renders bitmaps for the first eight; index 8 gets none.
     */
    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTextArray = context.getResources().getStringArray(R.array.icon_type);
        mGestureDetector = new GestureDetector(getContext(),new ViewGestureListener());

        mCirclePadding = context.getResources().getDimensionPixelSize(R.dimen.home_view_circle_padding);
        mCirclePaintWidth = context.getResources().getDimensionPixelSize(R.dimen.home_view_circle_paint_width);
        mDiskUsageCircleRadius = context.getResources().getDimensionPixelSize(R.dimen.home_view_disk_usage_circle_radius);
        mDiskUsageTextSize = context.getResources().getDimensionPixelSize(R.dimen.home_view_disk_usage_textsize);
        for(int i = 0;i < mIconArr.length;i++){
            mIconArr[i] = new IconView(this);

            mIconArr[i].setId(i);
            mIconArr[i].setIconOnClickListener(this);
        }
        for(int i = 0;i < 6;i++){
            // The view is inflated without a parent. Measuring it with UNSPECIFIED and laying it
            // out at its measured size gives it a real size, which it needs before anything can be
            // drawn into the cache.
            View view = LayoutInflater.from(context).inflate(R.layout.custom_view, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageResource(mDrawableReId[i]);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(mTextArray[i]);
            tv.setTextColor(mTextColor[i]);

            view.setDrawingCacheEnabled(true);

            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            view.buildDrawingCache(true);
            // The bitmap is stored before any rect exists; IconObj keeps it until buildRect
            // supplies the rect, and only then builds the fit matrix.
            mIconArr[i].setBitmap(view.getDrawingCache());
        }

        // Tool buttons 6 and 7 use a text-only layout with labels 6 and 7.
        for(int i = 0;i < 2;i++){
            View view = LayoutInflater.from(context).inflate(R.layout.tool_view, null);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(mTextArray[i+6]);
            tv.setTextColor(mTextColor[i+6]);

            view.setDrawingCacheEnabled(true);

            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            view.buildDrawingCache(true);
            mIconArr[i+6].setBitmap(view.getDrawingCache());

        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeMiter(2);
        paint.setStyle(Paint.Style.STROKE);

        mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Takes usage as a fraction: 0.42 animates the label and the arc from 0 to 42 over 600 ms.
     * Touch stays disabled until that animation ends. The anticipate-overshoot curve dips below 0
     * and passes the target briefly before it settles.
     */
    public void setUsageRate(float rate){
        mLoadInit = false;

        DiskUsageAnimation diskUsageAnimation = new DiskUsageAnimation(this,0,rate * 100);
        diskUsageAnimation.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
        diskUsageAnimation.setDuration(600);
        this.startAnimation(diskUsageAnimation);

        invalidate();
    }

    public void setRotate(float sp,float dp){
    }

    public void setRotate(float dp){
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mSetfil);
        // Clears any dash effect that subline left on the shared paint during the previous frame.
        paint.setPathEffect(null);

        int width = canvas.getWidth();
        // Height is also taken from the width, so the ring, the arc and the bubble lie in a
        // width-by-width square; only the tool buttons use the real canvas height.
        int height = canvas.getWidth();
        int r = width / 2;
        // Layout runs once, on the first frame, so later size changes keep this geometry.
        // buildRect must run before drawDirectory, because the tool buttons are sized from
        // mCircleButtonRadius.
        if(!init){//6 circles
            buildRect(r);
            drawDirectory(width,canvas.getHeight());
            drawData(r,height);//drawData center point
            mARCRectf.set(mCirclePadding, mCirclePadding, width-mCirclePadding, height-mCirclePadding);
            init = true;
        }

        // Draw order matters: the bubble comes first, then the grey ring, then the usage arc over
        // the ring, and the buttons last, on top.
        paint.setColor(0xffC0D5EB);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.save();
        canvas.rotate(mRotate,r,r);
        canvas.drawCircle(mDataPoint.x,mDataPoint.y,mDiskUsageCircleRadius,paint);
        drawData(canvas,paint);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        canvas.save();
        paint.setStrokeWidth(mCirclePaintWidth);
        paint.setColor(CIRCLE_COLOR);
        canvas.drawCircle(r, r, r-mCirclePadding, paint);
        canvas.restore();

        canvas.save();
        canvas.rotate(mRotate,r,r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffC0D5EB);
        // The sweep is negative, so the arc runs anticlockwise from -220°. At 25% it sweeps -90°
        // and ends at -310°.
        canvas.drawArc(mARCRectf,-220,360 * (-mDiskUageRotate/100),false,paint);
        canvas.restore();

        subline(canvas,paint,width,height,r);
        // When IS_SUBLINE is on, each button's rect is outlined with the dashed paint that subline
        // left set.
        for(int i = 0;i < 6;i++){
            if(mIconArr[i] != null){
                if(IS_SUBLINE) {
                    canvas.drawRect(mIconArr[i].getRect(), paint);
                }
                mIconArr[i].draw(canvas, paint);
            }
        }
        for(int i = 0;i < 2;i++){
            if(mIconArr[i+6] != null){
                mIconArr[i + 6].draw(canvas, paint);
            }
        }
    }

    /**
     * Writes the usage as a truncated whole percent, so 42.9 shows as 42%.
     */
    private void drawData(Canvas canvas,Paint paint){
        paint.setPathEffect(null);
        paint.setTextSize(mDiskUsageTextSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);

        int r = mDiskUsageCircleRadius;
        RectF rect = new RectF(mDataPoint.x -r,mDataPoint.y -r
                ,mDataPoint.x+r,mDataPoint.y+r);
        drawText(((int)mDiskUageRotate)+"%",rect,canvas,paint);
    }
    /**
     * Centres the text on mDataPoint, which is also the centre of the rect. A 40×20 px text bound
     * puts the text origin at (x−20, y+10).
     */
    private void drawText(String str,RectF rect,Canvas canvas,Paint paint){
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        int w = bounds.width();
        int h = bounds.height();

        canvas.drawText(str , mDataPoint.x - w / 2f, mDataPoint.y + h/2f, paint);
    }
    /**
     * Debug guides: axes through the centre and four spokes at ±60° from the horizontal, each of
     * length r. The method leaves a blue dashed effect on the paint for the button outlines drawn
     * next.
     */
    private void subline(Canvas canvas,Paint paint,int w,int h,int r){
        if(IS_SUBLINE){
            paint.setColor(0xffff0000);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawLine(w / 2, 0, w / 2, h, paint);
            canvas.drawLine(0, h / 2, w, h / 2, paint);

            paint.setColor(0xff888888);

            canvas.drawLine(h / 2, h / 2, r + (float)Math.cos(Math.PI*2/6) * r , (float)(h/2f - Math.sin(Math.PI*2/6) * r),paint);
            canvas.drawLine(h/2, h/2,r - (float)Math.cos(Math.PI*2/6) * r , (float)(h/2f - Math.sin(Math.PI*2/6) * r), paint);
            canvas.drawLine(h/2, h/2, r - (float)Math.cos(Math.PI*2/6) * r, (float)(h/2f + Math.sin(Math.PI*2/6) * r), paint);
            canvas.drawLine(h/2, h/2, r + (float)Math.cos(Math.PI*2/6) * r , (float)(h/2f + Math.sin(Math.PI*2/6) * r), paint);
            paint.setColor(0xff0000FF);
            PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
            paint.setPathEffect(effects);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v(TAG,"event:"+event.getAction());
        // Returning false for ACTION_DOWN before loading ends means the rest of that gesture is
        // not delivered to this view.
        if(!mLoadInit){
            return false;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // If the finger lifts outside the icon that was pressed, that icon's press is
                // undone. getClickPos returns -1 when no icon lies under the finger.
                if(mDownPos != -1 && mDownPos != getClickPos(event)){
                    mIconArr[mDownPos].onCancel();
                }
                mDownPos = -1;
                break;
        }
        // The detector's onDown returns true, so once loading has ended the view takes the whole
        // gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    private GestureDetector mGestureDetector;

    class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll undoes any pressed icon's press state; the bounds check keeps the -1
            // no-press value out.
            if(mDownPos >= 0 && mDownPos < mIconArr.length) {
                mIconArr[mDownPos].onCancel();
            }
            mDownPos = -1;
            return true;
        }
        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Every icon whose rect holds the point is clicked, so overlapping rects would fire
            // more than one click.
            for(int i=0;i<mIconArr.length;i++){
                if(mIconArr[i].isContain(e.getX(), e.getY())){
                    mIconArr[i].onClick(e);
                }
            }
            Log.v(TAG,"onSingleTapUp");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }
    /**
     * Places six centres on a hexagon around the view centre r. With x = r/2, y = x·tan 30° and r1
     * = x/cos 30°, each centre lies r1 from the middle. For r = 300 this gives x 150, y 86 and r1
     * 173, so the centres are (450,214), (300,127), (150,214), (150,386), (300,473) and (450,386),
     * going anticlockwise from upper right. Each button is a square of half-size 86.
     */
    private void buildRect(int r){
        int x = r / 2;
        int y = (int) (Math.tan(Math.PI*2/6*0.5) * x);
        int r1 = (int) (x / Math.cos(Math.PI*2/6*0.5));
        mCircleButtonRadius = y;
        mCenterPoint[0] = new Point(r+x,r-y);
        mCenterPoint[1] = new Point(r,r-r1);
        mCenterPoint[2] = new Point(r-x,r-y);
        mCenterPoint[3] = new Point(r-x,r+y);
        mCenterPoint[4] = new Point(r,r+r1);
        mCenterPoint[5] = new Point(r+x,r+y);
        int ish = mCircleButtonRadius;
        for(int i = 0;i < 6;i++){
            RectF rect = new RectF();
            rect.set(mCenterPoint[i].x - ish, mCenterPoint[i].y - ish, mCenterPoint[i].x + ish, mCenterPoint[i].y + ish);
            mIconArr[i].setRect(rect);
        }
    }
    /**
     * Puts two squares, each with a side of 0.9 × the button diameter, in the bottom corners, 3 ×
     * padding from the sides and 2 × padding above the bottom. With padding 30 and button radius
     * 86 the side is 154.8, and the left square spans x 90 to 244.8 and y h−214.8 to h−60.
     */
    private void drawDirectory(int w,int h){
        int padding = mCirclePadding * 3;
        int bottom = mCirclePadding*2;
        float amount = mCircleButtonRadius * 2 * 0.9f;
        RectF a0rect = new RectF();
        a0rect.set(padding, h-amount-bottom, padding+amount, h-bottom);
        mIconArr[6].setRect(a0rect);

        RectF a1rect = new RectF();
        a1rect.set(w-amount-padding, h-amount-bottom, w-padding, h-bottom);
        mIconArr[7].setRect(a1rect);
    }
    /**
     * Finds the 45° point on the ring, r + (r − padding)·sin 45° on both axes, and puts the
     * bubble's top-left corner there. For r 300, padding 30 and radius 30, x is 190, the bubble
     * rect runs from 490 to 550, and its centre is (520, 520).
     */
    private void drawData(int r,int h){
        int ish = mDiskUsageCircleRadius;
        int x = (int)(Math.sin(Math.PI/4) * (r-mCirclePadding));
        mDataPoint.set(r+x+ish,r+x+ish);
        mIconArr[8].setRect(new RectF(r+x,r+x,r+x+2*ish,r+x+2*ish));
    }

    /**
     * Returns the first index whose rect contains the event point, or -1 if none does.
     */
    public int getClickPos(MotionEvent e){
        for(int i = 0;i<mIconArr.length;i++){
            if(mIconArr[i].isContain(e.getX(),e.getY())){
                return i;
            }
        }
        return -1;
    }

    public void setIconOnClickListener(IconOnClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public void onClick(MotionEvent e, IconObj v) {
        Log.v(TAG,"onClick id:"+v.getId());
        if(mOnClickListener != null){
            mOnClickListener.onClick(e,v);
        }
    }
    /**
     * Sums each character's width rounded up, so widths of 5.2 and 6.1 give 13; null or empty text
     * gives 0.
     */
    public static int getTextWidth(Paint paint ,String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }
    /**
     * An Animation used only as a per-frame clock: it changes no transformation, and only writes
     * the usage value into the enclosing view and redraws that view.
     */
    public class DiskUsageAnimation extends Animation {

        private float mSp = 0;
        private float mDp = 0;
        private float mProcess = 0;
        private View mView;

        public DiskUsageAnimation(View view,float sp,float dp){
            mSp = sp;
            mDp = dp;
            // Values run from 0 to dp − sp, not from sp; setUsageRate passes an sp of 0, so they
            // end at dp.
            mProcess = mDp - mSp;
            mView = view;
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mSp = mProcess*interpolatedTime;
            mDiskUageRotate = mSp;
            mView.invalidate();

            // Only the final frame unlocks touch, so an animation that never reaches its end
            // leaves input disabled.
            if(interpolatedTime >= 1){
                mLoadInit = true;
            }
        }
    }
}
