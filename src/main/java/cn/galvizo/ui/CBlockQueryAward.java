/*
 * Shows a points summary for the current user. WriteData sends the user name, and ReadData parses
 * the reply on the socket thread into award records, a total and a redemption threshold.
 * InitListData then turns these into summary lines (m_vDrawItems) and list rows (m_listItem). A
 * Runnable posted to m_handler calls SetContentView, which rebuilds the title, the summary lines
 * and the ListView from those two collections. The second summary line becomes clickable when
 * records exist and the total reaches the threshold, and it opens a CBlockChangeAward seeded with
 * both numbers.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CBlockQueryAward extends CBlock {

	/**
	 * Title text; it is read only when SetContentView first creates the title view, and OnReSume
	 * copies it from another block.
	 */
	protected String		m_strTitle;

	/**
	 * One summary line: a left label and a right value, each with its own colour; createOneLine
	 * leaves out either side when its string is null.
	 */
	class CAwardDrawItem {
		public String m_strLeft;
		public int rgbLeft;
		public String m_strRight;
		public int rgbRight;

		public CAwardDrawItem(String strLeft, int rLeft, String strRight,
				int rRight) {
			m_strLeft = strLeft;
			rgbLeft = rLeft;
			m_strRight = strRight;
			rgbRight = rRight;
		}
	}

	/**
	 * One record from the reply; in InitListData the tens digit of m_awardType picks the category
	 * and, for category 2, the ones digit picks the label.
	 */
	class CAward {
		public String m_strTime;
		public short m_awardType;
		public String m_strPhone;
		public int m_nPoint;
	}

	private int m_nTotalPoint = 0;
	/**
	 * Points needed per redemption; it starts at 60 and is replaced by the short read at the end
	 * of a successful reply. It is both the clickable threshold and the divisor in the redeemable
	 * count line.
	 */
	protected int m_nCanAwardPoint = 60;
	
	/**
	 * Records appended by ReadData; they are cleared only when reading throws.
	 */
	private Vector<CAward> m_vAward = new Vector();
	/**
	 * Summary lines built by InitListData through AddDrawItem; SetContentView may make index 1
	 * clickable.
	 */
	private Vector<CAwardDrawItem> m_vDrawItems = new Vector();

	/**
	 * Rows for the ListView adapter, keyed by column id plus a matching "_color" key that
	 * CustomListAdapter.getView reads back.
	 */
	protected ArrayList<HashMap<String, Object>> m_listItem = new ArrayList<HashMap<String, Object>>();

	private int m_nStart=0;

	protected TextView		m_textTitle = null;
	protected LinearLayout	m_layoutcontent = null;
	protected ListView		m_listview = null;
	protected ScrollView m_scrollContent = null;

	
	/**
	 * Accepts only another CBlockQueryAward, and copies its title only when the base class also
	 * accepts the resume; otherwise it returns false and copies nothing.
	 */
	public boolean OnReSume(CBlock blockSrc){
		boolean bRet = false;
		if (blockSrc instanceof CBlockQueryAward){
			bRet = super.OnReSume(blockSrc);
			if (bRet){
				m_strTitle = ((CBlockQueryAward)blockSrc).m_strTitle;
			}
		}
		return bRet;
	}
	
	/**
	 * Creates the ListView once and reuses it on later calls, then sets it to fill the width and
	 * wrap its height.
	 */
	private void InitListView() {
		if (m_listview == null) {
			m_listview = new ListView(getContext());
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		m_listview.setLayoutParams(lp);
	}

	public CBlockQueryAward(Context context) {
		super(context);
		InitListView();
	}

	public CBlockQueryAward(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitListView();
	}

	/**
	 * Sets the back block, the OK label and the title, and resets m_nStart; it does not clear
	 * earlier records or summary lines.
	 */
	public void InitQueryAward(CBlock blockBack) {
		m_blockBack = blockBack;
		m_strOK = "确定";

		m_nStart = 0;

		m_strTitle ="积分查询";

	}
	
	/**
	 * Rebuilds the whole view tree and runs on the handler's thread after each reply. The title
	 * view is created only once, so a later change to m_strTitle does not show.
	 */
	public void SetContentView() {

		this.removeAllViewsInLayout();
		this.setOrientation(LinearLayout.VERTICAL);

		if (m_textTitle == null) {
			m_textTitle = new TextView(getContext());
			m_textTitle.setTextColor(CGlobal.g_rgbHighlight);
			m_textTitle.setTextSize(CGlobal.g_FontSize);
			m_textTitle.setText(m_strTitle);
		}
		this.addView(m_textTitle);

		if (m_layoutcontent == null) {
			m_layoutcontent = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			m_layoutcontent.setLayoutParams(lp);
			m_layoutcontent.setOrientation(LinearLayout.VERTICAL);
		} else {
			m_layoutcontent.removeAllViewsInLayout();
		}
		
		// This is always non-null after the branch above, so the summary lines are rebuilt every
		// time.
		if (m_layoutcontent != null) {
			m_layoutcontent.removeAllViews();
			m_layoutcontent.setOrientation(LinearLayout.VERTICAL);

			int nSize = m_vDrawItems.size();
			int nAwardSize = m_vAward.size();
			LinearLayout rLine;
			boolean bAddClick;
			for (int i = 0; i < nSize; i++) {
				if(nAwardSize>0 
						&& i==1 
						&& m_nTotalPoint >= m_nCanAwardPoint ){						
					bAddClick = true;
				}
				else{
					bAddClick = false;
				}
								
				rLine = createOneLine(m_vDrawItems.elementAt(i),bAddClick);
				m_layoutcontent.addView(rLine);
			}
		}
	
		// The adapter is replaced only when rows exist; with no rows the ListView keeps its
		// previous adapter.
		if (m_listItem != null && m_listItem.size() > 0) {
			CustomListAdapter listItemAdapter = new CustomListAdapter(getContext()
					, m_listItem // 数据源
					,	R.layout.cquery_award// 显示布局
					,	new String[] { "caward_column1", "caward_column2", "caward_column3" } 
					,	new int[] { R.id.caward_column1, R.id.caward_column2, R.id.caward_column3 
					} // 布局控件
					);
	
			listItemAdapter.notifyDataSetChanged();
			m_listview.setAdapter(listItemAdapter);
		}
		
		m_layoutcontent.addView(m_listview);
		this.addView(m_layoutcontent);
	}
	
	
	/**
	 * Builds one horizontal row for a summary item; a null item gives an empty row.
	 */
	private LinearLayout createOneLine(CAwardDrawItem drawItem,boolean bAddClick) {

		LinearLayout line = new LinearLayout(getContext());
		TextView rText;
		if (drawItem != null) {

			if (drawItem.m_strLeft != null) {
				rText = new TextView(getContext());
				rText.setText(drawItem.m_strLeft);
				rText.setTextColor(drawItem.rgbLeft);
				rText.setTextSize(CGlobal.g_FontSize-3);
				line.addView(rText);
			}
			
			if(drawItem.m_strRight != null){
				// The clickable text comes from createOneSubTitle. Its click opens a
				// CBlockChangeAward with this block as the one to return to, passes the current
				// total and threshold, and starts that block's socket.
				if(bAddClick){//可换
					rText = createOneSubTitle(drawItem.m_strRight,0,0);
					rText.setTextSize(CGlobal.g_FontSize-3);
					rText.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							CBlockChangeAward blockChangeAward = new CBlockChangeAward(getContext());
					
							blockChangeAward.InitChangeAward(CBlockQueryAward.this
									, m_nTotalPoint
									, m_nCanAwardPoint);
							blockChangeAward.StartSocket();
						}						
					});
				}
				else{ //展示
				    rText = new TextView(getContext());
					rText.setText(drawItem.m_strRight);
					rText.setTextColor(drawItem.rgbRight);
					rText.setTextSize(CGlobal.g_FontSize-3);
					rText.setPadding(30,0,0,2);
				}
				line.addView(rText);
			}
		}

		return (line);
	}

	protected void OnDraw(Canvas canvas) {

	}

	protected void OnKeyDown(int ch) {
		super.OnKeyDown(ch);
	}

	


	/**
	 * Must match what WriteData writes: the length of the user name as CGlobal writes it.
	 */
	public int GetDataLength() {
		return CGlobal.GetWriteLength(CGlobal.m_strUserName);
	}

	/**
	 * Returns 0 once a reply has been read, so the request is not sent again; before that it
	 * returns 2003.
	 */
	public short GetDataType() {

		if (m_bSocketed)
			return 0;
		return 2003;
	}

	/**
	 * Reply: int error, string message; on success, int total, int count, count records of (short
	 * type, string phone, int points, int packed date), then a short threshold. If reading throws,
	 * an error tip is posted and false is returned; otherwise a UI refresh is posted and true is
	 * returned.
	 */
	public boolean ReadData(final DataInputStream dis, CThreadSocket ts) {
		try {
			m_bDoLogin = false;
			if (!ts.m_bExit) {
				// This runs on the socket thread, so every UI step is posted through m_handler.
				final int nError = dis.readInt();
				final String strError = CGlobal.ReadString(dis);
				if (nError != 0) {
					m_handler.post(new Runnable() {
						public void run() {
							if (m_progress != null)
								m_progress.dismiss();
							OperationTip(null, 101, strError, (short)0,"");
						}
					});
				} else {
					// 总积分
					m_nTotalPoint = dis.readInt();
					//积分明细个数
					int count = dis.readInt();

					for (int i = 0; i < count; i++) {
						CAward award = new CAward();

						award.m_awardType = dis.readShort();
						award.m_strPhone = CGlobal.ReadString(dis);
						award.m_nPoint = dis.readInt();
						// The packed value is split by division and remainder. For example,
						// 1230507 gives 123, 5 and 7 joined by dashes, and the last two parts pass
						// through CGlobal.Int2String with width 2.
						int nTime = dis.readInt();
						award.m_strTime = ((nTime / 10000) + "-"
								+ CGlobal.Int2String(nTime % 10000 / 100, 2) + "-" + CGlobal.Int2String(
								nTime % 100, 2));

						m_vAward.addElement(award);

					}
					//可兑换标准
					m_nCanAwardPoint = dis.readShort();
				
					// The total qualifies when it equals the threshold, for example 60 against 60.
					// The label is not reset when the total falls short.
					if(m_nTotalPoint >= m_nCanAwardPoint){//可兑换					
					   m_strOK ="兑换";						
					}
				}

				// This also runs on error replies, so the list then shows the records already
				// held, or the single no-records line.
				InitData();
				// Marks the block as done, so GetDataType returns 0 afterwards.
				m_bSocketed = true;
				ts.m_bExit = true;
			}
		} catch (Exception e) {
			// On a read failure the records and total are dropped, but summary lines built earlier
			// remain.
			ts.m_bExit = true;
			m_vAward.clear();
			m_nTotalPoint = 0;
			m_handler.post(new Runnable() {
				public void run() {
					if (m_progress != null)
						m_progress.dismiss();
					OperationTip(null, 101, "读取数据失败", (short)0,"");
				}
			});
			return false;
		}

		// Reached after a normal reply and also when ts.m_bExit was already set, so the view is
		// rebuilt in either case.
		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null)
					m_progress.dismiss();
				SetContentView();
			}
		});

		return true;

	}

	/**
	 * Writes only the user name. m_bDoLogin becomes true once it is written, and ReadData sets it
	 * back to false. Write errors are swallowed.
	 */
	public void WriteData(DataOutputStream dos) {
		try {
			m_bOutofTest = false;

			CGlobal.WriteString(dos, CGlobal.m_strUserName);
			m_bDoLogin = true;
		} catch (Exception e) {
		}
	}

	public void InitData() {
		InitListData();
	}

	/**
	 * Rebuilds m_listItem from m_vAward. It appends summary lines in this order: the total, then
	 * the redeem line if the threshold is reached, then a header with no right text.
	 */
	public void InitListData() {

		int count = m_vAward.size();

		m_listItem.clear();
		// With no records the list holds one line that says so, and no summary line is added.
		if (count < 1) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("caward_column1", "您没有成功推荐用户！");

			map.put("caward_column1_color", CGlobal.g_rgbHighlight);
			m_listItem.add(map);
			return;
		}
		
		AddDrawItem("您目前总积分",CGlobal.g_rgbNameCode,Integer.toString(m_nTotalPoint),CGlobal.g_rgbRise);
		
		if(m_nTotalPoint >= m_nCanAwardPoint){//可兑换			
			// Integer division; for example, 150 points at 60 each gives 2.
			AddDrawItem("您可兑换"+m_nTotalPoint/m_nCanAwardPoint + "个月使用期",
					CGlobal.g_rgbNameCode,"兑换",CGlobal.g_rgbText);  
									
		}		
		
		AddDrawItem("积分明细: ",CGlobal.g_rgbText,null,0);
		
		for (int i = 0; i < count; i++) {
			CAward award = m_vAward.elementAt(i);

			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("caward_column1", award.m_strTime);
			map.put("caward_column1_color", CGlobal.g_rgbText);
			
			map.put("caward_column2", Integer.toString(award.m_nPoint));

			map.put("caward_column2_color",
					CGlobal.GetColor(award.m_nPoint, 0));

			// Values other than 1x, 2x with ones digit 1 to 4, or 3x leave column 3 and its colour
			// unset, and getView then falls back to g_rgbText. For example, type 23 gives tens
			// digit 2 and ones digit 3, which selects the third case.
			if(award.m_awardType/10 == 1){ //已兑换
				map.put("caward_column3", "兑换:" + award.m_strPhone);
				map.put("caward_column3_color", CGlobal.g_rgbText);		
			}
			else if(award.m_awardType/10 == 2){
				switch(award.m_awardType%10){
				case 1: //注册用户
					map.put("caward_column3", "注册用户:" + award.m_strPhone );	
					map.put("caward_column3_color", CGlobal.g_rgbText);
					break;
				case 2: //有效用户
					map.put("caward_column3", "有效用户:" + award.m_strPhone );	
					map.put("caward_column3_color", CGlobal.g_rgbText);
					break;
				case 3: //忠诚用户
					map.put("caward_column3", "忠诚用户:" + award.m_strPhone );
					map.put("caward_column3_color", CGlobal.g_rgbText);
					break;
				case 4://购买用户
					map.put("caward_column3", "购买用户:" + award.m_strPhone );
					map.put("caward_column3_color", CGlobal.g_rgbText);
					break;
				}
			}
			else if(award.m_awardType/10 == 3){//自己使用
				map.put("caward_column3", "自己使用: " + award.m_strPhone );	
				map.put("caward_column3_color", CGlobal.g_rgbNameCode);
			}
			
			m_listItem.add(map);
		}
	}

	public void AddDrawItem(String strLeft, int rgbLeft, String strRight,
			int rgbRight) {
		m_vDrawItems.addElement(new CAwardDrawItem(strLeft, rgbLeft,
				strRight, rgbRight));
	}

	/**
	 * Adds the line at the front, which shifts every other line down and changes which one
	 * SetContentView treats as index 1.
	 */
	public void InsertDrawItem(String strLeft, int rgbLeft, String strRight,
			int rgbRight) {
		m_vDrawItems.insertElementAt(new CAwardDrawItem(strLeft, rgbLeft,
				strRight, rgbRight), 0);
	}

	// ListView

	protected class CustomListAdapter extends SimpleAdapter {
		/**
		 * Gravity applied to all three columns; SetGravity changes it for later getView calls.
		 */
		protected int m_ngravity = Gravity.LEFT;
		protected int m_nTextColor = CGlobal.g_rgbText;

		
		public CustomListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Lets SimpleAdapter bind the texts, then colours each column from the row's "_color"
		 * entry, using g_rgbText when the entry is absent. The third column gets a smaller font
		 * than the first two. Rows are read from m_listItem, the same list passed to the
		 * constructor here. For a position past its end, the colours stay as the recycled view had
		 * them.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, Object> map = null;
			if (m_listItem != null && m_listItem.size() > position)
				map = m_listItem.get(position);

			TextView textview = (TextView) view
					.findViewById(R.id.caward_column1);

			textview.setGravity(m_ngravity);
			if (map != null) {
				Integer color = (Integer) map.get("caward_column1_color");
				if (color != null) {
					textview.setTextColor(color.intValue());
				} else {
					textview.setTextColor(CGlobal.g_rgbText);
				}
			}
			textview.setTextSize(CGlobal.g_FontSize - 3);

			textview = (TextView) view.findViewById(R.id.caward_column2);
			
			textview.setGravity(m_ngravity);
			if (map != null) {
				Integer color = (Integer) map.get("caward_column2_color");
				if (color != null) {
					textview.setTextColor(color.intValue());
				} else {
					textview.setTextColor(CGlobal.g_rgbText);
				}
			}
			textview.setTextSize(CGlobal.g_FontSize - 3);

			textview = (TextView) view.findViewById(R.id.caward_column3);

			textview.setGravity(m_ngravity);
			if (map != null) {
				Integer color = (Integer) map.get("caward_column3_color");
				if (color != null) {
					textview.setTextColor(color.intValue());
				} else {
					textview.setTextColor(CGlobal.g_rgbText);
				}
			}
			textview.setTextSize(CGlobal.g_FontSize - 6);
			
			return view;
		}

		public void SetGravity(int ngravity) {
			m_ngravity = ngravity;
		}

		public void SetTextColor(int nColor) {
			m_nTextColor = nColor;
		}
	};
}
