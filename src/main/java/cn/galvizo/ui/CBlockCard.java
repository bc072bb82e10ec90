/*
 * Shows a card payment form inside a CBlock and exchanges it with a server through the socket
 * hooks this class overrides. InitCard must run first: it sets the card type, labels and button
 * listeners, and OnReSume repeats it when reusing another card block. Pressing OK sends, for type
 * 1, the user name, card, password and product fields as CGlobal-encoded strings, and, for type 2,
 * a signed query string built by packagedata and sent as raw bytes. GetDataType, GetIOType and
 * GetDataLength describe each request, with m_bSocketed marking whether one is pending. ReadData
 * reads the reply, decoding type 2 bytes by hand, and shows it in an alert posted to the handler.
 */
package cn.galvizo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CStockManager;
import cn.galvizo.CThreadSocket;
import cn.galvizo.data.MD5;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Overrides the CBlock socket hooks WriteData, ReadData, GetDataLength, GetDataType and GetIOType;
 * its own OnDraw, keyPressed and OnMouseUp do nothing, so display and input come from the inflated
 * child views.
 */
public class CBlockCard extends CBlock 
{
	private int m_nCurrent = 0;
	private static int MENUID_CHARGE = 1;
	private static int MENUID_HELP = 2;
	protected TextView m_tvTitle = null;
	protected TextView m_tvCardSelect = null;

	/**
	 * Amount chooser whose selected item becomes orderAmount in packagedata; InitCard empties its
	 * container m_llSelBox for every type except 2.
	 */
	protected Spinner		m_selBox = null;
	protected LinearLayout  m_llSelBox = null;

	protected TextView m_tvInputCard = null;
	protected EditText m_edtInputCard = null;
	protected TextView m_tvInputPwd = null;	
	protected EditText m_edtInputPwd = null;

	protected TextView m_tvProductTip = null;
	protected TextView m_tvInputProductId = null;
	protected EditText m_edtInputProductId = null;
	protected TextView m_tvInputProductPwd = null;	
	protected EditText m_edtInputProductPwd = null;
	
	protected TextView m_tvOk	= null;
	protected TextView m_tvCancel = null;

	/**
	 * Card flag set by InitCard: 1 sends the form fields from WriteData, 2 sends m_bytesSend;
	 * GetIOType maps them to 0 and 3.
	 */
	private int m_nType;
	/**
	 * Query string bytes built by the OK handler before a type 2 request; WriteData writes this
	 * array and GetDataLength reports its length, so both must see the same one.
	 */
	private byte[] m_bytesSend = null;
	

	/**
	 * Both constructors only build the view tree; the type, labels and listeners come later from
	 * InitCard.
	 */
	public CBlockCard( Context context )
	{
		super( context );
		LoadCardUi();
	}

	public CBlockCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        LoadCardUi();
    }
	

	/**
	 * Left empty so a RequestData call on this block sends nothing; only RequestCardData, called
	 * from the OK handler after the inputs are checked, reaches the base request.
	 */
	public void RequestData()
	{
		
	}

	public void RequestCardData()
	{
		super.RequestData();
	}
	

	/**
	 * Accepts only another CBlockCard that the base class also accepts, then re-runs InitCard with
	 * that block's back block and type so this instance gets its labels and listeners; returns
	 * false otherwise.
	 */
	public boolean OnReSume( CBlock rBlock )
	{
		boolean bRet = false;
		if( rBlock instanceof CBlockCard )
		{
			if( super.OnReSume( rBlock ) )
			{
				CBlockCard rBlockCard = (CBlockCard)rBlock;
				InitCard( rBlock.m_blockBack, rBlockCard.m_nType );
				bRet = true;
			}
		}
		return bRet;
	}
	


	/**
	 * Casts the context to Activity to get its inflater, inflates the card layout, keeps
	 * references to its views and adds it to this vertical layout.
	 */
	private void LoadCardUi()
	{
		setOrientation(LinearLayout.VERTICAL );

		m_strRequestInfo = "\u6b63\u5728\u5145\u503c...";

		Activity rActivity = (Activity)this.getContext();
		if( rActivity != null )
		{
			LayoutInflater layoutInflater = rActivity.getLayoutInflater();
			View rCard = layoutInflater.inflate( R.layout.cstock_card, null ); 

			m_tvTitle = (TextView)rCard.findViewById( R.id.e_cardtitle );
			m_tvCardSelect = (TextView)rCard.findViewById( R.id.e_cardselecttv );
			m_llSelBox = (LinearLayout)rCard.findViewById( R.id.e_selectstr );
			m_selBox = (Spinner)rCard.findViewById( R.id.e_selbox );
			m_tvInputCard = (TextView)rCard.findViewById( R.id.e_cardnumtv );
			m_edtInputCard = (EditText)rCard.findViewById( R.id.e_cardnumedt );
			m_tvInputPwd = (TextView)rCard.findViewById( R.id.e_cardpwdtv );
			m_edtInputPwd = (EditText)rCard.findViewById( R.id.e_cardpwdedt );

			m_tvProductTip = (TextView)rCard.findViewById( R.id.e_cardproducttiptv );
			m_tvInputProductId = (TextView)rCard.findViewById( R.id.e_cardproducttv );
			m_edtInputProductId = (EditText)rCard.findViewById( R.id.e_cardproductedt );
			m_tvInputProductPwd = (TextView)rCard.findViewById( R.id.e_cardproductpwdtv );
			m_edtInputProductPwd = (EditText)rCard.findViewById( R.id.e_cardproductpwdedt );

			m_tvOk = (TextView)rCard.findViewById( R.id.e_cardok );
			m_tvCancel = (TextView)rCard.findViewById( R.id.e_cardcancel );

			addView(rCard);
		}
	}

	/**
	 * Stores the back block and type and resets m_bSocketed to true, so GetDataType reports 0
	 * until OK is pressed; every listener is attached here, so the buttons do nothing before this
	 * runs.
	 */
	public void InitCard( CBlock rBlockBack, int nCardFlag )
	{
		m_blockBack = rBlockBack;
		m_nType = nCardFlag;
		
		m_strOK = "\u5145\u503c";
		m_bShowKBButton = false;
		m_bSocketed = true;

		if( m_tvTitle != null )
		{
			m_tvTitle.setTextSize( CGlobal.g_FontSize );
			m_tvTitle.setTextColor( CGlobal.g_rgbText );

			m_tvTitle.setText( m_strOK );
		}

		// Only type 2 keeps the amount chooser row; for other types its children are removed.
		if( m_nType == 2 )
		{
			if( m_tvCardSelect != null )
			{
				m_tvCardSelect.setText( "\u91d1\u989d" );
				m_tvCardSelect.setTextSize( CGlobal.g_FontSize );
				m_tvCardSelect.setTextColor( CGlobal.g_rgbText );
			}
		}
		else
		{
			if( m_llSelBox != null )
			{	
				m_llSelBox.removeAllViewsInLayout();
			}
		}

		if( m_tvInputCard != null )
		{
			m_tvInputCard.setText( "\u5145\u503c\u5361\u53f7\uff1a " );
			m_tvInputCard.setTextSize( CGlobal.g_FontSize );
			m_tvInputCard.setTextColor( CGlobal.g_rgbText );
		}
		
		if( m_tvInputPwd != null )
		{
			m_tvInputPwd.setText( "\u5145\u503c\u5bc6\u7801\uff1a " );
			m_tvInputPwd.setTextSize( CGlobal.g_FontSize );
			m_tvInputPwd.setTextColor( CGlobal.g_rgbText );
		}

		if( m_tvProductTip != null )
		{
			m_tvProductTip.setTextSize( 13 );
			m_tvProductTip.setTextColor( CGlobal.g_rgbHighlight );
			m_tvProductTip.setText( "\u3000\u3000\u60a8\u8981\u5145\u503c\u7684\u8d26\u53f7\u4e3a\uff1a" + CGlobal.m_strUserName + "\u3002\u793a\u4f8b\u4e3b\u529b\u7248\u3001\u777f\u8baf\u901a\u53ca\u5176\u5b83\u4ea7\u54c1\u7684\u7528\u6237\uff0c\u8f93\u5165\u4ea7\u54c1\u53f7\u548c\u5bc6\u7801\u5145\u503c\u53ef\u4eab\u7528\u4f18\u60e0\u3002" );
		}

		if( m_tvInputProductId != null )
		{
			m_tvInputProductId.setText( "\u4ea7\u54c1\u53f7\uff1a " );
			m_tvInputProductId.setTextSize( CGlobal.g_FontSize );
			m_tvInputProductId.setTextColor( CGlobal.g_rgbText );
		}
		
		if( m_tvInputProductPwd != null )
		{
			m_tvInputProductPwd.setText( "\u4ea7\u54c1\u5bc6\u7801\uff1a " );
			m_tvInputProductPwd.setTextSize( CGlobal.g_FontSize );
			m_tvInputProductPwd.setTextColor( CGlobal.g_rgbText );
		}

		if( m_edtInputProductId != null )
		{
			m_edtInputProductId.setHint("_\u53ef\u4ee5\u4e3a\u7a7a");
			m_edtInputProductId.setTextSize( CGlobal.g_FontSize );
		}

		if( m_edtInputProductPwd != null )
		{
			m_edtInputProductPwd.setHint("_\u53ef\u4ee5\u4e3a\u7a7a");
			m_edtInputProductPwd.setTextSize( CGlobal.g_FontSize );
		}
		
		if( m_edtInputCard != null )
		{
			// Each touch takes focus and hands the field to OnYmEditInputMethod; returning true
			// consumes the event so the EditText's own touch handling does not run. Card and
			// password fields pass 1 and 12, product fields 2 and 20.
			m_edtInputCard.setOnTouchListener( new OnTouchListener() 
			{
					public boolean onTouch( View v, MotionEvent event ) 
					{
						v.requestFocus();
						OnYmEditInputMethod( m_edtInputCard, 1, 12 );
						return true;
					}
				}
			);
		}
		if( m_edtInputPwd != null )
		{
			m_edtInputPwd.setOnTouchListener( new OnTouchListener() 
			{
					public boolean onTouch( View v, MotionEvent event ) 
					{
						v.requestFocus();
						OnYmEditInputMethod( m_edtInputPwd, 1, 12 );
						return true;
					}
				}
			);
		}

		if( m_edtInputProductId != null )
		{
			m_edtInputProductId.setOnTouchListener( new OnTouchListener() 
			{
					public boolean onTouch( View v, MotionEvent event ) 
					{
						v.requestFocus();
						OnYmEditInputMethod( m_edtInputProductId, 2, 20 );
						return true;
					}
				}
			);
		}

		if( m_edtInputProductPwd != null )
		{
			m_edtInputProductPwd.setOnTouchListener( new OnTouchListener() 
			{
					public boolean onTouch( View v, MotionEvent event ) 
					{
						v.requestFocus();
						OnYmEditInputMethod( m_edtInputProductPwd, 2, 20 );
						return true;
					}
				}
			);
		}
		
		m_tvOk.setText( "\u786e\u5b9a" );
		m_tvCancel.setText( "\u9000\u51fa" );

		m_tvOk.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View v )
			{
				// Only an empty card number or password is rejected; the product fields may stay
				// empty.
				if( m_edtInputCard.getText() != null && m_edtInputCard.getText().toString().length() < 1 )
				{
					ShowAlert( "\u8f6f\u4ef6\u7f34\u8d39", "\u5361\u53f7\u8f93\u5165\u9519\u8bef, \u8bf7\u91cd\u65b0\u8f93\u5165!", "\u786e\u5b9a" );
				}
				else if( m_edtInputPwd.getText() != null && m_edtInputPwd.getText().toString().length() < 1 )
				{
					ShowAlert( "\u8f6f\u4ef6\u7f34\u8d39", "\u5bc6\u7801\u8f93\u5165\u9519\u8bef, \u8bf7\u91cd\u65b0\u8f93\u5165!", "\u786e\u5b9a" );
				}
				else
				{
					// Clearing m_bSocketed makes GetDataType return 1205 for this request;
					// ReadData sets it back to true once a reply is read.
					m_bSocketed = false;
					if( m_nType == 1 )
							RequestCardData();
					else if( m_nType == 2 )
					{
						// m_bytesSend must exist before RequestCardData so GetDataLength and
						// WriteData can use it; getBytes uses the platform default charset.
						m_bytesSend = packagedata().getBytes();
						RequestCardData();
					}
				}
			}
			} );
		// Cancel removes the current block through CStockManager.
		m_tvCancel.setOnClickListener( new OnClickListener(){@Override public void onClick( View v ){ CStockManager.stock.DelBlock(); }} );
	}

	@Override
	protected void OnDraw( Canvas canvas )
	{
	}
	
	@Override
	public void keyPressed( int keyCode )
	{
	}

	protected boolean OnMouseUp( int x, int y )
	{
		return false;
	}

	/**
	 * Works off the UI thread, so every dialog change goes through m_handler.post. Returns true in
	 * every case, including after a caught exception, and the last post dismisses the progress
	 * dialog even when ts.m_bExit was already set and nothing was read.
	 */
	@Override
	public boolean ReadData( DataInputStream in,CThreadSocket ts )
	{	
		String strMessage;
		String strContent;
		try{
			// Cleared here and set again by WriteData after a successful write.
			m_bDoLogin = false;
			if( !ts.m_bExit )
			{
				if( m_nType != 1 )
				{
					// A type 2 reply is raw bytes with no length prefix; at most 1024 bytes are
					// read and anything beyond stays unread.
					byte[] byData = new byte[1024];
					int nTotal = 0;
					int nCount;
					// read until the buffer is full or the stream ends
					while( nTotal < byData.length )
					{
						nCount = in.read( byData, nTotal, byData.length-nTotal );
						if( nCount <= 0 )
							break;
						nTotal += nCount;
					}

					// Only the nTotal bytes read are decoded; UTF2Uni drops a multi-byte character
					// cut off at the end.
					strContent = UTF2Uni( byData, nTotal );
					int nStart;
					int nEnd;
					int nLen;
					// Connect type 0 takes the text after a \3 control character up to the first
					// &, any other type the text after <p> up to the first <br/>; nLen is the
					// length of the opening marker to skip.
					if( CGlobal.m_nConnectType == 0 )
					{
						nStart = strContent.indexOf( "\3" );
						nEnd = strContent.indexOf( "&");
						nLen = 1;
					}
					else
					{
						nStart = strContent.indexOf( "<p>" );
						nEnd = strContent.indexOf( "<br/>" );	
						nLen = 3;
					}
					
					// The substring is taken only when both markers sit after position 0,
					// otherwise the whole reply is shown. For example, with connect type 1 and
					// "x<p>done<br/>", nStart is 1, nEnd is 8 and the result is "done".
					if( nStart >0 && nEnd > 0 )
					{
						strContent = strContent.substring( nStart + nLen, nEnd );
					}
					strContent = strContent + "\n\u64cd\u76d8\u624b\u63d0\u793a\uff1a\u652f\u4ed8\u8bf7\u6c42\u5df2\u63d0\u4ea4\uff0c\u7a0d\u5019\u6211\u4eec\u4f1a\u4ee5\u77ed\u4fe1\u901a\u77e5\u60a8\u652f\u4ed8\u7ed3\u679c\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536\uff0c\u611f\u8c22\u60a8\u8ba2\u8d2d\u64cd\u76d8\u624b\u8f6f\u4ef6\uff01";
					strMessage = strContent;

					m_handler.post( new Runnable() { public void run() { if( m_progress != null ) m_progress.dismiss();ShowAlert( "\u6e29\u99a8\u63d0\u793a", strMessage, "\u786e\u5b9a" ); } } );
				}
				else
				{
					// A type 1 reply is an int that is read and discarded, then a CGlobal-encoded
					// string shown as the message.
					in.readInt();
					String strError = CGlobal.ReadString( in );
					strContent = strError;
					strMessage = strContent;
					m_handler.post( new Runnable() { public void run() { if( m_progress != null ) m_progress.dismiss();ShowAlert( "\u8f6f\u4ef6\u5145\u503c", strMessage, "\u786e\u5b9a" ); } } );
				}
				// Marking the reply handled and setting ts.m_bExit makes a later call skip the
				// parsing.
				m_bSocketed = true;
				ts.m_bExit = true;
			}
		}
		catch( Exception e ){ e.printStackTrace(); }
		m_handler.post( new Runnable() { public void run() { if( m_progress != null ) m_progress.dismiss(); } } );
		return true;
	}

	/**
	 * Field order here must match GetDataLength: user name, card, password, the int 3, product id,
	 * product password. Types other than 1 write m_bytesSend as is. Exceptions are swallowed and
	 * leave m_bDoLogin unchanged.
	 */
	public void WriteData( DataOutputStream out )
	{
		try
		{
			if( m_nType == 1 )
			{		
				CGlobal.WriteString(out,CGlobal.m_strUserName);
				// A null Editable is sent as an empty string so the number of fields stays fixed.
				if( m_edtInputCard.getText() != null )
					CGlobal.WriteString( out, m_edtInputCard.getText().toString() );
				else
					CGlobal.WriteString( out, "" );
					
				if( m_edtInputPwd.getText() != null )
					CGlobal.WriteString( out, m_edtInputPwd.getText().toString() );
				else
				CGlobal.WriteString( out, "" );
				
				out.writeInt( 3 );
				if( m_edtInputProductId.getText() != null )
					CGlobal.WriteString( out, m_edtInputProductId.getText().toString() );
				else
					CGlobal.WriteString( out, "" );
					
				if( m_edtInputProductPwd.getText() != null )
					CGlobal.WriteString( out, m_edtInputProductPwd.getText().toString() );
				else
					CGlobal.WriteString( out, "" );
			}
			else
			{
				out.write( m_bytesSend );
			}
			m_bDoLogin = true;
		}catch( Exception e ){ }
	}

	/**
	 * Gives the payload size before WriteData runs, reading the same fields and sizing each string
	 * with CGlobal.GetWriteLength, so both methods must see the same text. Types other than 1 and
	 * 2 give 0.
	 */
	public int GetDataLength()
	{
		int nLen = 0;
		if( m_nType == 1 )
		{
			nLen = nLen + CGlobal.GetWriteLength( CGlobal.m_strUserName );
			if( m_edtInputCard.getText() != null )
				nLen = nLen + CGlobal.GetWriteLength( m_edtInputCard.getText().toString() );
			else
				nLen = nLen + CGlobal.GetWriteLength( "" );
				
			if( m_edtInputPwd.getText() != null )
				nLen = nLen + CGlobal.GetWriteLength( m_edtInputPwd.getText().toString() );
			else
			nLen = nLen + CGlobal.GetWriteLength( "" );
			
			// Four bytes for the writeInt(3) in WriteData.
			nLen +=	4;
			if( m_edtInputProductId.getText() != null )
				nLen = nLen + CGlobal.GetWriteLength( m_edtInputProductId.getText().toString() );
			else
				nLen = nLen + CGlobal.GetWriteLength( "" );
				
			if( m_edtInputProductPwd.getText() != null )
				nLen = nLen + CGlobal.GetWriteLength( m_edtInputProductPwd.getText().toString() );
			else
				nLen = nLen + CGlobal.GetWriteLength( "" );
		}
		else if( m_nType == 2 )
		{
			// The byte count of m_bytesSend, not the string's character count.
			nLen = m_bytesSend.length;
		}
		
		return nLen;
	}
	
	/**
	 * 0 while m_bSocketed is true (after InitCard or a handled reply), 1205 while a request
	 * started by OK is pending.
	 */
	public short GetDataType()
	{
		return m_bSocketed?0:(short)1205;
	}

	public short GetIOType()
	{
		return (short)(m_nType == 1?0:(m_nType == 2?3:0));
	}

	public boolean MustLogin()
	{
		return super.MustLogin();
	}

	/**
	 * Appends every pair, empty values included; when returnStr is the same object as the empty
	 * literal it starts the string, otherwise it adds &. For example, ("a=1", "b", "") gives
	 * "a=1&b=".
	 */
	private static String appendParamall( String returnStr, String paramId, String paramValue )
	{
		if( returnStr != "" )
		{
			returnStr += "&" + paramId + "=" + paramValue;
		}
		else 
		{
			returnStr = paramId + "=" + paramValue;
		}
		return returnStr;
	}
	
	/**
	 * Skips pairs whose value is empty, comparing by content. For example, ("a=1", "b", "")
	 * returns "a=1" and ("", "b", "2") returns "b=2".
	 */
	public static String appendParam( String returnStr, String paramId, String paramValue )
	{
		if( !returnStr.equals( "" ) )
		{
			if( !paramValue.equals( "" ) )
				returnStr = returnStr + "&" + paramId + "=" + paramValue;
		}
		else 
		{
			if( !paramValue.equals( "" ) )
				returnStr = paramId + "=" + paramValue;
		}
		return returnStr;
	}
	
	/**
	 * Builds a signature source from the non-empty parameters plus key, hashes it into signMsg,
	 * then builds the sent string from all parameters, empty ones included, with signMsg last. The
	 * signed source URL-encodes payerName, productName, productDesc, ext1 and ext2 and ends with
	 * key; the sent string carries those values unencoded and omits key. m_selBox must have a
	 * selected item.
	 */
	public String packagedata()
	{
		String merchantAcctId = "YOUR_MERCHANT_ACCOUNT_ID"; 	

		String key = "YOUR_MD5_KEY";
		String inputCharset = "1";

		String bgUrl = "http://pay.example/product/99bill_Receive_WAP.aspx";
		String version = "v2.0";
		String language = "1";
		String signType = "1";
		String payerName = "";
		String payerContactType = "1";
		String payerContact = "";
		// The user name followed by the current epoch milliseconds.
		String orderId = CGlobal.m_strUserName+System.currentTimeMillis();
		// Two zeros are appended to the selected amount, so a selection of 50 becomes 5000.
		String orderAmount = m_selBox.getSelectedItem().toString()+"00"	;
		String payType = "52";
		String cardNumber = m_edtInputCard.getText().toString();
		String cardPwd = m_edtInputPwd.getText().toString();		
		String fullAmountFlag = "1";
		Calendar rCalender = Calendar.getInstance();
		int nYear = rCalender.get( Calendar.YEAR );
		// Calendar.MONTH counts from 0, hence the +1.
		int nMonth = rCalender.get( Calendar.MONTH ) + 1;
		int nDate = rCalender.get( Calendar.DATE );
		int nHour = rCalender.get( Calendar.HOUR_OF_DAY );
		int nMin = rCalender.get( Calendar.MINUTE );
		int nSec = rCalender.get( Calendar.SECOND );
		// The year followed by month, day, hour, minute and second, each passed through
		// CGlobal.Int2String with width 2.
		String orderTime = ""+nYear+CGlobal.Int2String( nMonth, 2 )+CGlobal.Int2String( nDate, 2 )+CGlobal.Int2String( nHour, 2 )+CGlobal.Int2String( nMin, 2 )+CGlobal.Int2String( nSec, 2 );
	 
		String productName = "mobileestock";
		String productNum = "1";
		String productId = "";
		String productDesc = "";
		String ext1 = CGlobal.m_strUserName;
		String ext2 = "";
		// signature source: non-empty parameters followed by the key
		String signMsgVal = "";
		signMsgVal=appendParam(signMsgVal,"inputCharset",inputCharset);
		signMsgVal=appendParam(signMsgVal,"bgUrl",bgUrl);
		signMsgVal=appendParam(signMsgVal,"version",version);
		signMsgVal=appendParam(signMsgVal,"language",language);
		signMsgVal=appendParam(signMsgVal,"signType",signType);
		
		signMsgVal=appendParam(signMsgVal,"merchantAcctId",merchantAcctId);
		
		signMsgVal=appendParam(signMsgVal,"payerName",URLEncoder.encode(payerName));
		
		signMsgVal=appendParam(signMsgVal,"payerContactType",payerContactType);
		signMsgVal=appendParam(signMsgVal,"payerContact",payerContact);
		signMsgVal=appendParam(signMsgVal,"orderId",orderId);
		signMsgVal=appendParam(signMsgVal,"orderAmount",orderAmount);
		signMsgVal=appendParam(signMsgVal,"payType",payType);
		signMsgVal=appendParam(signMsgVal,"cardNumber",cardNumber);
		signMsgVal=appendParam(signMsgVal,"cardPwd",cardPwd);
		signMsgVal=appendParam(signMsgVal,"fullAmountFlag",fullAmountFlag);
		signMsgVal=appendParam(signMsgVal,"orderTime",orderTime);
		signMsgVal=appendParam(signMsgVal,"productName",URLEncoder.encode(productName));
		signMsgVal=appendParam(signMsgVal,"productNum",productNum);
		signMsgVal=appendParam(signMsgVal,"productId",productId);
		signMsgVal=appendParam(signMsgVal,"productDesc",URLEncoder.encode(productDesc));
		
		signMsgVal=appendParam(signMsgVal,"ext1",URLEncoder.encode(ext1));
		signMsgVal=appendParam(signMsgVal,"ext2",URLEncoder.encode(ext2));
		signMsgVal=appendParam(signMsgVal,"key",key);
		// Any change to parameter order, values or encoding above changes this digest.
		String signMsg = MD5.toMD5( signMsgVal );
		
		String urlVal = "";
		String kqurl = "";
		
		urlVal=appendParamall(urlVal,"inputCharset",inputCharset);
		urlVal=appendParamall(urlVal,"bgUrl",bgUrl);
		urlVal=appendParamall(urlVal,"version",version);
		urlVal=appendParamall(urlVal,"language",language);
		urlVal=appendParamall(urlVal,"signType",signType);
		
		urlVal=appendParamall(urlVal,"merchantAcctId", merchantAcctId);
		
		urlVal=appendParamall(urlVal,"payerName",payerName);
		
		urlVal=appendParamall(urlVal,"payerContactType",payerContactType);
		urlVal=appendParamall(urlVal,"payerContact",payerContact);
		urlVal=appendParamall(urlVal,"orderId",orderId);
		urlVal=appendParamall(urlVal,"orderAmount",orderAmount);
		urlVal=appendParamall(urlVal,"payType",payType);
		urlVal=appendParamall(urlVal,"cardNumber",cardNumber);
		urlVal=appendParamall(urlVal,"cardPwd",cardPwd);
		urlVal=appendParamall(urlVal,"fullAmountFlag",fullAmountFlag);
		urlVal=appendParamall(urlVal,"orderTime",orderTime);
		urlVal=appendParamall(urlVal,"productName",productName);
		urlVal=appendParamall(urlVal,"productNum",productNum);
		urlVal=appendParamall(urlVal,"productId",productId);
		urlVal=appendParamall(urlVal,"productDesc",productDesc);
		urlVal=appendParamall(urlVal,"ext1",ext1);
		urlVal=appendParamall(urlVal,"ext2",ext2);
		
		urlVal=appendParamall(urlVal,"signMsg",signMsg);

		kqurl += urlVal;
		
		return kqurl;
	}
	
	// decodes UTF-8 bytes by hand, skipping invalid lead bytes
	public static String UTF2Uni(byte[] utf_data, int len)
	{
	    // A lead byte with no leading ones is one character, one with n leading ones starts an
	    // n-byte sequence, and bytes rejected by getCntBits are skipped one at a time.
	    StringBuffer unis = new StringBuffer();
	    int ptr = 0;
	    while (ptr < len)
	    {
	        int cntBits = getCntBits(utf_data[ptr]);

	        if (cntBits== -1)
	        {
	            ptr++;
	            continue;
	        }
	        // A sequence that would run past len ends decoding and its bytes are dropped.
	        if (ptr + cntBits > len)
	            break;
	        char unic;
	        // A single-byte character has cntBits 0, so the pointer moves by one rather than by
	        // cntBits.
	        if (cntBits== 0)
	        {
	            unic = UTFC2UniC(utf_data, ptr, cntBits);
	            ptr++;            
	        }
	        else
	        {
	            unic = UTFC2UniC(utf_data, ptr, cntBits);
	            ptr = ptr + cntBits;
	        }
	        unis.append(unic);
	    }
	    return unis.toString();
	}


	/**
	 * The lead byte keeps its low 7 - cntBits bits and each continuation byte its low 6 bits,
	 * assembled from the last byte upward. For example, E4 B8 AD: AD gives 0x2D, B8 gives 0x38 <<
	 * 6, the lead keeps 4 << 12, giving 0x4E2D.
	 */
	public static char UTFC2UniC(byte[] utf, int sptr, int cntBits)
	{
	    int uniC = 0;
	    int ptr = 0;
	    byte B;
	    char c = 0;

	    B = utf[sptr];
	    if (cntBits ==  0)
	            c = (char)B;
	    else
	    {
	    	B &= (byte)((1 << (7 - cntBits))-1) ;
	        for(int i = sptr+cntBits-1; i > sptr; i--)
	        {
	            int utfb = utf[i];
	            uniC |= (utfb & 0x3F) << ptr ;
	            ptr += 6;
	        }
	        uniC |= (B & 0xFF) << ptr;
	        c = (char)uniC;
	    }
	    return c;
	}

	// number of leading one bits of a lead byte, or -1 if it cannot start a character
	private static int getCntBits(byte b)
	{
	    // NUL bytes are skipped rather than decoded. A count of 1 marks a continuation byte and
	    // more than 6 no valid lead, so both give -1; for example 0xE4 gives 3, 0x41 gives 0 and
	    // 0xFF gives -1.
	    if (b == 0) return -1;
	    int i=7; 
	    int cnt=0;
	    while (i >= 0 && (((b >> i) & (byte)1) == (byte)1))
	    {
	        cnt++; 
	        i--;
	    }
	    if ((cnt > 6) || (cnt == 1)) return -1;
        else return cnt;
	}

}
