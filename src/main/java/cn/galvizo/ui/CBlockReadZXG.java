/*
 * Synchronises the user's watch list with the server. RequestData starts the socket and shows a
 * progress dialog, WriteData sends the user name, and ReadData, on the socket thread, replaces
 * CGlobal.g_vZXG with the returned ids and saves them through CStock. ReadData then posts a
 * refresh that reloads the back block's grid, or opens a new grid block when the back block is
 * neither a CBlockMenu nor a CBlockGrid. An error reply opens a memo block showing the server
 * message instead.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.data.CGoodsName;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class CBlockReadZXG extends CBlock
{

	/**
	 * Static, so it is shared by all instances; it is set true after a successful sync and never
	 * cleared here.
	 */
	protected static boolean	m_nSynchronized = false;
	public CBlockReadZXG(Context context)
	{
		super(context);
	}

	public CBlockReadZXG(Context context, CBlock rBlockBack)
	{
		super(context);
		m_blockBack = rBlockBack;
	}

	public CBlockReadZXG(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void InitBlock() {
		super.InitBlock();
		
	}

	@Override
	public void RequestData() {
		StartSocket();		
		if (!m_bSocketed) {
			if (m_progress == null)
				InitProgressDialog();
			m_progress.setMessage("正在同步自选股...");
			m_progress.show();
		}
	}
	
	
	@Override
	public boolean ReadData(DataInputStream dis, CThreadSocket ts)
	{
		try
		{
			int nError = dis.readInt();
			final String strError = CGlobal.ReadString(dis);
			if (nError != 0)
			{
				m_handler.post(new Runnable()
				{
					public void run()
					{
						if (m_progress != null)
							m_progress.cancel();
						CBlockMemo block = (CBlockMemo) SwitchBlock(R.layout.cstock_memo, R.id.c_block);
						block.initMemo(null, 500, 0, strError);
						CStockManager.stock.AddBlock(block);
					}
				});
			}
			else
			{
				// The server date and time are stored globally and flag the settings for saving;
				// they are then copied to the local sync stamp once the list is replaced.
				int nZXGDate = dis.readInt();
				int  nZXGTime = dis.readInt();
					{
						CGlobal.g_nServerDate = nZXGDate;
						CGlobal.g_nServerTime = nZXGTime;
						CGlobal.g_bWantSaveSets = true;
						int size = dis.readInt();
						// Read into a separate list first, so a reply cut short leaves the list
						// as it was. FindGoods drops repeated ids so each id is kept once, with
						// an empty name.
						Vector<CGoodsName> vZXG = new Vector<CGoodsName>();
						for (int i = 0; i < size; i++) {
							int id = dis.readInt();
							int nFound = CGlobal.FindGoods(vZXG, id);
							if (nFound <0) {
								CGoodsName gn = new CGoodsName(id, "");
								vZXG.addElement(gn);
							}
						}
						CGlobal.g_vZXG.removeAllElements();
						CGlobal.g_vZXG.addAll(vZXG);

						CStock.m_instance.SaveGoodsName("ZXG", CGlobal.g_vZXG);

						m_handler.post(new Runnable()
						{
							public void run()
							{
								if (m_progress != null)
									m_progress.cancel();
								
								// Reuses the back block's grid when possible, so the path back is
								// kept; only the last branch creates a new block, with m_blockBack
								// as its back block.
								if(m_blockBack!=null && m_blockBack instanceof CBlockMenu){
									((CBlockMenu)m_blockBack).m_grid.InitGrid(null, (short) 12, "", (short) 0);
									((CBlockMenu)m_blockBack).m_grid.InitBlock();
									((CBlockMenu)m_blockBack).m_grid.RequestData();									
								}
								else if (m_blockBack != null && m_blockBack instanceof CBlockGrid) {
									((CBlockGrid)m_blockBack).InitGrid(null, (short) 12, "", (short) 0);
									((CBlockGrid)m_blockBack).SetContentView();
									((CBlockGrid)m_blockBack).RequestData();
								}
								else
								{
									CBlockGrid block = (CBlockGrid) SwitchBlock(R.layout.cstock_grid, R.id.c_block);
									block.InitGrid(m_blockBack, (short) 12, "", (short) 0);
									AddBlock(block);
									block.SetSubTitleBar();			
								}
							}
						});

					}
					CGlobal.g_nLocalZXGDate = nZXGDate;
					CGlobal.g_nLocalZXGTime = nZXGTime;
					m_nSynchronized = true;
			}
			// Also set on error replies so the request is not repeated.
			m_bSocketed = true;
			ts.m_bExit = true;
		}
		catch (Exception e)
		{
			ts.m_bExit = true;
			m_handler.post(new Runnable() {
				public void run() {
					if (m_progress != null)
						m_progress.cancel();
					OperationTip(null, 101, "读取数据失败", (short)0,"");
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Must agree with GetDataLength; write errors are swallowed.
	 */
	public void WriteData(DataOutputStream dos)
	{
		try
		{
			CGlobal.WriteString(dos, CGlobal.m_strUserName);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public int GetDataLength()
	{
		return CGlobal.GetWriteLength(CGlobal.m_strUserName);
	}

	/**
	 * Returns 0 after a reply, so the request is not sent again; before that it returns 2901.
	 */
	@Override
	public short GetDataType()
	{
		if (m_bSocketed)
			return 0;
		return 2901;
	}
}
