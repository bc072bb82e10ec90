/*
 * Shows a list of broker entries as a screen block, fetches that list over the block's socket
 * protocol, and lets the user add entries through a search dialog or delete them with a two-step
 * tap on each row. Init sets the request type, the two request strings and the title. StartSocket
 * then sends those strings through WriteData and GetDataLength, and ReadData parses the reply into
 * m_Brokers. Each change to m_Brokers is shown by SetContentView, which inflates the layout once
 * and rebuilds the adapter rows. Additions and deletions are passed on to the back block when it
 * is a CBlockTelOrder, which redraws and saves its own copy.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.CSubTitleBar;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;
import cn.galvizo.ui.CBlockTelOrder.CBrokerMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CBlockTelOrderManager extends CBlock {
	static private final String KBrokersDB = "emstock_brokers";

	protected String m_strTitle;
	/**
	 * Request type: 0 means the block starts as already socketed, and 2605 means each reply record
	 * also carries a phone string.
	 */
	protected short m_sReqType;
	protected String m_strMain = null;
	protected String m_strMinor = null;
	
	/**
	 * When true, ReSetTitle leaves the subtitle bar alone; OnReSume copies it from the earlier
	 * block.
	 */
	protected boolean m_bManager = false;
	/**
	 * ReadData refills this same Vector in place, and OnReSume takes the other block's reference,
	 * so holders of that reference see the same list.
	 */
	protected Vector<CBrokerMap> m_Brokers = new Vector<CBrokerMap>();

	private ViewGroup m_telorderView = null;
	private ListView m_listview  = null;
	private ImageView m_addImgView = null;
	private EditText m_edtInput = null;
	
	protected AlertDialog m_SearchResultDialog = null;

	/**
	 * One map per broker, stored under the key "broker_obj". The adapter keeps this same list
	 * object, so ShowOrderList clears and refills it rather than replacing it.
	 */
	private ArrayList<HashMap<String,Object>> m_listItem = null;
	private OrderListAdapter m_orderListAdapter = null;	
	
	public CBlockTelOrderManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CBlockTelOrderManager(Context context) {
		super(context);
	}

	/**
	 * The title joins main and minor with a dash: "A" and "B" give "A-B", while a null or empty
	 * minor gives just "A". ReadData casts m_blockBack to CBlockTelOrder, so it should be one.
	 */
	public void Init(CBlock blockBack, short sReqType, String strMain, String strMinor) {
		m_blockBack = blockBack;
		m_sReqType = sReqType;
		m_strMain = strMain;
		m_strMinor = strMinor;
		
		m_strTitle = strMain;
		if(strMinor != null && strMinor.length() > 0) {
			m_strTitle += "-" + strMinor;
		}
		
		// Marking the block socketed makes GetDataType return 0 from the start.
		if(m_sReqType == 0) {
			m_bSocketed = true;			
		}
		
		m_strRequestInfo = "正在下载...";
	}

	@Override
	public void RequestData() {}

	@Override
	public void InitBlock() {
		super.InitBlock();

		SetSubTitleBar();
		SetContentView();
	}

	@Override
	public boolean OnReSume(CBlock block) {
		if (block instanceof CBlockTelOrderManager) {
			if (super.OnReSume(block) == false)
				return false;

			CBlockTelOrderManager blockorder = (CBlockTelOrderManager) block;

			m_strTitle = blockorder.m_strTitle;
			m_sReqType = blockorder.m_sReqType;

			m_strMain = blockorder.m_strMain;
			m_strMinor = blockorder.m_strMinor;
			
			m_bManager = blockorder.m_bManager;
			m_Brokers = blockorder.m_Brokers;
			InitBlock();

			return true;
		} else
			return false;
	}

	@Override
	public void StartSocket() {
		// The title is set before the base class starts the socket.
		ReSetTitle();

		super.StartSocket();
	}

	public ListView getListView() {
		return m_listview;
	}
	
	@Override
	public boolean ReadData(DataInputStream dis, CThreadSocket ts) {
		try {
			final int nError = dis.readInt();
			final String strError = CGlobal.ReadString(dis);

			if (nError != 0) {
				m_handler.post(new Runnable() {
					public void run() {
						ShowAlert("", strError, "确定");
					}
				});
			} else {
				int nSize = dis.readInt();
				// Read into a separate list first, so a reply replaces the list rather than
				// appending to it.
				Vector<CBrokerMap> vtBrokers = new Vector<CBrokerMap>();
				for (int i = 0; i < nSize; i++) {
					// CBrokerMap is an inner class of CBlockTelOrder, so it needs that back block
					// as its enclosing instance. If the cast fails, the catch reports a download
					// failure.
					CBrokerMap broker = ((CBlockTelOrder) m_blockBack).new CBrokerMap();

					broker.m_strText = CGlobal.ReadString(dis).trim();
					broker.m_strPinyin = CGlobal.ReadString(dis).trim();
					
					if(m_sReqType == 2605)
						broker.m_strTel = CGlobal.ReadString(dis).trim();
					
					vtBrokers.add(broker);
				}
				// Clearing and refilling the existing Vector keeps every shared reference pointing
				// at the new contents.
				m_Brokers.clear();
				m_Brokers.addAll(vtBrokers);
			}

			// This is reached after a server error as well as after success, but not after an
			// exception; from here on GetDataType returns 0.
			m_bSocketed = true;
			ts.m_bExit = true;
		} catch (Exception e) {
			ts.m_bExit = true;
			m_handler.post(new Runnable() {
				public void run() {
					ShowAlert("", "下载失败", "确定");
				}
			});
		}

		// Posted in every outcome, so the progress dialog is always closed and the list redrawn
		// from m_Brokers.
		m_handler.post(new Runnable() {
			public void run() {
				if (m_progress != null)
					m_progress.cancel();

				SetContentView();
			}
		});

		return true;
	}
	
	@Override
	public void ReSetTitle() {
		if (!m_bManager) {
			if (m_SubTitleBar == null) {
				m_SubTitleBar = (CSubTitleBar) getViewById(R.id.cstock_subtitle);
			}

			if (m_SubTitleBar != null) {
				m_SubTitleBar.SetSelectedTitle(m_strTitle);
			}
		}
        
		return;
	}
	
	@Override
	public void SetContentView() {
		if (m_telorderView == null) {
			Activity rActivity = ((Activity) getContext());
			if (rActivity != null) {
				m_telorderView = (ViewGroup) rActivity.getLayoutInflater().inflate(R.layout.cstock_ordermanager, null);
			}
			
            addView(m_telorderView);
		}
		
		if (m_telorderView != null) {
            if(m_edtInput == null){
            	m_edtInput = (EditText) m_telorderView.findViewById(R.id.addorder_inputedt);
            	if(m_edtInput != null){
        			// Input is capped at 6 characters, matching the 6-digit custom keyboard opened
        			// below.
        			m_edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6)});
         			// A touch opens the custom keyboard in place of the system one and consumes
         			// the event. The keyboard's OK button hides it and runs the same add flow as
         			// the add icon.
         			m_edtInput.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
						       v.requestFocus();	
						       //打开键盘，6位
							   OnYmEditInputMethod(m_edtInput, 2, 6);
							   
							   m_ymEditBox.setOnOkClickListener(new View.OnClickListener() {
									public void onClick(View v) {									
										HideYmEditInput();

										OnAddClick();
										v.setPressed(false);
									}
								});	
							   return true;
						}
         			});
            	    
            	}
            }
            
			if (m_addImgView == null) {
				m_addImgView = (ImageView) m_telorderView.findViewById(R.id.e_addimg);
				if (m_addImgView != null) {
					m_addImgView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OnAddClick();
						}
					});
				}
			}			
			
			m_listview = (ListView) m_telorderView.findViewById(R.id.del_orderlist);
			
			ShowOrderList();
		}
	}
	
	/**
	 * Closes any open search dialog, then takes the input trimmed and upper-cased (" ab12 " gives
	 * "AB12") and clears the field. It then builds a CBlockTelOrder search block with request type
	 * 2405 and this block as its back block, places it in a new dialog, hands it the dialog and
	 * the search text, and starts its list request.
	 */
	protected void OnAddClick(){
		if(m_SearchResultDialog != null){
			m_SearchResultDialog.dismiss();
			m_SearchResultDialog = null;
		} 
		
        //输入代码
        String strInput = "";			
        if(m_edtInput != null){
        	strInput = m_edtInput.getText().toString().trim().toUpperCase();
        	
        	m_edtInput.setText("");
        }

        CBlockTelOrder blockSearch = new CBlockTelOrder(getContext());
        blockSearch.Init(this, (short)2405 ,null, null);
        blockSearch.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        blockSearch.setOrientation(LinearLayout.VERTICAL);

        m_SearchResultDialog =
				new AlertDialog.Builder(CStock.m_instance)
            .setTitle("添加券商")
            .setView(blockSearch)
            .create();
               
        blockSearch.m_SearchResultDialog = m_SearchResultDialog;
                                    
        blockSearch.m_strSearchText = strInput;

        if(strInput.length() > 0){
        	if(m_edtInput != null)
        		m_edtInput.setText("");
        }
        
        blockSearch.RequestListData(); //添加券商
	}
	
	/**
	 * Rebuilds m_listItem from m_Brokers, creates the adapter on first use, then rebinds it and
	 * notifies it so the rows redraw.
	 */
	protected void ShowOrderList(){
		if(m_listview != null){
			Vector<CBrokerMap> vtBrokers = m_Brokers;
			int nSize = vtBrokers.size();
			if(m_listItem == null)
				m_listItem = new ArrayList<HashMap<String, Object>>() ;	
			
			m_listItem.clear();
			for(int i=0; i<nSize; i++){													
				CBrokerMap rOneBroker = vtBrokers.elementAt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>() ;
				map.put("broker_obj", rOneBroker);

				m_listItem.add(map);
			}
							
			// The from and to keys are not filled by the maps; getView sets the row texts itself
			// from the broker object.
			if(m_orderListAdapter == null)
				m_orderListAdapter = new OrderListAdapter(getContext(), 
						m_listItem, // 数据来源  
						R.layout.cbroker_list,       
						new String[] {"r_row1","r_row2"},                        
						new int[] {R.id.r_row1, R.id.r_row2} );							
			
			m_listview.setAdapter(m_orderListAdapter);	
			
			m_orderListAdapter.notifyDataSetChanged();
		}
	}
	
    protected class OrderListAdapter extends SimpleAdapter {
    	protected int m_ngravity = Gravity.CENTER;
    	protected int m_nTextColor = CGlobal.g_rgbText;
    	protected List<? extends Map<String, Object>> m_list = null;
    	
		public OrderListAdapter(Context context,
				List<? extends Map<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			
			m_list = data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			Context context = getContext();
			if(context instanceof Activity){
				Activity activity = (Activity)context;
				rowView = activity.getLayoutInflater().inflate(R.layout.cbroker_list, parent, false);
			}
			
			if(rowView instanceof LinearLayout){
				LinearLayout lineView = (LinearLayout)rowView;
				
				HashMap<String, Object> map = null;
				if(m_list!=null && m_list.size() > position)
					map = (HashMap<String, Object>)m_list.get(position);
		  
				if(map != null){
					final CBrokerMap rOneBroker = (CBrokerMap)map.get("broker_obj");	
					
			        TextView rTvCode = (TextView) lineView.findViewById(R.id.r_row1);					
					rTvCode.setTextColor(CGlobal.g_rgbNameCode);		
					rTvCode.setTextSize(CGlobal.g_FontSize);
					rTvCode.setText(rOneBroker.m_strText.trim());
					
					TextView rTvName = (TextView) lineView.findViewById(R.id.r_row2);
					rTvName.setTextColor(CGlobal.g_rgbText);
					rTvName.setTextSize(CGlobal.g_FontSize - 3);
					rTvName.setText(rOneBroker.m_strTel.trim());
					
					ImageView rImgDelCancel = (ImageView)lineView.findViewById(R.id.e_broker_img_view);
					// The left delete image gets a fixed width of 38 pixels.
					LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(38,  LayoutParams.WRAP_CONTENT); 
				    rImgDelCancel.setLayoutParams(params);
					rImgDelCancel.setClickable(true);
					
					ImageView rImgDelOk = (ImageView)lineView.findViewById(R.id.e_broker_img_button);
					rImgDelOk.setClickable(true);
						
					// The listeners reference each other, so a tap on the left image can reset the
					// delete button's armed state.
					DeleteListener rDelListenere =  new DeleteListener(lineView,rOneBroker);
					DeleteShowListener rDelIsShowListener = new DeleteShowListener(rImgDelOk,rDelListenere);
					rDelListenere.SetDeleteShowListener(rDelIsShowListener);
					
					if(rImgDelCancel != null)
						rImgDelCancel.setOnClickListener(rDelIsShowListener);
					if(rImgDelOk != null)
						rImgDelOk.setOnClickListener(rDelListenere);
				}
			}
			
			return (rowView);
		}
    	 
        public void SetGravity(int ngravity){
        	m_ngravity = ngravity;
        }
        
        public void SetTextColor(int nColor){
        	m_nTextColor = nColor;
        }
	}
    
    /** 删除图标监听类 */
	class DeleteListener implements OnClickListener {
		public boolean m_delete = false;
		public CBrokerMap m_OneBroker = null;
		public ImageView m_tvText = null;
		protected LinearLayout m_lineView = null;
		DeleteShowListener m_deleteshow = null;
		public DeleteListener(LinearLayout lineView,CBrokerMap rOneBroker) {
			m_lineView = lineView;
			if(lineView != null)
				m_tvText = (ImageView) lineView.findViewById(R.id.e_broker_img_view);		
			m_OneBroker = rOneBroker;
		}

		public void SetDeleteShowListener(DeleteShowListener deleteshow) {
			m_deleteshow = deleteshow;
		}

		public void onClick(View v) 
		{
			if(!m_delete)
			{
				m_delete = true;
				if(m_tvText != null)
				{
					m_tvText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_circle));
					m_tvText.setImageResource(R.drawable.delete_jian);
				}
                if(m_deleteshow != null)
                	m_deleteshow.m_bshow = true;
                ((ImageView) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_zxg));
                ((ImageView) v).setImageDrawable(null);
			}
			else
			{
				// Removes this row's broker, then updates and saves the back block's list when it
				// is a CBlockTelOrder.
				m_Brokers.remove(m_OneBroker);
				if(m_blockBack!=null)
				{
					if(m_blockBack instanceof CBlockTelOrder)
					{
						CBlockTelOrder blockOrder = (CBlockTelOrder) m_blockBack;
						blockOrder.SetContentView();
						blockOrder.SaveBrokers();		
					}
				}
		
				// Redrawing rebuilds every row with new, unarmed listeners, so the removed entry
				// disappears.
				SetContentView();

				ShowAlert("删除券商成功", "确定");
			}

		}
	}
	
	/**
	 * Cancels an armed delete. A tap does nothing unless the show flag is set; otherwise it clears
	 * this image, disarms the delete listener and restores the round minus button.
	 */
	class DeleteShowListener implements OnClickListener
	{
		public boolean m_bshow = false;
		DeleteListener m_delete = null;
		ImageView m_imgbutton = null;

		public DeleteShowListener(ImageView rImgButton,DeleteListener delete)
		{
		   m_imgbutton = rImgButton;
		   m_delete = delete;
		}
		
        public void onClick(View v) 
        {
        	if(m_bshow)
        	{
        	  m_bshow = false;
          	  v.setBackgroundDrawable(null);
        	  if (v instanceof ImageView)
        		  ((ImageView) v).setImageDrawable(null);
  		      m_delete.m_delete = false;
      	      m_imgbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_circle));
              m_imgbutton.setImageResource(R.drawable.ic_btn_round_minus);
        	}
        }
	}
    
	
	@Override
    public void WriteData(DataOutputStream dos) {
		try {
			if (m_strMain != null) {
				CGlobal.WriteString(dos, m_strMain);
			}

			if (m_strMinor != null) {
				CGlobal.WriteString(dos, m_strMinor);
			}
		} catch (Exception e) {

		}
	}

	@Override
    public int GetDataLength() {
		int nLength = 0;

		if (m_strMain != null)
			nLength += CGlobal.GetWriteLength(m_strMain);

		if (m_strMinor != null)
			nLength += CGlobal.GetWriteLength(m_strMinor);

		return nLength;
	}

	@Override
    public short GetDataType() {
		return m_bSocketed ? (short) 0 : m_sReqType;
	}
	
	 /**
	  * Returns 1 without any change when an entry with the same text and phone is already listed.
	  * Otherwise it returns the back block's AddBroker result, or 0 when the back block is not a
	  * CBlockTelOrder, and then redraws.
	  */
	 public int AddBroker(CBrokerMap broker)
	 {
		int nResult = 0;
		
		int nSize = m_Brokers.size();
		for(int i=0; i<nSize; i++){
			if(m_Brokers.elementAt(i).m_strText.compareTo(broker.m_strText) == 0){
				if(m_Brokers.elementAt(i).m_strTel.compareTo(broker.m_strTel) == 0){
					nResult = 1;
					return nResult;
				}
			}
		}
		
		if(m_blockBack instanceof CBlockTelOrder){
			CBlockTelOrder blockOrder = (CBlockTelOrder) m_blockBack;
			nResult = blockOrder.AddBroker(broker);
		}
		
		SetContentView();
		
		return nResult;
	}

	/**
	 * Only in type-0 mode with an empty list: simulates a tap on the add icon, which opens the
	 * search dialog with whatever is in the input field.
	 */
	public void CheckEmpty(){
		if(m_sReqType == 0){
			if(m_Brokers.size() == 0){ // 无券商时自动打开添加
				if(m_addImgView != null)
					m_addImgView.performClick();
			}
		}
	}
}
