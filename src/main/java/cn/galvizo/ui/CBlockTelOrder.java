/*
 * Shows a list of brokers and their phone numbers, either a saved personal list (request type 0)
 * or a server list browsed in steps. With type 0 the list is loaded from the local database, and
 * tapping a row offers to dial its number. A manager block opened from the same view edits the
 * very same m_Brokers Vector, and the list is persisted through SaveBrokers. Server lists go from
 * type 2405 to 2505 to 2605: each tap re-runs Init with the next type and the chosen text as
 * m_strMain or m_strMinor, and WriteData sends those strings. ReadData parses the reply on the
 * socket thread into a fresh Vector and posts a Runnable that swaps it into m_Brokers and rebuilds
 * the ListView through SetContentView.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.data.DataReader;
import cn.galvizo.data.DataWriter;
import cn.galvizo.data.LocalData;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CBlockTelOrder extends CBlock
{
	/**
	 * First request string and the base of the title; after a 2405 tap it holds the chosen entry's
	 * text.
	 */
	protected String m_strMain = null;
	/**
	 * Second request string, appended to the title after a dash when non-empty; it is set only
	 * when moving to type 2605.
	 */
	protected String m_strMinor = null;
	/**
	 * Always written last by WriteData; each tap in the listener resets it to an empty string.
	 */
	protected String m_strSearchText = null;
	/**
	 * Current entries; BrokerItemListener reads the element at the tapped row's position.
	 */
	protected Vector<CBrokerMap> m_Brokers = new Vector<CBrokerMap>();
	/**
	 * 0 selects the saved list; 2405, 2505 and 2605 are server steps, and only 2605 replies carry
	 * a phone number per entry.
	 */
	protected short m_sReqType;

	/**
	 * Row maps keyed r_row1 and r_row2; they are cleared and refilled in place, so the adapter
	 * built over this list once sees the new rows.
	 */
	protected ArrayList<HashMap<String, Object>> m_listItem = null;
	protected CustomTitleAdapter m_listItemAdapter = null;
	private ViewGroup m_telorderView = null;
	private ListView m_listview = null;
	
	// 弹出的dialog
	protected AlertDialog m_SearchResultDialog = null;
	
	protected TextView m_rManagerButton = null;
	protected String m_strTitle;
	
	/**
	 * Used both as the local-database key and as the table name written at the head of the saved
	 * record.
	 */
	private static final String KBrokersDB = "emstock_brokers";
	public CBlockTelOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CBlockTelOrder(Context context)
	{
		super(context);
	}
	
	/**
	 * Returns false if rBlock is another block type or the base restore fails, and in that case
	 * leaves these fields untouched.
	 */
	public boolean OnReSume(CBlock rBlock)
	{
		if (!(rBlock instanceof CBlockTelOrder))
			return false;
		
		// The views are built after the fields below are copied from rBlock. m_Brokers then
		// shares rBlock's Vector rather than holding a copy.
		if (!super.OnReSume(rBlock))
			return false;
		
		CBlockTelOrder block = (CBlockTelOrder) rBlock;
		
		m_strTitle = block.m_strTitle;
		m_sReqType = block.m_sReqType;
		m_strMain = block.m_strMain;
		m_strMinor = block.m_strMinor;
		m_strSearchText = block.m_strSearchText;
		m_Brokers = block.m_Brokers;
		
		InitBlock();
		SetSubTitle();
		
		return true;
	}
	
	/**
	 * Derives the title from the strings: main "X" and minor "Y" give "X-Y", while a null main
	 * gives a fixed title that depends on whether the type is 0. For type 0 the saved list is
	 * loaded here and m_bSocketed is set, so GetDataType reports 0.
	 */
	public void Init(CBlock blockback, short sReqType, String strMain, String strMinor)
	{
		m_blockBack = blockback;
		m_sReqType = sReqType;
		
		m_strMain = strMain;
		m_strMinor = strMinor;

		if(m_strMain == null)
		{
			if(m_sReqType == 0)
				m_strTitle = "我的券商";
			else
				m_strTitle = "券商列表";
		}
		else
		{
			m_strTitle = m_strMain;
		}
		
		if(strMinor!=null && strMinor.length()> 0)
		{
			m_strTitle = m_strTitle + "-" + m_strMinor;
		}
		if (m_sReqType == 0)
		{
			LoadBrokers();
			m_bSocketed = true;
		}
		m_strRequestInfo = "正在下载...";
	}

	/**
	 * Builds the sub-title bar and the list view; SetContentView inflates the layout only on its
	 * first call.
	 */
	public void InitBlock()
	{
		super.InitBlock();
		SetSubTitleBar();
		SetContentView();
	}

	// 重新设置标题
	public boolean SetSubTitle()
	{
		// Rebuilds the bar with a single tab; the performClick at the end runs the tab's listener
		// so it starts selected. Returns false only when there is no bar yet.
		if(m_SubTitleBar == null)return false;
		m_SubTitleBar.ClearData();
		TextView rTextView = createOneSubTitle("我的券商");
		rTextView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				m_SubTitleBar.SetSelected(v);
			}	
		});
		m_SubTitleBar.AddSubTitle(rTextView);
		m_SubTitleBar.setPadding(0, 1, 0, 1);
		m_SubTitleBar.ShowSubTitle();
		if (m_rlJY != null)
			m_rlJY.setSelected(true);
		if(rTextView != null)
			rTextView.performClick();

		return true;
	}
	// 数据请求由 RequestListData 发起
	public void RequestData()
	{
	}
	
	/**
	 * Requests go through here because RequestData is overridden to do nothing; this calls the
	 * base request and dismisses any open search dialog.
	 */
	public void RequestListData()
	{
		super.RequestData();
		if (m_SearchResultDialog != null)
			m_SearchResultDialog.dismiss();
	}
	
	/**
	 * Refreshes the shown title before the base class starts the socket.
	 */
	public void StartSocket()
	{
		ReSetTitle();
		super.StartSocket();
	}

	public ListView getListView()
	{
		return m_listview;
	}
	
	/*
	 * 数据解析
	 */
	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		// Reply layout: an int error code and a message; on code 0 an int count follows, then per
		// entry a text and a pinyin string, plus a phone string only for type 2605. The stream is
		// read on the socket thread, while every view and m_Brokers change is posted to m_handler.
		try
		{
			int nError = dis.readInt();
			final String strError = CGlobal.ReadString(dis);
			if (nError != 0)
			{
				// A non-zero code shows the server message and leaves m_Brokers as it was.
				m_handler.post(new Runnable()
				{
					public void run()
					{
						if (m_progress != null)
							m_progress.cancel();

						ShowAlert("", strError, "确定");
					}
				});
			}
			else
			{
				final int nSize = dis.readInt();
				// Entries are gathered in a local Vector so m_Brokers, which other blocks may
				// share, changes only inside the posted Runnable.
				final Vector<CBrokerMap> brokers = new Vector<CBrokerMap>();
				for (int i = 0; i < nSize; i++)
				{
					CBrokerMap rBrokerMap = new CBrokerMap();
					rBrokerMap.m_strText = CGlobal.ReadString(dis);
					rBrokerMap.m_strPinyin = CGlobal.ReadString(dis);
					if(m_sReqType == 2605)
					{
						rBrokerMap.m_strTel = CGlobal.ReadString(dis);
					}

					brokers.add(rBrokerMap);
				}
				// Set on the socket thread right after parsing, so GetDataType reports 0 from here
				// on.
				m_bSocketed = true;
				
				m_handler.post(new Runnable()
				{
					public void run()
					{
						if (m_progress != null)
							m_progress.cancel();
						
						// Clear and addAll keep the same Vector object, so a manager block or
						// resumed block sharing it sees the new entries.
						m_Brokers.clear();
						m_Brokers.addAll(brokers);
						
						if (m_SearchResultDialog != null)
							if (!m_SearchResultDialog.isShowing())
								m_SearchResultDialog.show();
						
						// With zero entries SetContentView is skipped, so the ListView keeps its
						// previous rows while m_Brokers is empty; taps on those rows then fail the
						// listener's bounds check.
						if (nSize > 0)
						{
							SetContentView();
						}
						else
						{
							if (m_blockBack != null)
								m_blockBack.ShowAlert("", m_strTitle + "列表为空", "确定");
							
							if (m_SearchResultDialog != null)
								m_SearchResultDialog.dismiss();
						}
					}
				});
			}
			// Set on both the error and success paths; the catch below sets it if reading throws.
			ts.m_bExit = true;
		}
		catch (Exception ex)
		{
			// Any read failure ends the socket thread and only cancels the progress dialog; no
			// alert is shown and false is returned.
			ts.m_bExit = true;
			m_handler.post(new Runnable()
			{
				public void run()
				{
					if (m_progress != null)
						m_progress.cancel();
				}
			});
			return false;
		}

		return true;
	}
	
	/**
	 * Removes every space, e.g. "A B-C" becomes "AB-C". The title then goes to the search dialog
	 * if one exists, otherwise it is selected in the sub-title bar, which is looked up from the
	 * layout if not yet set.
	 */
	public void ReSetTitle()
	{
		if(m_SubTitleBar == null)
			m_SubTitleBar = (CSubTitleBar)getViewById(R.id.cstock_subtitle);
		m_strTitle = m_strTitle.replace(" ", "").trim();
		
		if(m_SearchResultDialog == null && m_SubTitleBar != null)
		{
			m_SubTitleBar.SetSelectedTitle(m_strTitle);
		}else if(m_SearchResultDialog != null)
		{
			m_SearchResultDialog.setTitle(m_strTitle);
		}
	}

	/**
	 * The first call inflates the layout, wires the manager button for type 0 or removes it
	 * otherwise, and finds the ListView; every call then rebuilds the row maps from m_Brokers.
	 */
	public void SetContentView()
	{
		if(m_telorderView == null)
		{
			Activity rActivity = (Activity) getContext();
			if (rActivity != null)
				m_telorderView = (ViewGroup) rActivity.getLayoutInflater().inflate(R.layout.cstock_telorder, null);
			addView(m_telorderView);
			
			m_rManagerButton = (TextView) m_telorderView.findViewById(R.id.e_qsglbutton);
			
			if(m_rManagerButton != null)
				if(m_sReqType==0)
				{
					m_rManagerButton.setOnClickListener(new OnClickListener()
					{
						public void onClick(View arg0)
						{
							// The manager block receives this block's Vector itself, so its edits
							// show up here; this block is passed as its back block.
							CBlockTelOrderManager rManager = (CBlockTelOrderManager) SwitchBlock(R.layout.cstock_ordermanagers, R.id.c_block);
							
							rManager.m_Brokers = m_Brokers;
							rManager.Init(CBlockTelOrder.this, (short) 0, "券商管理", "");
							
							AddBlock(rManager);
							rManager.SetContentView();
						}
					});
				}else
				{
					m_telorderView.removeView(m_rManagerButton);
				}
		}
		
		if(m_telorderView != null)
		{
			if(m_listview == null)
			{
				m_listview = (ListView)m_telorderView.findViewById(R.id.e_orderlist);
				
				// The listener is attached once, together with the ListView lookup.
				BrokerItemListener rListener = new BrokerItemListener();
				m_listview.setOnItemClickListener(rListener);
			}
			
			if (m_listview != null)
			{
				int listlen = m_Brokers.size();
				if (m_listItem == null)
				{
					m_listItem = new ArrayList<HashMap<String, Object>>();
				}
				else
				{
					m_listItem.clear();
				}

				HashMap<String, Object> map;
				for (int i = 0; i < listlen; i++)
				{
					// Null elements produce no row; null text or phone becomes an empty string, so
					// rows from types 2405 and 2505 have an empty second line.
					if (m_Brokers.elementAt(i) != null)
					{
						map = new HashMap<String, Object>();
						String strRow1 = "", strRow2 = "";
						if (m_Brokers.elementAt(i).m_strText != null)
							strRow1 = m_Brokers.elementAt(i).m_strText.trim();
						if (m_Brokers.elementAt(i).m_strTel != null)
							strRow2 = m_Brokers.elementAt(i).m_strTel.trim();

						map.put("r_row1", strRow1);
						map.put("r_row2", strRow2);
						m_listItem.add(map);
					}
				}

				// The adapter is created once over m_listItem; later calls reuse it and only
				// notify it of the refilled list.
				if (m_listItemAdapter == null)
				{
					m_listItemAdapter = new CustomTitleAdapter(getContext(), m_listItem, R.layout.cbroker_list, new String[]
					{ "r_row1", "r_row2" }, new int[]
					{ R.id.r_row1, R.id.r_row2 });
				}
				m_listItemAdapter.SetGravity(Gravity.LEFT);
				m_listItemAdapter.notifyDataSetChanged();

				m_listview.setAdapter(m_listItemAdapter);
			}
		}
	}

	/**
	 * Writes main and minor only when non-null, then the search text; GetDataLength must count
	 * exactly the same strings. E.g. type 2505 reached from a 2405 tap has main set and minor
	 * null, so two strings are sent. Write errors are ignored.
	 */
	public void WriteData(DataOutputStream rOutputStream)
	{
		try
		{
			if (m_strMain != null)
				CGlobal.WriteString(rOutputStream, m_strMain);
			if (m_strMinor != null)
				CGlobal.WriteString(rOutputStream, m_strMinor);
			CGlobal.WriteString(rOutputStream, m_strSearchText);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Mirrors WriteData's null checks so the reported length matches the bytes written.
	 */
	public int GetDataLength()
	{
		int nLength = 0;
		if (m_strMain != null)
			nLength += CGlobal.GetWriteLength(m_strMain);
		if (m_strMinor != null)
			nLength += CGlobal.GetWriteLength(m_strMinor);

		nLength += CGlobal.GetWriteLength(m_strSearchText);

		return nLength;
	}

	/**
	 * The listener clears m_bSocketed before each new request, so the request type is reported
	 * until the reply is read.
	 */
	public short GetDataType()
	{
		return (m_bSocketed ? 0 : m_sReqType);
	}

	/**
	 * Styles each row by the enclosing block's request type; gravity stays centered until
	 * SetGravity changes it.
	 */
	protected class CustomTitleAdapter extends SimpleAdapter
	{
		protected int m_ngravity = Gravity.CENTER;

		public CustomTitleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);

		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewGroup rView = (ViewGroup) super.getView(position, convertView, parent);

			TextView rTextView = (TextView) rView.findViewById(R.id.r_row1);
			rTextView.setGravity(m_ngravity);
			rTextView.setTextColor(CGlobal.g_rgbNameCode);
			rTextView.setTextSize(CGlobal.g_FontSize);
			rTextView = (TextView) rView.findViewById(R.id.r_row2);
			rTextView.setGravity(m_ngravity);
			rTextView.setTextColor(CGlobal.g_rgbMemo);
			// Only types 0 and 2605 have phone numbers; other types get size 3 for their empty
			// second line.
			if(m_sReqType == 2605
					|| m_sReqType == 0)
			{
				rTextView.setTextSize(CGlobal.g_FontSize-3);
			}else
			{
				rTextView.setTextSize(3);
			}
			
			//不为我的券商时，删除相关控件
			ViewGroup linecontent = (ViewGroup) rView.findViewById(R.id.broker_linecontent);
			// Type 0 rows keep the image view, showing the call icon, and lose the image button;
			// other types lose both.
			if (m_sReqType != 0)
			{
				if (linecontent != null)
				{
					linecontent.removeView(rView.findViewById(R.id.e_broker_img_view));
					linecontent.removeView(rView.findViewById(R.id.e_broker_img_button));
				}
			}else
			{
				linecontent.removeView(rView.findViewById(R.id.e_broker_img_button));
				ImageView rImgButton = (ImageView) rView.findViewById(R.id.e_broker_img_view);
				rImgButton.setBackgroundDrawable(null);
				rImgButton.setImageResource(R.drawable.tel_call);
			}

			return rView;
		}

		public void SetGravity(int ngravity)
		{
			m_ngravity = ngravity;
		}
	};
	
	protected class BrokerItemListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
		{
			// Out-of-range positions are ignored, as are null elements just below.
			if (position < 0 || position >= m_Brokers.size())
				return;
			// 取得被选择的券商
			final CBrokerMap rBrokerMap = m_Brokers.elementAt(position);
			if (rBrokerMap == null)
				return;
			
			if(m_sReqType == 0)
			{
				// 弹出对话框
				final CBrokerMap bk = rBrokerMap;
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				// Type 0 asks before dialling; the message shows the trimmed number, while the
				// call intent uses it untrimmed.
				builder.setMessage("拨打 " + bk.m_strTel.trim() + " 进行交易?").setCancelable(false).setPositiveButton("拨打", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
				    	Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + bk.m_strTel));
				    	getContext().startActivity(phoneIntent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}else if(m_sReqType == 2405)
			{
				// Turns this same block into the next step: type 2505 with the chosen text as
				// main. Clearing m_bSocketed makes GetDataType report the new type for the
				// request.
				Init(m_blockBack, (short) 2505, rBrokerMap.m_strText, null);
				
				m_strSearchText = "";
				m_bSocketed = false;
				RequestListData();
			}else if(m_sReqType == 2505)
			{
				// Keeps main and adds the chosen text as minor, so the title becomes "main-text".
				Init(m_blockBack, (short) 2605, m_strMain , rBrokerMap.m_strText);
				
				m_bSocketed = false;
				m_strSearchText = "";
				RequestListData();
			}else if(m_sReqType == 2605)
			{
				// A copy of the chosen entry is named "main-text" (e.g. "X" and "Y" give "X-Y")
				// before it is passed on.
				CBrokerMap rNewBroker = new CBrokerMap();
				rNewBroker.m_strText = m_strMain + "-" + rBrokerMap.m_strText;
				rNewBroker.m_strTel = rBrokerMap.m_strTel;
				rNewBroker.m_strPinyin = rBrokerMap.m_strPinyin;
				m_strSearchText = "";
				
				// An AddBroker result of 0 means added and 1 means duplicate; any other value
				// shows nothing. If the back block is not a manager block, the entry is not stored
				// anywhere.
				if(m_blockBack instanceof CBlockTelOrderManager)
				{
					int nResult = ((CBlockTelOrderManager)m_blockBack).AddBroker(rNewBroker);
					
					if(nResult==0)
					{
						m_blockBack.ShowAlert("添加券商成功", "确定");
					}else if(nResult==1)
					{
						m_blockBack.ShowAlert("不能重复添加", "确定");
					}
				}
				
				if(m_SearchResultDialog != null)
					m_SearchResultDialog.dismiss();
			}
		}
	}
	
	/**
	 * An entry is a duplicate only when both text and phone match an existing one, and 1 is
	 * returned; otherwise it is appended, the list is redrawn and saved, and 0 is returned.
	 */
	public int AddBroker(CBrokerMap rBroker)
	{
		//不允许重复添加
		for(int i=0;i<m_Brokers.size();i++)
		{
			if(m_Brokers.elementAt(i).m_strText.compareTo(rBroker.m_strText)==0
					&& m_Brokers.elementAt(i).m_strTel.compareTo(rBroker.m_strTel)==0)
				return 1;
		}
		
		m_Brokers.add(rBroker);
		SetContentView();
		SaveBrokers();
		
		return 0;
	}
	
	/**
	 * One list entry; m_strTel stays null for entries read at types other than 2605.
	 */
	class CBrokerMap
	{
		String m_strPinyin;
		String m_strTel;
		String m_strText;
	}
	
	//保存券商列表
	public boolean SaveBrokers()
	{
		// Stored record: table name, version 1, count, then text, phone and pinyin per broker;
		// LoadBrokers reads the fields in this order.
		boolean nResult = false;
		
		final LocalData rData = LocalData.createLocalData(CStock.m_instance, 
				"emstock.db", "estock");
		try{
			//清除旧表
			rData.DeleteData(KBrokersDB);
			
			DataWriter rWriter = new DataWriter();
			rWriter.writeString(KBrokersDB);
			rWriter.writeInt(1);
			rWriter.writeInt(m_Brokers.size());
			int nSize = m_Brokers.size();
			if(nSize > 0)
			{
				for (int i = 0; i < nSize; i++)
				{
					CBrokerMap rBroker = m_Brokers.elementAt(i);
					rWriter.writeString(rBroker.m_strText);
					rWriter.writeString(rBroker.m_strTel);
					rWriter.writeString(rBroker.m_strPinyin);
				}
				
				rWriter.m_bytOutStream.close();

				byte[] bytData = rWriter.m_bytOutStream.toByteArray();

				rData.updateData(KBrokersDB, bytData);

				rWriter.Close();
				
				nResult = true;
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			nResult =  false;
		}finally
		{
			// The database is closed on every path, including failures.
			rData.CloseData();
		}
		
		return nResult;
	}
	
	public boolean LoadBrokers()
	{
		// Returns true only when a non-empty record is parsed; a missing database or empty record
		// returns false and adds nothing.
		boolean nResult = false;
		if (!LocalData.isInDataBase(CStock.m_instance, "emstock.db"))
		{
			return nResult;
		}

		final LocalData rData = LocalData.createLocalData(CStock.m_instance, "emstock.db", "estock");
		byte[] bytData = rData.ReadData(KBrokersDB);
		try
		{
			if (bytData != null)
			{
				if (bytData.length > 0)
				{
					DataReader rReader = new DataReader(KBrokersDB, bytData);

					// Table name and version are read only to advance the reader to the count.
					@SuppressWarnings("unused")
					String strTableName = rReader.readString();
					@SuppressWarnings("unused")
					int nVersion = rReader.readInt();
					
					int nSize = rReader.readInt();
					
					if(nSize > 0)
					{
						CBrokerMap rBroker;
						for(int i=0;i<nSize;i++)
						{
							rBroker = new CBrokerMap();
							rBroker.m_strText = rReader.readString();
							rBroker.m_strTel = rReader.readString();
							rBroker.m_strPinyin = rReader.readString();
							
							// Entries are appended to m_Brokers as they are read, so those read
							// before an exception stay in the list even though false is returned.
							m_Brokers.add(rBroker);
						}
					}
					
					rReader.Close();
					nResult = true;
				}
			}
		}catch(Exception ex)
		{
			nResult =  false;
		}finally
		{
			rData.CloseData();
		}

		return nResult;
	}
	
	/**
	 * For type 0 with no saved brokers, offers to open the manager block by clicking the manager
	 * button; cancelling closes the dialog and calls DelBlockNoSocket on CStockManager.stock.
	 */
	public void CheckEmpty()
	{
		if(m_sReqType == 0 && m_Brokers.size() == 0)
		{
			// 弹出对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("您还未添加过券商，是否添加券商?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					if(m_rManagerButton != null)
						m_rManagerButton.performClick();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
					CStockManager.stock.DelBlockNoSocket();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
