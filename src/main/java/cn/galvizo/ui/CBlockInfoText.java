/*
 * Shows one information item (title, time and body text) in a block and lets the user step through
 * a list of such items with wrap-around arrows. InitInfoText picks the list, either an array or a
 * Vector, plus the start index; InitBlock then builds the views, starts the socket and shows a
 * progress dialog until data arrives. WriteData sends the current item's key, and ReadData accepts
 * only a reply whose key matches it, then stores the text and refreshes the views through
 * m_handler. m_bSocketed is shared by InitData, ReadData and GetDataType, and decides whether
 * another request is issued.
 */
package cn.galvizo.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvizo.CGlobal;
import cn.galvizo.CThreadSocket;
import cn.galvizo.ctrl.YmScrollView;
import cn.galvizo.data.CInfo;
import cn.galvizo.l2.CStock;
import cn.galvizo.l2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class CBlockInfoText extends CBlock
{
    protected String m_strBlockTitle = null;
    protected String m_strTitle = null;
    /**
     * Body text of the current item; null means it has not been downloaded yet, which InitData
     * uses to decide m_bSocketed.
     */
    protected String m_strText = null;
    protected TextView m_blockTitleView = null;
    protected TextView m_blockTimeView = null;
    protected TextView m_tvPrevInfo = null;
    protected TextView m_tvNextInfo = null;
    protected TextView m_titleview = null;
    protected TextView m_contentview = null;
    /**
     * List source when built from an array; navigation reads m_vBengBeng instead whenever that is
     * non-null.
     */
    protected CInfo[] m_infoArray = null;
    protected Vector<CInfo> m_vBengBeng = null;
    /**
     * Current item; its type, goods id, offset and length form the key that WriteData sends and
     * ReadData matches against.
     */
    protected CInfo m_info;
    /**
     * Index of m_info in whichever list is in use; the prev/next arrows wrap it inside the list.
     */
    protected int m_nCurrent = 0;

    protected TextView m_tvTitleLeft = null;
    protected TextView m_tvTitleRight = null;


    /**
     * Takes over the item state from another CBlockInfoText, but only after the base class accepts
     * the resume; otherwise it returns false and leaves this block unchanged. m_strText is not
     * copied, so the resumed block holds no body text until a reply arrives.
     */
    public boolean OnReSume(CBlock block)
    {
        boolean   bReSume = false;
        if(block instanceof CBlockInfoText)
        {
            if(super.OnReSume(block))
            {
                CBlockInfoText blocktext = (CBlockInfoText)block;
                m_info = blocktext.m_info;
                m_infoArray = blocktext.m_infoArray;
                m_vBengBeng = blocktext.m_vBengBeng;
                m_nCurrent = blocktext.m_nCurrent;
                m_strTitle = blocktext.m_strTitle;
                m_strBlockTitle = blocktext.m_strBlockTitle;
                bReSume = true;
            }
        }
        return bReSume;
    }

    public CBlockInfoText(Context context)
    {
        super(context);
    }

    public CBlockInfoText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * nCurrent must be a valid index into a non-null array, and strBlockTitle must be non-null
     * because length() is called on it; an empty title falls back to the type name of the selected
     * item.
     */
    public void InitInfoText(CBlock blockBack, CInfo[] info,int nCurrent, String strBlockTitle)
    {
        m_blockBack = blockBack;
        m_bCanSetGoods = false;
        m_infoArray = info;
        m_nCurrent = nCurrent;
        m_info = info[m_nCurrent];
        m_strBlockTitle = strBlockTitle;
        if(m_strBlockTitle.length()==0&&m_info!=null)
        {
            m_strBlockTitle = CBlockListInfo.GetTypeName(m_info.m_sType);
        }
        m_strOK = "";
        m_strCancel = "返回";
    }

    /**
     * Same as the array overload, but elementAt throws if nCurrent is outside the Vector; this
     * list takes precedence in OnPrevInfo and OnNextInfo.
     */
    public void InitInfoText(CBlock blockBack, Vector<CInfo> vBengBeng,int nCurrent, String strBlockTitle)
    {
        m_blockBack = blockBack;
        m_bCanSetGoods = false;
        m_vBengBeng = vBengBeng;
        m_nCurrent = nCurrent;
        m_info = m_vBengBeng.elementAt(nCurrent);
        m_strBlockTitle = strBlockTitle;
        if(m_strBlockTitle.length()==0&&m_info!=null)
        {
            m_strBlockTitle = CBlockListInfo.GetTypeName(m_info.m_sType);
        }
        m_strOK = "";
        m_strCancel = "返回";
    }

    /**
     * Views are created before SetContentView so the text has somewhere to go; after StartSocket,
     * the progress dialog is shown only if m_bSocketed is still false, and ReadData cancels it.
     */
    public void InitBlock()
    {
        super.InitBlock();
        if(m_bTitle)
            InitBlockTitleView();
        InitTitleView();
        InitContentView();
        SetContentView();
        StartSocket();
        if (!m_bSocketed) {
            if(m_progress==null)
                InitProgressDialog();
            m_progress.setMessage("正在下载资讯...");
            m_progress.show();
        }
        InitTitleEvent();
    }

    protected void InitTitleEvent()
    {
        int tsLeft = CGlobal.g_FontSize;
        int tsRight = CGlobal.g_FontSize;
        int ngravity1 = Gravity.CENTER;

        // Both orientation branches use the same gravity; only the left and title font size
        // differs, 19 in portrait and 17 otherwise.
        int nOri = CStock.m_instance.getScreenOrientation();
        if(nOri==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            tsLeft =19;
            ngravity1 = Gravity.CENTER;
        }
        else
        {
            tsLeft =17;
            ngravity1 = Gravity.CENTER;
        }
        if(m_tvTitleLeft == null)
        {
            m_tvTitleLeft = (TextView)getViewById(R.id.title_left);
        }
        // When the layout has no left arrow view, one is inflated and inserted at index 0 so it
        // sits before the title; the right one is appended at the end, and each gets weight 1.5.
        if(m_tvTitleLeft == null)
        {
            LinearLayout layout  =(LinearLayout)CStock.m_instance.getLayoutInflater().inflate(R.layout.title_left, null);
            LinearLayout layoutparent = (LinearLayout)getViewById(R.id.title_content);
            layoutparent.addView(layout, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.5f;
            layout.setLayoutParams(params);
            m_tvTitleLeft = (TextView)layout.findViewById(R.id.title_left);
            m_tvTitleLeft.setTextSize(tsLeft);
        }

        if(m_tvTitleRight == null)
        {
            m_tvTitleRight = (TextView)getViewById(R.id.title_right);
        }
        if(m_tvTitleRight == null)
        {
            LinearLayout layout  =(LinearLayout)CStock.m_instance.getLayoutInflater().inflate(R.layout.title_right, null);
            LinearLayout layoutparent = (LinearLayout)getViewById(R.id.title_content);
            layoutparent.addView(layout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.5f;
            layout.setLayoutParams(params);
            m_tvTitleRight = (TextView)layout.findViewById(R.id.title_right);
            m_tvTitleRight.setTextSize(tsRight);
        }
        if(m_tvTitleLeft !=null)
        {
            m_tvTitleLeft.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.left_move),null);
            // InitData sets m_bSocketed from m_strText, but it is then forced to false, so
            // GetDataType reports 1005 and RequestData asks for the newly selected item.
            m_tvTitleLeft.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    CInfo info = OnPrevInfo();
                    if(info!=null)
                    {
                        m_info = info;
                        InitData();
                        m_bSocketed = false;
                        SetContentView();
                        RequestData();
                    }
                }});
        }
        if(m_tvTitleRight !=null)
        {
            m_tvTitleRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.right_move),null,null,null);
            m_tvTitleRight.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    CInfo info = OnNextInfo();
                    if(info!=null)
                    {
                        m_info = info;

                        InitData();
                        m_bSocketed = false;
                        SetContentView();
                        RequestData();
                    }
                }
            });
        }
        // The centre title shares the left arrow's font size and shows m_strBlockTitle, which
        // OnPrevInfo/OnNextInfo change when the item type changes.
        LinearLayout layout = (LinearLayout)getViewById(R.id.title_textcontent);
        m_tvTitleText1 = (TextView)layout.findViewById(R.id.title_text);
        if(m_tvTitleText1!=null)
        {
            m_tvTitleText1.setTextSize(tsLeft);
            m_tvTitleText1.setGravity(ngravity1);
            m_tvTitleText1.setText(m_strBlockTitle);
        }

    }

    /**
     * Clears the scroll view and adds a fresh TextView, so repeated InitBlock calls replace the
     * previous content view instead of stacking them.
     */
    private void InitContentView()
    {
        YmScrollView view =(YmScrollView)getViewById(R.id.e_infoscorll);
        view.removeAllViews();
        m_contentview =new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        m_contentview.setLayoutParams(params);
        m_contentview.setTextSize(CGlobal.g_FontSize);
        view.addView(m_contentview);
    }

    private void InitBlockTitleView()
    {
    }

    /**
     * The time view gets g_FontSize-5 only when the item has a time, else 2.0 to shrink it;
     * SetContentView later sets it to 13 regardless. m_strTime is assumed non-null here.
     */
    private void InitTitleView()
    {
        m_titleview =(TextView)getViewById(R.id.e_infotitle);
        m_titleview.setTextSize(CGlobal.g_FontSize);
        m_titleview.setTextColor(CGlobal.g_rgbNameCode);
        m_blockTimeView =(TextView)getViewById(R.id.e_infotime);
        m_blockTimeView.setGravity(Gravity.RIGHT);

        m_blockTimeView.setTextColor(CGlobal.g_rgbNameCode);
        if(m_info!=null&&m_info.m_strTime.length()>0)
            m_blockTimeView.setTextSize(CGlobal.g_FontSize-5);
        else
            m_blockTimeView.setTextSize(2.0f);
        m_blockTimeView.setTextColor(CGlobal.g_rgbMemo);
    }

    /**
     * Re-reads the title from m_info on every call, so the title follows navigation even before
     * the body arrives; a null m_strText shows an empty body.
     */
    public void SetContentView()
    {
        if(m_info!=null)
            m_strTitle = m_info.m_strTitle;
        if(m_titleview!=null)
            m_titleview.setText(m_strTitle);

        if(m_blockTimeView != null)
        {
            String strTime = "";
            if(m_info!=null&&m_info.m_strTime!=null)
            {
                strTime = m_info.m_strTime;
            }
            m_blockTimeView.setText(strTime);
            m_blockTimeView.setTextSize(13.0f);
        }

        if(m_contentview!=null)
        {
            m_contentview.setTextColor(CGlobal.g_rgbMemo);
            m_contentview.setText(m_strText);
        }
    }

    protected void OnKeyDown(int keyCode)
    {
    }

    /**
     * Steps back with wrap-around: with 5 items and index 0 it moves to 4. With a single item the
     * index does not change and null is returned, so the click does nothing. In array mode
     * m_strText is cleared so the old body is not treated as loaded.
     */
    protected CInfo OnPrevInfo()
    {
        CInfo info = null;
        if(m_vBengBeng!=null||m_infoArray!=null)
        {
            int nOld = m_nCurrent;
            int nSize = 0;
            if(m_vBengBeng!=null)
                nSize = m_vBengBeng.size();
            else if(m_infoArray!=null)
                nSize = m_infoArray.length;

            m_nCurrent--;
            if(m_nCurrent<0)
            {
                m_nCurrent = nSize-1;
            }
            if(nOld!=m_nCurrent)
            {
                if(m_vBengBeng!=null)
                    info = m_vBengBeng.elementAt(m_nCurrent);
                else
                {
                    info = m_infoArray[m_nCurrent];
                    m_strText = null;
                }
            }
            // A type change between neighbouring items renames the block title to the new type's
            // name.
            if(info!=null&&m_info!=null&&info.m_sType!=m_info.m_sType)
            {
                m_strBlockTitle = CBlockListInfo.GetTypeName(info.m_sType);
                if(m_tvTitleText1!=null)
                    m_tvTitleText1.setText(m_strBlockTitle);
            }
        }
        return info;
    }

    /**
     * Steps forward with wrap-around: with 5 items and index 4, the index becomes 5, exceeds 4 and
     * resets to 0; a single-item list returns null.
     */
    protected CInfo OnNextInfo()
    {
        CInfo info = null;
        if(m_vBengBeng!=null||m_infoArray!=null)
        {
            int nOld = m_nCurrent;
            int nSize = 0;
            if(m_vBengBeng!=null)
                nSize = m_vBengBeng.size();
            else
                nSize = m_infoArray.length;
            m_nCurrent++;
            if(m_nCurrent>nSize-1)
            {
                m_nCurrent = 0;
            }
            if(nOld!=m_nCurrent)
            {
                if(m_vBengBeng!=null)
                    info= m_vBengBeng.elementAt(m_nCurrent);
                else
                {
                    info = m_infoArray[m_nCurrent];
                    m_strText = null;
                }
            }
            if(info!=null&&m_info!=null&&info.m_sType!=m_info.m_sType)
            {
                m_strBlockTitle = CBlockListInfo.GetTypeName(info.m_sType);
                if(m_tvTitleText1!=null)
                    m_tvTitleText1.setText(m_strBlockTitle);
            }
        }
        return info;
    }

    protected void ChangeScrollPos(int nPos)
    {

    }
    /**
     * Resets the out-of-test flag; the OK label "个股行情" appears only when the current item has a
     * positive goods id.
     */
    protected void InitData()
    {
        m_bOutofTest = false;
        if(m_strText!=null)
            m_bSocketed = true;
        else
            m_bSocketed = false;
        if(m_info!=null&&m_info.m_nGoodsID>0)
        {
            m_strOK = "个股行情";
        }
        else
        {
            m_strOK = "";
        }
    }

    protected boolean OnMouseUp(int x, int y)
    {
        return false;
    }

    /**
     * The reply starts with the same key WriteData sent: short type, int goods id, long offset and
     * int length. A reply that does not match m_info, such as one for an item the user has
     * navigated away from, is skipped without setting m_bSocketed, but the views are still
     * refreshed and true is returned.
     */
    public boolean ReadData(DataInputStream dis, CThreadSocket ts)
    {
        try
        {
            short sInfoType = dis.readShort();
            int nGoodsID = dis.readInt();
            long nOffset = dis.readLong();
            int nLength = dis.readInt();
            if(m_info.m_sType==sInfoType&&m_info.m_nGoodsID==nGoodsID&&
               m_info.m_nOffset==nOffset&&m_info.m_nLength==nLength)
            {

                byte bStatus = dis.readByte();
                // Status high bit set: the reply carries an out-of-test message instead of text,
                // and the socket thread is told to exit.
                if((bStatus&0x80)!=0)
                {
                    m_bOutofTest = true;
                    m_strOutofTest = CGlobal.ReadString(dis);
                    m_bSocketed = true;
                    ts.m_bExit = true;

                    return true;
                }

                // Title and time are present only when the request flag asked for them (empty
                // title), so this check must mirror WriteData.
                if(m_info.m_strTitle.length()==0)
                {
                    m_info.m_strTitle = CGlobal.ReadString(dis).trim();
                    m_info.m_strTime  = CGlobal.ReadString(dis).trim();
                }
                String strText    = CGlobal.ReadString(dis).trim();
                int nFinished = dis.readInt();

                // When the finished code is 3, one more string follows; it is read and discarded
                // so the stream stays aligned.
                if(nFinished==3)
                {
                    CGlobal.ReadString(dis);
                }
                m_bSocketed = true;
                // Carriage returns are stripped, so "a\r\nb" is shown as "a\nb".
                m_strText = strText.replace("\r","");

                ts.m_bExit = true;
            }
        }
        catch(Exception e)
        {

        }
        // Views are updated through m_handler rather than directly from ReadData; this runs even
        // after a read exception or key mismatch.
        m_handler.post(new Runnable() {
            public void run()
            {
                if(m_progress!=null)
                    m_progress.cancel();
                SetContentView();
            }
        });
        return true;
    }

    /**
     * Writes 2+4+8+4+1 = 19 bytes, matching GetDataLength; the final byte is 1 when the title is
     * empty, asking for title and time in the reply.
     */
    public void WriteData(DataOutputStream dos)
    {
        try
        {
            m_bOutofTest = false;
            dos.writeShort(m_info.m_sType);
            dos.writeInt(m_info.m_nGoodsID);
            dos.writeLong(m_info.m_nOffset);
            dos.writeInt(m_info.m_nLength);
            if(m_info!=null)
            {
                if(m_info.m_strTitle.length()==0)
                    dos.writeByte(1);
                else
                    dos.writeByte(0);
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Size of WriteData's payload: short 2, int 4, long 8, int 4 and flag byte 1.
     */
    public int GetDataLength()
    {
        return 19;
    }

    /**
     * Returns request type 1005 while the body is missing and 0 once m_bSocketed is set.
     */
    public short GetDataType()
    {
        return m_bSocketed?(short)0:(short)1005;
    }
}
