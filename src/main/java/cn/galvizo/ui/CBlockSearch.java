/*
 * Runs a stock search as a request/reply block and shows what comes back. WriteData sends the
 * query, then ReadData parses the matches into m_pGN and posts the follow-up to the UI thread.
 * With exactly one match, that step either adds the stock through m_blockAdd or opens a chart
 * block. With several matches it builds the list through SetContentView, and with none it shows an
 * alert. The m_bAddZxg flag switches the list between two modes: browse mode, where a tap opens a
 * chart and a long press opens a menu, and selection mode, where a tap only moves a radio mark.
 */
package cn.galvizo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.data.CGoods;
import cn.galvizo.data.CGoodsName;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 功能描述 ： 股票搜索的功能。
public class CBlockSearch extends CBlock {
	/**
	 * Raw query bytes. WriteData sends them after a single length byte, and GetDataLength counts
	 * them plus two header bytes.
	 */
	protected byte[] m_pbSearchInput = null;
	/**
	 * Sent unchanged as the first byte of the request.
	 */
	protected byte m_bSearchStation = -1;
	protected boolean m_bAddZxg = false;
	protected CBlockAddZXG m_blockAdd = null;
	protected AlertDialog m_SearchResultDialog = null;
	protected ImageView m_rCurrentImgView = null;
	/**
	 * Index into m_pGN of the row drawn as selected. SetContentView compares it with each row
	 * index to set the csearch_isSelected flag.
	 */
	protected int nSelectedLinePostin = 0;

	/**
	 * Null until a reply arrives or after a failed parse. It is an empty array when the reply
	 * holds zero matches, which SetContentView reports as a failed match.
	 */
	protected CGoodsName[] m_pGN = null;

	private int m_nCurrent = 0;

	private String m_strTitle = "匹配股票";

	protected GridListAdapter m_listAdapter = null;
	protected ArrayList<HashMap<String, Object>> m_listItem = null;
	protected ListView m_listview = null;
	protected LinearLayout m_columnTitle = null;
	protected int m_column = 2;

	public CBlockSearch(Context context) {
		super(context);
	}

	public CBlockSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes over the search state of another CBlockSearch only when the base class accepts it, and
	 * returns false otherwise. The title row, list view and adapter are not copied, so
	 * SetContentView rebuilds them on this instance.
	 */
	public boolean OnReSume(CBlock pBlock) {
		boolean bRet = false;
		if (pBlock instanceof CBlockSearch) {
			if (super.OnReSume(pBlock) == true) {
				bRet = true;
				CBlockSearch pBlockSearch = (CBlockSearch) pBlock;

				m_pbSearchInput = pBlockSearch.m_pbSearchInput;
				m_bSearchStation = pBlockSearch.m_bSearchStation;
				m_bAddZxg = pBlockSearch.m_bAddZxg;
				m_blockAdd = pBlockSearch.m_blockAdd;
				m_SearchResultDialog = pBlockSearch.m_SearchResultDialog;
				nSelectedLinePostin = pBlockSearch.nSelectedLinePostin;
				m_pGN = pBlockSearch.m_pGN;
				m_nCurrent = pBlockSearch.m_nCurrent;
				m_strTitle = pBlockSearch.m_strTitle;
			}
		}
		return bRet;
	}

	/**
	 * Records the block to return to, stops this block from taking a goods selection, and sets the
	 * labels of the OK and Cancel buttons.
	 */
	public void InitSearch(CBlock pBlockBack) {
		m_blockBack = pBlockBack;
		m_bCanSetGoods = false;
		m_strOK = "选择";
		m_strCancel = "返回";
	}

	/**
	 * Creates the title row and list view lazily, only once, then refills the rows from m_pGN on
	 * every call. Selection mode calls it again after each tap so the radio mark moves.
	 */
	public void SetContentView() {
		// Browse mode needs two title cells (name and code), and selection mode needs one.
		if (m_columnTitle == null && m_bAddZxg == false) {
			m_columnTitle = createGridTitle(2);
			m_columnTitle.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape4));
			addView(m_columnTitle);
		} else if (m_columnTitle == null) {
			m_columnTitle = createGridTitle(1);
			m_columnTitle.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape4));
			addView(m_columnTitle);
		}

		if (m_columnTitle != null) {
			// An empty result, browse mode and selection mode each get their own title text. Only
			// the empty-result case leaves the text colour as it was.
			if (m_pGN != null && m_pGN.length == 0) {
				TextView rTextView = (TextView) m_columnTitle.getChildAt(0);
				rTextView.setText(new String(m_pbSearchInput) + "匹配不成功，请重新输入。");
			} else if (m_bAddZxg == false) {
				TextView rTextView = (TextView) m_columnTitle.getChildAt(0);
				rTextView.setText(m_strTitle);
				rTextView.setTextColor(CGlobal.g_rgbText);
				
				TextView rTextView1 = (TextView) m_columnTitle.getChildAt(1);
				rTextView1.setText("股票代码");
				rTextView1.setTextColor(CGlobal.g_rgbText);
			} else {
				TextView rTextView = (TextView) m_columnTitle.getChildAt(0);
				rTextView.setText(new String(m_pbSearchInput) + "匹配模糊，请选择。");
				rTextView.setTextColor(CGlobal.g_rgbText);
			}
		}

		if (m_pGN != null) {
			if (m_listview == null) {
				m_listview = createOneListView();
				m_listview.setLongClickable(true);
				addView(m_listview);
			}

			if (m_listItem == null) {
				m_listItem = new ArrayList<HashMap<String, Object>>();
			}

			m_listItem.clear();

			// One CField is reused for every row. Setting m_sID to -2 and m_lValue to the goods ID
			// decides how GetString renders the code column.
			CField mField = new CField(null);

			// ReadData fills every slot, so row positions line up with m_pGN indices; both click
			// handlers index m_pGN by row position.
			for (int i = 0; i < m_pGN.length; i++) {
				if (m_pGN[i] == null)
					continue;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("csearch_column0", m_pGN[i].m_strName);

				mField.m_sID = -2;
				mField.m_lValue = m_pGN[i].m_nGoodsID;

				map.put("csearch_column1", mField.GetString());
				map.put("csearch_isSelected", (nSelectedLinePostin == i)? 1: 0);

				m_listItem.add(map);
			}

			// The adapter and the tap listener are set up once. The layout is chosen from
			// m_bAddZxg at that moment and is kept even if the flag changes later.
			if (m_listAdapter == null) {
				m_listAdapter = new GridListAdapter(
						this.getContext(),
						m_listItem,
						(m_bAddZxg==true)?R.layout.csearch_list1:R.layout.csearch_list,
						new String[] { "csearch_column0",
								"csearch_column1" },
						new int[] { R.id.csearch_column0,
								R.id.csearch_column1 });

				m_listview.setAdapter(m_listAdapter);

				m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowid) {
						// In browse mode a tap opens a chart block. The chart gets the extra flag
						// only when the L2 permission is present and the goods is neither IsGZQH
						// nor IsHK.
						if (m_bAddZxg == false) {

							CBlockPicCur pBlock;
							m_nCurrent = position;
							pBlock = (CBlockPicCur) SwitchBlock(
									R.layout.cstock_piccur, R.id.c_block);
							if (CGlobal.HasL2Permission()
									&& !CGoods
											.IsGZQH(m_pGN[position].m_nGoodsID)
									&& !CGoods.IsHK(m_pGN[position].m_nGoodsID)) {
								pBlock.InitPicCur(CBlockSearch.this, true);
							} else {
								pBlock.InitPicCur(CBlockSearch.this);
							}
							if(m_pGN[position]!=null)
								pBlock.SetGoods(new CGoods(m_pGN[position].m_nGoodsID, m_pGN[position].m_strName));

							AddBlock(pBlock);
						} else {
							nSelectedLinePostin = position;
							SetContentView();
						}
					}
				});

			}

			// Re-attached on every SetContentView call. It consumes every long press, even in
			// selection mode where it does nothing.
			m_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long rowid) {
					if (m_bAddZxg == false) {
						// 1: add to the watch list, 2: remove from it
						short sOperation = 1;
						String strZXG = "添加到自选";
						// Looks the goods up in CGlobal.g_vZXG. If it is found, the third menu
						// entry and the operation code switch from 1 to 2.
						if (m_pGN != null && position < m_pGN.length
								&& m_pGN[position] != null) {
							int nPos = CGlobal.FindGoods(CGlobal.g_vZXG,
									m_pGN[position].m_nGoodsID);
							if (nPos >= 0) {
								strZXG = "从自选中删除";
								sOperation = 2;
							}
						}

						int ngoodsId = m_pGN[position].m_nGoodsID;

						final CharSequence[] m_items = { "个股走势", "个股行情", strZXG };

						final short finalsOperation = sOperation;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());

						builder.setItems(m_items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										// Item indices follow the order of m_items. Item 2 applies
										// the add or remove operation through OperateZXG and then
										// persists it with saveZXG.
										if (item == 0) {
											CBlockPicCur pBlockPic = (CBlockPicCur) SwitchBlock(
													R.layout.cstock_piccur,
													R.id.c_block);
											pBlockPic.InitData();
											pBlockPic.InitPicCur(CBlockSearch.this);
											pBlockPic.SetGoods(ngoodsId);
											AddBlock(pBlockPic);
										} else if (item == 1) {
											CBlockQuote block = (CBlockQuote) SwitchBlock(
													R.layout.cstock_quote,
													R.id.c_block);
											block.InitQuote(CBlockSearch.this);
											block.InitData();
											block.SetGoods(ngoodsId);
											AddBlock(block);

										} else if (item == 2) {
											OperateZXG(ngoodsId,
													finalsOperation);
											saveZXG(ngoodsId, finalsOperation);
										}
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
					return true;
				}
			});
			// The adapter holds the same m_listItem object that was just cleared and refilled, so
			// it must be told the data changed.
			m_listAdapter.notifyDataSetChanged();
			m_listview.requestLayout();
			m_listview.invalidate();
		}
	}

	/**
	 * Builds a row of equally weighted clickable TextViews. The first cell is left-aligned and the
	 * second right-aligned, with text two points smaller than the global font size.
	 */
	private LinearLayout createGridTitle(int column) {
		LinearLayout rGridTitle = new LinearLayout(this.getContext());
		LinearLayout.LayoutParams m_Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		m_Params.gravity = Gravity.CENTER;
		rGridTitle.setLayoutParams(m_Params);
		rGridTitle.setPadding(5, 0, 5, 0);

		for (int i = 0; i < column; i++) {
			TextView rTextView = new TextView(this.getContext());
			if (i == 0)
				rTextView.setGravity(Gravity.LEFT);
			else if (i == 1)
				rTextView.setGravity(Gravity.RIGHT);

			LinearLayout.LayoutParams m_Params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			m_Params1.weight = 1;
			m_Params1.topMargin = 3;
			m_Params1.leftMargin = 2;
			m_Params1.rightMargin = 2;
			m_Params1.bottomMargin = 3;
			rTextView.setLayoutParams(m_Params1);
			rTextView.setClickable(true);
			rTextView.setTextSize(CGlobal.g_FontSize - 2);

			rGridTitle.addView(rTextView);
		}

		return rGridTitle;
	}

	protected void OnDraw(Canvas canvas) {
	}

	protected void OnKeyDown(int ncode) {

	}

	/**
	 * The reply is a short count followed by one int ID and one string per entry, and every entry
	 * is also pushed into the global goods table. Any exception, including a negative count,
	 * leaves m_pGN null. Either way the UI step is posted to m_handler because it touches views.
	 */
	public boolean ReadData(DataInputStream stream, CThreadSocket s) {
		try {
			m_pGN = null;

			short sSize = stream.readShort();

			m_pGN = new CGoodsName[sSize];

			for (short i = 0; i < sSize; i++) {
				m_pGN[i] = new CGoodsName(stream.readInt(), CGlobal
						.ReadString(stream));
				CGlobal.UpdateGoods(m_pGN[i].m_nGoodsID, m_pGN[i].m_strName);
			}

			// Setting m_bSocketed makes GetDataType return 0 afterwards, and s.m_bExit is set on
			// the socket thread that delivered the reply.
			m_bSocketed = true;
			s.m_bExit = true;
		} catch (Exception e) {
			m_pGN = null;
		}

		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null)
					m_progress.dismiss();

				// A single match while m_blockAdd is set adds that stock unless VerifyIsZXG
				// already finds it. With a user name and a nonzero login type, the add goes
				// through AddOnlyOneZXG and a server update; otherwise it is saved locally with
				// operation 1 and the view is redrawn.
				if (m_pGN != null && m_pGN.length == 1
						&& m_blockAdd != null) {
					m_blockAdd.ReSetInput();
					if (m_blockAdd.VerifyIsZXG(m_pGN[0].m_nGoodsID) == false) {
						if (CGlobal.m_strUserName.length() > 0
								&& CGlobal.m_sLogin_Type != 0) {
							m_blockAdd.AddOnlyOneZXG(m_pGN[0].m_nGoodsID,
									m_pGN[0].m_strName, true);
							m_blockAdd.RequestUpdateZXG();
						} else {
							m_blockAdd.saveZXG(m_pGN[0].m_nGoodsID,
									m_pGN[0].m_strName, (short) 1);
							m_blockAdd.SetContentView();
						}
					}
				} else {
					if (m_blockAdd != null)
						m_blockAdd.ReSetInput();
					// A single match opens a chart directly. If the search came from a chart
					// block, that chart is reused and its own back block becomes the target, so
					// search from chart A (back B) reopens A with back B. A grid as the back
					// target is replaced by null.
					if (m_pGN != null && m_pGN.length == 1) {
						CBlock pBlock = m_blockBack;
						
						CBlockPicCur pBlockPic;

						if(pBlock == null || pBlock instanceof CBlockPicCur)
						{
							pBlockPic = (CBlockPicCur)pBlock;
							if(pBlockPic!=null)
								pBlock = pBlockPic.m_blockBack;
							else
								pBlockPic = (CBlockPicCur) SwitchBlock(
										R.layout.cstock_piccur, R.id.c_block);
						}
						else
							pBlockPic = (CBlockPicCur) SwitchBlock(
									R.layout.cstock_piccur, R.id.c_block);
						
						if(pBlock instanceof CBlockGrid)
							pBlock = null;

						if (CGlobal.HasL2Permission()
								&& !CGoods.IsGZQH(m_pGN[0].m_nGoodsID)
								&& !CGoods.IsHK(m_pGN[0].m_nGoodsID)) {
							pBlockPic.InitPicCur(pBlock, true);
						} else {
							pBlockPic.InitPicCur(pBlock, false);
						}
						if(m_pGN != null && m_pGN[0]!=null) 
							pBlockPic.SetGoods(new CGoods(m_pGN[0].m_nGoodsID, m_pGN[0].m_strName));
						AddBlock(pBlockPic);
					} else {
						// Several matches show the list and clear m_blockBack. Zero matches or a
						// failed parse show an alert, but only when no result dialog is set.
						SetContentView();
						if (m_pGN != null && m_pGN.length > 1)
							m_blockBack = null;
						else if (m_SearchResultDialog == null)
							ShowAlert("温馨提示", new String(m_pbSearchInput)
									+ "匹配不成功，请重新输入。", "确定", true);
					}
					if (m_SearchResultDialog != null)
						m_SearchResultDialog.show();
				}
			}
		});

		return true;
	}

	/**
	 * The request is one station byte, one length byte and the query bytes. A 6-byte query gives 8
	 * bytes, matching GetDataLength. Write errors are ignored.
	 */
	public void WriteData(DataOutputStream stream) {
		try {
			stream.writeByte(m_bSearchStation);
			int nSearch = m_pbSearchInput.length;
			stream.writeByte((byte) nSearch);
			stream.write(m_pbSearchInput, 0, nSearch);
		} catch (Exception e) {
		}
	}

	public int GetDataLength() {
		return m_pbSearchInput.length + 2; 
	}

	/**
	 * The request type is 25001 until a reply has been parsed, and 0 from then on.
	 */
	public short GetDataType() {
		int sType = (m_bSocketed) ? 0 : 25001;

		return (short) sType;
	}

	/**
	 * Redraws only when the position actually changes.
	 */
	protected void ChangeScrollPos(int posTag) {
		if (m_nCurrent != posTag) {
			m_nCurrent = posTag;
			invalidate();
		}
	}

	protected boolean OnMouseUp(int x, int y) {
		return super.OnMouseUp(x, y);
	}

	/**
	 * A SimpleAdapter that binds the name and code columns. getView also sets the radio image from
	 * each row's csearch_isSelected flag and applies the global fonts and colours.
	 */
	protected class GridListAdapter extends SimpleAdapter {
		protected int m_ngravity = Gravity.CENTER;
		protected int m_nTextColor = CGlobal.g_rgbText;
		protected List<? extends Map<String, ?>> m_list = null;

		public GridListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			m_list = data;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup view = (ViewGroup) super.getView(position, convertView,
					parent);

			View objImg = view.findViewById(R.id.csearch_selectedimg);
			ImageView rImgview = null;
			if (objImg != null) {
				rImgview = (ImageView) objImg;
			}
			if (rImgview != null) {
				HashMap<String, Object> map = null;
				// A position outside the list, or a row with no flag, is drawn as unselected.
				if (m_list != null && m_list.size() > position)
					map = (HashMap<String, Object>) m_list.get(position);
				boolean m_bImgSelected = false;
				if (map != null) {
					Object obj = map.get("csearch_isSelected");
					if (obj != null) {
						int nachoice = (Integer) obj;
						if (nachoice > 0)
							m_bImgSelected = true;
						else
							m_bImgSelected = false;
					}
				}

				if (m_bImgSelected)
					rImgview.setImageResource(R.drawable.btn_radio_on);
				else
					rImgview.setImageResource(R.drawable.btn_radio_off);
			}

			TextView textview;

			textview = (TextView) view.findViewById(R.id.csearch_column0);
			textview.setGravity(Gravity.LEFT);
			textview.setTextColor(CGlobal.g_rgbText);
			textview.setTextSize(CGlobal.g_FontSize);

			textview = (TextView) view.findViewById(R.id.csearch_column1);
			textview.setGravity(Gravity.RIGHT);
			textview.setTextSize(CGlobal.g_FontSize);
			textview.setTextColor(CGlobal.g_rgbNameCode);

			return view;
		}

		public void SetGravity(int ngravity) {
			m_ngravity = ngravity;
		}

		public void SetTextColor(int nColor) {
			m_nTextColor = nColor;
		}

	}
}
