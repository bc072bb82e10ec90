/*
 * Lists the groups of related blocks for the current goods as clickable text, and opens a
 * CBlockGrid for the chosen group. InitGui builds a ScrollView around a vertical LinearLayout.
 * ReadData parses the reply into BKName groups, each a header with child entries, and reorders
 * them. It then posts SetContentView, which rebuilds the rows from m_tableBkInfo. Goods stepping
 * skips goods for which CGoods.IsZS is true.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.data.CGoods;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CBlockLenovo extends CBlockGoods
{
	/**
	 * Left padding in pixels, applied both to the scroll container and to each child line, so
	 * children sit indented under their headers.
	 */
	protected static int S_LEFTPADING = 15;
	protected ScrollView		m_scrollAllBkInfo = null;			//主动相关资讯根布局
	protected LinearLayout		m_bkInfoContent	  = null;				//总的内容绑定
	/**
	 * Parsed groups in display order; ReadData clears and refills it, and SetContentView reads it.
	 */
	protected Vector<BKName>    m_tableBkInfo	  = new Vector<BKName>();
		
	public CBlockLenovo(Context context) 
	{
		super(context);	
		InitGui();
	}	
	
	public CBlockLenovo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitGui();
	}
	public void InitLenovo(CBlock black){
		m_blockBack = black;
		InitData();
		
	}
	protected void InitGui()
	{
		if(m_scrollAllBkInfo == null)
		{
			m_scrollAllBkInfo = new ScrollView(getContext());
			LayoutParams viewParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			m_scrollAllBkInfo.setLayoutParams(viewParams);
			m_scrollAllBkInfo.setPadding(S_LEFTPADING, 0, 0, 0);
		}
		if(m_bkInfoContent == null)
		{
			m_bkInfoContent = new LinearLayout(getContext());
			LayoutParams viewParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			m_bkInfoContent.setLayoutParams(viewParams);
			m_bkInfoContent.setOrientation(LinearLayout.VERTICAL);
			if(m_scrollAllBkInfo != null)
			{
				m_scrollAllBkInfo.addView(m_bkInfoContent);
			}
		}
		// Adds the scroll container to this block; the constructors are the only callers of
		// InitGui shown, so it is added once per instance.
		addView(m_scrollAllBkInfo);
	}
	public void InitBlock()
	{
		super.InitBlock();
		SetContentView();
		InitTitleEvent();
		
	}
	public void ReSetTitle()
	{
		String strTitleContent = "板块联想-";
		if ( m_goods.m_strName.length() != 0 )
		{
			SetTitleView(strTitleContent + m_goods.m_strName);
		}
		else
		{
			CField field = new CField(m_paint);
			field.m_nFont		= 0;
			field.m_nGoodsID	= m_goods.m_nGoodsID;
			field.m_nClose		= m_goods.m_nClose;
			field.m_sID			= -2;
			field.m_lValue		= m_goods.m_nGoodsID;
			SetTitleView(strTitleContent + field.GetString());
		}
	}
	
	protected CGoods OnNextGoods()
	{
		CGoods goods = super.OnNextGoods();
		int    nNum  = 0;
		// Keeps stepping while the goods is one for which IsZS holds, giving up after
		// m_nLinesPerPage extra steps, so the result may still be such a goods.
		while(CGoods.IsZS(goods.m_nGoodsID))
		{
			goods = super.OnNextGoods();
			nNum++;
			if(nNum >= m_nLinesPerPage)
				break;
		}
		return goods;
	}
	protected CGoods OnPrevGoods()
	{
		CGoods goods = super.OnPrevGoods();
		int    nNum  = 0;
		while(CGoods.IsZS(goods.m_nGoodsID))
		{
			goods = super.OnPrevGoods();
			nNum++;
			if(nNum >= m_nLinesPerPage)
				break;
		}
		return goods;
	}
	public void SetContentView()
	{
		// Nothing is drawn until both the group list and the container exist.
		if(m_tableBkInfo == null || m_bkInfoContent == null)
			return;
		m_bkInfoContent.removeAllViews();
		int nSize = m_tableBkInfo.size();
		
		if(nSize == 0)
		{
			TextView nulltext = new TextView(getContext());
			LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			nulltext.setTextColor(CGlobal.g_rgbMemo);
			// An empty list reads as no data once a reply has arrived (m_bSocketed), and as still
			// downloading before that.
			if(m_bSocketed)
			{
				nulltext.setText("抱歉，没有相关资讯信息.");
			}
			else
			{
				nulltext.setText("正在下载相关资讯信息...");
			}
			m_bkInfoContent.addView(nulltext);
		}
		
		LinearLayout ltitle;
		TextView     oneline;
		
		for(int i = 0;i < nSize;i++)
		{
			BKName rKey = m_tableBkInfo.elementAt(i);
			if(rKey != null)
			{
				BKName[] rSmallInfo = rKey.rOneGroup;
				/*一级标题栏*/
				ltitle = createOneInfoTitle(rKey.m_strBKName,rKey.m_nBKId);
				m_bkInfoContent.addView(ltitle);
				/*信息展示*/
				if(rSmallInfo != null)
				{
					int nSmallSize = rSmallInfo.length;
					for(int j = 0; j < nSmallSize; j++ )
					{
						oneline = createOneLineInfo(rSmallInfo,j);
						if(oneline != null)
						{
							m_bkInfoContent.addView(oneline);
						}
					}
				}
			}
				
		}
	}
	//创建单条标题
	protected LinearLayout createOneInfoTitle(String strTitleName,short nBkInfoId)
	{
		LinearLayout ltitle = new LinearLayout(getContext());
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		ltitle.setLayoutParams(viewParams);
		ltitle.setOrientation(LinearLayout.HORIZONTAL);
		final TextView text = new TextView(getContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(params1);
		text.setTextSize(17);
		text.setTextColor(CGlobal.g_rgbHighlight);
		
		
		// Ids below 32767 get an underlined, clickable header; 32767 marks the system group built
		// in ReadData, whose header stays plain.
		if(nBkInfoId < 32767){
			text.setText(Html.fromHtml("<u style=\"border-bottom:4px solid #000;\">" + strTitleName + "</u>"));
		}else{
			text.setText(strTitleName);
		}
		
		ltitle.addView(text);
		
		final short nBkId = nBkInfoId;
		final String  strBkName  = strTitleName;
		text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nBkId < 32767)
				{
					//切换主题 
					CBlockGrid block = (CBlockGrid) SwitchBlock(R.layout.cstock_grid, R.id.c_block);
					// Opens a grid for the header's own id, passing 42 as the last argument as the
					// child lines do.
					block.InitGrid(m_blockBack, nBkId,strBkName,(short) 42);	
					AddBlock(block);
				}
			}});
		
		return ltitle;
	}
	
	//单条信息
	protected TextView createOneLineInfo(final BKName[] cInfo,final int nPos)
	{
		TextView text = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// Each entry gets 5px of bottom margin; the text itself is indented by S_LEFTPADING.
		params.bottomMargin = 5;
		text.setLayoutParams(params);
		text.setTextSize(17);
		text.setTextColor(CGlobal.g_rgbMemo);
		text.setPadding(S_LEFTPADING, 0, 0, 0);
		text.setText(Html.fromHtml("<font color=#d96919>■</font><u style=\"border-bottom:4px solid #000;\">" + cInfo[nPos].m_strBKName + "</u>"));

		
		text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//切换主题 
				CBlockGrid block = (CBlockGrid) SwitchBlock(R.layout.cstock_grid, R.id.c_block);
				short sGroup;
				// System entries pass their own id. Other entries pass their parent's id negated,
				// so an entry under group 20 opens group -20.
				if(cInfo[nPos].isSysBk)
				{
					sGroup = cInfo[nPos].m_nBKId;
				}
				else
				{
					sGroup = (short)( - cInfo[nPos].m_nBKId);
				}
				block.InitGrid(m_blockBack, sGroup,cInfo[nPos].m_strBKName,(short) 42);	
				AddBlock(block);
			}
		}); 
		
		return text;
	}
	/**
	 * One node serves both as a group header, with rOneGroup set, and as an entry inside a
	 * header's array.
	 */
	class BKName
	{
		protected short     m_nBKId = 0; //板块ID信息
		protected boolean   isSysBk = false; //是否系统板块
		protected String    m_strBKName  = ""; //板块名字
		/**
		 * Child entries of a header; null for entries themselves.
		 */
		protected BKName[]  rOneGroup = null; 
	}

	public int GetDataLength() 
	{
		return 4;
	}

	public short GetDataType() 
	{
		return 0x59D9;
	}

	public void WriteData(DataOutputStream dos) 
	{
		try
		{
			dos.writeInt(m_goods.m_nGoodsID);
		}
		catch (IOException e)
		{
		}
	}

	public boolean ReadData(DataInputStream dis, CThreadSocket ts) 
	{
		// Set before parsing so an empty or failed reply shows the no-data text, and the socket
		// thread is told to stop whatever the outcome.
		m_bSocketed = true;
		ts.m_bExit = true;
		if(m_tableBkInfo != null)
			m_tableBkInfo.clear();
		try
		{
			byte bStatus = dis.readByte();
			if(bStatus != 0)
			{
				// Bit 0x02 means a system group comes first: a count, the header name, then an id
				// and name per entry.
				if ( (bStatus&0X02) != 0 )
				{
					short nSysNum = dis.readShort();
					BKName rBigBk = new BKName();
					rBigBk.m_nBKId = (short) 32767;
					rBigBk.isSysBk = true;
					rBigBk.m_strBKName = CGlobal.ReadString(dis);
					
					BKName rSmallBk;
					BKName[] rOneGroup = new BKName[nSysNum];
					for(int i = 0; i < nSysNum; i++)
					{
						rSmallBk = new BKName();
						rSmallBk.isSysBk = true;
						rSmallBk.m_nBKId = dis.readShort();
						rSmallBk.m_strBKName = CGlobal.ReadString(dis);
						rOneGroup[i] = rSmallBk;
					}
					rBigBk.rOneGroup = rOneGroup;
					m_tableBkInfo.addElement(rBigBk);
				}
				// Then come the other groups, each with an id, a name and a count of entry names.
				// Each entry takes its header's id and keeps isSysBk false.
				int nAllNum = dis.readShort();
				for(int i = 0;i < nAllNum;i++)
				{
					BKName rBigBk = new BKName();
					rBigBk.m_nBKId = dis.readShort();
					rBigBk.m_strBKName = CGlobal.ReadString(dis);
					int nSmallNum = dis.readShort();
					BKName rSmallBk;
					BKName[] rOneGroup = new BKName[nSmallNum];
					for(int j = 0; j < nSmallNum ;j++)
					{
						rSmallBk = new BKName();
						rSmallBk.m_nBKId = rBigBk.m_nBKId;
						rSmallBk.m_strBKName = CGlobal.ReadString(dis);
						rOneGroup[j] = rSmallBk;
					}
					rBigBk.rOneGroup = rOneGroup;
					m_tableBkInfo.addElement(rBigBk);
				}
				// Reorders the groups: id 15 first, then 16, then 14, and every other group after
				// them in its original order.
				int nvtSize = m_tableBkInfo.size();
				Vector<BKName> vtOrder = new Vector<BKName>(nvtSize);
				short[] nFrontIds = {15, 16, 14};
				for(int k = 0;k < nFrontIds.length;k++)
				{
					for(int nPos = 0;nPos < nvtSize;nPos++)
					{
						// Every group with a matching id is moved, so two groups with id 15 both
						// land first in their original order.
						if(m_tableBkInfo.elementAt(nPos).m_nBKId == nFrontIds[k])
							vtOrder.addElement(m_tableBkInfo.elementAt(nPos));
					}
				}
				for(int nPos = 0;nPos < nvtSize;nPos++)
				{
					short nId = m_tableBkInfo.elementAt(nPos).m_nBKId;
					if(nId != 15 && nId != 16 && nId != 14)
						vtOrder.addElement(m_tableBkInfo.elementAt(nPos));
				}
				m_tableBkInfo.clear();
				m_tableBkInfo.addAll(vtOrder);
			}
		}
		catch (IOException e)
		{
		}
		// The rebuild runs on the UI thread through the handler; if there is no handler, the
		// parsed data is kept but not shown.
		if(m_handler != null)
			m_handler.post(new Runnable()
			{
				public void run() 
				{
					if (m_progress != null)	m_progress.dismiss();
					ReSetTitle();
					SetContentView();
				}
			}); 
		return true;
	}
}
