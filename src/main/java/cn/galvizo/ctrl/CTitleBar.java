/*
 * A LinearLayout that inflates the cstock_title layout into itself when its context is an
 * Activity. It keeps the inflated root and two text views from it for callers. With any other
 * context nothing is inflated: the getters return null and SetTitleText does nothing. OnDestroy
 * removes the views and drops all three references.
 */
package cn.galvizo.ctrl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvizo.l2.R;

public class CTitleBar extends LinearLayout{

    /**
     * Root of the inflated layout; getContentView hands it out so callers can add their own views
     * to it.
     */
    protected ViewGroup m_titleContent = null;
    private TextView m_textview = null;
    private TextView m_titletext = null;
    //构造函数
    public CTitleBar(Context context) {
        super(context);
        InitTitleBar();
    }

    //构造函数
    public CTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitTitleBar();
    }
    
    public void InitTitleBar(){
        Activity rActivity = null;
        Context context = getContext();
        if(context instanceof Activity){
            rActivity = (Activity)context;
        }
        if(rActivity != null){
            
            //加载标题布局
            View view = rActivity.getLayoutInflater().inflate(
                    R.layout.cstock_title, null);
            // Inflating with a null root leaves the view without params from its XML root, so
            // width and height are set here before addView.
            LayoutParams params = new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            m_titleContent = (ViewGroup)view;
            //查找参数
            m_textview = (TextView)(view.findViewById(R.id.title_cxgp));
            m_titletext = (TextView)(view.findViewById(R.id.title_text));
            if(m_textview != null){
                m_textview.setClickable(true);
            }
            
            //增加到该视图中
            addView(view);
        }
    }
    
    //设置标题
    public void SetTitleText(String strTitle){
        if(m_titletext != null){
            m_titletext.setText(strTitle);
        }
    }
    
    //获取筛选文本框
    public TextView getCXGPTextView(){
        return m_textview;
    }
    
    //获取可以添加的视图
    public ViewGroup getContentView(){
        return m_titleContent;
    }
    
    //销毁标题栏
    public void OnDestroy(){
        // The inflated root's children are removed only when both it and the title text view were
        // found.
        if(m_titletext != null && m_titleContent != null){
            m_titleContent.removeAllViewsInLayout();
        }
        removeAllViews();
        removeAllViewsInLayout();
        m_titleContent = null;
        m_titletext = null;
        m_textview = null;
    }
}
