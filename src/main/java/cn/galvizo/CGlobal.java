/*
 * Holds the app's process-wide state and helpers as static members: protocol request codes, login
 * and session values, connection mode, colors, key codes, indicator parameters, and the recent and
 * watch stock lists. Stream helpers read and write length-prefixed UTF-16 strings. Format helpers
 * turn scaled integers, volumes, times and day counts into display text. Drawing helpers paint
 * text, lines, rectangles and small markers on an Android Canvas through a caller-supplied Paint.
 * The network checks get their Context from CStock.m_instance, so that instance must exist before
 * they run; DynamicNetWork then picks proxy or direct mode, SetDefault restores parameters and
 * keys, and OnDestroy clears the lists and calls SetDefault.
 */
package cn.galvizo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cn.galvizo.data.CGoodsName;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CGlobal {
	/**
	 * SetDefault overwrites this with the base-ten value of the mobile_style string resource
	 * whenever CStock.m_instance is set.
	 */
	public static int g_nMobileStyle=0x108;//机型
	public static final int RequestDataType_None		    = 0x00;
	public static final int RequestDataType_Quote		    = 0x526d;  //单股行情
	public static final int RequestDataType_Grid		    = 0x539d;  //盘口信息
	public static final int RequestDataType_PicCur	    = 0x5339;  //分时线
	public static final int RequestDataType_PicHis	    = 0x52d3;  //日线
	public static final int RequestDataType_AllInfoTitle	= 0x643;  //新闻标题-资料、公告等等
	public static final int RequestDataType_GetInfo		= 0x44d;  //读取新闻内容
	public static final int RequestDataType_Brokerage	    = 0x320;  //券商营业部排名
	public static final int RequestDataType_Tip			= 0x325;  //提示信息
	public static final int RequestDataType_QuoteL2	    = 0x552b;  //单股行情
	public static final int RequestDataType_GridL2	    = 0x55f5;  //买卖盘五档数据
	public static final int RequestDataType_DPTJ					= 0x54c7;  //大盘调查统计
	public static final int RequestDataType_Bargain				= 0x53ff;  //成交明细
	public static final short RequestDataType_QuerySMSChannel		= 0xce5;     //查询手机短信发送通道
	
	public static final int RequestDataType_BKLenovo		    = 0x59d9;   //联想功能
	public static final int RequestDataType_Search		    = 0x61a9;	//个股联想搜索
	
	
	public static final String g_strModel = "Android";
	public static final int g_nBuildNumber = 0;
	public static final int g_nMajorVersion   = 3;
	public static final int g_nMinorversion   = 3;
	
	public static int g_nServerDate = 0;/*服务器时间*/
	public static int g_nServerTime = 0;/*服务器时间*/
	public static int g_nServerZXGDate = 0;//服务器时间
	public static int g_nServerZXGTime = 0;//服务器时间
	public static int g_nLocalZXGDate = 0;//本地时间
	public static int g_nLocalZXGTime = 0;//本地时间
	public static final int g_nMobileOS = 10;
	
	public static boolean g_bLastedVersion = false;    /*获得最新版本*/
	public static final short MINUTE_BEGIN_TIME = 0;/*分时起始时间*/

	protected static boolean g_bCMP = false;//定义是否需要包含小键盘的使用

	public static boolean g_bWantSaveSetting;/*需要保存系统设置项*/
	public static boolean g_bWantSaveSets;/*需要保存系统设置项*/
	public static boolean g_bWantSaveKeys;/*需要保存系统设置项*/

	/**
	 * DynamicNetWork sets this to 0 when the current APN reports a proxy, and then stores that
	 * proxy in m_strProxyURL; otherwise it sets 1.
	 */
	public static int m_nConnectType = 1;//0-proxy，1-get
	public static String m_strProxyURL = "http://10.0.0.172:80";
	public static final String g_strLoginServerName0 = "http://mobile1.example:80";
	public static final String g_strLoginServerName1 = "http://mobile2.example:80";

	public static String m_strUserName = "";/*用户名 or 手机号码*/
	public static String m_strPassword = "";/*密码*/
	public static int m_nLock = 1;/*是否锁定0,1*/
	public static short m_sLogin_Type = 0;//0=用户名 1=手机号/*是否是手机登录0,1*/
	public static String m_strIMeiNum = "";/*手机端IME号*/
	public static int   m_nFreshTimer = 8;
	public static boolean m_bDebugSocket = false;
	public static boolean m_bLogined = false;  /*验证通过*/
	public static int m_nSessionID = 0;/*当前会话ID*/
	protected static int m_nInfoRollTime = 0;

	public static int m_nSpaceUp = 2;//上下空格
	public static int m_nSpaceDown = 2;//上下空格

	public static int g_nFontHeight;/*字体高度*/

	public static int m_nDataType = 0;
	
	public static int g_nLoginServer = -1;//手机选择登陆服务器，0表示手机暂用服务器1，1表示手机暂用服务器2		
	public static String g_strLoginServerName="http://mobile1.example:80";//手机选择登陆服务器名称
	/**
	 * Returns true only when an active network exists and its type is TYPE_WIFI. No active
	 * network, any other type, or an exception from the lookup gives false. CStock.m_instance must
	 * be set, because its system service supplies the ConnectivityManager.
	 */
	protected static boolean IsWIFI(){//判断连接方式是否为WIFI
		Context context= CStock.m_instance;
		ConnectivityManager connectivityManager = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if(activeNetInfo != null)
			{
				if(ConnectivityManager.TYPE_WIFI == activeNetInfo.getType())
				{
					// WIFI
					String strApn = activeNetInfo.getExtraInfo();
					return  true;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return  false;
	}
	/**
	 * The context argument is only checked for null; the APN name always comes from
	 * getCurrentApnInUse. A proxy string longer than one character switches to proxy mode and
	 * stores the string. Otherwise the mode becomes direct and the earlier m_strProxyURL is left
	 * as it was.
	 */
	public static void DynamicNetWork(Context context){
		if(context!=null){
			String strApn = CGlobal.getCurrentApnInUse();
			String strProxy = APNMatchTools.getApnProxy(strApn);
			if(strProxy.length()>1){
				m_strProxyURL = strProxy;
				m_nConnectType = 0;
			}else{
				m_nConnectType = 1;
			}	
		}
	}
	/**
	 * Clears the three save flags, empties and drops both stock lists, then restores defaults.
	 * Afterwards g_vZJ and g_vZXG are null, so AddGoods2ZJ and UpdateGoods fail until the lists
	 * are assigned again.
	 */
	public static void OnDestroy(){
		g_bWantSaveSetting = false;/*需要保存系统设置项*/
		g_bWantSaveSets = false;/*需要保存系统设置项*/
		g_bWantSaveKeys = false;/*需要保存系统设置项*/

		if (g_vZJ != null){
			g_vZJ.removeAllElements();
			g_vZJ = null;}/*增加删除股*/

		if (g_vZXG != null){
			g_vZXG.removeAllElements();
			g_vZXG = null;}/*自选股*/
		SetDefault();	
	}
	public static void SetDefault()
	{
		if(CStock.m_instance!=null){
		String strStyle=CStock.m_instance.getString(R.string.mobile_style);
		// Integer.valueOf parses base ten and is not guarded here, so a non-numeric mobile_style
		// resource throws NumberFormatException out of SetDefault.
		if(strStyle!=null){g_nMobileStyle=Integer.valueOf(strStyle);	}	
		}
		// m_pnParamDefault holds exactly 30 values, matching the 30 slots of m_pnParam, so this
		// copy fills the whole working set and leaves the defaults untouched for later resets.
		for(int i = 0; i<30; i++){
			m_pnParam[i] = m_pnParamDefault[i];
		};
		// These are the same values as the field initializers, so a reset matches a fresh start.
		g_nSetKey = 0;
		g_nKeyUp = 19;//上
		g_nKeyDown = 20;//下
		g_nKeyLeft = 21;//左
		g_nKeyRight = 22;//右
		g_nKeySelect = -5;//选择
		g_nKeyOK = 23;//确定
		g_nKeyCancel = 4;//取消
		g_nKeyClear = -8;//删除
	}
    /**
     * Returns "no" when there is no active network or the lookup throws; otherwise it returns
     * whatever the active network reports as its extra info. Like IsWIFI, it needs
     * CStock.m_instance to be set.
     */
    public  static String getCurrentApnInUse() {
    	String name = "no";
    	Context context= CStock.m_instance;
    	ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // 获得NetworkInfo实例
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetInfo != null) {          
            	name = activeNetInfo.getExtraInfo();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            }
        return name;
    }
    /**
     * Pads with leading zeros up to nNum characters and never truncates: Int2String(7, 3) gives
     * "007" and Int2String(1234, 2) gives "1234". The formatters use it to print fraction digits.
     */
    public static String Int2String(int nValue, int nNum)
    {
    	String str = String.valueOf(nValue);
    	for(int i=str.length(); i<nNum; i++){
    		str = "0"+str;
    	}
    	return str;
    }
    /**
     * Divides a scaled integer by lDiv and prints only as many fraction digits as needed. Each
     * pass divides d by ten and counts one more digit, stopping at the first d that divides the
     * value. Trace 1230 with lDiv 100: 1230 % 100 is 30, d = 10 divides 1230 at n = 1, and 123 %
     * 10 = 3 yields "12.3". 1234 reaches d = 1 at n = 2 and gives "12.34". A zero divisor gives ""
     * and a zero value gives "0".
     */
    public static String Value2String(long lValue, long lDiv)/*整数转为字符串*/
    {
    	String strRet = null;
        
        if(lDiv==0)return "";
        if(lValue==0)return "0";
        
        strRet = new String();
        // The sign is taken off first so the modulus and digit arithmetic below work on a positive
        // number; -1230 with lDiv 100 becomes "-12.3".
        if(lValue<0){
            strRet = "-";
            lValue = -lValue;
        }
        if(lValue % lDiv == 0){
            strRet += String.valueOf(lValue/lDiv);
        }else{
            int n =1;
            long d = lDiv/10;
            while(d>0){
                if(lValue%d==0){/*减一位*/
                    strRet += String.valueOf(lValue/lDiv) +"."+
                                Int2String((int)((lValue/d) % (lDiv/d)), n);
                    break;
                }
                d/=10;
                n++;
            }
        }
        
        return strRet;
    }
    /**
     * Compares a price with the reference close: above gives g_rgbRise, below gives g_rgbFall,
     * equal gives g_rgbEqual. Changing those fields recolors every caller.
     */
    public static int GetColor(int nValue, int nClose)
    {
    	if(nValue > nClose){
    		return g_rgbRise;
    	}else if(nValue < nClose){
    		return g_rgbFall;
    	}else{
    		return g_rgbEqual;
    	}
    }
    /**
     * Reads a one-byte count followed by that many two-byte chars. A negative count fails the
     * array allocation; like a stream error, it is caught, the trace is printed and "" is
     * returned. A partial read discards the chars already read.
     */
    public static String ReadName(DataInputStream dis){
    	try{
    		byte bName = dis.readByte();
			char pcName[] = new char[bName];
			for(byte b=0; b<bName; b++){
				pcName[b] = dis.readChar();
			}
			return new String(pcName);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}		
		return "";
    }
    /**
     * True only for a non-null, non-empty string made entirely of ASCII digits 0 to 9; a sign, a
     * space or a full-width digit makes it false.
     */
    public static boolean IsAllNum(String str){
    	int length = 0;
    	if(str!=null){
    		length = str.length();
    	}
    	if(length==0 || str==null){return false;}
    	
    	for(int i=0; i<length; i++){
    		char c = str.charAt(i);
    		if( (c>='0' && c<='9') ){
    			continue;
    		}else{
    			return false;
    		}
    	}    	
    	return true;
    }
    /**
     * Same rules as IsAllNum but accepts only ASCII letters, so "abcXYZ" is true and "abc1" or ""
     * is false.
     */
    public static boolean IsAllText(String str){
    	int length = 0;
    	if(str!=null){
    		length = str.length();
    	}
    	if(length==0 || str==null){return false;}
    	
    	for(int i=0; i<length; i++){
    		char c = str.charAt(i);
    		if( (c>='a' && c<='z') || (c>='A' && c<='Z') ){
    			continue;
    		}else{
    			return false;
    		}
    	}    	
    	return true;
    }
    /**
     * compareTo returning 0 means the strings are equal, so only the exact strings "13", "15" and
     * "18" give true; "138" gives false. A null argument throws NullPointerException.
     */
    public static boolean IsTelNum(String str){
    	if(str.compareTo("13")==0 || str.compareTo("15")==0 || str.compareTo("18")==0){
    		return true;
    	}else{
    		return false;
    	}

    }
    /**
     * Linear scan by m_nGoodsID that returns the index of the first match or -1; the vector must
     * not be null.
     */
    public static int FindGoods(Vector<CGoodsName> vGN, int nGoodsID){
    	int nSize = vGN.size();
    	for(int i=0; i<nSize; i++){
    		CGoodsName gn = (CGoodsName)vGN.elementAt(i);
    		if(gn.m_nGoodsID==nGoodsID){return i;}
    	}
    	return -1;
    }
    /**
     * Renames the entry with this ID in both the watch list and the recent list; an ID that is
     * absent from a list is ignored there. Both vectors must be non-null.
     */
    public static void UpdateGoods(int nGoodsID, String strName){
    	UpdateGoods(g_vZXG, nGoodsID, strName);
    	UpdateGoods(g_vZJ, nGoodsID, strName);    	
    }
    private static void UpdateGoods(Vector<CGoodsName> vGN, int nGoodsID, String strName){
    	int nFound = FindGoods(vGN, nGoodsID);
    	if(nFound>=0){
    		CGoodsName gn = (CGoodsName)vGN.elementAt(nFound);
    		gn.m_strName = strName;
    	}
    }
    /**
     * Keeps g_vZJ as a most-recent-last list of at most 20 items. An existing entry for the ID is
     * removed first, so the item moves to the end instead of appearing twice. If 20 entries still
     * remain, the oldest, at index 0, is dropped; with 20 entries and a new ID, index 0 goes and
     * the new item becomes the 20th. The watch list's copy of the name is then synced.
     */
    public static void AddGoods2ZJ(int nGoodsID, String strName){
    	int nFound = FindGoods(g_vZJ, nGoodsID);
    	if(nFound>=0){//已存在，删除
    		g_vZJ.removeElementAt(nFound);
    	}
    	if(g_vZJ.size()>=20){//超过20个，删除
    		g_vZJ.removeElementAt(0);
    	}
		CGoodsName gn = new CGoodsName(nGoodsID, strName);
		g_vZJ.addElement(gn);
		//更新自选股
		UpdateGoods(g_vZXG, nGoodsID, strName);
    }
    /**
     * Reads the layout that WriteString produces: a signed short count, then that many chars. A
     * negative count returns "" without reading further, and a count of 0 also gives "". Stream
     * errors are printed and yield "".
     */
    public static String ReadString(DataInputStream dis){
    	try{
    		short sSize = dis.readShort();
			if(sSize<0){
				return "";
			}else{
				char pcString[] = new char[sSize];
				for(short s=0; s<sSize; s++){
					pcString[s] = dis.readChar();
				}
				return new String(pcString);
				
			}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}		
		return "";
    }
    /**
     * Writes the length as a short, then each char as two bytes, which is the format ReadString
     * expects. Errors are printed and swallowed, so a failed write can leave a partial record in
     * the stream. A null string fails inside the try and writes nothing.
     */
    public static void WriteString(DataOutputStream dos, String str){
    	try{
			char[] pcString = str.toCharArray();
			short sSize = (short)pcString.length;
			dos.writeShort(sSize);
			for(short s=0; s<sSize; s++){
				dos.writeChar(pcString[s]);
			}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Byte count of WriteString's output: two bytes for the length plus two per char, so "ABC"
     * takes 8 bytes. A null string throws here, since there is no try block.
     */
    public static int GetWriteLength(String str){
			char[] pcString = str.toCharArray();
			return 2 + pcString.length * 2;
    }
    /**
     * Keeps the red, green and blue bytes and drops alpha, so 0xAA123456 becomes 0x123456.
     */
    public static int convert_ARGB_to_RGB(int argb) {
		int a = (int) (argb >> 24) & 0xFF;
		int r = (int) (argb >> 16) & 0xFF;
		int g = (int) (argb >> 8) & 0xFF;
		int b = (int) (argb >> 0) & 0xFF;
		return (r << 16) + (g << 8) + b;
	}
    public static final int g_fontSmallSize = 13;   
    public static float g_fSmallFontHeight =g_fontSmallSize;
    public static int g_FontSize = 17;
    public static final int g_font_zSize = 15;
    public static int g_HomeStyle = 1;//home界面是9格、传统空白
    public static int g_Home9 = 0;
    public static int g_HomeDefault = 1;//home界面默认
    public static final int g_DefaultFontSize   = 17;//默认字体号
    public static final int g_MaxFontSize       = 19;        
    public static final int g_MinFontSize       = 15;   
    public static void SetFont()
    {
    }
    public static final short GROUP_SH_A      = 0x0001;   //上证A股
    public static final short GROUP_A         = 0x0000;   //沪深A股
    public static final short GROUP_SZ_A      = 0x0003;   //深证A股
    public static final short GROUP_SZ_B      = 0x0004;   //深证B股
    public static final short GROUP_SH_B      = 0x0002;   //上证B股
    public static final short GROUP_SH_J      = 0x0005;   //上证基金
    public static final short GROUP_SH_Z      = 0x0007;   //上证债券
    public static final short GROUP_SZ_J      = 0x0006;   //深证基金
    public static final short GROUP_SZ_Z      = 0x0008;   //深证债券
    public static final short GROUP_ZXB       = 0x0009;   //中小板
    public static final short GROUP_CYB       = -14;   //创业板
    public static final short GROUP_QZ        = 0x000A;   //权证
    public static final short GROUP_ZS        = 0x000B;   //指数
    public static final short GROUP_ZXG       = 0x000C;   //自选股
    public static final short GROUP_ZJ        = 0x000D;   //最近浏览
    public static final short GROUP_GNBK      = 0x000E;   //概念板块
    public static final short GROUP_HYBK      = 0x000F;   //行业板块
    public static final short GROUP_DQBK      = 0x0010;   //地区板块
    public static final short GROUP_AllBK     = 0x0012;   //所有板块
    public static final short GROUP_KFJJ      = 0x0011;   //开放基金
    public static final short GROUP_GZQH      = 0x0013;   //股指期货
    public static final short GROUP_HK        = 0x0014;   //香港
    public static final int g_nLoginServerMobile0= 0;
    public static final int g_nLoginServerMobile1= 1;
    public static final int RequestDataType_InfoText	            = 0x3ed;   //文字信息
    public static final int RequestDataType_InfoTitle	        = 0x38d;   //资料信息    
    public static final int RequestDataType_UpdateInfo			= 0x5dc1;   //升级信息
    public static final int RequestDataType_Card			= 0x4b5;   //点卡交易
    public static final int RequestDataType_DownloadZXG			= 0xb55;   //自选股内容
    public static final int RequestDataType_DownLoadADImg		= 0xc1d;   //广告图片列表
    public static final int RequestDataType_UploadZXG			= 0xbbb;   //上传自选股
    public static final int RequestDataType_QueryInfo			= 0x515;   //资料标题
    public static final int RequestDataType_OrderCount			= 0x558d;   //产品订购次数
    
    public static final short RequestDataType_OverDueTips			= 0x26AD;    //软件过期提示  
    public static final int RequestDataType_TelOrderName		= 0x965;   //电话委托名称
    public static final int RequestDataType_TelOrderArea		= 0x9c9;   //电话委托地区
    public static final int RequestDataType_TelOrderBody		= 0xa2d;   //电话委托正文    
    public static final int RequestDataType_WapOrder				= 0xa8d;   //无线网上交易
    public static final int RequestDataType_ChangePassword	= 0xaf1;   //修改密码
    public static final int RequestDataType_ChangeAward		= 0x835;   //积分兑换
    public static final int RequestDataType_QueryAward		= 0x7d3;   //积分查询
    public static final int RequestDataType_Recommend		= 0x76f;   //推荐信息
    public static final int RequestDataType_JBM					= 0x5461;  //机比猫
    public static final int RequestDataType_DSMainInfo		= 0x5df;   //短线大师信息
    
    public static final int RequestDataType_RollInfo			= 0x8ff;   //滚动新闻

   
    
    /**
     * Letter groups in the order of phone keypad keys 2 to 9.
     */
    public static String g_strLetter[] = {
    	"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"    
    };
    /**
     * Array positions match the GROUP_ codes they share a name with, for example GROUP_ZXG (12)
     * and GROUP_HK (20). GROUP_CYB is negative, so it cannot index this array.
     */
    public static String g_pstrGroupName[] = {
            "沪深Ａ股", "上证Ａ股", "上证Ｂ股", "深证Ａ股", "深证Ｂ股",
            "上证基金", "深证基金", "上证债券", "深证债券",
            "中小板", "权证", "指数", "自选股", "最近浏览", "概念板块",
            "行业板块", "地区板块", "开放基金","板块资金", "股指期货", "香港H股"
        };

    public static String g_pstrFee[] = {
        "短信缴费", "年卡缴费", "邮局汇款", "银行付款", "网上银行", "神州行卡密缴费"
    };
    public static String g_pstrBengBeng[] = {
        "财经", "数据", "大盘", "个股", "行业", "综合"
    };

    /**
     * Colors are packed ARGB ints with alpha in the top byte, the form Paint.setColor takes.
     */
    public static int g_rgbBackGround       = 0xaa010101;   //背景色
    public static int g_rgbBorder           = 0xff800000;   //边框
    public static int g_rgbText             = 0xffffffff;   //字符串
    public static int g_rgbOutOfServices    = 0xaa408080;   //非交易时段
    public static int g_rgbHighlight        = 0xFFFFFF00;   //高亮
    public static int g_rgbKinglight        = 0xFFF9D919;   //行情_买卖盘等的行颜色
    public static int g_rgbNameCode         = 0xff00ffff;   //名称、股票代码、大盘指数、新闻标题
    public static int g_rgbRise             = 0xFFFF6060;   //上涨
    public static int g_rgbFall             = 0xff00ff60;   //下跌
    public static int g_rgbEqual            = 0xffffffff;   //相等
    
    public static int g_rgbVolumn           = 0xffffff00;   //成交量、股票指标
    public static int g_rgbAmount           = 0xff00ffff;   //成交额
    
    public static int g_rgbLine1            = 0xffffffff;
    public static int g_rgbLine2            = 0xffffff00;
    public static int g_rgbLine3            = 0xffff00ff;
    public static int g_rgbLine4            = 0xff23e0f5;
    
    public static int[] g_rgbIndZJBY_T      = {0xffdb06e6,0xffffff00,0xff2998c2,0xff00ce00};   //大盘走势
    public static int[] g_rgbIndZJBY_K      = {0xffdb06e6,0xffba4e32,0xff2998c2,0xff00ce00};   //资金流向
    public static int g_rgbRiseAmtBY        = 0xffffbbbb;   //红柱
    public static int g_rgbFallAmtBY        = 0xff6dd1f8;   //绿柱
    public static int[] g_rgbIndCJZJ        = {0xffffffff,0xffff60ff,0xffffffff};   //成交总金
    public static int g_rgbPicFall          = 0xff00ffff;   //分时线底
    public static int g_rgbHL_BG            = 0xff0060ff;   //名称代码底色
    
    public static int[] g_rgbInd            = {0xffffffff,0xffffff00,0xffff60ff};      //分时线指标颜色
    public static int g_rgbMemo             = 0xffe0e0e0;  //注释线颜色
    public static int g_rgbGray            = 0xff808080;
    public static int g_rgbMenuBg            = 0xff404040;
    public static int g_nSetKey          = 0;//标志窗口为第一次(否) 第二次(是)赋值 默认为第一次
    public static int g_nKeyUp           = 19;//上键	                    
    public static int g_nKeyDown         = 20;//下键
    public static int g_nKeyLeft         = 21;//左键
    public static int g_nKeyRight        = 22;//右键
    public static int g_nKeySelect		 = -5;//选择
    public static int g_nKeyOK 			 = 23;//确定
    public static int g_nKeyCancel 		 = 4;//取消
    public static int g_nKeyClear 		 = -8;//清除

    /**
     * Nothing here creates these vectors; they start null. AddGoods2ZJ caps g_vZJ at 20 entries,
     * and OnDestroy sets both vectors back to null.
     */
    public static Vector<CGoodsName>  g_vZJ  = null;/*增加删除股*/
    public static Vector<CGoodsName>  g_vZXG = null;/*自选股*/

    /**
     * The defaults are grouped by the labels below; the final 0 brings the count to 30, the number
     * of values SetDefault copies.
     */
    public static int m_pnParamDefault[] =
    {
    	5,  10, 20, 5, 10,      //MA(N1 N2 N3 N4 N5)
        0,  26, 12, 9, 9, 3,    //MACD(N1 N2 N3 N4 N5 N6)
        3,  6,  12, 0, 10, 0,   //KDJ (N1 N2 N3 N4 N5 N6)
        0,  24, 11, 12, 5, 0,	//RSI (N1 N2 N3 N4 N5 N6)  
        0,  5,  10, 0, 0, 0,
        0  
    };
    /**
     * Working indicator parameters; they stay all zero until SetDefault copies the defaults in.
     */
    public static int m_pnParam[] = new int[30];

    public static final int RequestDataLogin           = 0x65;/*验证*/

    /*数值转为带万、亿单位的字符串*/
    public static String Long2String(long lValue, int nFont)
    {
    	// Rounds half up at each magnitude and adds a ten-thousand or hundred-million unit. For
    	// example, 54321 gives "5.432万", 123456 gives "12.35万" and 123456789 gives "1.23亿".
    	String str;
    	// Zero also enters this branch and gets "-", which the lValue == 0 case below replaces
    	// with "0".
    	if(lValue<=0){
    		lValue = -lValue;
    		str = "-";
    	}else{
    		str = "";
    	}
    	if(lValue<10000L){
    		if(lValue!=0){
    			str += String.valueOf(lValue);
    		}else{
    			str = String.valueOf(lValue);
    		}
    	}else if(lValue<100000L){
    		// Adding 5 before dividing by 10 rounds to the nearest ten: 54321 becomes 5432,
    		// printed as 5.432 with three fraction digits.
    		lValue = (5L+lValue)/10L;
    		str += String.valueOf(lValue/1000L)+"."+Int2String((int)(lValue%1000L), 3);
    		str += "万";
    	}else if(lValue<1000000L){
    		lValue = (50L+lValue)/100L;
    		str += String.valueOf(lValue/100L)+"."+Int2String((int)(lValue%100L), 2);
    		str += "万";
    	}else if(lValue<10000000L){
    		lValue = (500L+lValue)/1000L;
    		str += String.valueOf(lValue/10L)+"."+Int2String((int)(lValue%10L), 1);
    		str += "万";
    	}else if(lValue<100000000L){
    		// Whole ten-thousands: 12345678 plus 5000, divided by 10000, is 1235, giving "1235万".
    		lValue = (5000L+lValue)/10000L;
    		str += String.valueOf(lValue);
    		str += "万";
    	}else if(lValue<1000000000L){
    		// 123456789 plus 500000, divided by 1000000, is 123, which prints as "1.23亿".
    		lValue = (500000L+lValue)/1000000L;
    		str += String.valueOf(lValue/100L)+"."+Int2String((int)(lValue%100L), 2);
    		str += "亿";
    	}else if(lValue<10000000000L){
    		lValue = (500000L+lValue)/1000000L;
    		str += String.valueOf(lValue/100L)+"."+Int2String((int)(lValue%100L), 2);
    		str += "亿";
    	}else if(lValue<100000000000L){
    		lValue = (5000000L+lValue)/10000000L;
    		str += String.valueOf(lValue/10L)+"."+Int2String((int)(lValue%10L), 1);
    		str += "亿";
    	}else{
    		// Whole hundred-millions: 123456789012 plus 50000000, divided by 100000000, is 1235,
    		// giving "1235亿".
    		lValue = (50000000L+lValue)/100000000L;
    		str += String.valueOf(lValue);
    		str += "亿";
    	}
    	return str;
    }

    /**
     * Adds minutes to an HHMM value. 1455 plus 10 gives 65 minutes, carried to 1505; 2350 plus 20
     * reaches hour 24, which wraps to 0 and gives 10, meaning 00:10.
     */
    public static short AddMinutes(short sLastTime, short sMinutes) {
        int nHour = sLastTime/100;
        int nMinute = sLastTime%100;
        
        nMinute += sMinutes;
        if(nMinute>=60){
            nHour += nMinute/60;
            nMinute %= 60;
            if(nHour>=24){
                nHour = nHour % 24;
            }
        }
        return (short)(nHour*100 + nMinute);
    }
    /**
     * Converts HHMMSS to seconds since midnight, adds the offset and converts back: 93000 plus 90
     * is 34290 seconds, which becomes 93130. Hours are not wrapped, so passing midnight leaves 24
     * or more in the hour part.
     */
    public static int AddSeconds(int nTime, int nAddSeconds) {
    	int nSeconds;
    	
    	nSeconds = (nTime/10000)*3600 + (nTime%10000/100)*60 + (nTime%100);
    	nSeconds +=nAddSeconds;
    	
    	return (nSeconds/3600*10000) + (nSeconds%3600/60)*100 + (nSeconds%60);
    }
    /**
     * Treats nDayAdd as a day count from 1 January 1980 and returns the local date as YYYYMMDD: 0
     * gives 19800101 and 31 gives 19800201. The offset is added as whole 24-hour spans of
     * milliseconds.
     */
    public static int GetDate(int nDayAdd) {
		int DAY_BEGIN_YEAR 	= 1980	;  //第一天年
        //1980.1.1为起始点
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, DAY_BEGIN_YEAR);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 1);
        
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        Date dt = cal.getTime();        
        long lTime = dt.getTime();
        lTime += 86400000L*nDayAdd;
        dt.setTime(lTime);
        cal.setTime(dt);
        
        int nYear   = cal.get(Calendar.YEAR);
        int nMonth  = cal.get(Calendar.MONTH)+1;
        int nDay    = cal.get(Calendar.DATE);
        
        return nYear*10000 + nMonth*100 + nDay;
    }
    /**
     * Sets color, size and alignment on the given Paint, which stays changed for the caller, then
     * draws the text anchored at (nX, nY). When it draws, it returns the measured text width. If
     * the paint, canvas or text is null, nothing is drawn and nX comes back unchanged.
     */
    public static float drawString(Canvas canvas, String strText, float nX, float nY, Paint.Align anchor, int gRgbMemo, float nFont, Paint rPaint){
    	if(rPaint != null && canvas != null && strText != null){
    		rPaint.setColor(gRgbMemo);			
			rPaint.setTextSize(nFont);
			rPaint.setTextAlign(anchor);
        	canvas.drawText(strText, nX, nY, rPaint);
        	nX = rPaint.measureText(strText);
    	}
    	return nX;
    }
    static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    
    
	public static int GetStringWidth(String getString, int i) {
		return 10;
	}
    /**
     * Draws a nine-row marker, one horizontal line per row, with half-width n. Positive bBS gives
     * widths 0,0,1,1,2,2,3,3,4, so the marker widens downward; negative gives the reverse, so it
     * narrows downward; zero gives 0,1,2,3,4,3,2,1,0, a diamond.
     */
    public static void DrawBS(Canvas canvas, byte bBS, float nX, float nY, Paint rPaint)
    {
        int n;
    	for(int i=0; i<9; i++){    		
    		if(bBS>0){
              n=i/2;
            }else if(bBS<0){
              n=(8-i)/2;
            }else{
                n = (i<=4)?i:(8-i);
            }    		
    		canvas.drawLine(nX - n, nY + i, nX + n, nY + i, rPaint);
    	}
    	    	
    }
    /**
     * Positive bDirect draws a point at (nX, nY), a head widening to half-width 3 over the next
     * three rows, and a three-pixel-wide shaft down to nY + 6, so the tip is on top. Negative
     * mirrors this upward, putting the tip at the bottom. Zero draws nothing.
     */
    public static void DrawArrow(Canvas canvas, byte bDirect, float nX, float nY, Paint mPaint){
        if(bDirect>0){
        	canvas.drawLine(nX,      nY,      nX,      nY,      mPaint);
        	canvas.drawLine(nX - 1, nY + 1, nX + 1, nY + 1, mPaint);
        	canvas.drawLine(nX - 2, nY + 2, nX + 2, nY + 2, mPaint);
        	canvas.drawLine(nX - 3, nY + 3, nX + 3, nY + 3, mPaint);
        	canvas.drawLine(nX - 1, nY + 4, nX + 1, nY + 4, mPaint);
        	canvas.drawLine(nX - 1, nY + 5, nX + 1, nY + 5, mPaint);
        	canvas.drawLine(nX - 1, nY + 6, nX + 1, nY + 6, mPaint);
        }else if(bDirect<0){
        	canvas.drawLine(nX,      nY,      nX,      nY,      mPaint);
        	canvas.drawLine(nX - 1, nY - 1, nX + 1, nY - 1, mPaint);
        	canvas.drawLine(nX - 2, nY - 2, nX + 2, nY - 2, mPaint);
        	canvas.drawLine(nX - 3, nY - 3, nX + 3, nY - 3, mPaint);
        	canvas.drawLine(nX - 1, nY - 4, nX + 1, nY - 4, mPaint);
        	canvas.drawLine(nX - 1, nY - 5, nX + 1, nY - 5, mPaint);
        	canvas.drawLine(nX - 1, nY - 6, nX + 1, nY - 6, mPaint);        
        }
    }
    
	//画线
	public static void DrawLine(Canvas canvas, float x1, float y1, float x2, float y2, int ncolor, Paint paint){
		paint.setColor(ncolor);
		canvas.drawLine(x1, y1, x2, y2, paint);		
	}
	//画空心矩形框
	public static void DrawRect(Canvas canvas, float left, float top, float right, float bottom, int ncolor, Paint paint)
	{		
		paint.setColor(ncolor);
		// The style stays on the Paint, so later draws with the same Paint stroke until the style
		// is changed; FillRect sets FILL the same way.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, paint);		
	}
	//填充矩形
	public static void FillRect(Canvas canvas, float left, float top, float right, float bottom, int ncolor, Paint paint){
		paint.setColor(ncolor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, right, bottom, paint);		
	}		
	public static boolean isNeedL2Menu()
	{
		return true;
	}	
	
	/**
	 * 判断用户是否有进入L2的权限
	 * @return
	 */
	public static boolean HasL2Permission()
	{
		boolean rs=true;
		return rs;
	}
	public static int m_sLoginErrorCode = 0;
	public static boolean m_bRegister=true;
	
}
