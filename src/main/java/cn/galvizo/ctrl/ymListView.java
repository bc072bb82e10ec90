/*
 * A ListView whose rows are reordered by dragging. A press on a row's grabber records that row.
 * Once the finger moves vertically past the touch slop, onInterceptTouchEvent takes the gesture
 * and tints the row, and onTouchEvent then expands the row under the finger and restores the
 * previous one. On release both rows are restored, and the listener gets drag(from, to) when the
 * two differ; a cancel restores the rows without calling it.
 */
package cn.galvizo.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.galvizo.l2.R;

/**
 * 可拖动排序的列表: 按住行内的grabber控件拖到另一行, 松开时通知DragListener.drag(from, to)
 */
public class ymListView extends ListView
{
	public interface DragListener
	{
		void drag(int from, int to);
	}

	protected DragListener m_dragListener = null;

	// 行的正常高度与拖动经过时展开的高度
	protected int m_nNormalHeight = 0;
	protected int m_nExpandedHeight = 0;
	// 行内可拖动控件的id
	protected int m_nGrabberId = 0;
	// 拖动中行的背景色
	protected int m_nDragBackground = 0;

	/**
	 * The row pressed on its grabber at ACTION_DOWN, or INVALID_POSITION when no drag can start
	 * because no listener is set or the press missed the grabber.
	 */
	protected int m_nDragFrom = INVALID_POSITION;
	protected int m_nDragOver = INVALID_POSITION;
	protected boolean m_bDragging = false;
	protected float m_fDownY = 0;
	protected int m_nTouchSlop;

	public ymListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YmListView);
		m_nNormalHeight = a.getDimensionPixelSize(R.styleable.YmListView_normal_height, 0);
		// Defaults to the normal height, so without this attribute no row grows; if both heights
		// are 0, setRowHeight skips every resize.
		m_nExpandedHeight = a.getDimensionPixelSize(R.styleable.YmListView_expanded_height, m_nNormalHeight);
		m_nGrabberId = a.getResourceId(R.styleable.YmListView_grabber, 0);
		m_nDragBackground = a.getColor(R.styleable.YmListView_dragndrop_background, 0);
		a.recycle();
		m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragListener(DragListener listener)
	{
		m_dragListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_nDragFrom = m_dragListener != null && onGrabber(ev) ? pointToPosition((int) ev.getX(), (int) ev.getY()) : INVALID_POSITION;
				m_fDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only vertical travel beyond the touch slop starts a drag; returning true sends
				// the rest of the gesture to onTouchEvent.
				if (m_nDragFrom != INVALID_POSITION && Math.abs(ev.getY() - m_fDownY) > m_nTouchSlop)
				{
					m_bDragging = true;
					setRowBackground(m_nDragFrom, m_nDragBackground);
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!m_bDragging)
			return super.onTouchEvent(ev);
		int to = targetPosition(ev.getY());
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				if (to != m_nDragOver)
				{
					// The old target shrinks before the new one grows; on the first move
					// m_nDragOver is still INVALID_POSITION, and setRowHeight ignores it.
					setRowHeight(m_nDragOver, m_nNormalHeight);
					setRowHeight(to, m_nExpandedHeight);
					m_nDragOver = to;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setRowHeight(m_nDragOver, m_nNormalHeight);
				setRowBackground(m_nDragFrom, 0);
				m_bDragging = false;
				int from = m_nDragFrom;
				m_nDragFrom = m_nDragOver = INVALID_POSITION;
				if (ev.getAction() == MotionEvent.ACTION_UP && from != to && m_dragListener != null)
					m_dragListener.drag(from, to);
				break;
		}
		return true;
	}

	// 按下点是否落在该行的grabber控件上(未设grabber时整行可拖)
	protected boolean onGrabber(MotionEvent ev)
	{
		int nPos = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (nPos == INVALID_POSITION)
			return false;
		View row = getChildAt(nPos - getFirstVisiblePosition());
		View grabber = m_nGrabberId != 0 ? row.findViewById(m_nGrabberId) : row;
		if (grabber == null)
			return false;
		Rect r = new Rect();
		grabber.getHitRect(r);
		// The hit rect is in the coordinates of the grabber's parent; moving it into the list's
		// coordinates makes it comparable with the event's x and y.
		offsetDescendantRectToMyCoords((View) grabber.getParent(), r);
		return r.contains((int) ev.getX(), (int) ev.getY());
	}

	// 松开位置所在的行, 超出首尾时取首行或末行
	protected int targetPosition(float y)
	{
		int nPos = pointToPosition(getWidth() / 2, (int) y);
		if (nPos != INVALID_POSITION)
			return nPos;
		// A miss above the top, or on an empty list, gives the first visible row; any other miss
		// gives the last visible row.
		return y < 0 || getChildCount() == 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
	}

	protected void setRowHeight(int nPos, int nHeight)
	{
		View row = nPos == INVALID_POSITION ? null : getChildAt(nPos - getFirstVisiblePosition());
		if (row == null || nHeight <= 0)
			return;
		ViewGroup.LayoutParams lp = row.getLayoutParams();
		lp.height = nHeight;
		row.setLayoutParams(lp);
	}

	protected void setRowBackground(int nPos, int nColor)
	{
		View row = nPos == INVALID_POSITION ? null : getChildAt(nPos - getFirstVisiblePosition());
		if (row != null)
			row.setBackgroundColor(nColor);
	}
}
