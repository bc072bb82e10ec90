/*
 * A TextView that paints its own text as a yellow line under a white rule along the top padding.
 * The text first rises from one view height below its baseline, then slides left. init measures
 * the text and the width and must run first, because onDraw draws nothing while m_paint is null.
 * While m_bisStarting is true, each onDraw advances the animation by half a pixel and invalidates
 * itself. When the pass ends, it posts a delayed task that loads the next text through
 * OnDataChange and restarts. Scroll progress and the running flag are kept across a state save.
 */
package cn.galvizo.ctrl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.galvizo.ui.CBlock;

//文字滚动控制
public class CScrollTextView extends TextView {
    
    public static final String TAG = CScrollTextView.class.getSimpleName();
    
    //延时5s
    protected static int SCROLL_PAUSE_TIME = 5000;
    
    //文字长度
    private float m_textLength = (float)0.0;
    
    //TextView对象长度
    private float m_viewWidth = (float)0.0;
    
    //滚动距离
    private float m_step = (float)0.0;
    
    /**
     * Resting baseline of the text: text size plus top padding.
     */
    private float m_yPos = (float)0.0;
    /**
     * How far the text has risen so far, growing from 0 up to the view height.
     */
    private float m_yOffset = (float) 0.0;
    
    /**
     * Equal to the text length after init, so the text starts with its left edge at x = 0.
     */
    private float m_view_plus_text_length = (float)0.0;
    
    /**
     * 是否开始滚动条，
     * 刚刚启动的时候是TRUE,加载数据完毕，在数据没有发生改变以后是FALSE
     */
    public boolean m_bisStarting = false;
    /**
     * 滚动画笔
     */
    private Paint m_paint = null;
    /**
     * 显示的文本
     */
    private String m_strText = "";
    /**
     * 等待滚动线程
     */
    private Handler m_handler = new Handler();
    
    /**
     * 滚动是显示完毕
     */
    public boolean m_bScrolled = false;
    
    public CScrollTextView(Context context) {
        super(context);
        initView();
    }

    public CScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
    }
    
    /**
     * 初始化参数
     * @param windowManager
     */
    public void init(WindowManager windowManager) {
        m_paint = getPaint();
        m_strText = getText().toString();
        m_textLength = m_paint.measureText(m_strText);
        // getWidth is 0 before layout, so the display width is used instead; the width stays 0 if
        // windowManager is null.
        m_viewWidth = getWidth();
        if (m_viewWidth == 0) {
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                m_viewWidth = display.getWidth();
            }
        }
        // Giving m_step and m_view_plus_text_length the same value puts the drawing x at 0 at the
        // start of each pass.
        m_step = m_textLength;
        m_view_plus_text_length = m_textLength;
        m_yPos = getTextSize() + getPaddingTop();
        m_yOffset = 0.0f;
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only the step and the running flag are saved; the text, its measurements and the rise
        // offset come from init.
        SavedState rSavedState = new SavedState(superState);
        rSavedState.m_stepvalue = m_step;
        rSavedState.m_bStarting = m_bisStarting;
        return rSavedState;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not produced by onSaveInstanceState go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState rSavedState = (SavedState) state;
            super.onRestoreInstanceState(rSavedState.getSuperState());
            m_step = rSavedState.m_stepvalue;
            m_bisStarting = rSavedState.m_bStarting;
        }
    }
    
    /**
     * 开始滚动Thread
     */
    public void startScroll() {
        // Restarts the frame loop through invalidate; it does not reset the position, which the
        // delayed task does before calling this.
        m_bisStarting = true;
        m_bScrolled = false;
        invalidate();
    }
    
    /**
     * 停止滚动
     */
    public void stopScroll() {
        // Cancels a pending restart task posted by onDraw, so the next text is not loaded.
        m_handler.removeCallbacksAndMessages(null);
        m_bisStarting = false;
        m_bScrolled = false;
        invalidate();
    }
    
    @Override  
    public void onDraw(Canvas canvas) {      
        // super.onDraw is never called, so even the TextView's own text stays undrawn until init
        // sets m_paint.
        if(m_paint != null){
            float rh = getHeight();
            m_paint.setFlags(0);
            m_paint.setColor(Color.WHITE);
            float yp = getPaddingTop();
            canvas.drawLine(-getPaddingLeft(), yp,
                    getWidth() - getPaddingRight(), yp, m_paint);
            m_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            m_paint.setColor(Color.YELLOW);
            // x = m_view_plus_text_length - m_step moves left as m_step grows; y = m_yPos + height
            // - m_yOffset starts one view height below the resting baseline.
            canvas.drawText(m_strText, m_view_plus_text_length - m_step,
                    m_yPos + rh - m_yOffset, m_paint);
            canvas.save();
            if (m_bisStarting) {
                // Two phases at 0.5 px per frame: first the rise, then the horizontal slide. For
                // example, a 40 px tall view takes 80 frames to rise.
                if (m_yOffset < rh) {
                    m_yOffset = m_yOffset + (float) 0.5;
                } else {//增加帧
                    m_step = m_step + (float) 0.5;
                }
    
                // m_step - m_view_plus_text_length is how far the text has moved left. Example:
                // with 600 px of text and a 400 px view, the pass ends once it has moved more than
                // 200 px, so the right end of the text is inside the view. Text shorter than the
                // view gives a negative bound, so the pass ends as soon as the rise completes.
                if ((m_step - m_view_plus_text_length) > (m_textLength - m_viewWidth)
                        && (m_yOffset >= rh)) {
                    m_bScrolled = true;//滚完了
                    m_bisStarting = false;
                    //数据发生改变
                    m_handler.postDelayed(new Runnable() {
                        public void run() {
                            // Resets the position for the next pass; OnDataChange then re-runs
                            // init, which also sets m_step from the new text's length.
                            m_step = m_textLength;
                            m_yOffset = 0.0f;
                            OnDataChange();
                            startScroll();
                        }
                    }, SCROLL_PAUSE_TIME);
                }
                invalidate();
            }
        }
    }
    
    /**
     * 公告滚动条本身处理数据的改变
     */
    public void OnDataChange(){
        //重新设置文字
        setText(CBlock.GetNextRollInfo());
        //重新加载参数
        init(((Activity) getContext()).getWindowManager());
    }

    /**
     * 文字滚动控制类的状态
     */
    public static class SavedState extends View.BaseSavedState {
        /**
         * 是否开始滚动条，刚刚启动的时候是TRUE,
         * 加载数据完毕，在数据没有发生改变以后是FALSE
         */
        public boolean m_bStarting = false;
        /**
         * 滚动的帧数
         */
        public float m_stepvalue = 0.0f;
        /**
         * 构造函数
         */
        SavedState(Parcelable superState) {
            super(superState);
        }
        private SavedState(Parcel in) {
            super(in);
            
            // Reads must follow the order of writeToParcel: superclass data, the boolean array,
            // then the float.
            boolean[] yb = in.createBooleanArray();
            if(yb != null && yb.length > 0){
                m_bStarting = yb[0];
            }
            m_stepvalue = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            boolean[] yb = { m_bStarting };
            out.writeBooleanArray(yb);
            out.writeFloat(m_stepvalue);
        }

        /**
         * The framework uses CREATOR to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<CScrollTextView.SavedState> CREATOR = new Parcelable.Creator<CScrollTextView.SavedState>() {
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
        };
    }

}
