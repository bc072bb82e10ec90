/*
 * Shows a window of at most m_nMax subtitle TextViews out of a stored Vector. When there are more
 * titles than fit, left and right arrow images are added at the ends. AddSubTitle only stores
 * titles; nothing is shown until ShowSubTitle rebuilds the children starting at m_nPos. The arrow
 * click handlers move m_nPos by one within bounds, switch the arrow images to show whether more
 * movement is possible, and redisplay. Selection is held in each TextView's own selected state.
 */
package cn.galvizo.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvizo.l2.R;

import java.util.Vector;

public class CSubTitleBar extends LinearLayout{
    
    /**
     * Read into m_nMax when an instance is created, so changing it affects only bars built
     * afterwards.
     */
    public static int MAX_ROW_SUBTITLE = 3;
    
    /**
     * Every stored subtitle in insertion order, without duplicates; OnDestroy sets it to null, and
     * the methods other than GetSubTitleContent check for that.
     */
    protected Vector<TextView> m_vtTextView;
    
    //每行最多显示的标题数
    public int m_nMax = MAX_ROW_SUBTITLE;
    
    //左边视图
    protected ImageView m_leftImgView = null;

    //右边视图
    protected ImageView m_rightImgView = null;
    
    //显示位置计数
    protected int m_nPos = 0;
    
    //构造函数
    public CSubTitleBar(Context context) {
        super(context);
        m_vtTextView = new Vector<TextView>();
    }
    
    //构造函数
    public CSubTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_vtTextView = new Vector<TextView>();
    }
    
    //添加副标题，可以加多个
    public void AddSubTitle(Vector<TextView> content){
        if(content != null){
            int nSize = content.size();
            for(int i =0 ;i <nSize;i++){
                AddSubTitle(content.elementAt(i));
            }
        }
    }
    
    //添加副标题
    public void AddSubTitle(TextView textview){
        // Null and duplicate views are skipped; the title stays hidden until ShowSubTitle runs.
        if(textview != null && m_vtTextView != null && 
                !m_vtTextView.contains(textview)){
            //添加到Vector中
            m_vtTextView.add(textview);
        }
    }
    
    //获取所有副标题
    public Vector<TextView> GetSubTitleContent(){
        // Returns the live Vector, or null after OnDestroy.
        return m_vtTextView;
    }
    
    //删除副标题
    public void removeSubTitle(TextView textview){
        if(m_vtTextView != null){
            m_vtTextView.remove(textview);
        }
    }
    
    //清空副标题
    public void clearSubTitle(){
        if(m_vtTextView != null){
            m_vtTextView.removeAllElements();
        }
    }
    
    //清空数据
    public void ClearData(){
        // Unlike clearSubTitle, this also removes the views currently shown.
        if(m_vtTextView != null){
            m_vtTextView.removeAllElements();
        }
        removeAllViews();
    }
    
    //销毁对象
    public void OnDestroy(){
        if(m_vtTextView != null){
            m_vtTextView.removeAllElements();
            m_vtTextView = null;
        }
        m_leftImgView = null;
        m_rightImgView = null;
        removeAllViewsInLayout();
        removeAllViews();
    }
    
    //设置选中值
    public void SetSelected(View selected){
        if(m_vtTextView == null || m_vtTextView.size() == 0){
            return;
        }
        
        // A non-TextView argument is ignored; null clears every selection without selecting
        // anything.
        if(selected != null && !(selected instanceof TextView)){
            return;
        }
        
        int nSize = m_vtTextView.size();
        for(int i = 0;i < nSize; i++){
            TextView tview = m_vtTextView.elementAt(i);
            if(tview!= null){
                tview.setSelected(false);
                // TextView does not override equals, so only the exact instance passed in becomes
                // selected and focused.
                if(tview.equals(selected)){
                    selected.setSelected(true);
                    selected.requestFocus();
                }
            }
        }
        
        //重新显示
        ShowSubTitle();
    }
    
    //设置最大长度
    public void setMaxLen(int nMax){
        // Zero and negative values are ignored, so the window always holds at least one title.
        if(nMax > 0){
            m_nMax = nMax;
        }
    }
    
    //显示副标题
    public void ShowSubTitle(){
        if(m_vtTextView != null){
            int nSize = m_vtTextView.size();
            // The children are rebuilt from scratch on each call; arrows appear only when the list
            // is longer than the window.
            removeAllViewsInLayout();
            if(nSize > m_nMax)
            {
                if(m_leftImgView == null){
                    InitLeftImgView();
                }
                addView(m_leftImgView);
            }
            
            // Example: with 5 titles, m_nMax 3 and m_nPos 1, indices 1, 2 and 3 are shown. The i <
            // nSize bound keeps a short window near the end in range.
            for(int i = m_nPos; (i < m_nPos + m_nMax) && (i < nSize); i++){
                TextView rTextView = m_vtTextView.elementAt(i);
                addView(rTextView);
            }
            
            if(nSize > m_nMax)
            {
                if(m_rightImgView == null){
                    InitRightImgView();
                }
                addView(m_rightImgView);
            }
            
            requestLayout();
            invalidate();
        }
    }
    
    //初始化右边视图
    private void InitRightImgView(){
        
        m_rightImgView = new ImageView(getContext());
        InitImageView(m_rightImgView, R.drawable.right_move);
        m_rightImgView.setPadding(10, 5, 10, 5);
        m_rightImgView.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {

                if(m_vtTextView != null){
                    int nSize = m_vtTextView.size();
                    if(nSize > m_nMax){
                        // Upper bound: with 5 titles and m_nMax 3, m_nPos stops at 2, so the last
                        // window shows indices 2 to 4.
                        if(m_nPos < nSize - m_nMax){
                            ++m_nPos;
                        }
                        updateImageView(nSize);
                        ShowSubTitle();
                    }
                }
            }
        });

    }
    
    //更新视图
    private void updateImageView(int nSize){
        if(m_rightImgView != null)
        {
            // The right arrow switches to its unmove image at the last window, and the left arrow
            // at position 0; before the first click the images come from the Init methods.
            if(m_nPos == nSize - m_nMax)
            {
                m_rightImgView.setImageResource(R.drawable.right_unmove);
            }
            else
            {
                m_rightImgView.setImageResource(R.drawable.right_move);
            }
        }
        
        if(m_leftImgView != null)
        {
            if(m_nPos == 0)
            {
                m_leftImgView.setImageResource(R.drawable.left_unmove);
            }
            else
            {
                m_leftImgView.setImageResource(R.drawable.left_move);
            }
        }
    }
    
    //视图参数
    private void InitImageView(ImageView imgview, int resId){
        //视图参数
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // MATCH_PARENT height makes the arrows span the bar's full height.
        imgview.setLayoutParams(params);
        imgview.setImageResource(resId);
    }

    //初始化左边视图
    private void InitLeftImgView(){
        
        m_leftImgView = new ImageView(getContext());
        InitImageView(m_leftImgView, R.drawable.left_unmove);
        m_leftImgView.setPadding(10, 5, 10, 5);
        m_leftImgView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if(m_vtTextView != null){
                    int nSize = m_vtTextView.size();
                    if(nSize > m_nMax){
                        // Lower bound: m_nPos never goes below 0.
                        if(m_nPos >= 1){
                            --m_nPos;
                        }
                        
                        updateImageView(nSize);
                        ShowSubTitle();
                    }
                }
            }
        });
    }
    
    //设置选中的标题
    public void SetSelectedTitle(String mStrTitle)
    {
        if(m_vtTextView != null)
        {
            int nSize = m_vtTextView.size();
            for(int i = 0; i < nSize; i++)
            {
                TextView rTextView = m_vtTextView.elementAt(i);
                // Only the first selected title is renamed; nothing changes if no title is
                // selected.
                if(rTextView.isSelected())
                {
                    rTextView.setText(mStrTitle);
                    return;
                }
            }
        }
    }

    //设置选中状态
    public void SetSelected(String mStrTitle) {
        
        if(m_vtTextView != null)
        {
            int nSize = m_vtTextView.size();
            for(int i = 0; i < nSize; i++)
            {
                TextView rTextView = m_vtTextView.elementAt(i);
                if(rTextView != null)
                {
                    rTextView.setSelected(false);
                    // Every title whose text equals mStrTitle is selected. Unlike
                    // SetSelected(View), this neither requests focus nor redisplays.
                    if(rTextView.getText().toString().equals(mStrTitle))
                    {
                        rTextView.setSelected(true);
                    }
                }
            }
        }
    }
}
