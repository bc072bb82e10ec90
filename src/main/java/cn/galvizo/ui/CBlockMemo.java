/*
 * Shows a titled, scrolling text panel whose title, button labels and reply handling are chosen by
 * a numeric memo type. initMemo sets that type. If it is given non-empty text, it displays the
 * text at once. Otherwise it stores the type as m_nAskType, which GetDataType, GetDataLength and
 * WriteData use to describe a request. ReadData then parses the reply for that same m_nAskType,
 * stores the text and posts the display update to m_handler. Setting m_bSocketed makes the request
 * type and size drop to 0, so initMemo must run before the socket methods.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CBlockMemo extends CBlock{
	protected String m_strTitle = "操 盘 手";	//提示标题
	private int m_nMemoType;
	/**
	 * Request code. It stays 0 when initMemo got text, and 0 makes GetDataType return 0 and
	 * MustLogin return true.
	 */
	private int m_nAskType = 0;
	private int m_nSubType = 0;
	/**
	 * Body text, either supplied by the caller or rewritten by ReadData; SetContentView displays
	 * it.
	 */
	private String m_strtext = null;
	protected TextView m_tvTitle = null;
	protected ScrollView m_rScrollView = null;
	private TextView m_tvTextContent = null;
	protected TextView m_tvOperationButton = null;
	
	public CBlockMemo(Context context) {
		super( context );
	}
	
	public CBlockMemo(Context context,AttributeSet attrs){
		super( context, attrs );
	}
	
	/**
	 * Reruns initMemo with the other block's back block, type, subtype and text. It only does this
	 * when the other block is a CBlockMemo and the base resume succeeded, and returns whether it
	 * did.
	 */
	public boolean OnReSume( CBlock pBlock )
	{
		boolean bReturn = false;
		if( pBlock instanceof CBlockMemo )
		{
			if( super.OnReSume( pBlock ) )
			{
				CBlockMemo pNew = (CBlockMemo)pBlock;
				this.initMemo( pNew.m_blockBack, pNew.m_nMemoType, pNew.m_nSubType, pNew.m_strtext);
				m_strBlockTitle = pNew.m_strBlockTitle;
				bReturn = true;
			}
		}
		return bReturn;
	}
	
	public void initMemo(CBlock blockBack, int nType, int subType, String strText) { 
		m_blockBack = blockBack; 
		m_bShowKBButton = false;
		m_nSubType = subType;
		m_nMemoType = nType;
		
		// The title is picked by memo type; for example 203 lies in 201–205 and takes entry 2 of
		// CGlobal.g_pstrFee. Types not listed get the generic notice title.
		if( m_nMemoType == 1 || m_nMemoType == 207 )		//软件注册
		{
			m_strTitle = "软件注册";
		}
		else if( m_nMemoType == 2 )		//登录用户身份
		{
			m_strTitle = "用户登录";
		}
		else if( m_nMemoType == 3 || m_nMemoType == 208 )		//查询密码
		{
			m_strTitle = "查询密码";
		}
		else if( m_nMemoType == 100 )		//提醒
		{
			m_strTitle = "警告";
		}
		else if( m_nMemoType == 101 )		//温馨提示
		{
			m_strTitle = "温馨提示";
		}
		else if( m_nMemoType == 102 )		//软件升级
		{
			m_strTitle = "软件升级";
		}
		else if( m_nMemoType == 103 )		//关于
		{
			m_strTitle = "关于";
		}
		else if( m_nMemoType == 104 )		//软件协议
		{
			m_strTitle = "软件协议";
		}
		else if( m_nMemoType == 105 )		//软件帮助或快捷键
		{
			if( m_nSubType == 116 )
				m_strTitle = "快捷键说明";
			else
				m_strTitle = "软件帮助";
		}
		else if( m_nMemoType == 200 )		//网络错误
		{
			m_strTitle = "网络错误";
		}
		else if( m_nMemoType >= 201 && m_nMemoType <= 205 )		//服务费用
		{
			m_strTitle = CGlobal.g_pstrFee[m_nMemoType-201];
		}
		else if( m_nMemoType == 206 )		//积分说明
		{
			m_strTitle = "积分说明";
		}
		else if( m_nMemoType == 500 || m_nMemoType == 501 )		//充值说明
		{
			m_strTitle = "充值";
		}
		else if( m_nMemoType == 502 )		//神州行充值	
		{
			m_strTitle = "神州行充值";
		}
		else if( m_nMemoType == 600 || m_nMemoType == 601 )		//到期时间
		{
			m_strTitle = "查询到期日";
		}
		else if( m_nMemoType == 700 )		//添加券商
		{
			m_strTitle = "添加券商";
		}
		else if( m_nMemoType == 800 )		//自选股
		{
			m_strTitle = "自选股";
		}
		else
		{
			m_strTitle = "温馨提示";
		}

		// This is the only place a title view is created, so types 2, 103 and 200 create none and
		// SetContentView skips the title.
		if( m_nMemoType != 2 && m_nMemoType != 103 && m_nMemoType != 200 )		//用户登录、关于、网络错误不显示标题
			m_tvTitle = new TextView(this.getContext());
		
		//确认，取消
		if( m_nMemoType == 200 )//网络错误  重试
			m_strOK = "重试";
		else if( m_nMemoType == 800 && m_nSubType >= 8001 && m_nSubType <= 8003 )//保存
			m_strOK = "保存";
		else 
			m_strOK = "确认";
		
		// Only type 102, type 200 and type 800 with subtype 8001–8003 get a cancel label; every
		// other type gets an empty one.
		if( m_nMemoType == 102 || m_nMemoType == 200 )
			m_strCancel = "取消";
		else if( m_nMemoType == 800 && m_nSubType >= 8001 && m_nSubType <= 8003 )//保存
			m_strCancel = "取消";
		else
			m_strCancel = "";
		
		// The content view must exist before the text is placed in it below.
		InitTextView();
		m_strtext = strText;
		
		// Non-empty text is shown now, and m_bSocketed marks that no request is needed. Empty text
		// instead stores the type as m_nAskType so the socket methods build a request for it.
		if( m_strtext.length() > 0 )
		{
			this.m_tvTextContent.setText(m_strtext);
			SetContentView();
			m_bSocketed = true;
		}
		else 
			m_nAskType = nType;
	}
	/**
	 * Rebuilds the layout after the base initialisation, reusing the content view if it already
	 * exists.
	 */
	public void InitBlock(){
		super.InitBlock();
		InitTextView();
		if(m_tvTextContent!=null)
			m_tvTextContent.setText(m_strtext);
		SetContentView();
	}
	/**
	 * Creates the content view at most once, so later calls keep the same TextView instance.
	 */
	protected void InitTextView(){
		if(m_tvTextContent==null){
			//文本内容
			m_tvTextContent = new TextView( this.getContext() );
			LayoutParams layoutTxt = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			m_tvTextContent.setLayoutParams(layoutTxt);			
			m_tvTextContent.setTextSize(CGlobal.g_FontSize);
			m_tvTextContent.setLinksClickable(true);
			m_tvTextContent.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	/**
	 * Clears this layout and the previous scroll view first, so the content TextView has no parent
	 * when it is added again. It then adds the title, the scrolling text and the optional
	 * operation button, in that order.
	 */
	public void SetContentView(){
		removeAllViews();
		if( this.m_rScrollView != null )
			m_rScrollView.removeAllViews();
		
		setOrientation(LinearLayout.VERTICAL);
		
		//标题		
		if(m_tvTitle!=null){
			LayoutParams layoutp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			m_tvTitle.setTextColor( CGlobal.g_rgbHighlight );
	        m_tvTitle.setTextSize( CGlobal.g_FontSize );
	        m_tvTitle.setLayoutParams(layoutp);
	        m_tvTitle.setText(m_strTitle);		
	        addView(m_tvTitle);
		}
		
		// A scroll view found by id is reused; otherwise a new one wraps the text and is added to
		// this layout.
		m_rScrollView = (ScrollView)getViewById(R.id.e_scrolltextview);			
		if(m_tvTextContent!=null){
			if(m_rScrollView==null){
				m_rScrollView = new ScrollView(this.getContext());			
				LayoutParams layoutScrollView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				m_rScrollView.setLayoutParams(layoutScrollView);
				m_rScrollView.addView(m_tvTextContent);
				addView(m_rScrollView);
			}else{
				m_rScrollView.addView(m_tvTextContent);
			}
			
			m_tvTextContent.setTextColor(CGlobal.g_rgbText);
			m_tvTextContent.setLinkTextColor(CGlobal.g_rgbNameCode);
			String strMemo = this.m_strtext;
			
			m_tvTextContent.setText(strMemo);
		}
		
		
		if(m_tvOperationButton!=null){
			m_tvOperationButton.setOnClickListener(new MemoListener());
			addView(m_tvOperationButton);
		}
	}	
	public int getSubType() { 
		return m_nSubType; 
	} 
	public void setSubType(int nSubType) {
		m_nSubType = nSubType; 
	}
	
	/**
	 * Swallows the confirm, cancel, star, hash, select, up and down keys; every other key goes to
	 * CBlock's handling.
	 */
	protected void OnKeyDown( int keyCode) {
		if(m_nMemoType == 102 && (keyCode == CGlobal.g_nKeyOK || keyCode == '*')){
			return;
		} else if( keyCode == CGlobal.g_nKeyOK || keyCode == CGlobal.g_nKeyCancel || keyCode == '*' || keyCode == '#' || keyCode == CGlobal.g_nKeySelect || keyCode == CGlobal.g_nKeyUp || keyCode == CGlobal.g_nKeyDown)
			return;
		else
			super.OnKeyDown( keyCode );
	}
	
	/**
	 * Returns true when no request is pending (m_nAskType 0). Otherwise login is needed only while
	 * not logged in and either a device number or a user name is known.
	 */
	public boolean MustLogin(){
		if(m_nAskType == 0)
			return true;
		return !CGlobal.m_bLogined && ((null != CGlobal.m_strIMeiNum && CGlobal.m_strIMeiNum.length() != 0) || (CGlobal.m_strUserName != null && CGlobal.m_strUserName.length() != 0));
	}
	
	public short GetIOType() {
		if( m_nAskType == 207 || m_nAskType == 208 )
		{
			return (short)2;			
		}
		return CGlobal.m_bLogined ? (short)0 : (short)0;
	}
	
	/**
	 * Acts only for memo type 102, opening the download address with a view intent through
	 * CStock.m_instance and ignoring any failure.
	 */
	protected class MemoListener implements View.OnClickListener{
		public void onClick( View v)
		{
			if( m_nMemoType == 102 ){
				//下载安装
				try {
					String url="http://download.example/l2/mobile.apk"; 
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
					if(CStock.m_instance!=null)
						CStock.m_instance.startActivity(intent);
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Reads the reply in the layout that matches m_nAskType and ends the exchange through
	 * pSocket.m_bExit and m_bSocketed. UI work is posted to m_handler. Any read failure posts
	 * dismissal of the progress dialog and returns false.
	 */
	public boolean ReadData(DataInputStream dis, CThreadSocket pSocket )
	{
		String strTxt = null;
		String strButton = null;
		short nType = 0; 
		try{
			// For types 209–222 the reply is a short operation id, then a button label, then the
			// message text.
			if( m_nAskType >= 209 && m_nAskType <= 222 )
			{
				nType = dis.readShort();
				strButton = CGlobal.ReadString(dis);
				strTxt = CGlobal.ReadString(dis);
				
				m_bDoLogin = false;
				pSocket.m_bExit = true;
				m_bSocketed = true;
			}
			else if( m_nAskType == 102 ){
				// A zero first byte means no version follows, which leaves nDownVer at 0, so the
				// installed version is treated as current.
				byte nLoadWay=dis.readByte();

				int nDownVer=0;
				int nLocalVer=0;
				if(0!=nLoadWay){
					short nMaxVer = dis.readShort();
					short nMidVer = dis.readShort();
					short nMinVer = dis.readShort();
					
					nLocalVer=30300;
					// Packs the version as major*10000+minor*100+patch. For example 5, 1, 2 gives
					// 50102, which beats the local 30300, and the message shows v3.1.2 because the
					// major number is displayed minus 2.
					nDownVer=nMaxVer*10000+nMidVer*100+nMinVer;
					
					strButton = CGlobal.ReadString(dis);
					strTxt = CGlobal.ReadString(dis);
					
					m_strtext=strTxt;
					
					m_strtext="目前服务器已有更新版本v";
					if(nLocalVer>30000){
						m_strtext+=nMaxVer-2;	//本地版本号大于30000时主版本号减2显示
					}else{
						m_strtext+=nMaxVer;	
					}					
					m_strtext+="."+nMidVer+"."+nMinVer+"，"+strTxt;
					strTxt=m_strtext;
				}
				
				if(nDownVer>nLocalVer){
					CGlobal.g_bLastedVersion=true;
				}else{
					CGlobal.g_bLastedVersion=false;
					m_strtext="您的版本已是最新版本。";
					strTxt=m_strtext;
				}				
				pSocket.m_bExit = true;
				m_bSocketed = true;				
			}
			else 
			{
				// Other replies start by echoing the request code; if it does not match, m_strtext
				// is left as it was.
				int nAskType = dis.readInt();
				if( nAskType == m_nAskType )
				{
					String strMemo;
					if( nAskType == 600 || nAskType == 601 ){
						// For 600 and 601 an int comes before the text and is read only to skip
						// it.
						dis.readInt();
						strMemo = CGlobal.ReadString( dis );								
					}
					else if( m_nMemoType == 207 || m_nMemoType == 208 ) {
						// Replies for 207 and 208 carry two channel numbers. The first becomes the
						// button text, and the fixed message is built only when both are
						// non-empty.
						String strSMSChannel1 = CGlobal.ReadString( dis );//短信通道号1
						String strSMSChannel2 = CGlobal.ReadString( dis );//短信通道号2
						strButton = strSMSChannel1;
						if( strSMSChannel1.length() != 0 && strSMSChannel2.length() != 0 )
							strMemo = "欢迎使用操盘手手机L2主力版软件，如果您还未注册，请点击\"马上注册\"或手动编辑短信内容A发送到"+strSMSChannel1+"或"+strSMSChannel2+"（不收取服务费,只收取基本通信费，由移动或联通收取）， 获取密码后，您可用手机号和密码进行登录。";
						else
							strMemo = "";
						strTxt = strMemo;
					}
					else {
						strMemo = CGlobal.ReadString( dis );
						strTxt = strMemo;
					}
					
					if(strMemo!=null)
						this.m_strtext = strMemo.replace("\r", "");					
				}
				m_bDoLogin= false;
			}
			pSocket.m_bExit = true;
			m_bSocketed = true;
		}catch( Exception e )
		{
			pSocket.m_bExit = true;
			m_handler.post( new Runnable(){
				@Override
				public void run()
				{
					if( m_progress != null )
						m_progress.dismiss();
				}});
			return false;
		}
		// Copied into finals so the posted Runnable can read them.
		final String strMessage = strTxt; 
		final String strOperText = strButton; 
		final short sOperationId = nType;
		m_handler.post( new Runnable(){				
			@Override
			public void run() 
			{			
				if( m_progress != null )
					m_progress.dismiss();
				// Type 102, types 207 and 208, and ask types 209–222 go to OperationTip with the
				// parsed message and button, with 207 and 208 always passing operation id 1. All
				// other types redisplay the panel with the new m_strtext.
				if( m_nMemoType == 102 )
				{
					OperationTip( null, m_nMemoType , strMessage, sOperationId, strOperText );
				}
				else if( m_nMemoType == 207 || m_nMemoType == 208 )
				{
					OperationTip( null, m_nMemoType , strMessage, (short)1, strOperText );
				}
				else if( m_nAskType >= 209 && m_nAskType <= 222 )
				{
					OperationTip( null, m_nMemoType , strMessage, sOperationId, strOperText );
				}
			 	else	 
			 		SetContentView();
			}});
		return true;
	}
	
	/**
	 * The bytes written here must match GetDataLength. That means two ints for 209–222, two shorts
	 * for 102, and otherwise the ask code followed by a type-specific field. Write errors are
	 * ignored.
	 */
	public void WriteData( DataOutputStream dos )
	{
		try
		{
			if( m_nAskType >= 209 && m_nAskType <= 222 )
			{
				dos.writeInt(CGlobal.g_nMobileStyle);
				dos.writeInt(m_nAskType);
			}
			else if( m_nAskType == 102 )
			{
				dos.writeShort(CGlobal.g_nMobileStyle);
				dos.writeShort(10);
			}
			else
			{
				dos.writeInt( m_nAskType );
				// Expiry queries send the user name for 600 when a login type is set, or the
				// device number for 601.
				if( m_nAskType == 600 && CGlobal.m_sLogin_Type > 0 ){
					CGlobal.WriteString(dos, CGlobal.m_strUserName);
				}
				else if( m_nAskType == 601 ){
					CGlobal.WriteString(dos, CGlobal.m_strIMeiNum);
				}
				else if( m_nAskType == 207 || m_nAskType == 208 ) {	
					dos.writeInt(0);
				}
				else if( m_nAskType != 0 )
				{
					dos.writeInt(m_nSubType);
				}
				m_bDoLogin= true;
			}
		}catch( Exception e )
		{
		}
	}
	
	/**
	 * Returns the byte size of the WriteData body, or 0 once the reply is in. For example, 102
	 * sends two shorts, giving 4, and an ask code plus subtype gives 4 + 4.
	 */
	public int GetDataLength( )
	{
		if( m_bSocketed ) return 0;
		if( m_nAskType == 600 || m_nAskType == 601 ){
			if( m_nAskType == 600 && CGlobal.m_sLogin_Type > 0 ){
				return 4+CGlobal.GetWriteLength(CGlobal.m_strUserName);
			}
			return 4+CGlobal.GetWriteLength(CGlobal.m_strIMeiNum);
		}
		else if( m_nAskType == 102 ) 
			return 4;
		else if( m_nAskType == 0 )
			return 4;
		else
			return 4 + 4;
	}
	
	/**
	 * Returns the request type code derived from m_nAskType. It is 0 when nothing was asked or the
	 * reply has already been handled.
	 */
	public short GetDataType()
	{
		if( m_nAskType == 0 || m_bSocketed )
			return (short)0;
		else if( m_nAskType == 600 || m_nAskType ==  601 )
			return (short)1301;
		else if( m_nAskType == 207 || m_nAskType == 208 )
			return (short)3301;
		else if( m_nAskType >= 209 && m_nAskType <= 222 )
			return (short)9901;
		else if( m_nAskType == 102 )
			return (short)24001;
		else
			return (short)1101;
	}
}
