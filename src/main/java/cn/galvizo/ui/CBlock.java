/*
 * Acts as the base page ("block") of a stock-quote app: each page is a LinearLayout that finds its
 * title, menu bar, scrolling ticker and frame views either in its own tree or in the Activity.
 * Menu items and typed shortcuts move to other pages by asking CStockManager.stock to SwitchBlock
 * a layout and then AddBlock the result, and m_blockBack links pages into a back chain. Network
 * work runs on a CThreadSocket that holds this block. The block supplies packet writers, readers
 * and lengths for login, registration, info pop-ups, the ticker and ad images. Results read on the
 * socket thread reach the UI only through m_handler.post. Screen metrics, market time and the
 * ticker list are static and shared by every block.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CMenuBar;
import cn.galvizo.ctrl.CScrollTextView;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.ctrl.CTitleBar;
import cn.galvizo.ctrl.ymEditBox;
import cn.galvizo.ctrl.ymListView;
import cn.galvizo.data.CGoods;
import cn.galvizo.data.CGoodsName;
import cn.galvizo.data.CInfo;
import cn.galvizo.data.DataWriter;
import cn.galvizo.data.LocalData;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// 所有页面Block的基类
public class CBlock extends LinearLayout {
	// 静态属性，用于记录颜色值
	protected static int CBarColorRed = 1;
	protected static int CBarColorBlue = 2;
	protected static int CBarColorGray = 3;

	protected static int m_nWidthLogo = 0;

	// 画笔
	protected Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Default screen size; Size() overwrites both on every onSizeChanged. They are static, so the
	 * block sized most recently sets them for all blocks, and WriteDownLoadImgData sends the width
	 * to the server as a short.
	 */
	public static int m_nScreenWidth = 320;
	public static int m_nScreenHeight = 355;
	/**
	 * Recomputed in Size() from the font's bottom minus top. It is also the starting value of
	 * m_nYOffset and the threshold that CThreadInfoScroll compares the offset against.
	 */
	public static float m_nLineHeight = 26;
	public static int m_nLineHeightNum = 2;
	/**
	 * Sent to the server as a single byte in WriteRollInfoData, so only values up to 255 survive
	 * intact.
	 */
	public static int m_nLinesPerPage = 20;
	// 上次的市场时间
	public static int s_LastMarketTime = 0;
	/**
	 * Set from each info packet in ReadInfoData, with s_LastMarketTime keeping the previous value.
	 * checkOpen compares the open/closed state of the two to detect the market opening.
	 */
	public static int s_MarketTime = 0; // 市场时间(HHMMSS)

	protected static String m_strMainInfoTitle;
	protected static String m_strMainInfoText;
	/**
	 * Only read in this class: ReadLogin clears m_bFreeVersion when this is 0 or 1 and sets it for
	 * any other value.
	 */
	protected static short m_sIsTest;

	protected Vector m_vMainInfoText;
	protected Vector m_vMainInfoTitle;

	protected CMenuBar m_MenuBar = null;

	protected CTitleBar m_titBar = null;
	protected CSubTitleBar m_SubTitleBar = null;
	// 等待提示
	protected ProgressDialog m_progress = null;
	/**
	 * Created on the thread that constructs the block. Socket-thread readers such as ReadLogin and
	 * ReadRegisterData post every dialog and progress change through it.
	 */
	protected Handler m_handler = new Handler();

	// 滚动条相关
	protected CScrollTextView m_scrollview = null;
	/**
	 * Text that RequestData puts in the spinner while a request is outstanding; subclasses may
	 * replace it.
	 */
	protected String m_strRequestInfo = "正在请求数据...";
	// 当前选择的证券
	protected CGoods m_goods = new CGoods();
	protected boolean m_bCanSetGoods = false;// 是否在显示之前就要设置当前证券
	protected boolean m_bOutofTest = false;
	protected String m_strOutofTest = "";

	/**
	 * While true, StartSocket returns at once and RequestData shows no spinner. DisConnected and
	 * OnStopUpdate set it; checkOpen clears it before re-requesting when the market opens.
	 */
	public boolean m_bSocketed = false;
	/**
	 * Lets StartSocket start one thread even when GetDataType returns 0. It is cleared as soon as
	 * it is used, so it must be set again before each such request.
	 */
	public boolean m_bJustIO = false;

	public boolean m_bNeedToUpdateZXG = false;

	/**
	 * Set once WriteLogin has written the login packet, and cleared when a login or registration
	 * reply is read.
	 */
	public boolean m_bDoLogin = false;
	boolean m_bShowScroll = false;

	/**
	 * CThread5Second checks that it is still the thread stored here before calling On5Second.
	 * Starting a new one or clearing this field therefore cancels a pending call.
	 */
	protected CThread5Second m_thread5Second = null;
	protected boolean m_bShowMainInfo = false;
	protected int m_nMainInfoGoodsID = 0;

	protected Animation m_animation;
	protected RelativeLayout m_rlHome = null;

	protected RelativeLayout m_rlOptional = null;
	protected RelativeLayout m_rlMarket = null;
	protected RelativeLayout m_rlInfo = null;
	protected RelativeLayout m_rlJY = null;
	protected RelativeLayout m_rlSystem = null;

	public TextView m_CxgpView = null;

	protected boolean m_bNumButton = false;
	protected boolean m_bCanNegative = false;
	protected boolean m_bKeyboard = false;
	protected boolean m_bShowKBButton = true;
	/**
	 * On a search block, OnInput stores 3 here for numeric input with an "HK" prefix and -1 for
	 * everything else.
	 */
	protected byte m_bSearchStation = -1;

	/**
	 * The layout is not yet attached when the constructor runs, so getViewById usually finds the
	 * frame through the Activity rather than this view's own children.
	 */
	public CBlock(Context context) {
		super(context);
		m_frame = (ViewGroup) getViewById(R.id.frame);
		setId(R.id.c_block);
	}

	/**
	 * Unlike the other two constructors, this inflation constructor does not set the c_block id.
	 */
	public CBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_frame = (ViewGroup) getViewById(R.id.frame);
	}

	/**
	 * Order matters. BeforeDelete first stops the socket thread and removes the spinner and the
	 * inline edit box, then the ticker and the proxy dialog are shut down. Clearing the static ad
	 * bitmap lets the next StartLoadInfo fetch the ad image again.
	 */
	protected void Destroy() {
		BeforeDelete();
		if (m_scrollview != null)
			m_scrollview.stopScroll();
		if (m_NetworkDialog != null) {
			m_NetworkDialog.cancel();
			m_NetworkDialog = null;
		}
		m_rAdImg = null;
	}

	/**
	 * this(context) already looks up the frame and sets the id; they are set again after the back
	 * page is stored.
	 */
	public CBlock(Context context, CBlock blockBack) {
		this(context);
		m_blockBack = blockBack;
		m_frame = (ViewGroup) getViewById(R.id.frame);
		setId(R.id.c_block);
	}

	/**
	 * Each view field is looked up only while it is still null, so a second call keeps the
	 * existing references. SetMenuBar runs only on the call that first tries to find the menu bar.
	 */
	public void InitBlock() {
		// 实例化Handler
		if (m_handler == null)
			m_handler = new Handler();
		// 实例化CMenuBar
		if (m_MenuBar == null) {
			m_MenuBar = (CMenuBar) getViewById(R.id.c_menubar);
			if (m_MenuBar != null)
				m_MenuBar.setBackgroundResource(R.drawable.mbar); // 设置菜单背景图片
			SetMenuBar();
		}
		if (m_titBar == null)
		{
			m_titBar = (CTitleBar)getViewById(R.id.cstock_title);}
		if (m_SubTitleBar == null)
		{
			m_SubTitleBar = (CSubTitleBar)getViewById(R.id.cstock_subtitle);}
		// 实例化ProgressDialog
		InitProgressDialog();
		if (m_frame == null)
			m_frame = (ViewGroup) getViewById(R.id.frame);
		// 设置标题样式
		m_TitleView = (TextView) getViewById(R.id.title_text);

		m_CxgpView = (TextView) getViewById(R.id.title_cxgp);
		if (m_CxgpView != null) {
			m_CxgpView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (CGlobal.m_bLogined)
						ShowSearchDialog();
				}
			});
		}
		m_logoImg = (ImageView) getViewById(R.id.title_logo);
		if (m_logoImg != null) {
			m_logoImg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ShowAbout();
				}
			});
		}
		// Measures the height of a 13-unit font into a shared global. Size() later resets the same
		// paint to g_FontSize, so this only fixes the small-font height.
		m_paint.setTextSize(13);
		CGlobal.g_fSmallFontHeight = m_paint.getFontMetrics().bottom
				- m_paint.getFontMetrics().top;

		// 设置滚动条样式
		m_scrollview = (CScrollTextView) getViewById(R.id.c_scroll);
		if (m_scrollview != null) {
			// A ticker that is already running shows the next item (GetNextRollInfo advances the
			// shared index); otherwise it shows the default slogan.
			if (m_scrollview.m_bisStarting)
				m_scrollview.setText(GetNextRollInfo());
			else
				m_scrollview.setText(m_strRollDefault);
			m_scrollview.setTextSize(17);
			m_scrollview.setBackgroundColor(CGlobal.g_rgbBackGround);

			// The context must be an Activity; getViewById makes the same cast.
			m_scrollview.init(((Activity) getContext()).getWindowManager());
			m_scrollview.startScroll();
			m_scrollview.setFocusable(false);
			// 设置监听事件
			m_scrollview.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A tap is ignored unless the shared ticker list is non-empty, the shared
					// index points inside it, and the view reports it has actually scrolled. This
					// keeps elementAt below in range.
					if (m_vRollInfo == null || m_vRollInfo.size() == 0
							|| m_nRollInfoId >= m_vRollInfo.size()
							|| m_nRollInfoId < 0
							|| !((CScrollTextView) v).m_bScrolled)
						return;
					// An add-watchlist page can veto leaving through checkSaveZXGOperation; the
					// base version always returns false.
					if (CBlock.this instanceof CBlockAddZXG) {
						if (checkSaveZXGOperation()) {
							return;
						}
					}
					((CScrollTextView) v).stopScroll();
					CInfo info = m_vRollInfo.elementAt(m_nRollInfoId);
					CBlockInfoText block = (CBlockInfoText) SwitchBlock(
							R.layout.cstock_infotext, R.id.c_block);
					// When the current page is itself an info text page, its own back page is
					// passed on. Opening another ticker item then returns to the same place
					// instead of stacking text pages.
					if (CBlock.this instanceof CBlockInfoText)
						block.InitInfoText(m_blockBack, m_vRollInfo,
								m_nRollInfoId, "操盘精灵");
					else
						block.InitInfoText(CBlock.this, m_vRollInfo,
								m_nRollInfoId, "操盘精灵");
					// The new page shares this page's CGoods object rather than a copy, so
					// SetGoods(int) on either page changes both.
					block.m_goods = m_goods;
					block.m_strTitle = info.m_strTitle;
					block.m_info = info;
					block.InitData();
					AddBlock(block);
				}
			});
		}
	}

	/**
	 * Three cases. With no dialog, or a hidden one and a key other than BACK, the dialog is shown.
	 * BACK with a visible dialog closes it and stops there. Otherwise nothing is shown. Every key
	 * not stopped is then fed to the inline edit box if there is one, else to the search dialog's
	 * box.
	 */
	public void OnSearchKeyDown(int nKeyCode, KeyEvent event) {
		if (m_SearchDialog == null || (!m_SearchDialog.isShowing() && nKeyCode != KeyEvent.KEYCODE_BACK)) {
			ShowSearchDialog();
		}
		// 当回退时关闭对话框
		else if (nKeyCode == KeyEvent.KEYCODE_BACK) {
			if (m_SearchDialog != null && m_SearchDialog.isShowing()) {
				m_SearchDialog.dismiss();
				m_SearchDialog = null;
				return;
			}
		}
		if (m_ymEditBox != null)
			OnYmEditBoxKeyEvent(this.m_ymEditBox, nKeyCode, event);
		else
			OnYmEditBoxKeyEvent(this.m_ymSearchBox, nKeyCode, event);
	}

	/**
	 * Only ACTION_DOWN counts, so each press adds one character. Digit codes map to '0'..'9' and
	 * letter codes to upper case, e.g. KEYCODE_B is KEYCODE_A+1 and becomes 'B'. DEL/CLEAR deletes
	 * and ENTER/DPAD_CENTER confirms; any other key is ignored.
	 */
	public void OnYmEditBoxKeyEvent(ymEditBox CEditBox, int nKeyCode,
			KeyEvent event) {

		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return;
		int nChar = -1;
		if (nKeyCode >= KeyEvent.KEYCODE_0 && nKeyCode <= KeyEvent.KEYCODE_9) {
			nChar = nKeyCode - KeyEvent.KEYCODE_0 + '0';
		} else if (nKeyCode >= KeyEvent.KEYCODE_A
				&& nKeyCode <= KeyEvent.KEYCODE_Z) {
			nChar = nKeyCode - KeyEvent.KEYCODE_A + 'A';

		}

		if ((nChar >= '0' && nChar <= '9') || (nChar >= 'a' && nChar <= 'z')
				|| (nChar >= 'A' && nChar <= 'Z')) {
			if (CEditBox != null)
				CEditBox.UpdateText(new String(new char[] { (char) nChar }));
		} else if (nKeyCode == KeyEvent.KEYCODE_DEL
				|| nKeyCode == KeyEvent.KEYCODE_CLEAR) {
			if (CEditBox != null)
				CEditBox.onDelete();
		}else if (nKeyCode == KeyEvent.KEYCODE_ENTER
				|| nKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (CEditBox != null)
				CEditBox.onOK();
		}
	}

	/**
	 * 搜索对话框
	 */
	protected ymEditBox m_ymEditBox = null;
	protected ymEditBox m_ymSearchBox = null;

	/**
	 * The dialog is built once and reused until OK, BACK or OnReSume sets m_SearchDialog to null;
	 * the next call then builds a new one.
	 */
	protected void ShowSearchDialog() {
		if (m_SearchDialog == null) {
			final ymEditBox textEntryView = ymEditBox.createEditBox(
					getContext(), 0, "", true);
			m_ymSearchBox = textEntryView;
			final EditText rEditText = textEntryView.getEditText();

			m_SearchDialog = new AlertDialog.Builder(CStock.m_instance)
					.setTitle("个股查询").setView(textEntryView)
					.setCancelable(true).create();
			// Returning true consumes every key, so the EditText never edits itself. Text arrives
			// only through OnSearchKeyDown and ymEditBox.UpdateText.
			rEditText.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					OnSearchKeyDown(keyCode, event);
					return true;
				}
			});

			// Submits automatically when the text reaches 4 letters or 6 digits. Typing "600000"
			// confirms on the sixth digit, while a 5-digit or mixed 6-character entry waits for
			// OK.
			rEditText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString() != null && s.toString().length() == 4) {
						if (CGlobal.IsAllText(s.toString()))
							textEntryView.onOK();
					} else if (s.toString() != null
							&& s.toString().length() == 6) {
						if (CGlobal.IsAllNum(s.toString()))
							textEntryView.onOK();
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {

				}
			});

			textEntryView.setOnOkClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Input is capped at 6 characters, both by the filter and by the substring
					// below. The query goes to whichever block the manager holds as current, which
					// is not necessarily this one. The dialog is then discarded so the next search
					// starts empty.
					rEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							6) });
					String strText = rEditText.getText().toString();
					// 如果文本长度大于6 需要去掉多余的字符
					if (strText.length() > 6)
						strText = strText.substring(0, 6);
					// 执行搜索功能

					if (CStock.m_Manager != null && strText != null
							&& strText.length() > 0) {
						if (CStock.m_Manager.m_block != null)
							CStock.m_Manager.m_block.OnInput(strText);
					}
					m_SearchDialog.dismiss();
					m_SearchDialog = null;
				}
			});
		}
		m_SearchDialog.show();
	}

	/**
	 * 关于本软件说明
	 */
	protected void ShowAbout() {
		// The help link lives inside the inflated view, so its listener is attached after the
		// dialog is created. Tapping it closes this dialog and opens the help text.
		final View textEntryView = LayoutInflater.from(CStock.m_instance).inflate(R.layout.cstock_about, null);
		
		final AlertDialog dlg = new AlertDialog.Builder(CStock.m_instance)
		.setTitle("关于本软件")
		.setView(textEntryView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {					
				dialog.dismiss();
			}
		}).create();
        dlg.show();	
        final TextView rBtnHelp = (TextView) textEntryView.findViewById(R.id.e_btnhelp);
        rBtnHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				ShowAlert("软件帮助",GetHelpString(),"确定");
			}
		 });
	}
	// 读取软件帮助文本
	protected String GetHelpString() {
		// Reads the raw help resource into a buffer sized by available(), decodes it as GB2312 and
		// removes every '\r', so CRLF line ends become single newlines.
		String helpString = "";
		InputStream is = getResources().openRawResource(R.raw.rjsm);
		byte[] buffer = null;

		try {
			buffer = new byte[is.available()];
			is.read(buffer);
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e3) {
			}
		}
		try {
			helpString = new String(buffer, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		helpString = helpString.replace("\r", "");
		return helpString;
	}

	/**
	 * 设置标题
	 * 
	 * @param strTitle
	 *            标题文字
	 */
	public void SetTitleView(String strTitle) {
		// Looks the title view up again on each call instead of trusting the cached field.
		m_TitleView = (TextView) getViewById(R.id.title_text);
		if (m_TitleView != null)
			m_TitleView.setText(strTitle);
	}

	public void SetLayoutId(int layoutId) {
		m_nLayoutId = layoutId;
	}

	public int getLayoutId() {
		return m_nLayoutId;
	}
	/**
	 * 重画标题
	 */
	public void ReSetTitle() {
	}

	
	/**
	 * 从旧的Block恢复返回页面、当前证券以及搜索对话框
	 * 
	 * @param oldBlock
	 */
	public boolean OnReSume(CBlock oldBlock) {
		// Returns false only for a null old block. Otherwise it takes over the old back link and
		// current security; SetGoods also runs InitData. An open search dialog on the old block is
		// closed and a fresh one opened here, so its callbacks refer to this block.
		if (oldBlock == null)
			return false;
		m_blockBack = oldBlock.m_blockBack;
		SetGoods(oldBlock.GetGoods());
		if (oldBlock.m_SearchDialog != null) {
			oldBlock.m_SearchDialog.dismiss();
			oldBlock.m_SearchDialog = null;
			ShowSearchDialog();
		}
		return true;
	}

	// 设置动画
	// direct==0时播放移出动画 为1时播放移入动画
	public void load_start_Animation(CBlock block, int direct) {
		// 0 plays the slide-out animation and 1 the slide-in; any other value does nothing.
		if (direct == 0) {
			m_animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.push_right_out_layout);
			block.startAnimation(m_animation);
			block.requestFocus();
		} else if (direct == 1) {
			m_animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.push_right_in_layout);
			block.startAnimation(m_animation);
			block.requestFocus();
		}
	}

	/**
	 * Does nothing while the network flag is off. The spinner appears only if StartSocket leaves
	 * m_bSocketed false. Cancelling the spinner stops the socket thread (see InitProgressDialog).
	 */
	public void RequestData() {
		if (CThreadSocket.s_bNetworkAviable) {
			StartSocket(); // 请求数据
			if (!m_bSocketed) {
				if (m_progress == null)
					InitProgressDialog();
				m_progress.setMessage(m_strRequestInfo);
				m_progress.show();
			}
		}
	}

	public void SetBlockBack(CBlock blockback) {
		m_blockBack = blockback;
	}

	/**
	 * Searches this view's subtree first and then the whole Activity window, so a view of another
	 * block with the same id can be returned if this block lacks one.
	 */
	public View getViewById(int id) {
		View rResult = findViewById(id);
		if (rResult == null)
			rResult = ((Activity) getContext()).findViewById(id);
		return rResult;
	}

	/**
	 * Created only once per block. BACK cancels it, which dismisses it and stops the socket
	 * thread, so cancelling also abandons the request.
	 */
	protected void InitProgressDialog() {
		if (m_progress == null) {
			// 创建等待提示框
			m_progress = new ProgressDialog(getContext());
			m_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_progress.setIndeterminate(true);// 设置进度条是否为不明确
			m_progress.setCancelable(true);// 是否按返回键取消
			m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (dialog != null)
						dialog.dismiss();
					if (m_progress != null)
						m_progress.dismiss();
					StopSocket();
				}
			});
		}
	}

	protected ListView createOneListView() {
		ListView listview = new ListView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		listview.setLayoutParams(params);
		listview.setBackgroundColor(CGlobal.g_rgbBackGround);
		return listview;
	}

	/**
	 * Inflates the draggable list from the cdrag_listview layout and gives it full-size params and
	 * the app background colour.
	 */
	protected ymListView createOneymListView() {
		ymListView listview = (ymListView) CStock.m_instance.getLayoutInflater().inflate(R.layout.cdrag_listview, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		listview.setLayoutParams(params);
		listview.setBackgroundColor(CGlobal.g_rgbBackGround);
		return listview;
	}

	/**
	 * This variant uses TOP gravity and fixed 2-unit margins; the overload below uses CENTER
	 * gravity and caller-given top and bottom margins.
	 */
	protected TextView createOneSubTitle(String strName) {
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f; // 设置权重
		params.gravity = Gravity.TOP; // 设置重力位置
		params.topMargin = 2;
		params.leftMargin = 2;
		params.rightMargin = 2;
		params.bottomMargin = 2;

		TextView rTextView = new TextView(getContext(), null,
				R.attr.subtitle_style);
		rTextView.setLayoutParams(params);
		rTextView.setGravity(Gravity.CENTER);
		rTextView.setTextSize(CGlobal.g_FontSize);
		rTextView.setTextColor(CGlobal.g_rgbText);
		rTextView.setText(strName);
		rTextView.setPadding(0, 3, 0, 3);

		return rTextView;
	}

	protected TextView createOneSubTitle(String strName, int nTop, int nBottom) {
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f; // 设置权重
		params.gravity = Gravity.CENTER; // 设置重力位置
		params.topMargin = nTop;
		params.leftMargin = 1;
		params.rightMargin = 1;
		params.bottomMargin = nBottom;

		TextView rTextView = new TextView(getContext(), null,
				R.attr.subtitle_style);
		rTextView.setLayoutParams(params);
		rTextView.setGravity(Gravity.CENTER);
		rTextView.setTextSize(CGlobal.g_FontSize);
		rTextView.setTextColor(CGlobal.g_rgbText);
		rTextView.setText(strName);
		rTextView.setPadding(0, 3, 0, 3);

		return rTextView;
	}

	/**
	 * Always returns true. addRelativeBar returns null without a menu bar, hence the outer check
	 * before setOnClickListener.
	 */
	protected boolean SetHomeMenuBar() {
		if (m_MenuBar != null) {
			RelativeLayout rHome = addRelativeBar(R.drawable.caidan, "首页");
			rHome.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					OnHomePage();
				}
			});
		}
		return true;
	}

	protected boolean SetHelpMenuBar() {
		if (m_MenuBar != null) {
			addRelativeBar(R.drawable.caidan, "帮助");
		}
		return true;
	}

	// 行情显示页面底边菜单
	protected boolean SetQutoMenuBar() {
		// Group codes 12, 11 and 13 are passed to InitGrid as they stand, with this page as the
		// back page.
		if (m_MenuBar != null) {
			RelativeLayout rZXG = addRelativeBar(R.drawable.caidan, "自选");
			rZXG.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockGrid block = (CBlockGrid) SwitchBlock(
							R.layout.cstock_grid, R.id.c_block);
					block.InitGrid(CBlock.this, (short) 12, "",
							(short) 0);
					AddBlock(block);
				}
			});
			RelativeLayout rRank = addRelativeBar(R.drawable.caidan, "排名");
			rRank.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockList blocklist = createBlockList();
					blocklist.SetZDPMSubTitle(R.drawable.zdpm);
				}
			});
			RelativeLayout rMarket = addRelativeBar(R.drawable.caidan, "大盘");
			rMarket.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockGrid block = (CBlockGrid) SwitchBlock(
							R.layout.cstock_grid, R.id.c_block);
					block.InitGrid(CBlock.this, (short) 11, "",
							(short) 0);
					AddBlock(block);
				}
			});
			RelativeLayout rBrowse = addRelativeBar(R.drawable.caidan, "浏览");
			rBrowse.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockGrid block = (CBlockGrid) SwitchBlock(
							R.layout.cstock_grid, R.id.c_block);
					block.InitGrid(CBlock.this, (short) 13, "", (short) 0);
					AddBlock(block);
				}
			});
		}
		return true;
	}

	// 基本方法
	protected boolean SetSubTitleBar() {

		return true;
	}

	/**
	 * On the first call it only finds the bar, and returns early if there is none. On later calls
	 * the five item fields are cleared so all five items are built and appended again through
	 * addRelativeBar.
	 */
	protected boolean SetMenuBar() {
		if (m_MenuBar == null) {
			m_MenuBar = (CMenuBar) getViewById(R.id.c_menubar);
			if (m_MenuBar == null)
				return true;
			m_MenuBar.setBackgroundResource(R.drawable.mbar); // 设置菜单背景图片
		} else {
			m_rlOptional = null;
			m_rlMarket = null;
			m_rlInfo = null;
			m_rlJY = null;
			m_rlSystem = null;
		}

		if (m_rlOptional == null) {
			m_rlOptional = addRelativeBar(R.drawable.zixuan, "自选");

			m_rlOptional.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (CBlock.this instanceof CBlockAddZXG) {
						if (checkSaveZXGOperation()) {
							return;
						}
					}

					// Before the first watchlist sync for a logged-in user (login type above 0),
					// CBlockReadZXG downloads the list. Otherwise the watchlist grid (group 12)
					// opens with no back page.
					if (!CBlockReadZXG.m_nSynchronized
							&& CGlobal.m_sLogin_Type > 0) {
						CBlockReadZXG block = new CBlockReadZXG(getContext());// 下载板块
						block.RequestData();
					} else {
						CBlockGrid block = (CBlockGrid) SwitchBlock(
								R.layout.cstock_grid, R.id.c_block);
						block.InitGrid(null, (short) 12, "", (short) 0);
						AddBlock(block);
						block.SetSubTitleBar();
					}
					// 结束首页行情的通信线程
					if (CStockManager.stock.m_blockMenu != null) {
						if (CStockManager.stock.m_blockMenu.m_grid != null) {
							CStockManager.stock.m_blockMenu.m_grid
									.StopSocket();
						}

					}
					// Clears the pressed look, which could otherwise stay on after the page
					// switch.
					v.setPressed(false);
				}
			});
		}

		if (m_rlMarket == null) {
			m_rlMarket = addRelativeBar(R.drawable.shichang, "市场");
			m_rlMarket.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (CBlock.this instanceof CBlockAddZXG) {
						if (checkSaveZXGOperation()) {
							return;
						}
					}
					CBlockList block = createBlockList();
					block.SetZDPMSubTitle(R.drawable.zlzj);
					if (CStockManager.stock.m_blockMenu != null) {
						if (CStockManager.stock.m_blockMenu.m_grid != null) {
							CStockManager.stock.m_blockMenu.m_grid
									.StopSocket();
						}

					}
					v.setPressed(false);
				}
			});
		}

		if (m_rlInfo == null) {
			m_rlInfo = addRelativeBar(R.drawable.zixun, "资讯");
			m_rlInfo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (CBlock.this instanceof CBlockAddZXG) {
						if (checkSaveZXGOperation()) {
							return;
						}
					}
					CBlockListInfo blocklist = createBlockListInfo();
					blocklist.SetInfoSubTitle(R.drawable.jpzx);
					blocklist.m_blockBack = CBlock.this;

					if (CStockManager.stock.m_blockMenu != null) {
						if (CStockManager.stock.m_blockMenu.m_grid != null) {
							CStockManager.stock.m_blockMenu.m_grid
									.StopSocket();
						}
					}
					v.setPressed(false);
				}
			});
		}

		if (m_rlJY == null) {
			m_rlJY = addRelativeBar(R.drawable.jiaoyi, "交易");
			m_rlJY.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (CBlock.this instanceof CBlockAddZXG) {
						if (checkSaveZXGOperation()) {
							return;
						}
					}
					CBlockList blocklist = createBlockList();
					blocklist.SetJYSubTitle();

					if (CStockManager.stock.m_blockMenu != null) {
						if (CStockManager.stock.m_blockMenu.m_grid != null) {
							CStockManager.stock.m_blockMenu.m_grid
									.StopSocket();
						}
					}
					v.setPressed(false);
				}
			});
		}

		if (m_rlSystem == null) {
			m_rlSystem = addRelativeBar(R.drawable.xitong, "系统");
			m_rlSystem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Differs from the other items: on an add-watchlist page with unsaved changes
					// it only runs the save check and never navigates, whatever that check
					// returns.
					if (m_bNeedToUpdateZXG && CBlock.this instanceof CBlockAddZXG) {
						checkSaveZXGOperation();
					} else {
						CBlockList blocklist = createBlockList();
						blocklist.SetSystemSubTitle(R.drawable.xtgn);

						if (CStockManager.stock.m_blockMenu != null) {
							if (CStockManager.stock.m_blockMenu.m_grid != null) {
								CStockManager.stock.m_blockMenu.m_grid
										.StopSocket();
							}

						}
						v.setPressed(false);
					}
				}
			});
		}

		return true;
	}

	/**
	 * "股市直播" opens OnInfoEvent with one entry of info type 300 at position 0 and no parent title.
	 */
	protected boolean SetInfoMenuBar() {

		if (m_MenuBar != null) {
			RelativeLayout rRecommend = addRelativeBar(R.drawable.caidan,
					"推荐好友");
			rRecommend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockRecommend contact = (CBlockRecommend) SwitchBlock(
							R.layout.cstock_contact, R.id.c_block);
					AddBlock(contact);
					contact.SetQutoMenuBar();
				}
			});

			RelativeLayout rInfo = addRelativeBar(R.drawable.caidan, "股市直播");
			rInfo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String strInfo = "股市直播";
					short sInfoType = 300;
					String[] strInfoName = { strInfo };
					short[] sInfoTypes = { sInfoType };
					OnInfoEvent("", strInfoName, sInfoTypes, 0); // 进入消息页面
				}
			});

			RelativeLayout rCall = addRelativeBar(R.drawable.caidan, "牛博士");
			rCall.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockList blocklist = createBlockList();
					blocklist.InitNPSKTMenu();
					blocklist.SetQutoMenuBar();
				}
			});
			RelativeLayout rShopping = addRelativeBar(R.drawable.caidan,
					"精品资讯");
			rShopping.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CBlockList blocklist = createBlockList();
					blocklist.InitJPZXMenu();
					blocklist.SetQutoMenuBar();
				}
			});
		}
		return true;
	}

	public void SetContentView() {

	}

	/**
	 * The manager builds the page from the layout id, and callers cast the returned view to the
	 * expected subclass. The layout must therefore inflate that class, or the cast throws.
	 */
	protected View SwitchBlock(int nlayoutid, int nViewId) {
		return CStockManager.stock.SwitchBlock(nlayoutid, nViewId);
	}

	protected void AddBlock(ViewGroup blockNew) {
		CStockManager.stock.AddBlock(blockNew);
	}

	/**
	 * Stops this page's socket, destroys any existing home page and builds a new one. g_HomeStyle
	 * 1 selects cstock_main and any other value cstock_gridmain. The new page is recorded as both
	 * the home page and the current page.
	 */
	public void OnHomePage() {
		StopSocket();
		// 释放 block对象
		if (CStockManager.stock.m_blockMenu != null) {
			CStockManager.stock.m_blockMenu.OnDestroy();
			CStockManager.stock.m_blockMenu = null;
		}

		CBlockMenu block = CStockManager.stock.m_blockMenu;
		if (block == null) {
			if (CGlobal.g_HomeStyle == 1) {
				block = (CBlockMenu) SwitchBlock(R.layout.cstock_main,
						R.id.c_block);
			} else {
				block = (CBlockMenu) SwitchBlock(R.layout.cstock_gridmain,
						R.id.c_block);
			}
			CStockManager.stock.m_blockMenu = block;
			CStockManager.stock.m_block = block;
			CStockManager.stock.AddBlock(block);
		} else {
			if (CGlobal.g_HomeStyle == 0) {
				if (!(block instanceof CBlockMenu2)) {
					block = (CBlockMenu) SwitchBlock(R.layout.cstock_gridmain,
							R.id.c_block);

				}
			}

			if (CGlobal.g_HomeStyle == 1) {
				if (block instanceof CBlockMenu2) {
					block = (CBlockMenu) SwitchBlock(R.layout.cstock_main,
							R.id.c_block);

				}
			}
			CStockManager.stock.m_blockMenu = block;
			CStockManager.stock.m_block = block;
			CStock.m_instance.setContentView(block.m_frame);
			AddBlock(block);
		}
	}

	protected void OnBlockPage() {
	}

	protected CBlockList createBlockList() {
		// The list page is already added when returned; callers configure its subtitle and menus
		// afterwards.
		CBlockList blocklist = (CBlockList) SwitchBlock(R.layout.cstock_listview, R.id.c_block);
		AddBlock(blocklist);
		return blocklist;
	}

	/**
	 * 创建一个新的InfoList
	 * 
	 * @return
	 */
	protected CBlockListInfo createBlockListInfo() {
		CBlockListInfo blockListInfo = (CBlockListInfo) SwitchBlock(
				R.layout.cstock_listinfo, R.id.c_block);
		AddBlock(blockListInfo);
		return blockListInfo;
	}

	/**
	 * Returns null when either array is null or position is past the end of either array. A
	 * non-empty parent title gets "->" appended, so "资讯" and "股市直播" give the title "资讯->股市直播".
	 */
	protected CBlock OnInfoEvent(String strSuperTitle, String[] strInfoTile,
			short[] sInfoType, int position) {
		if (strInfoTile == null || sInfoType == null)
			return null;
		if (position >= strInfoTile.length || position >= sInfoType.length)
			return null;

		if (strSuperTitle.length() > 0)
			strSuperTitle += "->";
		// 创建新的InfoTitle
		CBlockInfoTitle blockInfoTitle = (CBlockInfoTitle) SwitchBlock(
				R.layout.cstock_infotitle, R.id.c_block);
		blockInfoTitle.InitInfoTitle(this, strSuperTitle + strInfoTile[position],
				sInfoType[position]);
		// 滚动信息类型直接使用已读取的滚动信息

		if (sInfoType[position] == 400
				&& m_vRollInfo.size() > 0) {
			// For type 400 the page reuses the ticker list already held in memory. Marking it as
			// socketed and in range stops it from requesting the list again.
			blockInfoTitle.SetInfoArray(m_vRollInfo);
			blockInfoTitle.m_bSocketed = true;
			blockInfoTitle.m_bOutofTest = false;
		}
		AddBlock(blockInfoTitle);
		return blockInfoTitle;
	}

	/**
	 * Each item is a RelativeLayout with the icon on top and the label below. Weight 1 shares the
	 * bar equally, with width wrapping in portrait and filling in landscape.
	 */
	protected RelativeLayout addRelativeBar(int resId, String strMenuName) {
		if (m_MenuBar == null)
			return null;
		CMenuBar rmenuBar = m_MenuBar;
		Context context = getContext();
		RelativeLayout rMain = new RelativeLayout(context, null,
				R.attr.subtitle_style);
		// 创建layout

		LayoutParams params;
		if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT);
		} else {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}

		params.weight = 1.0f; // 设置权重
		params.gravity = Gravity.CENTER; // 设置重力位置
		params.leftMargin = 1;
		params.topMargin = 1;
		params.rightMargin = 1;
		params.bottomMargin = 1;

		rMain.setLayoutParams(params);
		// 创建图片
		ImageView rImageView = new ImageView(context);
		rMain.addView(rImageView);
		// The icon takes the drawable id as its view id so the label can be placed BELOW it. Two
		// items with the same icon in one bar share that id.
		rImageView.setId(resId);

		rImageView.setImageResource(resId); // 设置图片
		// 设置layout
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParams.topMargin = 6;
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL); // 水平居中
		rImageView.setLayoutParams(relParams);

		// 创建文字
		TextView rTView = new TextView(context);
		rMain.addView(rTView);
		rTView.setText(strMenuName);

		rTView.setTextSize(13);
		// 创建layout
		RelativeLayout.LayoutParams relParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		relParams2.addRule(RelativeLayout.CENTER_HORIZONTAL); // 水平居中
		relParams2.addRule(RelativeLayout.BELOW, rImageView.getId());
		rTView.setLayoutParams(relParams2);

		rmenuBar.addBar(rMain);

		return rMain;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 调整各个属性参数
		Size();
	}

	/**
	 * Stores this block's size in the shared statics and derives the line height from the current
	 * font. CreateTipArray later measures text with the same paint.
	 */
	public void Size() {
		m_nScreenHeight = getHeight();
		m_nScreenWidth = getWidth();
		m_paint.setTextSize(CGlobal.g_FontSize);
		m_nLineHeight = m_paint.getFontMetrics().bottom
				- m_paint.getFontMetrics().top;
	}

	protected void SetBlockTitle(String strTitle)
	{
	}

	/**
	 * Returns true without showing anything before the app has started. Type 2 is a login message
	 * and 102 an upgrade prompt; every other type takes its buttons from OperType. Returns false
	 * only when GetOperationName gives null, i.e. OperType outside -1..5.
	 */
	protected boolean OperationTip(CBlock blockback, int nMemoType,
			String strMessage, short OperType, String strOper) {
		if (!CStock.m_bStarted)
			return true;
		if (nMemoType == 2) {
			final String strMemoName = "确定";
			DialogInterface.OnClickListener relogin = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(strMessage).setTitle("用户登录").setCancelable(true)
					.setPositiveButton(strMemoName, relogin);
			AlertDialog alert = builder.create();
			alert.show();

		} else if (nMemoType == 102) {
			final String strMemoName = "确定";
			final String strUrl = strOper != null
					&& strOper.indexOf("http://") >= 0 ? strOper
					: "http://wap.example/l2/eStockL2.apk";
			DialogInterface.OnClickListener upgrade = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (CGlobal.g_bLastedVersion) {
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(strUrl));
						if (CStock.m_instance != null)
							CStock.m_instance.startActivity(intent);
					} else {
						CStockManager.stock.DelBlock();
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(strMessage).setTitle("软件升级").setCancelable(true)
					.setPositiveButton(strMemoName, upgrade);
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			String[] strOperName = GetOperationName(OperType);

			final DialogInterface.OnClickListener[] click = GetOperationListener(OperType,
					strOper);
			// For memo types 1 and 3 with two buttons, the first button opens a CBlockMemo request
			// with code 207 instead of its normal action.
			if ((nMemoType == 1 || nMemoType == 3) && click.length > 1) {
				click[0] = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CBlockMemo block = new CBlockMemo(getContext());
						block.setLayoutParams(getLayoutParams());
						block.initMemo(CBlock.this,
								207, 0, "");
						block.RequestData();
					}
				};
			}

			// Type 208 relabels the buttons "查询密码"/"跳过", and with two listeners the second closes
			// the current page. Type 207 keeps the labels from OperType.
			if (nMemoType == 208 || nMemoType == 207) {
				if (nMemoType == 208) {
					String[] strOper1 = { "查询密码", "跳过" };
					strOperName = strOper1;
				}
				if (click.length > 1 && nMemoType == 208) {
					click[1] = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							CStockManager.stock.DelBlock();
						}
					};
				}
			}

			if (strOperName != null && click != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				builder.setMessage(strMessage).setTitle("温馨提示")
						.setCancelable(true)
						.setPositiveButton(strOperName[0], click[0]);
				// A second button is added only when both arrays have exactly two entries. With a
				// single listener, as for OperType 0, only the first label is used.
				if (strOperName.length == 2 && click.length == 2)
					builder.setNegativeButton(strOperName[1], click[1]);
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				return false;
			}
		}
		return true;
	}

	// 向服务器提交自选股的增删
	protected boolean OperateZXG(int m_nGoodsID, short OpType) {
		// Syncs with the server only for an 11-character user name and a non-zero login type;
		// otherwise it does nothing. Both paths return true.
		if (CGlobal.m_strUserName == null // 登录过
				|| CGlobal.m_strUserName.length() != 11
				|| CGlobal.m_sLogin_Type == 0)
			return true;
		CBlockAddZXG block = new CBlockAddZXG(getContext());
		block.InitAddZXG(this, OpType, m_nGoodsID);
		block.RequestUpdateZXG(); // 请求板块信息
		return true;
	}

	// 执行本地保存自选的工作
	protected boolean saveZXG(int m_nGoodsID, short OpType) {
		String StrGoodsName = "";
		return saveZXG(m_nGoodsID, StrGoodsName, OpType);
	}

	/**
	 * Returns false only for goods id 0. The list is saved locally only when no user name is set,
	 * and true is returned in every other case.
	 */
	protected boolean saveZXG(int m_nGoodsID, String StrGoodsName, short OpType) {
		if (m_nGoodsID == 0)
			return false;
		if (CGlobal.m_strUserName == null || CGlobal.m_strUserName.length() == 0) {
			// 查找自选中的该元素
			Integer id = new Integer(m_nGoodsID);
			// Adding (1) happens only when the id is absent and removing (2) only when it is
			// present. A duplicate add or a missing delete changes nothing, but the list is still
			// saved to "ZXG".
			int i = CGlobal.FindGoods(CGlobal.g_vZXG, id);
			// 不存在该元素 而且操作是添加
			if (i < 0 && OpType == 1) {
				CGoodsName gn = new CGoodsName(id, StrGoodsName);
				CGlobal.g_vZXG.addElement(gn);

				// 主界面的自选同步刷新
				if (CStockManager.stock.m_blockMenu != null) {
					if (CStockManager.stock.m_blockMenu.m_grid != null) {
						CStockManager.stock.m_blockMenu.m_grid.InitData();
						CStockManager.stock.m_blockMenu.m_grid.SetContentView();
					}
				}
				if (CGlobal.m_strUserName == null
						|| CGlobal.m_strUserName.length() == 0) {
					ShowAlert("添加自选成功", "确定");
				}
			} else if (i >= 0 && OpType == 2) {
				// 删除该元素
				CGlobal.g_vZXG.removeElementAt(i);

				// 主界面的自选同步刷新
				if (CStockManager.stock.m_blockMenu != null) {
					if (CStockManager.stock.m_blockMenu.m_grid != null) {
						CStockManager.stock.m_blockMenu.m_grid.InitData();
						CStockManager.stock.m_blockMenu.m_grid.SetContentView();
					}
				}
				if (CGlobal.m_strUserName == null
						|| CGlobal.m_strUserName.length() == 0)
					ShowAlert("删除自选成功", "确定");
			}
			CStock.m_instance.SaveGoodsName("ZXG", CGlobal.g_vZXG);
		}
		return true;
	}

	protected String m_strOK = "确认";
	protected String m_strCancel = "取消";
	// 重载方法
	public void paint(Canvas canvas)
	{
		// onDraw calls this, and it runs the BeforeDraw then OnDraw hooks in that order; both are
		// empty here for subclasses to fill.
		BeforeDraw(canvas);
		OnDraw(canvas);
	}

	protected void OnDraw(Canvas canvas) {
	}

	/**
	 * 处理键盘事件
	 */
	public boolean onKeyDown(int nKeyCode, KeyEvent envent) {
		// Only BACK is handled. It closes a visible search dialog first, then lets an
		// add-watchlist page veto, then pops the current page. Other keys return false so the
		// system handles them.
		boolean bResult = false;
		switch (nKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (m_SearchDialog != null && m_SearchDialog.isShowing()) {
				m_SearchDialog.dismiss();
				m_SearchDialog = null;
				bResult = true;
			} else {
				if (this instanceof CBlockAddZXG) {// 判断是否有需要保存自选
					if (checkSaveZXGOperation())
						return true;
				}
				CStockManager.stock.DelBlock();
				bResult = true;
			}
			break;
		}
		return bResult;
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {

	}

	public void pointerPressed(int x, int y) {
		OnMouseDown(x, y);
	}

	public void pointerDragged(int x, int y) {
		OnMouseMove(x, y);
	}

	public void pointerReleased(int x, int y) {
		OnMouseUp(x, y);
		return;
	}

	protected void BeforeDraw(Canvas canvas) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint(canvas);
	}

	protected void DrawBlock(Canvas canvas) {
	};

	protected void OnKeyDown(int keyCode) // 对按键实现对应的功能
	{
	}

	/**
	 * Checks run in order: the two six-digit codes, then numeric shortcuts, then an "HK" prefix,
	 * and finally a search. Input matching none of the earlier cases always ends in a search page.
	 */
	protected void OnInput(String strInput) // 重要说明，对于直接输入的操作任务必须在此函数中分解
	{
		boolean bNumber = CGlobal.IsAllNum(strInput);

		// "000000" restores default options and flags both settings and key bindings for saving,
		// without any search.
		if (strInput.equals("000000")) // 输入000000时返回默认设置
		{
			CGlobal.SetDefault();
			CGlobal.g_bWantSaveSets = true; // 保存选项设置
			CGlobal.g_bWantSaveKeys = true; // 保存按键定义
			return;
		}
		// "345678" shows a diagnostics box with the server address, phone style, IMEI and the
		// telephony values that the TelephonyManager returns.
		if (strInput.equals("345678")) {
			String strInfo = "";
			strInfo += m_strURL;
			strInfo += "\nVersion=" + CGlobal.g_nMobileStyle
					+ "\nAndroid";
			strInfo += "\nIMEI=" + CGlobal.m_strIMeiNum;
			strInfo += "\nMobileOS="+10;
			TelephonyManager tm = (TelephonyManager) getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String str = "\n";
				str += "DeviceId(IMEI) = " + tm.getDeviceId() + "\n";
				str += "SubscriberId(IMSI) = " + tm.getSubscriberId() + "\n";
				str += "DeviceSoftwareVersion = "
						+ tm.getDeviceSoftwareVersion() + "\n";
				str += "Line1Number = " + tm.getLine1Number() + "\n";
				str += "NetworkCountryIso = " + tm.getNetworkCountryIso()
						+ "\n";
				str += "NetworkOperator = " + tm.getNetworkOperator() + "\n";
				str += "NetworkOperatorName = " + tm.getNetworkOperatorName()
						+ "\n";
				str += "NetworkType = " + tm.getNetworkType() + "\n";
				str += "PhoneType = " + tm.getPhoneType() + "\n";
				str += "SimCountryIso = " + tm.getSimCountryIso() + "\n";
				str += "SimOperator = " + tm.getSimOperator() + "\n";
				str += "SimOperatorName = " + tm.getSimOperatorName() + "\n";
				str += "SimSerialNumber = " + tm.getSimSerialNumber() + "\n";
				str += "SimState = " + tm.getSimState() + "\n";
				str += "VoiceMailNumber = " + tm.getVoiceMailNumber() + "\n";
				strInfo += str;
			}
			ShowAlert(strInfo, "确定");
			return;
		}
		byte bStation = -1;
		if (bNumber) {
			// "0" goes home, "03" and "04" open the chart page for goods 1 and 1399001, and "06"
			// opens the watchlist the same way as the menu item.
			if (strInput.equals("0")) {
				OnHomePage(); // 回到首页
				return;
			} else if (strInput.equals("03")) // 输入03回到大盘
			{
				CBlockPicCur block = (CBlockPicCur) SwitchBlock(
						R.layout.cstock_piccur, R.id.c_block);
				block.InitPicCur(null, true);
				block.SetGoods(1);// 默认显示上证指数
				AddBlock(block);
				return;
			} else if (strInput.equals("04")) // 输入04回到深圳
			{
				CBlockPicCur block = (CBlockPicCur) SwitchBlock(
						R.layout.cstock_piccur, R.id.c_block);
				block.InitPicCur(null, true);
				block.SetGoods(1399001);
				AddBlock(block);
				return;
			} else if (strInput.equals("06")) // 输入06回到自选
			{
				if (!CBlockReadZXG.m_nSynchronized
						&& CGlobal.m_sLogin_Type > 0) {
					CBlockReadZXG block = new CBlockReadZXG(getContext(), this);
					block.RequestData();// 下载板块
				} else {
					CBlockGrid block = (CBlockGrid) SwitchBlock(
							R.layout.cstock_grid, R.id.c_block);
					block.InitGrid(null, (short) 12, "", (short) 0);
					AddBlock(block);
					block.SetSubTitleBar();
				}
				return;
			} 
			else if (strInput.charAt(0) != '0') // 如果输入的是数字
			{
				// Numbers not starting with '0' may select a grid group. 610 gives 10, 619 gives
				// 19 with its name from the table, 60..69 give 0..9, and 30 gives -14. For example
				// "65" opens group 5 with last argument 42. Other numbers such as "600000" fall
				// through to the search.
				int nInput = Integer.valueOf(strInput);
				short nGroup = -1;
				String strGroup = "";
				if (nInput == 610)
					nGroup = 10;
				else if (nInput == 619) {
					nGroup = 19;
					strGroup = CGlobal.g_pstrGroupName[nGroup];
				} else if (nInput >= 60 && nInput <= 69)
					nGroup = (short) (nInput - 60);

				// 输入30显示创业板
				if (nInput == 30) {
					nGroup = -14;
					strGroup = "创业板";
				}

				if ((nGroup >= 0 && nGroup <= 19) || nGroup == -14) {
					CBlockGrid block = (CBlockGrid) SwitchBlock(
							R.layout.cstock_grid, R.id.c_block);
					// Group 19 passes -1 as the last argument; every other group passes 42.
					block.InitGrid(null, nGroup, strGroup, nGroup == 19 ? (short) -1 : (short) 42);
					AddBlock(block);
					return;
				}

			}

		}
		// For "HK" input, the text after the first 'K' is trimmed and, if it is all digits,
		// becomes the query with station 3. For example "HK 00005" searches "00005". Otherwise the
		// whole text is searched.
		if (strInput.indexOf("HK") == 0) {
			int ind = strInput.indexOf("K");
			if (ind > 0 && ind < strInput.length()) {
				String strSearch = strInput.substring(ind + 1);
				if (strSearch != null && strSearch.length() > 0)
					strSearch = strSearch.trim();
				if (CGlobal.IsAllNum(strSearch)) {
					strInput = strSearch;
					bStation = 3;
				}
			}
		}

		// Stops the home page's quote polling before the search takes over.
		if (CStockManager.stock.m_blockMenu != null) {
			if (CStockManager.stock.m_blockMenu.m_grid != null)
				CStockManager.stock.m_blockMenu.m_grid.StopSocket();
		}

		CBlockSearch bs = null;

		// 如果当前block或前面的block有搜索block则不产生新的搜索block
		CBlock back = this;
		// Walks back from this page. An existing search page is reused, with its socket flag
		// cleared so it requests again. Meeting a grid first creates a new search initialised with
		// this page. If neither is found, a new search page gets this page as its back page.
		while (back != null) {
			if (back instanceof CBlockSearch) {
				bs = (CBlockSearch) back;
				bs.m_bSocketed = false;
				break;
			} else if (back instanceof CBlockGrid) {
				bs = (CBlockSearch) SwitchBlock(R.layout.csearch_grid,
						R.id.c_block);
				bs.InitSearch(this);
				break;
			}
			back = back.m_blockBack;
		}
		if (bs == null) {
			bs = (CBlockSearch) SwitchBlock(R.layout.csearch_grid, R.id.c_block);
			bs.m_blockBack = this;
		}
		// 复制搜索内容
		bs.m_pbSearchInput = new byte[strInput.length()];

		// Non-numeric input is upper-cased before its bytes are copied. The copy covers exactly
		// length() bytes, which for ASCII codes is the whole text.
		bs.m_bSearchStation = bStation;
		// 将字母转换成大写
		if (!CGlobal.IsAllNum(strInput))
			strInput = strInput.toUpperCase();
		// 复制搜索参数
		System.arraycopy(strInput.getBytes(), 0, bs.m_pbSearchInput, 0,
				strInput.length());
		AddBlock(bs);
	}

	public CGoods GetGoods()
	// 获取当前证券
	{
		return m_goods;
	}

	public int GetDataLength() {
		return 0;
	}

	/**
	 * A non-zero data type is what makes StartSocket start a thread; the base page returns 0 and
	 * so never requests data on its own.
	 */
	public short GetDataType() {
		return 0;
	}

	public short GetIOType() {
		return 0;
	}

	public boolean ReadData(DataInputStream dis, CThreadSocket ts) {
		return true;
	}

	/**
	 * Reads an int command id. For 207 it also reads two channel numbers; the message stays empty
	 * if either is empty, and the operation becomes 1 (register). Any other id leaves the message
	 * null and the operation 0. Either way the thread is told to exit and a memo-207 tip is
	 * posted.
	 */
	public boolean ReadRegisterData(DataInputStream dis, CThreadSocket ts) {
		String strMessage = null;
		String strOperText = null;
		short sOperationId = 0;

		try {
			// 读取命令ID：ID为207时为短信注册
			int cmdid = dis.readInt();
			if (cmdid == 207) {
				// 两个短信通道号码
				String strSMSChannel1 = CGlobal.ReadString(dis);
				String strSMSChannel2 = CGlobal.ReadString(dis);
				strOperText = strSMSChannel1;
				if (strSMSChannel1.length() == 0 || strSMSChannel2.length() == 0)
					strMessage = "";
				else
					strMessage = "欢迎使用操盘手手机L2主力版软件，如果您还未注册，请点击\"马上注册\"或手动编辑短信内容A发送到"
							+ strSMSChannel1
							+ "或"
							+ strSMSChannel2
							+ "（不收取服务费,只收取基本通信费，由移动或联通收取）， "
							+ "获取密码后，您可用手机号和密码进行登录。";
				// 短信注册
				sOperationId = 1;
			}
			m_bDoLogin = false;
			ts.m_bExit = true; // 关闭线程
		} catch (Exception ex) {
			ex.printStackTrace();
			m_bDoLogin = false;
			ts.m_bExit = true; // 关闭线程
			// On a read error only the spinner is dismissed; no tip is shown and true is still
			// returned.
			m_handler.post(new Runnable() {
				public void run() {
					if (m_progress != null)
						m_progress.dismiss();
				}
			});
			return true;
		}

		final String strTipMessage = strMessage;
		final String strTipOperText = strOperText;
		final short sTipOperationId = sOperationId;
		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null) {
					m_progress.dismiss();
				}
				OperationTip(null, 207, strTipMessage,
						sTipOperationId, strTipOperText);
			}
		});

		return true;
	}

	public void WriteData(DataOutputStream dos) {
	};

	/**
	 * Changes the existing CGoods in place, so any page sharing this object also sees the new id.
	 * InitData then reloads.
	 */
	public void SetGoods(int nGoodsID) {
		m_goods.m_nGoodsID = nGoodsID;
		m_goods.Initial();
		InitData();
	}

	/**
	 * Replaces the reference. A null value is allowed and InitData still runs.
	 */
	protected void SetGoods(CGoods goods)
	// 设置当前证券
	{
		m_goods = goods;
		if (m_goods != null)
			m_goods.Initial();
		InitData();
	}

	protected void InitData(){

	 }

	public void ReSetData() {
		InitData();
	}

	protected int GetMenuItem() {
		return -1;
	}

	/**
	 * False when already logged in, or when neither an IMEI nor a user name is known; true in
	 * every other case.
	 */
	public boolean MustLogin() {
		// 已经登录
		if (CGlobal.m_bLogined)
			return false;
		// 如果IMEI与用户名都为空
		if (((CGlobal.m_strIMeiNum == null || CGlobal.m_strIMeiNum.length() == 0) && (CGlobal.m_strUserName == null || CGlobal.m_strUserName
				.length() == 0))) {
			return false;
		}
		return true;
	}

	/**
	 * StopSocket runs first so that at most one thread is attached to this page. A new thread
	 * starts only when m_bJustIO is set or GetDataType returns non-zero.
	 */
	public void StartSocket() {
		// 如果已经连接成功则不再连接
		if (m_bSocketed)
			return;
		 StopSocket();
		if (m_bJustIO || GetDataType() != 0) {// 判断是否是IO界面
			m_bJustIO = false;
			m_threadSocket = new CThreadSocket();
			m_threadSocket.m_block = this;
			m_threadSocket.start();

		}
	}

	/**
	 * Sets the exit flag, unlinks this page from the thread and drops the reference. This happens
	 * only while the thread is alive; a finished thread stays referenced.
	 */
	public void StopSocket()
	{
		// 先停止1秒钟线程
		StopOneSecond();
		// 然后关闭通信线程
		if (m_threadSocket != null && m_threadSocket.isAlive()) {
			m_threadSocket.m_bExit = true;
			m_threadSocket.m_block = null;
			m_threadSocket = null;
		}

	}

	/**
	 * Setting m_bSocketed stops RequestData from starting again or showing the spinner. The error
	 * dialog is posted to the UI thread.
	 */
	public void DisConnected()
	// 当找不到可用网络或连接停止时调用
	{
		m_bSocketed = true;
		if (m_handler == null)
			return;
		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null)
					m_progress.cancel();
				//加入对话框 阐述为什么连接失败
				Context context = getContext();
				AlertDialog.Builder builders = new AlertDialog.Builder(context);
				builders.setTitle("网络错误");
				TextView convertView = new TextView(context);
				convertView.setTextSize(CGlobal.g_FontSize);
				convertView.setText("　　抱歉，没有检查到可用的网络连接，暂时无法处理您的请求,请检查您的网络是否打开，并进入软件的系统功设置网络代理。");
			    builders.setView(convertView);	
			    builders.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			    builders.show();
			    }
		});
	}

	/**
	 * 连接错误
	 */
	public void ConnectError()
	// 连接失败时弹出代理服务器设置
	{
		// Offers a proxy choice after a failed connection. Only when nothing is checked yet, a
		// default is picked from characters 3..4 of the subscriber id and the connect type. "03"
		// with type 0 selects ctwap and "01"/"02" with type 0 selects cmwap. "00" (also used when
		// the id is unavailable or shorter than 5) or type 1 selects cmnet; anything else selects
		// uniwap.
		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null)
					m_progress.cancel();
				LayoutInflater factory = LayoutInflater.from(CStock.m_instance);
				if (m_NetworkDialog == null) {
					View textEntryView = factory.inflate(
							R.layout.radio_network, null);
					RadioGroup rRadioNetwork = (RadioGroup) textEntryView
							.findViewById(R.id.radio_network);
					// 读取IMSI
					String strIMSI = "00";
					try {
						TelephonyManager tm = (TelephonyManager) getContext()
								.getSystemService(Context.TELEPHONY_SERVICE);
						if (tm != null) {
							String strSubScriberId = tm.getSubscriberId();
							if (strSubScriberId != null
									&& strSubScriberId.length() >= 5) {
								strIMSI = tm.getSubscriberId().substring(3, 5);
							}
						}
					} catch (Exception e) {

					}
					if (rRadioNetwork.getCheckedRadioButtonId() <= 0) {
						if (strIMSI.equals("03")
								&& CGlobal.m_nConnectType == 0) // 电信wap
							rRadioNetwork.check(R.id.radio_network_ctwap);
						else if ((strIMSI.equals("02") || strIMSI
								.equals("01")) && CGlobal.m_nConnectType == 0) // 移动wap
							rRadioNetwork.check(R.id.radio_network_cmwap);
						else if (strIMSI.equals("00")
								|| CGlobal.m_nConnectType == 1)
							rRadioNetwork.check(R.id.radio_network_cmnet);
						else
							rRadioNetwork.check(R.id.radio_network_uniwap);
					}

					// Each choice sets the global connect type and proxy address at once; cmnet is
					// the only one that sets type 1 and an empty proxy.
					rRadioNetwork
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {
									if (checkedId == R.id.radio_network_uniwap) {
										CGlobal.m_nConnectType = 0;
										CGlobal.m_strProxyURL = "http://10.0.0.172:80";
									} else if (checkedId == R.id.radio_network_cmwap) {
										CGlobal.m_nConnectType = 0;
										CGlobal.m_strProxyURL = "http://10.0.0.172:80";
									} else if (checkedId == R.id.radio_network_ctwap) {
										CGlobal.m_nConnectType = 0;
										CGlobal.m_strProxyURL = "http://10.0.0.200:80";
									} else if (checkedId == R.id.radio_network_cmnet) {
										CGlobal.m_nConnectType = 1;
										CGlobal.m_strProxyURL = "";
									}
								}
							});

					// Built once and reused; OK retries the request with the chosen setting.
					m_NetworkDialog = new AlertDialog.Builder(CStock.m_instance)
							.setTitle("代理服务器设置")
							.setView(textEntryView)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											RequestData();// 再次请求
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create();
				}
				m_NetworkDialog.show();
			}
		});
	}

	public void StartOneSecond() {
	}

	public void StopOneSecond() {
	}

	/**
	 * The counter is static, so every block's one-second tick adds to the same total.
	 */
	protected void OneSecond() {
		m_nSecondCount++;
	}

	/**
	 * Storing the new thread in the field makes any earlier pending thread skip its On5Second
	 * call.
	 */
	protected void Start5Second() {
		m_thread5Second = new CThread5Second();
		m_thread5Second.start();
	}

	protected void On5Second() {
	};

	/**
	 * Connection state shared by all blocks. ReadLogin replaces m_strURL with the address the
	 * server sends, and the diagnostics code shows it.
	 */
	protected static int m_nCountSocket = 0; // 连接信息
	public static String m_strURL = "mobile.example:80";
	protected static int m_nOnlineDays = 0;
	protected static int m_nSecondCount = 0;
	protected static int m_nCountPack = 0;
	protected static int m_nCountByte = 0;

	/**
	 * Reply starts with a short error code and a message. Below 0 means bad credentials: memo 2,
	 * credentials cleared, settings reloaded. Above 0 for a registered user gives memo 1 with the
	 * same clearing. 0 is followed by op code, op text, session id, server address, online days,
	 * three version ints and IMEI. A positive code for an unregistered user clears nothing.
	 */
	public void ReadLogin(DataInputStream dis, CThreadSocket ts) {
		try {
			CThreadSocket.s_bNetworkAviable = true;
			m_bDoLogin = false;
			short sError = dis.readShort(); // 错误码
			String strError = CGlobal.ReadString(dis);
			CGlobal.m_sLoginErrorCode = sError;
			short sOpType = 0;
			int nMemoType = 0;
			String strOp = null; // 操作参数(如电话号码)
			if (sError < 0) { // 手机号和密码错误时
				ts.m_bExit = true; // 错误时关闭线程
				StopSocket();
				nMemoType = 2;
				// 退出登录状态 清除用户名与密码
				CGlobal.m_bLogined = false;
				CGlobal.m_strUserName = "";
				CGlobal.m_strPassword = "";
				if (CGlobal.m_sLogin_Type != 0) {
					CStock.m_instance.loadSetting();
				}
			} else if (sError > 0 && CGlobal.m_bRegister) {
				ts.m_bExit = true; // 错误时关闭线程
				StopSocket();
				nMemoType = 1;
				// 退出登录状态 清除用户名与密码
				CGlobal.m_bLogined = false;
				CGlobal.m_strUserName = "";
				CGlobal.m_strPassword = "";
				if (CGlobal.m_sLogin_Type != 0) {
					CStock.m_instance.loadSetting();
				}
			}

			else if (sError == 0) // 正确登录
			{
				sOpType = dis.readShort(); // 操作码
				if (sOpType == 1 || sOpType == -1)
					CGlobal.m_bRegister = true;
				strOp = CGlobal.ReadString(dis);

				CGlobal.m_nSessionID = dis.readInt();
				m_strURL = CGlobal.ReadString(dis); // 读取最新地址
				m_nOnlineDays = dis.readInt(); // 在线天数
				// 服务器上的软件版本号
				int nMajor = dis.readInt();
				int nMinor = dis.readInt();
				int nBuild = dis.readInt();

				String strImei = CGlobal.ReadString(dis);

				if (strImei.length() > 0)
					CGlobal.m_strIMeiNum = strImei;
				// A -1 (auto-register) reply for a user who already has a name is treated as a
				// normal login. Only op codes other than -1 mark the user logged in and start
				// loading info.
				if (sOpType == -1 && CGlobal.m_strUserName != null
						&& CGlobal.m_strUserName.length() > 0) {
					sOpType = 0; // 此时按普通用户方式登录
				}
				int localVersion = 3_03_00;
				if (sOpType != -1)
				{
					CGlobal.m_bLogined = true;

					StartLoadInfo();
				}

				if (m_sIsTest == 0 || m_sIsTest == 1) {
					m_bFreeVersion = false;
				} else
					m_bFreeVersion = true;

				// Login type 1 becomes 2 once an 11-character user name and an IMEI are both
				// known.
				if (CGlobal.m_strUserName.length() == 11
						&& CGlobal.m_strIMeiNum.length() > 0
						&& CGlobal.m_sLogin_Type == 1) {
					CGlobal.m_sLogin_Type = 2;
				}

				CGlobal.g_bWantSaveSetting = true; // 保存登录信息
				CStock.m_instance.saveNameSettings();

				nMemoType = 101;

				// Versions are compared as major*10000+minor*100+build against 30300. Server 3.3.1
				// gives 30301 and triggers the upgrade prompt; 3.3.0 does not. Because 30300
				// exceeds 30000, the shown major is nMajor-2, so 5.3.1 is offered as "v3.3.1".
				if (nMajor * 10000 + nMinor * 100 + nBuild > localVersion) {
					CGlobal.g_bLastedVersion = true;
					strError = "\n目前服务器已有更新版本v"
							+ (localVersion > 3_00_00 ? (nMajor - 2) : nMajor)
							+ "." + nMinor + "." + nBuild + "，下载新版?";
					nMemoType = 102;
				}
			}
			// 弹出提示框
			if (strError.length() > 0) {
				ts.m_bExit = true;
				final int nType = nMemoType;
				final String strMessage = strError;
				final short sOperType = sOpType;
				final String strPhoneNum = strOp;
				m_handler.post(new Runnable() {
					public void run() {
						OperationTip(null, nType, strMessage, sOperType,
								strPhoneNum);
					}
				});

			}
		} catch (Exception ex) {

		}

		// Runs even after a read error. A login from any page other than home goes home. On the
		// home page with error 0 the quote grid is requested. After an error on pages other than
		// home and the login page, the main page is shown.
		m_handler.post(new Runnable() {
			public void run() {
				if (CGlobal.m_bLogined && !(CBlock.this instanceof CBlockMenu))
					OnHomePage(); // 登录完毕后跳转到首页
				else if (CGlobal.m_sLoginErrorCode == 0
						&& CBlock.this instanceof CBlockMenu)
				{
					// 请求显示行情
					((CBlockMenu) CBlock.this).RequestGridData();
				} else if (CGlobal.m_sLoginErrorCode != 0
						&& !(CBlock.this instanceof CBlockMenu)
						&& !(CBlock.this instanceof CBlockLogin)) {
					CStockManager.stock.SetMainBlock();
				}
				if (m_progress != null)
					m_progress.dismiss();

			}
		});
	}

	public static String CBW_ADIMG_NAME = "eadimg";

	/**
	 * 根据操作码取得按钮名称
	 * 
	 * @param sOpType
	 * @return
	 */
	public String[] GetOperationName(short sOpType) {
		// Returns null for codes outside -1..5, which makes OperationTip return false. Code 4 also
		// stores its labels in m_strOK and m_strCancel.
		String[] strOperName = null;
		if (sOpType == 0) {
			String[] strOper = { "确定" };
			strOperName = strOper;
		} else if (sOpType == 1 || sOpType == -1) { // 1代表马上注册 -1代表自动注册
			String[] strOper = { "马上注册", "跳过" };
			strOperName = strOper;
		} else if (sOpType == 2) {
			String[] strOper = { "推荐", "跳过" };
			strOperName = strOper;
		} else if (sOpType == 3) {
			String[] strOper = { "马上购买", "跳过" };
			strOperName = strOper;
		} else if (sOpType == 4) {
			String[] strOper = { "马上续费", "跳过" };
			strOperName = strOper;
			m_strOK = "马上续费";
			m_strCancel = "跳过";
		} else if (sOpType == 5) {
			String[] strOper = { "马上开通", "跳过" };
			strOperName = strOper;
		}
		return strOperName;
	}

	/**
	 * 根据操作码取得按钮的响应 0:确定 1/-1:注册(确定+跳过) 2:推荐(确定+跳过) 3/4/5:拨打电话(确定+跳过)
	 * 
	 * @return
	 */
	public DialogInterface.OnClickListener[] GetOperationListener(short sOpType,
			final String strOperText) {
		// Always returns an array: one no-op listener for code 0 and unknown codes, and two
		// listeners for 1/-1, 2 and 3..5. The register button texts "A" to the operand number, and
		// its skip closes the current page unless that page is home.
		DialogInterface.OnClickListener[] click = null;
		if (sOpType == 0) {
			DialogInterface.OnClickListener[] cli = { new DialogInterface.OnClickListener() { // 确定
						public void onClick(DialogInterface dialog, int id) {
						}
					}

			};
			click = cli;

		} else if (sOpType == 1 || sOpType == -1) { // 1代表马上注册 -1代表自动注册
			DialogInterface.OnClickListener[] cli = {
					new DialogInterface.OnClickListener() {// 马上注册：发送注册短信
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										String msg = "A";
										String number = strOperText;
										SmsManager sms = SmsManager.getDefault();
										PendingIntent pi = PendingIntent.getBroadcast(
												getContext(), 0, new Intent(), 0);
										sms.sendTextMessage(number, null, msg, pi, pi);
										Toast.makeText(getContext(),
												"已发送短信：" + msg + "至" + number,
												Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										Toast.makeText(getContext(), "短信发送失败",
												Toast.LENGTH_LONG).show();
									}
								}
							},
					new DialogInterface.OnClickListener() {// 跳过
								public void onClick(DialogInterface dialog,
										int id) {
									if (CStockManager.stock != null
											&& CStockManager.stock.m_block != CStockManager.stock.m_blockMenu)
										CStockManager.stock.DelBlock();
								}
							} };
			click = cli;

		} else if (sOpType == 2) {
			DialogInterface.OnClickListener[] cli = {
					new DialogInterface.OnClickListener() {// 推荐
								public void onClick(DialogInterface dialog,
										int id) {
									CBlockRecommend contact = (CBlockRecommend) SwitchBlock(
											R.layout.cstock_contact,
											R.id.c_block);
									AddBlock(contact);
								}
							},
					new DialogInterface.OnClickListener() {// 跳过
								public void onClick(DialogInterface dialog,
										int id) {

								}
							} };
			click = cli;

		} else if (sOpType == 3 || sOpType == 4 || sOpType == 5) {
			DialogInterface.OnClickListener[] cli = {
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {// 拨打电话
							CallPhoneNum(strOperText);
						}
					},
					new DialogInterface.OnClickListener() {// 跳过
								public void onClick(DialogInterface dialog,
										int id) {

								}
							}

			};
			click = cli;

		} else {

			DialogInterface.OnClickListener[] cli = { new DialogInterface.OnClickListener() {// 确定
						public void onClick(DialogInterface dialog, int id) {
						}
					}

			};
			click = cli;
		}
		return click;
	}

	/**
	 * 跳转到拨打页面
	 */
	protected void CallPhoneNum(String strPhoneNum) {
		// Starts a direct call to the number and then quits the app. Any failure is only printed.
		String strPhone = "tel:" + strPhoneNum;
		try {
			Intent it = new Intent("android.intent.action.CALL",
					Uri.parse(strPhone));
			if (CStock.m_instance != null) {
				CStock.m_instance.startActivity(it);
				// 拨打后退出程序
				CStock.quitApp();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写入登录请求
	 */
	public void WriteLogin(DataOutputStream dos) {
		// A non-empty user name gives type 1 only if an IMEI is known and the type was 0, else 2;
		// no user name gives 0. Then follow the type short, session int, IMEI, user and password
		// strings, style int, "Android", and the ints 10, 3, 3, 0.
		try {
			if (CGlobal.m_strUserName.length() > 0) // 获取当前用户信息
			{
				if (CGlobal.m_strIMeiNum.length() > 0
						&& CGlobal.m_sLogin_Type == 0)
				{
					CGlobal.m_sLogin_Type = 1;
				} else
					CGlobal.m_sLogin_Type = 2;
			} else
				CGlobal.m_sLogin_Type = 0;

			dos.writeShort(CGlobal.m_sLogin_Type);
			dos.writeInt(CGlobal.m_nSessionID);

			CGlobal.WriteString(dos, CGlobal.m_strIMeiNum);
			CGlobal.WriteString(dos, CGlobal.m_strUserName);
			CGlobal.WriteString(dos, CGlobal.m_strPassword);

			dos.writeInt(CGlobal.g_nMobileStyle);
			CGlobal.WriteString(dos, "Android");
			dos.writeInt(10);
			dos.writeInt(3);
			dos.writeInt(3);
			dos.writeInt(0);

			m_bDoLogin = true; // 登录包已经发送
		} catch (Exception ex) {

		}

	}

	/**
	 * 写入注册请求
	 * 
	 * @param dos
	 */
	public void WriteRegister(DataOutputStream dos) {
		// Eight bytes, two ints, matching GetRegisterLength.
		try {
			dos.writeInt(207); // 注册操作ID
			dos.writeInt(0); // 长度

		} catch (Exception ex) {

		}

	}

	/**
	 * I/O操作类型
	 * 
	 * @return
	 */
	public short GetLoginIoType()
	// 请求
	{
		return 1;
	}

	public short GetRegisterIoType() {
		return 2;
	}

	/**
	 * 请求信息类型
	 * 
	 * @return
	 */
	public short GetLoginDataType()
	// 请求
	{
		return 101; // 用户认证
	}

	public short GetRegisterDataType()
	// 请求
	{
		return 3301; // 注册
	}

	/**
	 * 请求内容长度
	 * 
	 * @return
	 */
	public int GetLoginLength()
	// 请求
	{
		// Also rewrites m_sLogin_Type, but on an 11-character rule, unlike WriteLogin's non-empty
		// rule. If this sets 1 first, WriteLogin then sees 1 rather than 0 and writes 2. The
		// length is one short and six ints (2 + 24) plus the four encoded strings.
		if (CGlobal.m_strUserName.length() == 11)
		{
			if (CGlobal.m_strIMeiNum.length() > 0
					&& CGlobal.m_sLogin_Type == 0) {
				CGlobal.m_sLogin_Type = 1;
			} else
				CGlobal.m_sLogin_Type = 2;
		} else
			CGlobal.m_sLogin_Type = 0;
		int nLen1 = CGlobal.GetWriteLength(CGlobal.m_strIMeiNum);
		int nLen2 = CGlobal.GetWriteLength(CGlobal.m_strUserName);
		int nLen3 = CGlobal.GetWriteLength(CGlobal.m_strPassword);
		int nLen4 = CGlobal.GetWriteLength("Android");
		int totalLen = nLen1 + 2 + 6 * 4 + nLen2 + nLen3 + nLen4; // 一个short加六个int
		return totalLen;
	}

	public int GetRegisterLength()
	// 请求
	{
		return 8;
	}

	/**
	 * 显示信息提示框，有证券时可查看个股
	 */
	public void ShowBengBeng(String strTitle, String strContent, int nGoodsId) {
		// With a positive goods id the button reads "查看个股" and opens that security's chart,
		// passing the user's Level-2 permission; otherwise it just closes.
		ViewGroup textEntryView = (ViewGroup) LayoutInflater
				.from(CStock.m_instance).inflate(R.layout.cstock_alert, null);

		TextView text = (TextView) textEntryView.findViewById(R.id.e_bengbeng);
		if (text != null) {
			text.setTextColor(CGlobal.g_rgbMemo);
			text.setText(strContent.replace("\r", ""));// 直接去掉\r
		}
		TextView text1 = (TextView) textEntryView.findViewById(R.id.e_bbtitle);
		if (text1 != null) {
			text1.setTextColor(CGlobal.g_rgbNameCode);
			text1.setText(strTitle.replace("\r", ""));// 直接去掉\r
			text1.setTextSize(19);
		}
		final int nGoods = nGoodsId;
		AlertDialog dlg = new AlertDialog.Builder(CStock.m_instance)
				.setView(textEntryView)
				.setPositiveButton(nGoods > 0 ? "查看个股" : "关闭",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (nGoods > 0)
									OnPicCurEvent(nGoods,
											CGlobal.HasL2Permission());
							}
						}).create();

		dlg.show();
	}

	/**
	 * The chart page gets this page's back page, not this page, so BACK from the chart skips the
	 * page that opened it.
	 */
	protected void OnPicCurEvent(int nGoodsId, boolean isLevel2) {
		CBlockPicCur block = (CBlockPicCur) SwitchBlock(R.layout.cstock_piccur,
				R.id.c_block);
		block.InitPicCur(m_blockBack, isLevel2);
		block.SetGoods(nGoodsId);
		AddBlock(block);
	}

	/**
	 * Status bit 0 means a pop-up follows: time, goods id, title, text, then an int that, when 3,
	 * is followed by one more string that is read and ignored. The market time is always read
	 * last. The first time ever, both times are set equal so no opening is detected.
	 */
	public static void ReadInfoData(DataInputStream dis, CThreadSocket ts) {
		try {
			byte bStatus = dis.readByte();
			if ((bStatus & 1) != 0) // 有新的提示信息
			{
				int nTime = dis.readInt();
				if (CStockManager.s_nInfoTime != nTime) {
					CStockManager.s_nInfoTime = nTime;
					CGlobal.g_bWantSaveSets = true;
				}
				final int nGoodsID = dis.readInt();
				final String strTitle = CGlobal.ReadString(dis).trim();
				final String strText = CGlobal.ReadString(dis).trim();
				if (dis.readInt() == 3)
					CGlobal.ReadString(dis);
				// The pop-up is posted through the current page's handler, so it appears on
				// whatever page is showing.
				CStockManager.stock.m_block.m_handler.post(new Runnable() {
					public void run() {
						CStockManager.stock.m_block.ShowBengBeng(strTitle,
								strText, nGoodsID);
					}
				});
			}
			s_LastMarketTime = s_MarketTime;
			s_MarketTime = dis.readInt();
			if (s_LastMarketTime == 0)
				s_LastMarketTime = s_MarketTime;
			CStockManager.stock.m_block.checkOpen();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Four bytes, matching GetInfoLength.
	 */
	public static void WriteInfoData(DataOutputStream dos) {
		try {
			dos.writeInt(CStockManager.s_nInfoTime);
		} catch (Exception ex) {

		}
	}

	class BengBengObserver implements
			DialogInterface.OnClickListener
	{
		BengBengObserver() {

		}

		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Stops the socket, drops the spinner and removes the inline edit box; Destroy calls this
	 * first.
	 */
	public void BeforeDelete() {
		StopSocket();
		if (m_progress != null) {
			m_progress.dismiss();
			m_progress = null;
		}
		HideYmEditInput();
	}

	protected void HideYmEditInput() {
		if (m_ymEditBox != null) {

			m_frame.removeView(m_ymEditBox);

			m_ymEditBox = null;
		}
	}

	protected boolean OnMouseDown(float x, float y) {
		return false;
	}

	/**
	 * Any existing box is removed first, so each call builds a new one bound to the given EditText
	 * and length. In portrait it sits above the menu bar; in landscape it sits at the bottom, left
	 * of the bar. OK removes it again.
	 */
	public void OnYmEditInputMethod(final EditText rEditText, int nType,
			int nLen) {
		HideYmEditInput();
		if (m_ymEditBox == null) {
			m_ymEditBox = ymEditBox.createEditBox(getContext(), nType, "",
					false);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (CStock.m_instance.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				params1.addRule(RelativeLayout.ABOVE, R.id.c_menubar);
			} else {

				params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.frame);
				params1.addRule(RelativeLayout.LEFT_OF, R.id.c_menubar);// 显示在菜单栏左边
			}

			m_ymEditBox.setLayoutParams(params1);
			m_ymEditBox.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					OnYmEditBoxKeyEvent(m_ymEditBox, keyCode, event);
					return true;
				}
			});

			m_ymEditBox.setOnOkClickListener(new OnClickListener() {
				public void onClick(View v) {
					HideYmEditInput();
					v.setPressed(false);
				}
			});
		}
		if (m_ymEditBox != null)
			m_ymEditBox.setEditText(rEditText, nLen);
		m_frame.addView(m_ymEditBox);
	}

	public void OnYmEditInputMethod(EditText rEditText, int nLen) {
		OnYmEditInputMethod(rEditText, 0, nLen);
	}

	protected boolean OnMouseMove(float x, float y) {
		return false;
	}

	/**
	 * Always returns true, so every touch is consumed. Only ACTION_DOWN reaches OnMouseDown here.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean bResult = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bResult = OnMouseDown(event.getX(), event.getY());
		}
		if (bResult)
			return bResult;
		return true;
	}

	protected boolean OnMouseUp(float x, float y) {
		return false;
	}

	protected CThreadSocket m_threadSocket;
	/**
	 * Shown when the ticker list is empty; GetNextRollInfo overwrites it with the title after the
	 * current one.
	 */
	protected static String m_strRollDefault = "手机操盘手，透视股市的X光，客服热线：400-000-0000。"; // 默认的滚动内容

	/**
	 * Refilled only inside a posted runnable, so the UI-thread click handler and GetNextRollInfo
	 * see either the old list or the new one.
	 */
	public static Vector<CInfo> m_vRollInfo = new Vector<CInfo>();

	protected static int m_rgbScorllInfo = CGlobal.g_rgbText;
	protected static int m_iRollCurrentIndex = 0; // 当前记录索引号
	/**
	 * Starts at -1 so the first GetNextRollInfo call lands on index 0.
	 */
	protected static int m_nRollInfoId = -1; // 初始ID号
	public static int m_nInfoStart = 0;
	protected static int m_nInfoDrawStart = 0;
	/**
	 * Vertical ticker offset, advanced by CThreadInfoScroll and reset to 0 when a new list
	 * arrives.
	 */
	protected static float m_nYOffset = m_nLineHeight;
	public static CThreadInfoScroll m_threadScrollInfo = null;

	protected static boolean m_bFreeVersion = false;

	/**
	 * Waits 1 s, starts the info thread, waits 10 s more, then asks for the ad image if none is
	 * held in memory. Any exception, including an interrupt, ends it silently.
	 */
	private void StartLoadInfo() {
		new Thread() // 匿名线程建立方法
		{
			public void run() {
				try {
					sleep(1000);
					CStockManager.stock.StartInfoThread();
					sleep(10000);
					// 获取广告图片
					if (m_rAdImg == null) {
						CStockManager.stock.StartDownLoadADImg();
					}

				} catch (Exception e) {
				}

			}
		}.start();
	}

	protected static int m_nAdImgDate = 0;
	protected static Bitmap m_rAdImg = null;

	/**
	 * Short 0, int date, short screen width, short 430 (largest image height), then the user name
	 * or, when there is none, the IMEI. GetDownLoadImgLength counts the same fields.
	 */
	public static void WriteDownLoadImgData(DataOutputStream dos) {
		try {
			dos.writeShort((short) 0);
			dos.writeInt(m_nAdImgDate);
			dos.writeShort((short) m_nScreenWidth);
			dos.writeShort((short) 430);// 广告图片的最大高度
			if (CGlobal.m_strUserName != null
					&& CGlobal.m_strUserName.length() != 0)
				CGlobal.WriteString(dos, CGlobal.m_strUserName);
			else
				CGlobal.WriteString(dos, CGlobal.m_strIMeiNum);
		} catch (Exception ex) {

		}

	}

	/**
	 * Reads date, two skipped shorts and a length. The image is stored only when the date differs
	 * from m_nAdImgDate and the length is positive. Returns true when parsing succeeds and false
	 * on any exception.
	 */
	public static boolean ReadDownLoadImgData(DataInputStream dis,
			CThreadSocket cThreadSocket) {
		boolean bRecv = false;
		try {

			final int adDate = dis.readInt();
			dis.readShort();
			dis.readShort();
			int nLen = dis.readInt();
			if (m_nAdImgDate != adDate && nLen > 0) // 日期不同时保存新的图片
			{

				LocalData rlocal = LocalData.createLocalData(
						CStock.m_instance, "emstock.db",
						CBW_ADIMG_NAME);
				try {
					rlocal.DeleteData("adimgdata");// 删除旧数据

					byte[] bytImg = readImageBytes(dis, nLen);

					// 写入日期 然后才是图片长度跟图片
					DataWriter rWriter = new DataWriter();
					// The record is key, date, length, then the offset of the image bytes: the
					// writer's size so far plus 4 for this int itself, followed by the image.
					rWriter.writeString("adimgdata");
					rWriter.writeInt(adDate);
					rWriter.writeInt(nLen);
					rWriter.writeInt(rWriter.getBytes().length + 4);
					rWriter.writeBytes(bytImg);
					rWriter.m_bytOutStream.close();
					rlocal.updateData("adimgdata",
							rWriter.m_bytOutStream.toByteArray());
					rWriter.Close();
				} finally {
					rlocal.CloseData();
				}

			}

			bRecv = true;
		} catch (Exception ex) {
			bRecv = false;
		}
		return bRecv;
	}

	// 按实际收到的数据分段读取图片内容
	private static byte[] readImageBytes(DataInputStream dis, int nLen)
			throws IOException {
		// read may return fewer bytes than asked, so the loop continues until nLen bytes arrive.
		// For nLen 20000 it reads at most 8192, 8192, then 3616. An early end of stream throws
		// EOFException.
		byte[] buf = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(nLen,
				buf.length));
		int nRemain = nLen;
		while (nRemain > 0) {
			int n = dis.read(buf, 0, Math.min(buf.length, nRemain));
			if (n < 0)
				throw new EOFException();
			bos.write(buf, 0, n);
			nRemain -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Scales to exactly desW by desH, e.g. 320x100 to 480x150 is 1.5 on both axes. Returns null
	 * for a null source, a non-positive target size or a zero-sized source.
	 */
	public static Bitmap ZoomImage(Bitmap src, int desW, int desH) {
		Bitmap bmp = src;

		if (bmp == null)
			return null;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		// 缩放图片的尺寸
		float scaleWidth = ((float) desW) * 1 / bmpWidth;
		float scaleheight = ((float) desH) * 1 / bmpHeight;
		Matrix matrix = new Matrix();
		if (scaleheight <= 0 || scaleWidth <= 0)
			return null;
		matrix.postScale(scaleWidth, scaleheight);
		// 产生缩放后的Bitmap对象
		if (bmpWidth > 0 && bmpHeight > 0) {
			return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
					true);
		}
		return null;

	}

	/**
	 * Reads type short and status byte. Bit 0 means an update: time, record count, then per record
	 * offset, length, title, time and summary; each summary gets "..." appended. The list is
	 * swapped on the UI thread, while the scroll positions reset immediately on the calling
	 * thread.
	 */
	public static void ReadRollInfoData(DataInputStream dis,
			CThreadSocket ts)
	{
		try {
			short sInfoType = dis.readShort();// 读取信息类型
			byte sStatus = dis.readByte();
			if ((sStatus & 1) != 0) // 有滚动信息更新
			{
				final Vector<CInfo> vRollInfo = new Vector<CInfo>();
				int nTime = dis.readInt(); // 读取数据时间
				if (CStockManager.s_nInfoRollTime != nTime) {
					CStockManager.s_nInfoRollTime = nTime;
					CGlobal.g_bWantSaveSets = true;
				}

				short sRecordNum = dis.readShort();// 读取记录的条数
				for (int k = 0; k < sRecordNum; k++) {
					String strCurr, strCompress, strTime;
					long nOffset = dis.readLong();
					int nLength = dis.readInt();
					strCurr = CGlobal.ReadString(dis);
					strTime = CGlobal.ReadString(dis);
					strCompress = CGlobal.ReadString(dis);
					strCurr = strCurr.trim();
					CInfo info = new CInfo(sInfoType, 0, nOffset, nLength,
							strCurr, strCompress + "...", false);
					info.m_strTime = strTime;
					vRollInfo.addElement(info);
				}
				CStockManager.stock.m_block.m_handler.post(new Runnable() {
					public void run() {
						m_vRollInfo.removeAllElements();
						m_vRollInfo.addAll(vRollInfo);
					}
				});
				m_nInfoStart = 0; // 播报从0条开始
				m_nYOffset = 0;
				m_iRollCurrentIndex = 0;
				StartDrawRollInfo();
			}
		} catch (Exception ex) {

		}
	}

	public static void StartDrawRollInfo() {
	}

	/**
	 * Int time, one byte of lines per page and int online days make the 9 bytes of
	 * GetRollInfoLength.
	 */
	public static void WriteRollInfoData(DataOutputStream dos)

	{
		try {
			dos.writeInt(CStockManager.s_nInfoRollTime);
			dos.writeByte((byte) m_nLinesPerPage);
			dos.writeInt(m_nOnlineDays);
		} catch (Exception ex) {

		}
	}

	public static int GetRollInfoLength() {

		return 9;
	}

	public static int GetInfoLength() {
		return 4;
	}

	public static int GetDownLoadImgLength() {
		int len = 0;
		if (CGlobal.m_strUserName != null
				&& CGlobal.m_strUserName.length() != 0)
			len = 2 + 4 + 2 + 2 + CGlobal.GetWriteLength(CGlobal.m_strUserName);
		else
			len = 2 + 4 + 2 + 2 + CGlobal.GetWriteLength(CGlobal.m_strIMeiNum);
		return len;
	}

	public static void ShowAlert(String strAlert, CBlock blockBack, int nType)
	// 显示提示信息
	{
	}

	/**
	 * The first argument is used as the dialog's message, not its title. The dialog cannot be
	 * cancelled, and its button only closes it.
	 */
	public AlertDialog ShowAlert(String strTitle, String strConfirm)
	// 显示提示信息
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(strTitle).setCancelable(false)
				.setPositiveButton(strConfirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		return alert;

	}

	// 显示提示对话框，del为true时确定后关闭当前页面
	public AlertDialog ShowAlert(String strTitle,String strMessage, String strConfirm,boolean del)
	{
		// With del true, confirming also pops the current page.
		final boolean isdelblock=del;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(strMessage).setTitle(strTitle).setCancelable(false)
				.setPositiveButton(strConfirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(dialog!=null)
						dialog.dismiss();
						if(isdelblock)
						CStockManager.stock.DelBlock();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		return alert;

	}
	// 显示提示对话框
	public AlertDialog ShowAlert(String strTitle,String strMessage, String strConfirm)
	{
		return ShowAlert(strTitle,strMessage, strConfirm, false );
	}
	/**
	 * Info pop-up without a security; its button only closes it.
	 */
	public void ShowBengBeng(String strTitle, String strContent) {
		BengBengObserver benObserver = new BengBengObserver();

		ViewGroup textEntryView = (ViewGroup) LayoutInflater
				.from(CStock.m_instance).inflate(R.layout.cstock_alert, null);

		TextView text = (TextView) textEntryView.findViewById(R.id.e_bengbeng);
		if (text != null) {
			text.setTextColor(CGlobal.g_rgbMemo);
			text.setText(strContent.replace("\r", ""));// 直接去掉\r
		}

		TextView text1 = (TextView) textEntryView.findViewById(R.id.e_bbtitle);
		if (text1 != null) {
			text1.setTextColor(CGlobal.g_rgbNameCode);
			text1.setText(strTitle.replace("\r", ""));// 直接去掉\r
			text1.setTextSize(19);
		}
		AlertDialog dlg = new AlertDialog.Builder(CStock.m_instance)
				.setView(textEntryView).setPositiveButton("关闭", benObserver)
				.create();

		dlg.show();
	}

	// 用于在onkeydown中保存自选
	protected boolean checkSaveZXGOperation() {
		// Returning true tells menu, ticker and BACK handlers to stay on the page; the base page
		// never vetoes.
		return false;
	}

	// 从休市进入开市时重新请求数据
	private void checkOpen() {
		// Runs on the current page. When the closed state differs between the last and current
		// time, the last time catches up, so a change fires once. Closed-to-open clears
		// m_bSocketed and requests again, e.g. 91250 (closed) to 91305 (open).
		if (CStockManager.stock.m_block != null) {
			CStockManager.stock.m_block.m_handler.post(new Runnable() {
				public void run() {
					boolean close1 = CStockManager.stock.m_block.isCloseMarket(s_LastMarketTime);
					boolean close2 = CStockManager.stock.m_block.isCloseMarket(s_MarketTime);
					if (close1 != close2)
						s_LastMarketTime = s_MarketTime;
					if (close1 && !close2) {
						m_bSocketed = false;
						CStockManager.stock.m_block.RequestData();
					}
				}
			});
		}
	}

	/**
	 * Times are HHMMSS ints with inclusive bounds. Index futures (or grid group 19) are closed at
	 * or before 91200, at or after 151800, or within 113200..125800. Hong Kong (or group 20) is
	 * closed at or before 100000, at or after 160000, or within 123000..143000. Otherwise the
	 * default hours apply, so 101500 is open and 120000 closed.
	 */
	protected boolean isCloseMarket(int dwHHMMSS) {
		// 股指期货
		if (m_goods != null && (m_goods.IsGZQH()
				|| (this instanceof CBlockGrid && ((CBlockGrid) this).m_sGroup == 19)))
			return dwHHMMSS <= 91200 || dwHHMMSS >= 151800
					|| (dwHHMMSS >= 113200 && dwHHMMSS <= 125800);
		// 港股
		if (m_goods != null && (m_goods.IsHK()
				|| (this instanceof CBlockGrid && ((CBlockGrid) this).m_sGroup == 20)))
			return dwHHMMSS <= 100000 || dwHHMMSS >= 160000
					|| (dwHHMMSS >= 123000 && dwHHMMSS <= 143000);
		return dwHHMMSS <= 91300 || dwHHMMSS >= 150200
				|| (dwHHMMSS >= 113200 && dwHHMMSS <= 125800);
	}

	protected boolean isOpenMarket(int dwHHMMSS) {
		return !isCloseMarket(dwHHMMSS);
	}

	// 取下一条滚动信息，同时把再下一条记为默认内容
	public static String GetNextRollInfo() {
		// With 3 items and the index at 2, the index wraps to 0, title 0 is returned and title 1
		// becomes the default. With one item both use index 0.
		if (m_vRollInfo == null)
			return m_strRollDefault;
		int nSize = m_vRollInfo.size();
		if (nSize == 0)
			return m_strRollDefault;
		m_nRollInfoId++;
		if (m_nRollInfoId >= nSize || m_nRollInfoId < 0)
			m_nRollInfoId = 0;
		String strResult = m_vRollInfo.elementAt(m_nRollInfoId).m_strTitle;
		int nId = m_nRollInfoId + 1;
		if (nId >= nSize || nId < 0)
			nId = 0;
		m_strRollDefault = m_vRollInfo.elementAt(nId).m_strTitle;
		return strResult;
	}

	protected int m_nLayoutId=-1;//记录layoutid

	/**
	 * Destroy runs first, then the menu bar is released; the socket and tick are stopped once more
	 * at the end.
	 */
	public void OnDestroy() {
		Destroy();
		if (m_MenuBar != null) {
			m_MenuBar.OnDestroy();
			m_MenuBar = null;
		}

		if (m_progress != null) {
			m_progress = null;
		}
		StopOneSecond();
		StopSocket();
	}

	public void OnStopUpdate() {
		// Marks the page as connected so StartSocket and RequestData do nothing more, and drops
		// the spinner.
		m_bSocketed = true;
		if (m_progress != null) {
			m_progress.dismiss();
			m_progress = null;
		}
		if (m_handler != null) {
			m_handler.post(null);
			m_handler.handleMessage(null);
		}
	}
	public void ReSetMenuBar()

	{
		// Rebuilds all five standard items (see SetMenuBar).
		SetMenuBar();
	}
	protected AlertDialog m_SearchDialog = null;
	protected AlertDialog m_NetworkDialog = null;
	public TextView m_TitleView = null;
	public TextView m_tvTitleText1 = null;
	public TextView m_tvTitleText2 = null;
	public ImageView m_logoImg = null;

	public CBlock m_blockBack = null;// 返回的页面

	public ViewGroup m_frame = null;
	protected CBlock m_blockReturn = null;
	protected boolean m_bTitle = true; // 默认显示标题
	protected String m_strBlockTitle = "";

	/**
	 * Draws one dashed straight line from (nLeft, nTop) to (nRight, nBottom) with 5-on/5-off
	 * dashes, not a rectangle.
	 */
	public void DrawPath(Canvas canvas, float nLeft, float nTop, float nRight,float nBottom ,int nColor)// 画虚线
	{
		int nColors;
		Paint rPaint = new Paint(0);
		rPaint.setStyle(Paint.Style.STROKE);
		// 设置 边框 为1
		rPaint.setStrokeWidth(1);
		// 虚线路径对象
		Path rPath = makeFollowPath(nLeft, nTop, nRight, nBottom);
		// 虚线效果
		PathEffect mEffects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

		nColors = nColor;
		RectF bounds = new RectF();
		rPath.computeBounds(bounds, false);
		rPaint.setPathEffect(mEffects);
		rPaint.setColor(nColors);
		canvas.drawPath(rPath, rPaint);
		rPath.close();// 关闭路径
	}
	public void DrawPath(Canvas canvas, float nLeft, float nTop, float nRight,float nBottom) {
		DrawPath(canvas,nLeft,nTop,nRight,nBottom,CGlobal.g_rgbBorder);
	}
	private Path makeFollowPath(float nx1, float ny1, float nx2, float ny2) {
		Path rPath = new Path();
		rPath.moveTo(nx1, ny1);
		rPath.lineTo(nx2, ny2);
		return rPath;
	}
	// 设置布局
	public void ResetFrame()
	{
		m_frame = (ViewGroup) getViewById(R.id.frame);
		setId(R.id.c_block);
	}

	/**
	 * Each item map holds "item_id" (a drawable id, also returned by getItem), "item_name" and an
	 * optional "item_listener". A new TextView with the icon above the label is built on every
	 * call; positions past the end give null.
	 */
	public class MenuGridViewList extends BaseAdapter {
		Context m_context = null;
		protected ArrayList<HashMap<String, Object>> m_menuGridViewItem = null;

		public MenuGridViewList(Context context,
				ArrayList<HashMap<String, Object>> item) {
			this.m_context = context;
			m_menuGridViewItem = item;
		}

		public int getCount() {
			return m_menuGridViewItem.size();
		}

		public Object getItem(int position) {
			HashMap<String, Object> map = m_menuGridViewItem.get(position);
			int nItem = (Integer) map.get("item_id");
			return nItem;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)// 列表视图
		{
			TextView rTextView = null;
			if (position >= m_menuGridViewItem.size())
				return null;
			HashMap<String, Object> map = m_menuGridViewItem.get(position);
			rTextView = new TextView(getContext());

			Drawable rdraw = m_context.getResources().getDrawable(
					(Integer) map.get("item_id"));
			if (rTextView != null) {
				rTextView.setCompoundDrawablesWithIntrinsicBounds(null, rdraw,
						null, null);
			}
			rTextView.setTextColor(CGlobal.g_rgbText);
			rTextView.setGravity(Gravity.CENTER);
			rTextView.setTextSize(13);
			rTextView.setText((String) map.get("item_name"));

			Object obj = map.get("item_listener");
			if (obj != null)
				rTextView.setOnClickListener((View.OnClickListener) obj);
			return rTextView;
		}
	}

	/**
	 * While the offset is below the line height it sleeps 100 ms and adds 2, so a 26-unit line
	 * takes 13 steps. After that it sleeps 500 ms and advances m_nInfoStart; once that is more
	 * than 5 ahead of m_nInfoDrawStart it jumps to 999. Exit is checked after each sleep.
	 */
	public static class CThreadInfoScroll extends Thread {
		public boolean m_bExit = false;

		public void run() {
			try {
				while (true) {
					if (m_nYOffset >= m_nLineHeight)
						sleep(500);
					else
						sleep(100);
					if (m_bExit)
						return;
					if (m_nYOffset < m_nLineHeight)
						m_nYOffset += 2; // 向上滚动
					else
						m_nInfoStart++; // 下一条
					if (m_nInfoStart - m_nInfoDrawStart > 5)
						m_nInfoStart = 999;

				}
			} catch (Exception ex) {

			}
		}
	}

	class CThread5Second extends Thread {
		/**
		 * Waits 5 s once and calls On5Second only if it is still the current thread.
		 */
		public void run() {
			try {
				sleep(5000);
				if (m_thread5Second == this)
					On5Second();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected class CustomListAdapter extends SimpleAdapter {// 设置列表文字的对齐、颜色和字号
		protected int m_ngravity = Gravity.CENTER;
		protected int m_nTextColor = CGlobal.g_rgbText;

		public CustomListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Restyles the r_column1 view of each row, so the row layout must contain that id. Gravity
		 * and colour come from the setters and the size from the global font size.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {// 列表视图
			View view = super.getView(position, convertView, parent);
			TextView textview = (TextView) view.findViewById(R.id.r_column1);
			textview.setGravity(m_ngravity);
			textview.setTextColor(m_nTextColor);
			textview.setTextSize(CGlobal.g_FontSize);
			return view;
		}

		public void SetGravity(int ngravity) {
			m_ngravity = ngravity;
		}

		public void SetTextColor(int nColor) {
			m_nTextColor = nColor;
		}
	}

	class CThreadOneSecond extends Thread {
		protected boolean m_bExit = false;

		/**
		 * Calls OneSecond about once a second until m_bExit is set or the thread is interrupted.
		 */
		public void run() {
			try {
				while (!m_bExit) {
					sleep(1000);
					OneSecond();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void CreateTipArray(String strTip, Vector<String> vTip) {
		CreateTipArray(strTip, vTip, m_nScreenWidth);
	}

	/**
	 * Wraps text into lines no wider than nw minus 2, measured with m_paint at its current size. A
	 * CJK character's width sets how many characters are skipped before measuring starts, e.g.
	 * width 320 at 16 per character means measuring begins at the 21st character. '\r' or '\n' end
	 * a line and blank lines are dropped. When adding character i overflows, the line ends before
	 * i and a new one starts at i. The last character always flushes the remaining line.
	 */
	public void CreateTipArray(String strTip, Vector<String> vTip, float nw) {
		if (strTip == null || strTip.length() == 0)
			return;
		String strTest;
		float nWidth;
		float nScreenWidth = nw - 2; // 减去页宽留点边
		float nWidthChar = (m_paint.measureText("操盘手") / 3); // 汉字测取的宽度
		// 规定的最小字符数
		int nMinCharPerLine = (int) (nScreenWidth / nWidthChar);
		// 临时变量
		char[] pcTip = strTip.toCharArray();
		int nTip = pcTip.length;
		String str;
		int nStart = -1;
		for (int i = 0; i < nTip; i++) {
			if (pcTip[i] == '\r' || pcTip[i] == '\n') {
				if (nStart >= 0 && i > nStart) {
					str = new String(pcTip, nStart, i - nStart);
					vTip.addElement(str);
					nStart = -1; // 标记回车
				}
				continue;
			}
			if (nStart < 0)
				nStart = i;
			if ((i - nStart < nMinCharPerLine) && i != nTip - 1)
				continue;
			// 加入测试字符串
			strTest = new String(pcTip, nStart, i - nStart + 1);
			nWidth = m_paint.measureText(strTest);
			if (nWidth > nScreenWidth) {
				str = new String(pcTip, nStart, i - nStart);
				vTip.addElement(str);
				nStart = i;
			}
			if (i == nTip - 1) {
				str = new String(pcTip, nStart, i - nStart + 1);
				vTip.addElement(str);
			}
		}
	}

	public void keyRepeated(int keyCode) {

	}

}
