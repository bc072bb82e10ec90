/*
 * Sends a change-award request made of the global user name and a month count, then reads a reply
 * whose error text, if not empty, is shown as an alert on the back block. InitChangeAward must run
 * before WriteData so that m_nMonths is set. The alert is posted through the back block's handler,
 * not shown from ReadData itself. Once a reply is read, m_bSocketed makes GetDataType return 0.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CBlockChangeAward extends CBlock {
	protected int m_nTotalPoints = 0;
	protected int m_nMonths = 0;

	public CBlockChangeAward(Context context) {
		super(context);
	}

	public CBlockChangeAward(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitChangeAward(CBlock blockBack, int totalPoints, int nCanChangePoint) {
		m_blockBack  = blockBack;
		m_nTotalPoints = totalPoints;
		// Integer division drops the remainder, so 250 points at 100 per month gives 2 months; an
		// nCanChangePoint of 0 throws ArithmeticException.
		m_nMonths = totalPoints / nCanChangePoint;
	}

	@Override
	protected void OnDraw(Canvas canvas) {
		
	}

	@Override
	public void keyPressed(int keyCode) {
		
	}

	@Override
	public boolean ReadData(DataInputStream dis, CThreadSocket ts) {
		try {
			m_bDoLogin = false;
			
			if (!ts.m_bExit) {
				// The leading int of the reply is read only to move past it.
				dis.readInt();
				final String strError = CGlobal.ReadString(dis);
				if(strError.length() > 0 && m_blockBack != null){

					m_blockBack.m_handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							m_blockBack.ShowAlert("温馨提示", strError, "确定");
						}
					});
					
				}

				m_bSocketed = true;
				ts.m_bExit = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ts.m_bExit = true;
			if (m_blockBack != null) {
				m_blockBack.m_handler.post(new Runnable() {

					@Override
					public void run() {

						m_blockBack.ShowAlert("温馨提示", "网络异常，请稍后重试", "确定");
					}
				});
			}
			return false;
		}

		return true;
	}

	@Override
	public void WriteData(DataOutputStream dos) {
		try {
			CGlobal.WriteString(dos, CGlobal.m_strUserName);
			dos.writeInt(m_nMonths);
			m_bDoLogin = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public int GetDataLength() {
		// The encoded user name plus 4 bytes for the month count that writeInt writes.
		return CGlobal.GetWriteLength(CGlobal.m_strUserName) + 4;
	}

	@Override
	public short GetDataType() {
		return m_bSocketed ? (short) 0x00 : (short) 0x835;
	}

}
