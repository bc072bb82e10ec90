/*
 * Provides the shared behaviour of the screen blocks that show a single security. That behaviour
 * covers a title with previous/next arrows, a bottom menu bar, a pop-up grid menu, a Level-2
 * pop-up grid and swipe and tap gestures. Menu entries are HashMaps with the keys "item_name",
 * "item_id" (a drawable resource) and "item_listener". InitPopMenu and InitLevel2GridViewItem fill
 * them, and grid adapters render them. Most entry handlers close any open pop-up, then reuse this
 * block if it is already the target subclass or else take one from SwitchBlock. They hand over
 * m_goods and the group through SetGoods and CheckIsBk, then call AddBlock. Stepping to the
 * adjacent security works only when m_blockBack is a CBlockGrid, which supplies the goods and the
 * group.
 */
package cn.galvizo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.ctrl.CMenuBar;
import cn.galvizo.data.CGoods;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base for blocks bound to one security (m_goods); subclasses are reused in place by the menu
 * handlers below whenever the requested view is already this subclass.
 */
public class CBlockGoods extends CBlock{
		
	/**
	 * Group code carried from the list this security was opened from. The sign matters: moving
	 * onto a sector stores a negated code, -14 gets the fixed name "创业板", and a positive value
	 * indexes CGlobal.g_pstrGroupName. The codes 12, -12, 13 and -13 suppress the sector-detail
	 * entries.
	 */
	protected short m_sGroup = 0;
	/**
	 * Display name of the group, always copied together with m_sGroup by CheckIsBk, OnGoodsChange
	 * and OnReSume.
	 */
	protected String m_strGroup = "";

	protected boolean m_bLevel2 = false;
	
// 	滑动屏幕
	protected GestureDetector m_gesturedetector = null;
	/**
	 * Receives events only through m_gesturedetector; onTouchEvent forwards to the detector only
	 * when it is non-null.
	 */
	protected GoodsGestureListener m_GestureListener = null;

//	下拉菜单	
	protected GridView m_menuGridView = null;
	/**
	 * Rebuilt from scratch on every show by ShowLevel2PopMenu, so its column count follows the
	 * current security.
	 */
	protected GridView m_level2GridView = null;
	/**
	 * ShowPopMenu does not change this flag; every caller flips it right after calling
	 * ShowPopMenu(!flag), so the call and the flip must stay paired or the next toggle inverts.
	 */
	protected boolean m_isShowGridView = false;
	/**
	 * Unlike the main flag, callers flip this one before calling ShowLevel2PopMenu with the new
	 * value.
	 */
	protected boolean m_isShowLevel2GridView = false;
	/**
	 * Entries for the main pop-up grid; each map holds a String name, an Integer drawable id and
	 * an OnClickListener. InitPopMenu clears and refills it whenever the goods change.
	 */
	protected ArrayList<HashMap<String, Object>> m_menuGridViewItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Entries for the Level-2 pop-up grid, read live by Level2GridViewList on every getCount and
	 * getView call.
	 */
	protected ArrayList<HashMap<String, Object>> m_level2GridViewItem = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Menu-bar buttons. SetMenuBar adds a button only while its field is null, which is why
	 * ClearMenuBar must null them all before a rebuild.
	 */
	protected RelativeLayout m_rlMenu = null;
	protected RelativeLayout m_rlQuote = null;
	protected RelativeLayout m_rlPicCur = null;
	protected RelativeLayout m_rlPicHis = null;
	protected RelativeLayout m_rlPicKline = null;
	protected RelativeLayout m_rlLevel2 = null;
	protected RelativeLayout m_rlPicHis9 = null;
	protected RelativeLayout m_rlPicHis10 = null;
	protected RelativeLayout m_rlPicHis8 = null;
	protected RelativeLayout m_rlBKDetail = null;
	protected RelativeLayout m_rlL2Quote10 = null;
	protected RelativeLayout m_rlL2Tiger = null;
	protected RelativeLayout m_rlL2Minute = null;
	
	/**
	 * Tappable arrow labels either side of the title; they exist only when the previous block is a
	 * grid.
	 */
	protected TextView m_tvTitleLeft = null;
	protected TextView m_tvTitleRight = null;
	/**
	 * The add-to-favourites and remove-from-favourites listeners swap themselves on the same menu
	 * TextView after each successful operation.
	 */
	protected View.OnClickListener m_addlistener = null;
	protected View.OnClickListener m_dellistener = null;
	
	public CBlockGoods(Context context) {
		super(context);
		// Long-clickable so long presses on the block are delivered and not dropped.
		setLongClickable(true);
	}

	public CBlockGoods(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same setup as the single-argument constructor for inflation from XML.
		setLongClickable(true);
	}
	
	/**
	 * Turns swipes into the same key codes the block handles from a keyboard, and delays single
	 * taps to tell them from double taps.
	 */
	class GoodsGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A horizontal swipe must travel more than 120 px at more than 80 px/s; vertical swipes
		 * use half of each, 60 px and 40 px/s.
		 */
		protected static final float FLING_MIN_DISTANCE = 120;
		protected static final float FLING_MIN_VELOCITY = 80;
		/**
		 * One Timer thread per listener, used to delay single-tap handling; OnDestroy cancels it.
		 */
		protected Timer m_timer = new Timer();
		protected TimerTask m_timerTask = null;
		
		/**
		 * Read on the Timer thread inside the scheduled task; volatile so a write from the UI
		 * thread is visible there.
		 */
		protected volatile boolean m_bDoubleClicked = false;	// 双击的瞬时状态
		
	    // 滑动
	    // e1 手指的相对位置
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

	        // A right-to-left swipe, e.g. from x=300 to x=150 (150 > 120) at 200 px/s, is handled
	        // as DPAD_CENTER.
	        if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE)&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
	        	
	            onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER,null);
	        } else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE)&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
	        	// Left-to-right swipes go to the OnFlingLeft hook, which does nothing in this
	        	// class.
	        	OnFlingLeft();
	        }
	        
	        // Vertical movement is tested independently of the horizontal branch, so a diagonal
	        // swipe can trigger both a horizontal and a vertical action.
	        if ((e1.getY() - e2.getY() > FLING_MIN_DISTANCE/2)&& Math.abs(velocityY) > FLING_MIN_VELOCITY/2) {
	        	onKeyDown(KeyEvent.KEYCODE_DPAD_UP,null);
	        } else if ((e2.getY() - e1.getY() > FLING_MIN_DISTANCE/2)&& Math.abs(velocityY) > FLING_MIN_VELOCITY/2) {
	        	onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN,null);
	        }
	        
	        // Always consumes the fling, even when no threshold was met.
	        return true;
	    }

	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        // Returning false leaves double taps unconsumed; the delayed single-tap logic below
	        // does the distinguishing.
	        return false;
	    }

	    @Override
	    public boolean onDown(MotionEvent e) {
	        // Not consuming down lets the rest of the gesture still reach the listener through
	        // GestureDetector.
	        return false;
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        // Scrolls are not consumed, so only completed flings act.
	        return false;
	    }

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	        // Confirmed single taps are consumed with no action; the tap is handled by
	        // onSingleTapUp's delayed task.
	        return true;
	    }

	    @Override
	    public void onShowPress(MotionEvent e) {
	    }
	    
		@Override
		/*单击，触屏操作时，down + up即产生；
		   轨迹球操作时，down + up需要一定的时间间隔，因此迅速的两次点击操作（前后时间间隔约200ms）将认为是双击事件，这里还是要双击事件
		*/
		public boolean onSingleTapUp(MotionEvent e) {
			// Each tap-up schedules a fresh 500 ms task. If the double-click flag was set by then
			// it is just reset; otherwise DPAD_CENTER is posted to m_handler so the view call runs
			// on the UI thread and not on the Timer thread.
			m_timer.schedule(new TimerTask(){
				@Override
				public void run(){
					if (m_bDoubleClicked) {
						// 双击的情况，这里需要设定瞬时变量m_bDoubleClicked=false;
						m_bDoubleClicked = false;
					} else {
						// 单击的情况
						m_handler.post(new Runnable(){
							@Override
							public void run() {
								// Targets whatever block the stock manager is showing when the
								// delay ends, which may no longer be this one.
								if (CStockManager.stock.m_block != null)
									CStockManager.stock.m_block.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
							}							
						});						
					}					
				}
			}, 500);	// 0.5秒没有双击就当作是单击
			// Returning false leaves the tap unconsumed for other handlers.
			return false;
		}
			
		
		/**
		 * Cancels any stored task and stops the Timer thread; both fields are nulled, so the
		 * listener must not schedule taps afterwards.
		 */
		public void OnDestroy() {
			if (m_timerTask != null) {
				m_timerTask.cancel();
				m_timerTask = null;				
			}
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
		}	
	}
	
	@Override
	public boolean OnReSume(CBlock block) {
		boolean rValue = false;
		if (block instanceof CBlockGoods) {
			if (super.OnReSume(block)) {
				m_sGroup = ((CBlockGoods)block).m_sGroup;
				m_strGroup = ((CBlockGoods)block).m_strGroup;
				m_strBlockTitle = ((CBlockGoods)block).m_strBlockTitle;
				rValue = true;
			}
		}
		return rValue;
	}
	
	/**
	 * Hook for a left-to-right swipe; subclasses override it to react.
	 */
	protected void OnFlingLeft() {	
	}	

	public void InitBlock() {
		// The base setup runs first so the views looked up by InitTitleEvent already exist.
		super.InitBlock();
        
        // 键盘获取焦点
		setFocusable(true);
		// Focus is required for DPAD, BACK and MENU keys to reach onKeyDown.
		requestFocus();
		
		InitTitleEvent();
	} 
	
	/**
	 * Builds the two-part title with arrows, but only when the previous block is a grid (both
	 * predicates test the same thing). Portrait uses fonts 19/15, centred and stacked; landscape
	 * uses 15/15, with the main title right-aligned next to the subtitle left-aligned, side by
	 * side.
	 */
	protected void InitTitleEvent() {
		if (this.isWantGoToNextGoods() && this.isWantGoToPrevGoods()) {
			// These defaults are overwritten in both orientation branches below.
			int nLeftFont = CGlobal.g_FontSize, nRightFont = CGlobal.g_FontSize;
			int nGravity1 = Gravity.LEFT, nGravity2 = Gravity.LEFT;
			if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				nLeftFont = 19;
				nRightFont = 15;
				nGravity1 = Gravity.CENTER;
				nGravity2 = Gravity.CENTER;
			}
			else {
				nLeftFont = 15;
				nRightFont = 15;
				nGravity1 = Gravity.RIGHT;
				nGravity2 = Gravity.LEFT;
			}
	        // Reuses an existing left arrow view if the layout already has one; otherwise inflates
	        // it, inserts it at index 0 of title_content and gives it weight 1.5.
	        m_tvTitleLeft = (TextView)getViewById(R.id.title_left);
			if (m_tvTitleLeft == null) {
				LinearLayout layout = (LinearLayout) CStock.m_instance.getLayoutInflater().inflate(R.layout.title_left, null);
				LinearLayout layoutparent = (LinearLayout)getViewById(R.id.title_content);
				layoutparent.addView(layout, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = (float)1.5;
				layout.setLayoutParams(params);
				m_tvTitleLeft = (TextView)layout.findViewById(R.id.title_left);
				m_tvTitleLeft.setTextSize(nLeftFont);				
			}
	        // The right arrow is appended after the title text, so the row reads arrow, title,
	        // arrow.
	        m_tvTitleRight = (TextView)getViewById(R.id.title_right);
			if (m_tvTitleRight == null) {
				LinearLayout layout = (LinearLayout) CStock.m_instance.getLayoutInflater().inflate(R.layout.title_right, null);
				LinearLayout layoutparent = (LinearLayout)getViewById(R.id.title_content);
				layoutparent.addView(layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = (float)1.5;
				layout.setLayoutParams(params);
				m_tvTitleRight = (TextView)layout.findViewById(R.id.title_right);		
				m_tvTitleRight.setTextSize(nRightFont);
			}
			
			// The arrow drawables sit on the inner side of each label, next to the title, and a
			// tap steps the grid selection.
			if (m_tvTitleLeft != null && isWantGoToPrevGoods()) {
				m_tvTitleLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.left_move), null);
				
				m_tvTitleLeft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						OnPrevGoods();
					}
				});
			}
			if (m_tvTitleRight != null && isWantGoToNextGoods()) {
				m_tvTitleRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.right_move), null, null, null);
				m_tvTitleRight.setOnClickListener(new View.OnClickListener() {				
					public void onClick(View v) {
						OnNextGoods();
					}
				});
			}			

			// title_textcontent must exist in the layout; the code dereferences it without a null
			// check.
			LinearLayout layout = (LinearLayout)getViewById(R.id.title_textcontent);
			m_tvTitleText1 = (TextView)layout.findViewById(R.id.title_text);
			if (m_tvTitleText1 != null) {
				m_tvTitleText1.setTextSize(nLeftFont);
				m_tvTitleText1.setGravity(nGravity1);
			}
			// A reused subtitle view is detached from its old parent first, because adding a view
			// that still has a parent throws IllegalStateException.
			if (m_tvTitleText2 != null && m_tvTitleText2.getPaint() != null) {
				ViewGroup parent = ((ViewGroup)m_tvTitleText2.getParent());
				parent.removeView(m_tvTitleText2);
			}
			// Created only once, with weight 1 and light grey text, then reused across
			// re-initialisations.
			if (m_tvTitleText2  == null) {
				m_tvTitleText2 = new TextView(getContext());					
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = (float)1;
				m_tvTitleText2.setLayoutParams(params);
				m_tvTitleText2.setTextSize(nRightFont);
				m_tvTitleText2.setTextColor(0xffefefef);
			}
			m_tvTitleText2.setGravity(nGravity2);

			// Portrait stacks title and subtitle vertically; landscape puts them side by side.
			if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				layout.setOrientation(LinearLayout.VERTICAL);
			}
			else {
				layout.setOrientation(LinearLayout.HORIZONTAL);
			}
			// Removing and re-adding keeps the subtitle as the last child of the row.
			layout.removeView(m_tvTitleText2);
			layout.addView(m_tvTitleText2);
			layout.requestLayout();						
		}
	}
	
	/**
	 * Always returns true so the block keeps receiving the whole touch stream whatever the
	 * detector decides.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (m_gesturedetector != null && m_gesturedetector.onTouchEvent(event)) {
		}
		return true;
	}	  
	
	public void RequestData() {
		// The progress dialog is created lazily and shown only when no socket session is marked,
		// so blocks with m_bSocketed cleared show it again.
		if (!m_bSocketed) {
			if (m_progress == null) {
				InitProgressDialog();
			}
			m_progress.setMessage("正在请求数据...");
			m_progress.show();
		}
		// The title is refreshed after starting the request, from the goods already set.
		StartSocket();
		ReSetTitle();
	}

	/**
	 * Nothing happens for goods id 0 or a null title. The text is "title-name" when a block title
	 * exists and just the name otherwise. An empty name is replaced by the text of a CField built
	 * from the goods id and close price.
	 */
	public void ReSetTitle() {
			if (m_strBlockTitle != null 
				&& m_strBlockTitle.length() >= 0
				&& m_goods.m_nGoodsID != 0)
			{
				if (m_strBlockTitle.length()  > 0 ) {
					if (m_goods.m_strName.length() != 0) {
						SetTitleView(m_strBlockTitle + "-" + m_goods.m_strName);	
					}
					else {
						CField field = new CField(m_paint);
		        		field.m_nFont = 0;
		        		field.m_nGoodsID = m_goods.m_nGoodsID;
		        		field.m_nClose = m_goods.m_nClose;
		        		field.m_sID = -2;
		        		field.m_lValue = m_goods.m_nGoodsID;
						SetTitleView(m_strBlockTitle+"-"+field.GetString());
					}
				}
				else {
					if (m_goods.m_strName.length() != 0) {
						SetTitleView(m_goods.m_strName);
					}
					else {
						CField field = new CField(m_paint);
		        		field.m_nFont = 0;
		        		field.m_nGoodsID = m_goods.m_nGoodsID;
		        		field.m_nClose = m_goods.m_nClose;
		        		field.m_sID = -2;
		        		field.m_lValue = m_goods.m_nGoodsID;
						SetTitleView(field.GetString());					
					}	
				}
			}
	}
    
    public void SetTitleView(String strTitle) {
    	if (this.isWantGoToPrevGoods() && this.isWantGoToNextGoods()) {
    		// Splits at the first "-": "Group-Name" puts "Group" in title_text and "Name" in the
    		// subtitle. A string with no "-", or one starting with "-", goes wholly into
    		// title_text.
    		int nPos = strTitle.indexOf("-");
    		if ((m_TitleView=(TextView)this.getViewById(R.id.title_text)) != null) {
    			if (nPos > 0) {
		    		m_TitleView.setText(strTitle.substring(0, nPos));
		    		// Later dashes stay in the subtitle part, since only the first one splits.
		    		if (m_tvTitleText2 != null && nPos < strTitle.length())
		    			m_tvTitleText2.setText(strTitle.substring(nPos+1, strTitle.length()));
		    	}
		    	else {
		    		m_TitleView.setText(strTitle);
		    	}
    		}
    	}
    	else 
    		super.SetTitleView(strTitle);
    }	
     
	public void ShowPopMenu(boolean isShow) {
		// An open Level-2 grid is closed first, so at most one pop-up shows at a time.
		if (m_isShowLevel2GridView) {
			m_isShowLevel2GridView = !m_isShowLevel2GridView;
			ShowLevel2PopMenu(m_isShowLevel2GridView);			
		}
        if (isShow)
        {
        	// Removing before re-adding avoids adding the same grid to m_frame twice.
        	if (m_menuGridView != null) {
        		m_frame.removeView(m_menuGridView);
        	}
        	
        	// Built once: portrait sits above the menu bar with 5 columns, landscape sits at the
        	// bottom left of the menu bar with 6 columns. Later item changes arrive through
        	// InitPopMenu replacing the adapter.
        	if (m_menuGridView == null) {      	
 	        	m_menuGridView = new GridView(this.getContext());  
 	        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
                int nColumns = 5;
	        	if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
	        		params.addRule(RelativeLayout.ABOVE, R.id.c_menubar);
	        	}
	        	else {
	        		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.frame);
	        		params.addRule(RelativeLayout.LEFT_OF, R.id.c_menubar);
                    nColumns = 6;
	        	}
 	        	m_menuGridView.setLayoutParams(params);
 	        	m_menuGridView.setBackgroundResource(R.drawable.shape1);
 	        	m_menuGridView.setNumColumns(nColumns);	
 	        	m_menuGridView.setVerticalSpacing(5);
 	        	m_menuGridView.setAdapter(new CBlock.MenuGridViewList(getContext(), m_menuGridViewItem));
        	}
 	        m_frame.addView(m_menuGridView);
        }
        else {
        	// Hiding resets the layout rules for the current orientation before detaching, so the
        	// next show is placed correctly after a rotation.
        	if (m_menuGridView != null)
        	{
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        	if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
	        		params.addRule(RelativeLayout.ABOVE, R.id.c_menubar);
	        	}
	        	else {
	        		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        		params.addRule(RelativeLayout.LEFT_OF, R.id.c_menubar);
	        	}
 	        	m_menuGridView.setLayoutParams(params);
		    	m_frame.removeView(m_menuGridView);
		    	m_menuGridView.requestLayout();
        	}
        }
        
    }
	
	public void ShowLevel2PopMenu(boolean isShow) {
		// Closes the main grid first and flips its flag here, unlike the callers of ShowPopMenu.
		if (m_isShowGridView) {
			m_isShowGridView = !m_isShowGridView;
			ShowPopMenu(m_isShowGridView);			
		}
        if (isShow)
        {
        	// The old grid is discarded on every show so the column count matches the current
        	// goods: 5 for an IsZS security, 6 otherwise.
        	if (m_level2GridView != null) {
        		m_frame.removeView(m_level2GridView);
        		m_level2GridView = null;
        	}
        	
        	if (m_level2GridView == null) {      	
 	        	m_level2GridView = new GridView(this.getContext());  
 	        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        	if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
	        		params.addRule(RelativeLayout.ABOVE, R.id.c_menubar);
	        	}
	        	else {
	        		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	}
 	        	m_level2GridView.setLayoutParams(params);
 	        	m_level2GridView.setBackgroundResource(R.drawable.shape1);
 	        	if (CGoods.IsZS(m_goods.m_nGoodsID))
 	        		m_level2GridView.setNumColumns(5);
 	        	else 
 	        		m_level2GridView.setNumColumns(6);
 	        	m_level2GridView.setVerticalSpacing(5);
 	        	m_level2GridView.setAdapter(new Level2GridViewList(this.getContext()));
        	}
 	        m_frame.addView(m_level2GridView);
        }
        else {
        	// Hiding keeps the object only until the next show replaces it.
        	if (m_level2GridView != null)
        	{
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        	if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
	        		params.addRule(RelativeLayout.ABOVE, R.id.c_menubar);
	        	}
	        	else {
	        		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	}
 	        	m_level2GridView.setLayoutParams(params);
	       	 	m_frame.removeView(m_level2GridView);
	       	 	m_level2GridView.requestLayout();
        	}
        }
        
    }
	
 	
    /**
     * BACK closes the main pop-up, else the Level-2 pop-up, else deletes this block through the
     * stock manager; BACK never reaches the base class. LEFT and RIGHT step to the adjacent
     * security, MENU toggles the pop-up, and these and all other keys then also go to super.
     */
    public boolean onKeyDown(int nKeyCode, KeyEvent env) { 

        switch (nKeyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if (m_isShowGridView) {
                ShowPopMenu(!m_isShowGridView);
        		m_isShowGridView = !m_isShowGridView;
        		return true;
        	} else if (m_isShowLevel2GridView) {
                m_isShowLevel2GridView = !m_isShowLevel2GridView;
                ShowLevel2PopMenu(m_isShowLevel2GridView);
        	} 
        	else {
				CStockManager.stock.DelBlock();
        	}
        	// Also reached after closing the Level-2 grid, so that BACK is consumed too.
        	return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        	OnPrevGoods();
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	OnNextGoods();
        	break;
        case KeyEvent.KEYCODE_MENU:
        	ShowPopMenu(!m_isShowGridView);
    		m_isShowGridView = !m_isShowGridView;
        	break;
        }

        return super.onKeyDown(nKeyCode, env);
    }

    
    /**
     * Clears the sub-title bar before switching views; a CBlockPicHis then asks the bar to show
     * its sub-title again.
     */
    protected void HideSubTitle() {
    	if (this instanceof CBlockPicHis) {
    		if (m_SubTitleBar != null) {
    			m_SubTitleBar.removeAllViews();
    			m_SubTitleBar.ShowSubTitle();
    		}
    	}
    	else {
	    	if (m_SubTitleBar != null) {
	    		m_SubTitleBar.removeAllViews();
	    	}
    	}
    }

    /**
     * Rebuilds the main pop-up entries in a fixed order for the current goods. Each optional entry
     * depends on the goods type, the group, the free-version flag, the previous block or the menu
     * item index, as checked below.
     */
    protected void InitPopMenu(int nType) {
    	m_menuGridViewItem.clear();
    	
    	boolean isGZQH = CGoods.IsGZQH(m_goods.m_nGoodsID);
    	boolean isHK = CGoods.IsHK(m_goods.m_nGoodsID);
    	
    	HashMap<String, Object> map = null;
		
		// 板块细节
    	if (m_goods.IsBK() 
    			&& m_sGroup != 12
    			&& m_sGroup != -12
	    	&& m_sGroup != 13
	    	&& m_sGroup != -13) {
    		map = new HashMap<String, Object>();
			map.put("item_name", "板块细节");
			map.put("item_id", R.drawable.block_detail);
			OnClickListener listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					if (m_isShowGridView) {
			            ShowPopMenu(!m_isShowGridView);
			    		m_isShowGridView = !m_isShowGridView;
			    	}
					HideSubTitle();
		        	
	    			// SwitchBlock returns the block for the given layout; its grid is started with
	    			// the previous block and group before AddBlock shows it.
	    			CBlockGrid block = (CBlockGrid)SwitchBlock(R.layout.cstock_grid, R.id.c_block);
	    			block.InitGrid(m_blockBack, m_sGroup, m_strGroup, (short)42);		        	

		        	AddBlock(block);
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);
	    }

		// 操盘线
		map = new HashMap<String, Object>();
		map.put("item_name", "操盘线");
		map.put("item_id", R.drawable.dcaopanxian);
		// "操盘线" goes through OnCPXEvent(true), which sets K-line type 0, unlike the "k线" entry
		// below, which sets 1.
		OnClickListener listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				OnCPXEvent();
			}
		};
		map.put("item_listener", listener);
		m_menuGridViewItem.add(map);
			
		// The Level-2 entries are omitted for futures (IsGZQH) and HK goods, and when
		// CGlobal.isNeedL2Menu is false. The bytes 12 and 11 select the chart type, or the memo
		// types 221 and 222 when permission is missing.
		if (!isGZQH && !isHK && CGlobal.isNeedL2Menu()) {
	    	map = new HashMap<String, Object>();
			map.put("item_name", "超级资金");
			map.put("item_id", R.drawable.dcjzj);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					OnLevel2Event((byte)12);
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("item_name", "筹码聚散");
			map.put("item_id", R.drawable.dcmjs);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					OnLevel2Event((byte)11);
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);
		}
			
		// 走势
		map = new HashMap<String, Object>();
		map.put("item_name", "走势");
		map.put("item_id", R.drawable.dzoushi);
		listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				if (m_isShowGridView) {
		            ShowPopMenu(!m_isShowGridView);
		    		m_isShowGridView = !m_isShowGridView;
				}
				
				CBlockPicCur block;
				// If this block is already the intraday chart, it is reused with m_bSplit cleared
				// and its menu bar rebuilt; otherwise a new one is initialised with the back
				// block, goods, data and the global background.
				if (CBlockGoods.this instanceof CBlockPicCur) {
					block = (CBlockPicCur)CBlockGoods.this;
					block.m_bSplit = false;
					block.SetMenuBar();
				} else {
					block = (CBlockPicCur)SwitchBlock(R.layout.cstock_piccur, R.id.c_block);
					block.InitPicCur(m_blockBack);
					block.SetGoods(m_goods);
					block.InitData();
					block.setBackgroundColor(CGlobal.g_rgbBackGround);
				}
				
				// BeforeDelete runs on this block before AddBlock shows the target, the order used
				// by most handlers here.
				BeforeDelete();
				CheckIsBk(block);
				AddBlock(block);
			}
		};
		map.put("item_listener", listener);
		m_menuGridViewItem.add(map);

		// 板块联想
		if (!CGoods.IsZS(m_goods.m_nGoodsID)) {	
			map = new HashMap<String, Object>();
			map.put("item_name", "板块联想");
			map.put("item_id", R.drawable.bknx);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					if (m_isShowGridView) {
			            ShowPopMenu(!m_isShowGridView);
			    		m_isShowGridView = !m_isShowGridView;
			    	}
					
					CBlockLenovo block;
					if (CBlockGoods.this instanceof CBlockLenovo) {
						block = (CBlockLenovo)CBlockGoods.this;
						// Clearing m_bSocketed makes the reused block's next RequestData show the
						// progress dialog again.
						block.m_bSocketed = false;
					} else {
						block = (CBlockLenovo)SwitchBlock(R.layout.cstock_bklenovo, R.id.c_block);
					}
					block.InitLenovo(m_blockBack);
					block.SetGoods(m_goods);
					CheckIsBk(block);
					block.SetMenuBar();
					
					// m_bJustIO is set after BeforeDelete and immediately before AddBlock.
					BeforeDelete(); block.m_bJustIO = true;	
					AddBlock(block);
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);	
		}
		
		if (!isGZQH) {
			// 明日提示
			map = new HashMap<String, Object>();
			// Shown for paid versions, and in the free version only for big-board or sector goods;
			// futures never get it.
			if (!m_bFreeVersion || m_goods.IsBigBoard() || m_goods.IsBK()) {
				map.put("item_name", "明日提示");
				map.put("item_id", R.drawable.mingritishi);
				listener = new View.OnClickListener() {
					
					public void onClick(View v) {
						OnTipEvent();
					}
				};
				map.put("item_listener", listener);
				m_menuGridViewItem.add(map);					
			}
		}
					
		// K线
		int nCurrentID = GetMenuItem()%1000 + 1;
		{
			map = new HashMap<String, Object>();
			map.put("item_name", "k线");
			map.put("item_id", R.drawable.kline);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					if (m_isShowGridView) {
			            ShowPopMenu(!m_isShowGridView);
			    		m_isShowGridView = !m_isShowGridView;
			    	}
					
					CBlockPicHis block;
					// K-line type 1 is set both when reusing this history chart and when switching
					// to a new one; the reused case also rebuilds its menu bar.
					if (CBlockGoods.this instanceof CBlockPicHis) {
						block = (CBlockPicHis)CBlockGoods.this;
						block.InitPicHis(m_blockBack, (byte)2);
						block.m_nKLineType = 1;
						block.SetMenuBar();
					} else {
						block = (CBlockPicHis)SwitchBlock(R.layout.cstock_pichis, R.id.c_block);
						block.InitPicHis(m_blockBack, (byte)2);
						block.SetGoods(m_goods);
						block.InitData();
						block.m_nKLineType = 1;
						block.setBackgroundColor(CGlobal.g_rgbBackGround);
					}
					
					CheckIsBk(block);
					BeforeDelete();
					AddBlock(block);
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);		
	
			nCurrentID = GetMenuItem()%10;

			// 分笔
			map = new HashMap<String, Object>();
			map.put("item_name", "分笔");
			map.put("item_id", R.drawable.dfenbi);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					if (m_isShowGridView) {
			            ShowPopMenu(!m_isShowGridView);
			    		m_isShowGridView = !m_isShowGridView;
			    	}
					HideSubTitle();
					
					CBlockBargain block;
					// A reused trade-detail block still gets the goods and content view reset
					// below, just as a new one does.
					if (CBlockGoods.this instanceof CBlockBargain) {
						block = (CBlockBargain)CBlockGoods.this;
					} else {
						block = (CBlockBargain)SwitchBlock(R.layout.cstock_bargain, R.id.c_block);
						block.InitBargain(m_blockBack);
					}
					block.SetGoods(m_goods);
					block.setOrientation(LinearLayout.VERTICAL);
					block.SetContentView();
					CheckIsBk(block);
					BeforeDelete();
					AddBlock(block);
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);

			// 行情
			map = new HashMap<String, Object>();
			map.put("item_name", "行情");
			map.put("item_id", R.drawable.dhangqing);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					// Delegates to OnQuote5Event, which does not close the pop-up itself.
					OnQuote5Event();
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);

			// Finance and "道破天机" are omitted for futures.
			if (!isGZQH) {
				// 财务
				map = new HashMap<String, Object>();
				map.put("item_name", "财务");
				map.put("item_id", R.drawable.finace);
				listener = new View.OnClickListener() {
					
					public void onClick(View v) {
						OnFinaceEvent();
					}
				};
				map.put("item_listener", listener);
				m_menuGridViewItem.add(map);

				// 道破天机
				map = new HashMap<String, Object>();
				map.put("item_name", "道破天机");
				map.put("item_id", R.drawable.daopotianji);
				listener = new View.OnClickListener() {
					
					public void onClick(View v) {
						if (m_isShowGridView) {
				            ShowPopMenu(!m_isShowGridView);
				    		m_isShowGridView = !m_isShowGridView;
				    	}
						HideSubTitle();
						
						CBlockDPTJ block;
						if (CBlockGoods.this instanceof CBlockDPTJ) {
							block = (CBlockDPTJ)CBlockGoods.this;
						} else {
							block = (CBlockDPTJ)SwitchBlock(R.layout.cstock_dptj, R.id.c_block);
							block.InitDPTJ(m_blockBack);
						}
						block.SetGoods(m_goods);
						CheckIsBk(block);
						BeforeDelete();
						AddBlock(block);
					}
				};
				map.put("item_listener", listener);
				m_menuGridViewItem.add(map);
			}
			
			// 删除自选 / 加入自选
			map = new HashMap<String, Object>();
			// Removal (code 2) and addition (code 1) each need both OperateZXG and saveZXG to
			// return true. Only then are the label, the top drawable and the listener swapped on
			// the clicked TextView; a failure leaves the entry unchanged.
			m_dellistener = new View.OnClickListener() {
				
				public void onClick(View v) {
					if (m_isShowGridView) {
			            ShowPopMenu(!m_isShowGridView);
			    		m_isShowGridView = !m_isShowGridView;
			    	}
					HideSubTitle();
					if (OperateZXG(m_goods.m_nGoodsID , (short)2)) {
						if (saveZXG(m_goods.m_nGoodsID, (short)2)) {
						    ((TextView)v).setText("加入自选");
							Drawable rdraw = getResources().getDrawable( R.drawable.addzxg);
							if (v != null) {
								((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, rdraw, null, null);
							}
							// If the opposite listener field is already set it is reused;
							// otherwise an equivalent listener is created on the spot.
							if (m_addlistener != null) {
								((TextView)v).setOnClickListener(m_addlistener);								
							}
							else {
								m_addlistener = new View.OnClickListener() {						
									public void onClick(View v) {
										ShowPopMenu(!m_isShowGridView);
							    		m_isShowGridView = !m_isShowGridView;
							    		HideSubTitle();
										if (OperateZXG(m_goods.m_nGoodsID , (short)1)) {
											if (saveZXG(m_goods.m_nGoodsID, (short)1)) {
											    ((TextView)v).setText("删除自选");
												Drawable rdraw = getResources().getDrawable( R.drawable.delzxg);
												if (v != null) {
													((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, rdraw, null, null);
												}
												((TextView)v).setOnClickListener(m_dellistener);								
											}
										}
									}
								};
								((TextView)v).setOnClickListener(m_addlistener);								
							}
						}
					}
				}
			};
	
			m_addlistener = new View.OnClickListener() {
				
				public void onClick(View v) {
					if (m_isShowGridView) {
			            ShowPopMenu(!m_isShowGridView);
			    		m_isShowGridView = !m_isShowGridView;
			    	}
					HideSubTitle();
					if (OperateZXG(m_goods.m_nGoodsID , (short)1)) {
						if (saveZXG(m_goods.m_nGoodsID, (short)1)) {
						    ((TextView)v).setText("删除自选");
							Drawable rdraw = getResources().getDrawable( R.drawable.delzxg);
							if (v != null) {
								((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, rdraw, null, null);
							}
							if (m_dellistener != null) {
								((TextView)v).setOnClickListener(m_dellistener);								
							}
							else {
								m_dellistener = new View.OnClickListener() {						
									public void onClick(View v) {
										ShowPopMenu(!m_isShowGridView);
							    		m_isShowGridView = !m_isShowGridView;
							    		HideSubTitle();
										if (OperateZXG(m_goods.m_nGoodsID , (short)2)) {
											if (saveZXG(m_goods.m_nGoodsID, (short)2)) {
											    ((TextView)v).setText("加入自选");
												Drawable rdraw = getResources().getDrawable( R.drawable.addzxg);
												if (v != null) {
													((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, rdraw, null, null);
												}
												((TextView)v).setOnClickListener(m_dellistener);								
											}
										}
									}
								};
								((TextView)v).setOnClickListener(m_dellistener);								
							}
						}
					}
				}
			};
			// The initial label follows current membership: FindGoods returning an index of 0 or
			// more means the goods are already in g_vZXG.
			if (CGlobal.FindGoods(CGlobal.g_vZXG, m_goods.m_nGoodsID) >= 0) {
				map.put("item_name", "删除自选");
				map.put("item_id", R.drawable.delzxg);
				map.put("item_listener", m_dellistener);
				m_menuGridViewItem.add(map);					
			}
			else {
				map.put("item_name", "加入自选");
				map.put("item_id", R.drawable.addzxg);
				map.put("item_listener", m_addlistener);
				m_menuGridViewItem.add(map);						
			}
				
			// 个股新闻
			map = new HashMap<String, Object>();
			map.put("item_name", "个股新闻");
			map.put("item_id", R.drawable.ggxw);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					if (m_isShowGridView) {
			            ShowPopMenu(!m_isShowGridView);
			    		m_isShowGridView = !m_isShowGridView;
			    	}
					
			    	// The news, live-info and info-mine entries reuse this block only if it is
			    	// already a CBlockInfoTitle of the same info type (500, 101 or 102); a
			    	// different type gets a new block from SwitchBlock.
			    	CBlockInfoTitle block;
					if (CBlockGoods.this instanceof CBlockInfoTitle) {
						block = (CBlockInfoTitle)CBlockGoods.this;
						if (block.m_sInfoType != 500) {			
							block = (CBlockInfoTitle)SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
						}
						block.InitInfoTitle(m_blockBack, "个股新闻", (short)500);
						block.m_bSocketed = false;
					} else {
				    	block = (CBlockInfoTitle)SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);		
			    		block.InitInfoTitle(m_blockBack, "个股新闻", (short)500);
					}			
			    	block.SetGoods(m_goods);
			    	block.InitData();
			    	CheckIsBk(block);
			    	BeforeDelete();
			    	// Only the news entry calls ReSetData on this block before showing the target.
			    	ReSetData();
			    	AddBlock(block);
					
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);					
			
			// Live info and the info mine are omitted for futures.
			if (!isGZQH) {
				// 即时信息
				map = new HashMap<String, Object>();
				map.put("item_name", "即时信息");
				map.put("item_id", R.drawable.jishixinxi);
				listener = new View.OnClickListener() {
					
					public void onClick(View v) {
						if (m_isShowGridView) {
				            ShowPopMenu(!m_isShowGridView);
				    		m_isShowGridView = !m_isShowGridView;
				    	}
						HideSubTitle();
						
						CBlockInfoTitle block;
						if (CBlockGoods.this instanceof CBlockInfoTitle) {
							block = (CBlockInfoTitle)CBlockGoods.this;
							if (block.m_sInfoType != 101) {			
								block = (CBlockInfoTitle)SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
							}
							block.InitInfoTitle(m_blockBack, "即时信息", (short)101);
							block.m_bSocketed = false;
						} else {
					    	block = (CBlockInfoTitle)SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);		
				    		block.InitInfoTitle(m_blockBack, "即时信息", (short)101);
						}			
				    	block.SetGoods(m_goods);
				    	block.InitData();
						
				    	CheckIsBk(block);
				    	BeforeDelete();
				    	
				    	AddBlock(block);
					}
				};
				map.put("item_listener", listener);
				m_menuGridViewItem.add(map);
					
				// 信息地雷
				map = new HashMap<String, Object>();
				map.put("item_name", "信息地雷");
				map.put("item_id", R.drawable.xinxidilei);
				listener = new View.OnClickListener() {
					
					public void onClick(View v) {
						if (m_isShowGridView) {
				            ShowPopMenu(!m_isShowGridView);
				    		m_isShowGridView = !m_isShowGridView;
				    	}
						HideSubTitle();
						
						CBlockInfoTitle block;
						if (CBlockGoods.this instanceof CBlockInfoTitle) {
							block = (CBlockInfoTitle)CBlockGoods.this;
							if (block.m_sInfoType != 102) {			
								block = (CBlockInfoTitle)SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);
							}
							block.InitInfoTitle(m_blockBack, "信息地雷", (short)102);
							block.m_bSocketed = false;
						} else {
					    	block = (CBlockInfoTitle)SwitchBlock(R.layout.cstock_infotitle, R.id.c_block);		
				    		block.InitInfoTitle(m_blockBack, "信息地雷", (short)102);
						}			
				    	block.SetGoods(m_goods);
				    	block.InitData();
						
				    	CheckIsBk(block);
				    	BeforeDelete();
				    	
				    	AddBlock(block);
					}
				};
				map.put("item_listener", listener);
				m_menuGridViewItem.add(map);
			}
		}

		// Previous/next entries appear only when the previous block is a grid, the same condition
		// as the title arrows.
		if (m_blockBack != null && m_blockBack instanceof CBlockGrid ){
			boolean bGetGoods = true;
			if (bGetGoods) {
				// 上翻
				map = new HashMap<String, Object>();
				map.put("item_name", "上翻股票");
				map.put("item_id", R.drawable.dsf);
				listener = new View.OnClickListener() {
					
					public void onClick(View v) {
						if (m_isShowGridView) {
				            ShowPopMenu(!m_isShowGridView);
				    		m_isShowGridView = !m_isShowGridView;
				    	}	
						HideSubTitle();
						OnPrevGoods();
					}	
				};
				map.put("item_listener", listener);
				m_menuGridViewItem.add(map);						
			
				// 下翻
				map = new HashMap<String, Object>();
				map.put("item_name", "下翻股票");
				map.put("item_id", R.drawable.dxf);
				listener = new View.OnClickListener() {
					
					public void onClick(View v) {
						if (m_isShowGridView) {
				            ShowPopMenu(!m_isShowGridView);
				    		m_isShowGridView = !m_isShowGridView;
				    	}
						HideSubTitle();
						
						OnNextGoods();
					}
				};
				map.put("item_listener", listener);
				m_menuGridViewItem.add(map);						
			}
		}
		// 选择指标
		map = new HashMap<String, Object>();
		nCurrentID = GetMenuItem()%1000 + 1;
		// Indicator entries need the folded menu index to be 1 or 5.
		if (nCurrentID == 1 || nCurrentID == 5) {
			{
				map.put("item_name", "选择指标");
				map.put("item_id", R.drawable.xuanzhezhibiao);
				listener = new View.OnClickListener() {
					
					public void onClick(View v) {
		    			if (m_isShowGridView) {
		                    ShowPopMenu(!m_isShowGridView);
		            		m_isShowGridView = !m_isShowGridView;
		    			}
						
						// Only a history chart opens the indicator chooser; on other blocks the
						// entry just closes the pop-up.
						if (CBlockGoods.this instanceof CBlockPicHis) {
							CBlockPicHis block = (CBlockPicHis)CBlockGoods.this;
							block.OnLongClick();
						}
					}
				};
				map.put("item_listener", listener);
				m_menuGridViewItem.add(map);					
			}
		}		
		// 设置指标
		nCurrentID = GetMenuItem()%1000 + 1;
		if (nCurrentID == 1 || nCurrentID == 5) {
			map = new HashMap<String, Object>();
			map.put("item_name", "设置指标");
			map.put("item_id", R.drawable.setting);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
		    		if (CBlockGoods.this instanceof CBlockPicHis) {
		    			if (m_isShowGridView) {
		                    ShowPopMenu(!m_isShowGridView);
		            		m_isShowGridView = !m_isShowGridView;
		    			}
		    			// The parameter editor is shown inside a cancelable AlertDialog and
		    			// receives the dialog and the chart's current indicator type.
		    			CBlockSetParam block = new CBlockSetParam(getContext());
		    			block.setBackgroundColor(CGlobal.g_rgbBackGround);
		    			AlertDialog dlg = new AlertDialog.Builder(CStock.m_instance)
		    				.setTitle("设置指标参数")
		    				.setView(block)
		    				.create();
		    			short indType = (short)(((CBlockPicHis)CBlockGoods.this).m_bIndType);
		    			block.InitSetParam(null, indType, dlg);
		    			
		    			dlg.setCancelable(true);	
		    			dlg.show();
		    		}
				}
			};
			map.put("item_listener", listener);
			m_menuGridViewItem.add(map);		
		}
	
		// Replaces the adapter so an already-built grid shows the rebuilt list; before the first
		// show the grid is created with the list directly.
		if (m_menuGridView != null) {
			m_menuGridView.setAdapter(new CBlock.MenuGridViewList(getContext(), m_menuGridViewItem));
		}
    }

    /**
     * Fills the Level-2 grid. The bytes 9, 10 and 8 go to OnLevel2Event, and the ten-level quote
     * entry is omitted for IsZS goods. v.setPressed(false) clears each item's pressed highlight
     * after it acts.
     */
    protected void InitLevel2GridViewItem() {
    	if (m_level2GridViewItem != null) {
    		m_level2GridViewItem.clear();
    	}
    	
    	HashMap<String, Object> map = null;
    	
		// 资金博弈
		map = new HashMap<String, Object>();
		map.put("item_name", "资金博弈");
		map.put("item_id", R.drawable.finace);
		OnClickListener  listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				OnLevel2Event((byte)9);
				v.setPressed(false);
			}
		};
		map.put("item_listener", listener);
		m_level2GridViewItem.add(map);
		
		// 大单比率
		map = new HashMap<String, Object>();
		map.put("item_name", "大单比率");
		map.put("item_id", R.drawable.finace);
		listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				OnLevel2Event((byte)10);
				v.setPressed(false);
			}
		};
		map.put("item_listener", listener);
		m_level2GridViewItem.add(map);
		
		// 资金流变
		map = new HashMap<String, Object>();
		map.put("item_name", "资金流变");
		map.put("item_id", R.drawable.finace);
		listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				OnLevel2Event((byte)8);
				v.setPressed(false);
			}
		};
		map.put("item_listener", listener);
		m_level2GridViewItem.add(map);
		
		// 分时博弈
		map = new HashMap<String, Object>();
		map.put("item_name", "分时博弈");
		map.put("item_id", R.drawable.finace);
		listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				OnL2PicCurEvent();
				v.setPressed(false);
			}
		};
		map.put("item_listener", listener);
		m_level2GridViewItem.add(map);
		
		// 买卖十档
		if (!CGoods.IsZS(m_goods.m_nGoodsID)) {
			map = new HashMap<String, Object>();
			map.put("item_name", "买卖十档");
			map.put("item_id", R.drawable.finace);
			listener = new View.OnClickListener() {
				
				public void onClick(View v) {
					OnQuote10Event();
					v.setPressed(false);
				}
			};
			map.put("item_listener", listener);
			m_level2GridViewItem.add(map);
		}
		
		// 龙虎看盘
		map = new HashMap<String, Object>();
		map.put("item_name", "龙虎看盘");
		map.put("item_id", R.drawable.finace);
		listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				OnTigerEvent();
				v.setPressed(false);
			}
		};
		map.put("item_listener", listener);
		m_level2GridViewItem.add(map);
    }
    
    /**
     * The previous and next predicates share one condition, so arrows and menu entries appear only
     * together.
     */
    protected boolean isWantGoToPrevGoods() {
		return (m_blockBack instanceof CBlockGrid);
	}

	protected boolean isWantGoToNextGoods() {
		return (m_blockBack instanceof CBlockGrid);
	}
	
    /**
     * Uses the history chart's own data type when called from one, otherwise the global type.
     * After AddBlock it refreshes the target's title, runs BeforeDelete, swaps menu bars from this
     * block to the target, and requests data.
     */
    protected void OnTipEvent() {
		if (m_isShowGridView) {
	        ShowPopMenu(!m_isShowGridView);
			m_isShowGridView = !m_isShowGridView;
		}
		HideSubTitle();
			
		CBlockTip block; 
		if (this instanceof CBlockTip) {
			block = (CBlockTip)this;
		} else {
			block = (CBlockTip)SwitchBlock(R.layout.cstock_tip, R.id.c_block);
			byte bDataType;
			if (this instanceof CBlockPicHis)
				bDataType = ((CBlockPicHis)this).m_bDataType;
			else
				bDataType = (byte)CGlobal.m_nDataType;
	    	block.InitBlockTip(m_blockBack, (short)bDataType);
		}
    	block.SetGoods(m_goods);
    	CheckIsBk(block);
    	AddBlock(block);
    	block.ReSetTitle();
    	BeforeDelete();
    	ClearMenuBar(); block.SetMenuBar();
    	block.RequestData();
	}
	
	/**
	 * A reused finance block still gets the goods and InitData, and CheckIsBk then copies the
	 * group and rebuilds its pop-up.
	 */
	protected void OnFinaceEvent() {
		if (m_isShowGridView) {
	        ShowPopMenu(!m_isShowGridView);
			m_isShowGridView = !m_isShowGridView;
		}
		HideSubTitle();
			
		CBlockJBM block; 
		if (this instanceof CBlockJBM) {
			block = (CBlockJBM)this;
		} else {
			block = (CBlockJBM)SwitchBlock(R.layout.cstock_jbm, R.id.c_block);
			block.InitJBM(m_blockBack);
		}
		    	
    	block.SetGoods(m_goods);
    	block.InitData();
    	CheckIsBk(block);
    	BeforeDelete();
    	AddBlock(block); 
	}

	/**
	 * A Level-2 request without permission closes both pop-ups and shows memo type 214 in place of
	 * a chart. Otherwise a new intraday block in the requested mode is shown, without
	 * BeforeDelete.
	 */
	protected void OnPicCurEvent(boolean isLevel2) {
		if (isLevel2 && !CGlobal.HasL2Permission())
		{
			if (m_isShowLevel2GridView) {
	            m_isShowLevel2GridView = !m_isShowLevel2GridView;
	            ShowLevel2PopMenu(m_isShowLevel2GridView);
	    	}
			if (m_isShowGridView) {
	            ShowPopMenu(!m_isShowGridView);
	    		m_isShowGridView = !m_isShowGridView;
	    	}
			
			int nMemoType = 214;
			getExpiryTip(nMemoType, 0, "");
		}
		else
		{
			if (m_isShowLevel2GridView) {
	            m_isShowLevel2GridView = !m_isShowLevel2GridView;
	            ShowLevel2PopMenu(m_isShowLevel2GridView);
	    	}
			if (m_isShowGridView) {
	            ShowPopMenu(!m_isShowGridView);
	    		m_isShowGridView = !m_isShowGridView;
	    	}
			
			CBlockPicCur block = (CBlockPicCur)SwitchBlock(R.layout.cstock_piccur, R.id.c_block);
	    	block.InitPicCur(m_blockBack, isLevel2);
	    	block.InitData();
	    	block.SetGoods(m_goods);
	    	
	    	CheckIsBk(block);
	    	AddBlock(block); 
		}
	}
	
	protected void OnL2PicCurEvent() {
		OnPicCurEvent(true);
	}

	/**
	 * Always switches to a new order-count block; no permission check is made here.
	 */
	protected void OnTigerEvent() {
		if (m_isShowLevel2GridView) {
            m_isShowLevel2GridView = !m_isShowLevel2GridView;
            ShowLevel2PopMenu(m_isShowLevel2GridView);
    	}
		if (m_isShowGridView) {
            ShowPopMenu(!m_isShowGridView);
    		m_isShowGridView = !m_isShowGridView;
    	}
		
		CBlockOrderCount block = (CBlockOrderCount)SwitchBlock(R.layout.cstock_ordercount, R.id.c_block);
    	block.InitOrderCount(m_blockBack);
    	block.InitData();
		block.SetGoods(m_goods);
		
    	CheckIsBk(block);
    	AddBlock(block); 
	}

	protected void OnCPXEvent() {	
		OnCPXEvent(true);
	}
	
	/**
	 * isKLine true sets K-line type 0 and false sets 1. A reused chart has m_bSocketed cleared;
	 * both paths then run InitPicHis with type 2 and rebuild the chart's menu bar.
	 */
	protected void OnCPXEvent(boolean isKLine) {
		if (m_isShowGridView) {
            ShowPopMenu(!m_isShowGridView);
    		m_isShowGridView = !m_isShowGridView;
    	}
		CBlockPicHis block;
		if (this instanceof CBlockPicHis) {
			block = (CBlockPicHis)this;
			if (isKLine)
				block.m_nKLineType = 0;
			else
				block.m_nKLineType = 1;
			block.m_bSocketed = false;
		}
		else {
			block = (CBlockPicHis)SwitchBlock(R.layout.cstock_pichis, R.id.c_block);
			if (isKLine)
				block.m_nKLineType = 0;
			else
				block.m_nKLineType = 1;
			block.setBackgroundColor(CGlobal.g_rgbBackGround);
		}
		block.InitPicHis(m_blockBack, (byte)2);
    	block.SetGoods(m_goods);
    	
    	CheckIsBk(block);
    	block.SetMenuBar();
    	BeforeDelete();
    	AddBlock(block);
	}

	/**
	 * Always opens a new five-level quote block; SetGoods is called both before and after
	 * SetContentView.
	 */
	protected void OnQuote5Event() {
		CBlockQuote block = (CBlockQuote)SwitchBlock(R.layout.cstock_quote, R.id.c_block);
		block.InitQuote(m_blockBack);
		block.SetGoods(m_goods);
		block.SetContentView();
		block.SetGoods(m_goods);
		
		CheckIsBk(block);
		AddBlock(block); 
	}

	protected void OnQuote10Event() {
		if (m_isShowLevel2GridView) {
            m_isShowLevel2GridView = !m_isShowLevel2GridView;
            ShowLevel2PopMenu(m_isShowLevel2GridView);
    	}
		if (m_isShowGridView) {
            ShowPopMenu(!m_isShowGridView);
    		m_isShowGridView = !m_isShowGridView;
    	}
		
		// Without Level-2 permission, memo type 219 is shown and no block is switched.
		if (!CGlobal.HasL2Permission())
		{
			int nMemoType = 219;
			getExpiryTip(nMemoType, 0, "");
		}
		else
		{
			CBlockQuoteL2 block = (CBlockQuoteL2)SwitchBlock(R.layout.cstock_quotel2, R.id.c_block);
			block.InitQuoteL2(m_blockBack);
			block.InitData();
			block.SetGoods(m_goods);
			
			CheckIsBk(block);
			AddBlock(block);
		}
	}
	
	/**
	 * Futures always get chart type 2. Without permission, bType picks the memo: 9→216, 10→217,
	 * 8→215, 12→221, 11→222, and any other value, including the futures 2, gives 0. With
	 * permission the chart is initialised first with defaults and then with bType.
	 */
	protected void OnLevel2Event(byte bType) {
		if (m_isShowLevel2GridView) {
            m_isShowLevel2GridView = !m_isShowLevel2GridView;
            ShowLevel2PopMenu(m_isShowLevel2GridView);
    	}
		if (m_isShowGridView) {
            ShowPopMenu(!m_isShowGridView);
    		m_isShowGridView = !m_isShowGridView;
    	}
		
		if (CGoods.IsGZQH(m_goods.m_nGoodsID)) {
			bType = 2;
		}
		
		if (!CGlobal.HasL2Permission())
		{
			int nMemoType = 0;
			if (bType == 9) {
				nMemoType = 216;
			} else if (bType == 10) {
				nMemoType = 217;
			} else if (bType == 8) {
				nMemoType = 215;
			} else if (bType == 12) {
				nMemoType = 221;
			} else if (bType == 11) {
				nMemoType = 222;
			}
			getExpiryTip(nMemoType, 0, "");
		}
		else
		{
			CBlockPicHis block = (CBlockPicHis)SwitchBlock(R.layout.cstock_pichis, R.id.c_block);
			block.InitPicHis(m_blockBack);
			block.SetGoods(m_goods);
			block.setOrientation(LinearLayout.VERTICAL);
			block.InitPicHis(m_blockBack, bType);
			block.SetContentView();
			block.SetGoods(m_goods);
			
			CheckIsBk(block);
			block.SetMenuBar();
			AddBlock(block);
		}
	}
	
	/**
	 * Clears the goods' pending-tip flag, then starts a memo block sized like this one and owned
	 * by it, passing the memo type and content on unchanged.
	 */
	protected void getExpiryTip(int nMemoType, int nSubType, String strContent)
	{
		// 这里需要clear掉是否需要显示提示信息的标志位
		if (m_goods.m_isNeedShowTip)
			m_goods.m_isNeedShowTip = false;
		
		CBlockMemo block = new CBlockMemo(getContext());
		block.setLayoutParams(getLayoutParams());
		
		block.initMemo(this, nMemoType, nSubType, strContent);
		
		block.RequestData();
	}
	
	/**
	 * GetPrevGoods updates this block's group first, so OnGoodsChange can pass it on to the
	 * displayed block.
	 */
	protected CGoods OnPrevGoods() {
		CGoods goods = GetPrevGoods();
		OnGoodsChange(goods);
		return goods;
	}
			
	/**
	 * Applies the new goods to whatever block the stock manager currently shows. A sector, a
	 * positive group or -14 copies the group; other groups leave the target's own. A null goods or
	 * non-CBlockGoods target does nothing.
	 */
	protected void OnGoodsChange(CGoods goods) {
		CBlock block = CStockManager.stock.m_block;
		if (block != null && goods != null && block instanceof CBlockGoods) {
			if (goods.IsBK()) {
				((CBlockGoods)block).m_sGroup = m_sGroup;
		    	((CBlockGoods)block).m_strGroup = m_strGroup;
			}
			else if (m_sGroup > 0) {
				((CBlockGoods)block).m_sGroup = m_sGroup;
		    	((CBlockGoods)block).m_strGroup = m_strGroup;
			}
			else if (m_sGroup == -14) {				
				((CBlockGoods)block).m_sGroup = m_sGroup;
		    	((CBlockGoods)block).m_strGroup = "创业板";
			}
			// Only the id and name are carried into a fresh CGoods; clearing m_bSocketed makes
			// RequestData show the progress dialog.
			block.SetGoods(new CGoods(goods.m_nGoodsID, goods.m_strName));
	    	block.m_bSocketed = false;

	    	block.SetMenuBar();
	    	block.RequestData();
		}
	}

	/**
	 * Returns null unless the previous block is a grid. For a sector the group becomes the negated
	 * goods group when the grid group is 18, else the negated grid group, e.g. grid 5 gives -5.
	 * Otherwise the test uses the old m_sGroup: positive takes the grid group and its name from
	 * g_pstrGroupName, and -14 takes the grid group with "创业板".
	 */
	protected CGoods GetPrevGoods() {
		CGoods goods = null;
		if (m_blockBack instanceof CBlockGrid) {
			CBlockGrid grid = (CBlockGrid)m_blockBack;
			goods = grid.GetPrevGoods();
			if (goods.IsBK()) {
				m_sGroup = (short) (grid.m_sGroup == 18 ? - goods.m_sGroup : -grid.m_sGroup);
				m_strGroup = goods.m_strName;
			}
			else if (m_sGroup > 0) {
				m_sGroup = (short)grid.m_sGroup;
		    	m_strGroup = CGlobal.g_pstrGroupName[m_sGroup];
			}
			else if (m_sGroup == -14) {
				m_sGroup = (short)grid.m_sGroup;
		    	m_strGroup = "创业板";
			}			
		}
		return goods;
	}

	/**
	 * Same group rules as GetPrevGoods, applied to the grid's next goods.
	 */
	protected CGoods GetNextGoods() {
		CGoods goods = null;
		if (m_blockBack instanceof CBlockGrid) {
			CBlockGrid grid = (CBlockGrid)m_blockBack;

			goods = grid.GetNextGoods();
			if (goods.IsBK()) {
				m_sGroup = (short) (grid.m_sGroup == 18 ? - goods.m_sGroup : -grid.m_sGroup);
				m_strGroup = goods.m_strName;
			}
			else if (m_sGroup > 0) {
				m_sGroup = (short)grid.m_sGroup;
		    	m_strGroup = CGlobal.g_pstrGroupName[m_sGroup];
			}
			else if (m_sGroup == -14) {
				m_sGroup = (short)grid.m_sGroup;
		    	m_strGroup = "创业板";
			}
		}
		return goods;
	}

	/**
	 * Like OnPrevGoods, the group is updated before the displayed block is told about the change.
	 */
	protected CGoods OnNextGoods() {
		CGoods goods = GetNextGoods();	
		OnGoodsChange(goods);
		return goods;
	}
		
	/**
	 * Returns the e_scrollcontent ScrollView emptied of its children, ready for new content, or
	 * null when the layout has none.
	 */
	public ScrollView getScrollView() {
		ScrollView rScrollContent = (ScrollView) getViewById(R.id.e_scrollcontent);
	    if (rScrollContent == null) {
        	rScrollContent = null;
	    }
	    else {
	    	rScrollContent.removeAllViews();
	    }
	    
	    return rScrollContent;
	}
	
	/**
	 * Reports every menu id as handled while doing nothing; subclasses override it to act.
	 */
	public boolean OnMenuEvent(int menuId)
	{
		return true;
	}
	
	protected void OnInput(String strInput) {
		super.OnInput(strInput);
	}
	
	protected void OnKeyDown(int keyCode) {
		super.OnKeyDown(keyCode);
	}
	
	/**
	 * The pop-up is rebuilt because its entries depend on the goods: sector, index, futures, HK
	 * and favourites membership.
	 */
	public void SetGoods(int nGoodsID) {
		super.SetGoods(nGoodsID);
		InitPopMenu(0);
	}
	
	/**
	 * Same rebuild for the CGoods overload used by the menu handlers.
	 */
	protected void SetGoods(CGoods goods) {
		super.SetGoods(goods);
		InitPopMenu(0);
	}

	/**
	 * Does nothing when no menu bar has been found yet.
	 */
	public void ClearMenuBar() {
		if (m_MenuBar != null) {
			m_MenuBar.RemoveAllBar();
			// 以下要将所有的RelativeBar对象赋值为null，否则下次还是从内存中复制上次的MenuBar内容
			m_rlHome = null;
			m_rlQuote = null;
			m_rlPicHis = null;
			m_rlPicCur = null;
			m_rlPicKline = null;
			m_rlL2Quote10 = null;
			m_rlLevel2 = null;
			m_rlMenu = null;
			m_rlPicHis9 = null;
			m_rlPicHis10 = null;
			m_rlPicHis8 = null;
			m_rlBKDetail = null;
			m_rlL2Tiger = null;
		}
	}
	
	/**
	 * Passes this block's group to the target: copied for a sector or a positive group, with the
	 * name fixed to "创业板" for -14, and otherwise the target keeps its own. The target's pop-up is
	 * then rebuilt; null target or goods skip both steps.
	 */
	protected void CheckIsBk(CBlockGoods block) {
		if (block != null && block.m_goods != null) {
			if (block.m_goods.IsBK()) {
				block.m_sGroup = m_sGroup;
				block.m_strGroup = m_strGroup;
			}
			else if (m_sGroup > 0) {
				block.m_sGroup = m_sGroup;
				block.m_strGroup = m_strGroup;
			}
			else if (m_sGroup == -14) {				
				block.m_sGroup = m_sGroup;
				block.m_strGroup = "创业板";
			}
			block.InitPopMenu(0);
		}
	}
	
	/**
	 * Open funds, goods id 0 and CBlockListInfo use the base class menu bar. Otherwise the bar is
	 * looked up once or cleared, and buttons are added in order, with home first and menu last.
	 */
	public boolean SetMenuBar() {		
		if (m_goods.IsOpenFund() || m_goods.m_nGoodsID == 0 || this instanceof CBlockListInfo) {
			super.SetMenuBar();
			return true;
		}
        if (m_MenuBar == null) {
        	m_MenuBar = (CMenuBar)getViewById(R.id.c_menubar);
        	if (m_MenuBar != null) {
        		m_MenuBar.setBackgroundResource(R.drawable.mbar);
        	}
        }
        else {
        	ClearMenuBar();
        }

        if (m_rlHome == null) {
	        m_rlHome = addRelativeBar(R.drawable.home, "首页");
	        m_rlHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OnHomePage();
				}
			});
        }

        boolean isGZQH = CGoods.IsGZQH(m_goods.m_nGoodsID);
        boolean isHK = CGoods.IsHK(m_goods.m_nGoodsID);
        
        // Futures, HK goods, or no Level-2 menu give the basic bar: chart, intraday and quote.
        if (isGZQH || isHK || !CGlobal.isNeedL2Menu()) {
			if (m_rlPicHis == null) {
				m_rlPicHis = addRelativeBar(R.drawable.caopanxian, "操盘线");
				m_rlPicHis.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					    OnCPXEvent();
					}
				});
			}
			
			if (m_rlPicCur == null) {
				m_rlPicCur = addRelativeBar(R.drawable.zoushi, "走势");
				m_rlPicCur.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					    OnPicCurEvent(false);
					}
				});
			}
			
			if (m_rlQuote == null) {
				m_rlQuote = addRelativeBar(R.drawable.hangqing, "行情");
				m_rlQuote.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					    OnQuote5Event();
					}
				});
			}			
		}
        else {
			// 分时
			if (m_rlLevel2 == null) {
				m_rlLevel2 = addRelativeBar(R.drawable.xfxby, "L2分时");
				m_rlLevel2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						OnL2PicCurEvent();
					    v.setPressed(false);
					}
				});
			}

			// 资金博弈
			if (m_rlPicHis == null) {
				m_rlPicHis = addRelativeBar(R.drawable.xzjby, "L2分析");
				m_rlPicHis.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					    OnLevel2Event((byte)9);
					    v.setPressed(false);
					}
				});
			}
	
			// 买卖十档
			if (m_rlL2Quote10 == null && !CGoods.IsZS(m_goods.m_nGoodsID) && !m_goods.IsBK()) {
				m_rlL2Quote10 = addRelativeBar(R.drawable.x10quote, "L2十档");
				m_rlL2Quote10.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					    OnQuote10Event();
					    v.setPressed(false);
					}
				});
			}
			else {
				// 板块细节
				if (m_rlBKDetail == null 
					&& m_goods.IsBK()
					&& m_sGroup != 12
					&& m_sGroup != -12
					&& m_sGroup != 13
					&& m_sGroup != -13) {
					m_rlBKDetail = addRelativeBar(R.drawable.xdetail, "细节");
			        m_rlBKDetail.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
					    	if (m_isShowGridView) {
					            ShowPopMenu(!m_isShowGridView);
					    		m_isShowGridView = !m_isShowGridView;
					    	}	
							HideSubTitle();
					    	CBlockGrid block = (CBlockGrid)SwitchBlock(R.layout.cstock_grid, R.id.c_block);
					    	block.InitGrid(m_blockBack, m_sGroup, m_strGroup, (short)42);	
					    	AddBlock(block);
					    	v.setPressed(false);
						}
			        });					
				}
			}

			// 龙虎看盘
			if (m_rlL2Tiger == null) {
				m_rlL2Tiger = addRelativeBar(R.drawable.xlhkp, "龙虎");
				m_rlL2Tiger.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					    OnTigerEvent();
					    v.setPressed(false);
					}
				});
			}	
		}
		
		// The menu button toggles the pop-up and always comes last.
		if (m_rlMenu == null) {
	        m_rlMenu = addRelativeBar(R.drawable.bar_menu, "菜单");
	        m_rlMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShowPopMenu(!m_isShowGridView);
					m_isShowGridView = !m_isShowGridView;
					
					v.setPressed(false);
				}
			});
		}
        
        return true;
	}

	public void OnDestroy() 
	{
		// The base teardown runs first; then the menu grid and the listed buttons are detached and
		// nulled so later calls see them as absent.
		super.OnDestroy();
		
		if (m_menuGridView != null) {
			m_menuGridView.removeAllViewsInLayout();
			removeView(m_menuGridView);
			m_menuGridView = null;
		}
		
		if (m_rlMarket != null) {
			m_rlMarket.removeAllViewsInLayout();
			removeView(m_rlMarket);
			m_rlMarket = null;
		}
		
		if (m_rlMenu != null) {
			m_rlMenu.removeAllViewsInLayout();
			removeView(m_rlMenu);
			m_rlMenu = null;
		}
		
		if (m_rlQuote != null) {
			m_rlQuote.removeAllViewsInLayout();
			removeView(m_rlQuote);
			m_rlQuote = null;
		}
		
		if (m_rlPicCur != null) {
			m_rlPicCur.removeAllViewsInLayout();
			removeView(m_rlPicCur);
			m_rlPicCur = null;
		}
		
		if (m_rlPicHis != null) {
			m_rlPicHis.removeAllViewsInLayout();
			removeView(m_rlPicHis);
			m_rlPicHis = null;
		}
		
		if (m_rlPicKline != null) {
			m_rlPicKline.removeAllViewsInLayout();
			removeView(m_rlPicKline);
			m_rlPicKline = null;
		}
	}
	
	/**
	 * Adapter for the Level-2 grid that reads m_level2GridViewItem of the enclosing block live, so
	 * it needs no refresh when the list is refilled.
	 */
	public class Level2GridViewList extends	BaseAdapter {

		Context m_context = null;
	    public Level2GridViewList(Context context) {
	    	m_context = context;
	    }
		
		public int getCount() {
			return m_level2GridViewItem.size();
		}

		/**
		 * Returns the boxed drawable id of the entry; it throws for positions outside the list.
		 */
		public Object getItem(int position) {
			int nItem = 0;
			HashMap<String, Object> map = m_level2GridViewItem.get(position);

			nItem = (Integer)map.get("item_id");
			return nItem;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new TextView on every call, with the icon above the centred size-13 text and
		 * the entry's listener attached. A position past the end returns null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Drawable rdraw = null;
			TextView rTextView = null;

			if (position >= m_level2GridViewItem.size())
				return rTextView;

			HashMap<String, Object> map = m_level2GridViewItem.get(position);

			rTextView = new TextView(getContext());
			rdraw = m_context.getResources().getDrawable((Integer)map.get("item_id"));
			if (rTextView != null) {
				rTextView.setCompoundDrawablesWithIntrinsicBounds(null, rdraw,
						null, null);
			}
			rTextView.setTextColor(CGlobal.g_rgbText);
			rTextView.setGravity(Gravity.CENTER);
			rTextView.setTextSize(13);
			rTextView.setText((String)map.get("item_name"));
			Object obj = map.get("item_listener");
			if (obj != null) {
				rTextView.setOnClickListener((OnClickListener)obj);
			}

			return rTextView;
		}

	}
}
