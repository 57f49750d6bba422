/*
 * Inflates a layout with a drawing surface and a result label, and records each touch sample's x,
 * y, elapsed time and stroke index into four parallel lists. After each finished stroke, it posts
 * every stroke so far as ink to a handwriting recognition service. The top three candidates are
 * compared, ignoring case, to the static expected text. A match fills the label, calls the
 * listener's onDone and sets the flag read by checkResultTests. The inner PaintView owns the path
 * and drawing and writes into this view's lists and size fields, while refreshView clears them; a
 * listener must be set before a match arrives, as showModeTest calls it directly.
 */
package com.mivavo.writing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.mivavo.learningjapan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandWriteView extends RelativeLayout {
    @BindView(R.id.drawing_layout)
    LinearLayout layoutDrawing;
    @BindView(R.id.btn_result_a)
    TextView result1Text;
    @BindView(R.id.btn_clear)
    ImageView btnClear;
    PaintView paintView;
    private Paint strokePaint;
    /**
     * Static, so every instance shares one expected answer; it is set by setTextResult and
     * compared against recognition candidates.
     */
    public static String textResults1 = "";
    /**
     * Holds the elapsedRealtime of the first touch-down since the last refresh; 0 means no stroke
     * has started yet.
     */
    Long time =0L;
    /**
     * Index i in arrayX, arrayY, arrayTime and arrayPoint describes one sample, so the four lists
     * must always grow and reset together.
     */
    ArrayList<Float> arrayX;
    ArrayList<Float> arrayY;
    ArrayList<Integer> arrayTime;
    ArrayList<Integer> arrayPoint;
    /**
     * Counts finished strokes and is also the index given to samples of the stroke in progress.
     */
    int strokeIndex=0;
    /**
     * writingAreaWidth and writingAreaHeight hold the drawing view's size from onSizeChanged and
     * are sent as the writing area.
     */
    int writingAreaWidth;
    int writingAreaHeight;
    private OnHandWriteListener onHandWriteListener;
    private int mode;
    /**
     * Outcome of the last handled response or failed request.
     */
    private boolean result=false;

    public HandWriteView(Context context) {
        super(context);
        initView(context);
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflating with attach set to true makes the layout's views children of this view. Binding
     * must come after inflating, because it looks those views up by id.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.handwriteview, this, true);
        ButterKnife.bind(this);
        arrayX              = new ArrayList<>();
        arrayY              = new ArrayList<>();
        arrayTime           = new ArrayList<>();
        arrayPoint          = new ArrayList<>();
        strokeIndex=0;
        // PaintView gets this view so its touch handler can append samples and report the drawing
        // size here.
        paintView   = new PaintView(this, context);
        layoutDrawing.addView(paintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setupPaint();
    }

    /**
     * The label is cleared and hidden whatever the argument is. A null or empty text leaves the
     * previous expected answer in place, because TextUtils.isEmpty treats null as empty.
     */
    public void setTextResult(String text) {
        if (result1Text != null) {
            result1Text.setVisibility(View.INVISIBLE);
            result1Text.setText("");
        }
        if(!TextUtils.isEmpty(text)) {
            textResults1 = text;
        }
    }

    private void setupPaint()
    {
        // Round join and cap give strokes rounded corners and ends, so a single-point stroke still
        // draws a dot.
        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setColor(Color.parseColor("#FF8CDB1D"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(15);
    }

    class PaintView extends View
    {
        private Bitmap bitmap;
        private Canvas canvas;
        private Path path;
        /**
         * Each move adds an entry, and onDraw paints only the newest one. The path keeps every
         * stroke since the last clear, because new strokes start with moveTo and the path is never
         * reset between them.
         */
        private ArrayList<MyPaint> myPaints;
        final HandWriteView handWriteView;


        public PaintView(HandWriteView handWriteView, Context context) {
            super(context);
            this.handWriteView = handWriteView;
            path = new Path();
            myPaints =new ArrayList<>();
            setBackgroundColor(Color.WHITE);
        }

        /**
         * With the entries and path cleared, onDraw draws nothing until the next move adds an
         * entry.
         */
        public void onDestroyPaint() {
            myPaints.clear();
            path.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if(myPaints.size() > 0){
                canvas.drawPath(myPaints.get(myPaints.size()-1).getPath(), myPaints.get(myPaints.size()-1).getPaint());
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // These sizes are sent as the writing area, so recognition is only requested once
            // layout has given the view a size.
            handWriteView.writingAreaWidth=w;
            handWriteView.writingAreaHeight=h;
            try {
                // An offscreen bitmap matching the view size backs the canvas that touch events
                // draw into.
                bitmap                            = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }catch (Exception ex){

            }
            canvas         =new Canvas(bitmap);
        }

        /**
         * Times are elapsed milliseconds since the first touch, e.g. a down at 1200 and a move at
         * 1250 store 0 and 50.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            MyPaint myPaint = new MyPaint();
            // The path is drawn into the offscreen bitmap before this event's point is added, so
            // that bitmap lags one event behind. The screen itself is painted by onDraw.
            canvas.drawPath(path, handWriteView.strokePaint);
            // getAction keeps pointer bits, so a second finger's events match none of these
            // branches and add no samples.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // moveTo starts a new subpath for each stroke without clearing earlier ones. The
                // zero-length lineTo makes a tap leave a visible dot.
                path.moveTo(event.getX(), event.getY());
                path.lineTo(event.getX(), event.getY());
                // The clock starts only at the first down, so times keep increasing across strokes
                // until refreshView sets time back to 0.
                if(handWriteView.time==0){
                    handWriteView.time=SystemClock.elapsedRealtime();
                }

                handWriteView.arrayX.add(event.getX());
                handWriteView.arrayY.add(event.getY());
                handWriteView.arrayTime.add((int) (SystemClock.elapsedRealtime()-handWriteView.time));
                handWriteView.arrayPoint.add(handWriteView.strokeIndex);

            }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                path.lineTo(event.getX(), event.getY());

                handWriteView.arrayX.add(event.getX());
                handWriteView.arrayY.add(event.getY());
                handWriteView.arrayTime.add((int) (SystemClock.elapsedRealtime()-handWriteView.time));
                handWriteView.arrayPoint.add(handWriteView.strokeIndex);

                // Only move events add a drawable entry, so a bare tap shows nothing until a later
                // move.
                myPaint.setPath(path);
                myPaint.setPaint(handWriteView.strokePaint);
                myPaints.add(myPaint);
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                // Advancing strokeIndex first gives the next stroke's samples the next index;
                // recognition runs after every stroke, not once at the end.
                handWriteView.strokeIndex++;
                requestApi();
            }
            invalidate();
            // Returning true keeps move and up events coming to this view after the down.
            return true;
        }
    }
    /**
     * Sends each stroke as its own ink stroke, its samples being those whose arrayPoint is its
     * index, e.g. points (10,20) and (15,25) at 0 and 40 ms of stroke 0 give
     * [[[10.0,15.0],[20.0,25.0],[0,40]]].
     */
    private void requestApi(){
        StringBuilder json= new StringBuilder();
        json.append("[");
        // Only finished strokes 0 to strokeIndex-1 are sent; because the up handler increments
        // first, the stroke just lifted is included. Each stroke rescans all samples, so the work
        // grows with strokes times samples.
        for (int stroke = 0; stroke < strokeIndex; stroke++) {
            json.append("[");
            json.append("[");
            for (int i = 0; i < arrayX.size(); i++) {
                if (arrayPoint.get(i) == stroke) json.append(arrayX.get(i) + ",");
            }
            // Drops the comma after the last x value of this stroke; the y and time lists are
            // trimmed the same way below.
            json.deleteCharAt(json.length() - 1);
            json.append("],");
            json.append("[");
            for (int i = 0; i < arrayY.size(); i++) {
                if (arrayPoint.get(i) == stroke) json.append(arrayY.get(i) + ",");
            }
            json.deleteCharAt(json.length() - 1);
            json.append("],");
            json.append("[");
            for (int i = 0; i < arrayTime.size(); i++) {
                if (arrayPoint.get(i) == stroke) json.append(arrayTime.get(i) + ",");
            }
            json.deleteCharAt(json.length() - 1);
            json.append("]").append("],");
        }
        // Drops the comma after the last stroke before the outer array is closed.
        json.deleteCharAt(json.length() - 1);
        json.append("]");

        try {
            // Asks for at most 7 results. If the built text is not valid JSON, control goes to the
            // outer catch and no request is sent.
            JSONObject jsonBody = new JSONObject("{\"options\":\"enable_pre_space\",\"requests\":[{\"max_num_results\":7,\"writing_guide\":{\"writing_area_width\":"+writingAreaWidth+",\"writing_area_height\":"+writingAreaHeight+"},\"ink\":"+json.toString()+"}]}");
            AndroidNetworking.post("http://inputtools.google.com/request?itc=ja-t-i0-handwrit&app=translate")
                    .addJSONObjectBody(jsonBody) // posting json
                    .addHeaders("Content-type", "application/json")
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // falls back to the whole response when the candidate list is missing
                            JSONArray jsonArray = response;
                            try {
                                // The candidates are taken from element 1 of the response, then
                                // its element 0, then that element's element 1.
                                jsonArray = response.getJSONArray(1).getJSONArray(0).getJSONArray(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Only the top three candidates are compared; a missing one is
                                // empty and matches nothing.
                                showResponse(jsonArray.optString(0), jsonArray.optString(1), jsonArray.optString(2));
                            }catch (Exception ex){

                            }
                        }
                        @Override
                        public void onError(ANError error) {
                            // an unrecognised drawing is no match, whatever an earlier stroke gave
                            result = false;
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void showResponse(String result1, String result2, String result3){
        showModeTest(result1, result2, result3);
    }
    private void showModeTest( String result1, String result2, String result3) {
        // equalsIgnoreCase makes an expected "a" match a candidate "A". Any one of the three
        // candidates is enough.
        if (textResults1.equalsIgnoreCase(result1) || textResults1.equalsIgnoreCase(result2) || textResults1.equalsIgnoreCase(result3)) {
            result1Text.setText(textResults1);
            onHandWriteListener.onDone();
            result=true;
        } else {
            result1Text.setText("");
            result=false;
        }
        // The label ends up invisible in both cases, so the text set here is not shown by this
        // method.
        result1Text.setVisibility(View.INVISIBLE);
    }
    /**
     * Reflects the last handled response or failed request, not the current drawing.
     */
    public boolean checkResultTests(){
        return result;
    }
    @OnClick(R.id.btn_clear)
    protected void onClearClick() {
        refreshView();
    }
    /**
     * The lists are replaced rather than cleared. With time at 0 the next down restarts the clock,
     * and strokeIndex restarts at stroke 0. The result flag and expected text are kept.
     */
    public void refreshView(){
        paintView.onDestroyPaint();

        time =0L;
        arrayX              = new ArrayList<>();
        arrayY              = new ArrayList<>();
        arrayPoint          = new ArrayList<>();
        arrayTime          = new ArrayList<>();
        strokeIndex=0;
    }
    public void setOnHandWriteListener(OnHandWriteListener onHandWriteListener) {
        this.onHandWriteListener = onHandWriteListener;
    }
}
