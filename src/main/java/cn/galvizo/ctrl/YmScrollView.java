/*
 * A ScrollView that takes over touches only when its first child is taller than the view. It also
 * adds a drag strip m_nDragWidth pixels wide along the right edge. When the content can scroll,
 * every touch event is intercepted. Dragging in the strip scrolls by the finger's movement scaled
 * by content height over view height, like a scrollbar thumb, and touches elsewhere get normal
 * ScrollView handling. m_LastMotionY links the two touch methods: it is set on ACTION_DOWN during
 * interception and again after each drag step.
 */
package cn.galvizo.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView My Implement
 * 
 * Drag to scroll
 * 
*/

public class YmScrollView extends ScrollView{

    public YmScrollView(Context context) {
        super(context);
    }

    public YmScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YmScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Raw screen y of the last touch point, the base for each drag delta.
     */
    private float m_LastMotionY;
    protected int m_nDragWidth = 20;// 滚动条拖动区域宽度

    /**
     * Scroll position read again on each touch event that reaches onTouchEvent while a child
     * exists.
     */
    protected int m_nScrollY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        final int action = ev.getAction();
        // Moves are intercepted only when the content can scroll, so child views receive moves
        // otherwise.
        if (action == MotionEvent.ACTION_MOVE && isCanScorll())
            return true;
        
        // 内容不足以滚动时不拦截
        if (!isCanScorll())
            return false;
        // Raw coordinates are screen-based, so the delta is not thrown off as the content scrolls
        // under the finger.
        final float y = ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                m_LastMotionY = y;
                break;
            default:
                break;
        }
        
        ret = true;
        return ret;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down event that touches a screen edge is not handled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getEdgeFlags() != 0) {
            return false;
        }
        // With no child, a touch in the drag strip is consumed and any other touch goes to
        // ScrollView.
        if (getChildCount() > 0) // 有子视图
            m_nScrollY = getScrollY();
        else if (ev.getX() > this.getRight() - m_nDragWidth)
            return true;
        else
            return super.onTouchEvent(ev);

        int heigths = getChildAt(0).getHeight();
        if (ev.getX() > this.getRight() - m_nDragWidth) {// 启动拖滚动条
            // Scrolling happens only while the current scroll plus the finger's raw y stays within
            // the child height; outside that, the touch is consumed without moving.
            if (m_nScrollY + ev.getRawY() <= heigths) {
                    // Example: finger moves 10 px, content is 2000 px and the view 500 px, so
                    // moved = 10 * 2000 / 500 = 40 px. The delta is cast to int before the integer
                    // scaling.
                    final int moved = ((int) (ev.getRawY() - m_LastMotionY))
                            * heigths / getHeight();
                    smoothScrollTo((int) ev.getRawX(), m_nScrollY + moved);
                    m_LastMotionY = ev.getRawY();
            }
            return true;
            
        }
        return super.onTouchEvent(ev);
    }
    
    private boolean isCanScorll() {
        View childView = null;

        boolean result = false;

        int nMH = getHeight();

        int nCh = getChildCount();
        if (nCh > 0)
            childView = getChildAt(0);

        if (childView != null) {
            int nTH = childView.getHeight();
            // Scrollable only when the child plus top and bottom padding is taller than the view;
            // false when there is no child.
            if (nMH < getPaddingTop() + nTH + getPaddingBottom()) {
                result = true;
            }
        }
        return result;
    }
    
}
