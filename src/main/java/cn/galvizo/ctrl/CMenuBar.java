/*
 * Keeps menu entries as children of a LinearLayout and also records them in its own Vector, so
 * that they can later be taken down as a group. The addBar overloads add a view as a child and
 * record it, and removeBar undoes both steps. RemoveAllBar walks the recorded list: it empties
 * nested groups, detaches plain views from their parent, then clears the list and this layout's
 * children. OnDestroy runs that teardown.
 */
package cn.galvizo.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Vector;

public class CMenuBar extends LinearLayout implements CControl{
    
    //菜单内容
    protected Vector<View> m_MenuContent = new Vector<View>();
    
    //构造函数
    public CMenuBar(Context context) {
        super(context);
    }

    //构造函数
    public CMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //新增导航项
    public void addBar(View view){
        // A null view is ignored; requestLayout and invalidate make the new item get measured and
        // drawn.
        if(view!=null){
            addView(view);
            m_MenuContent.add(view);
            requestLayout();
            invalidate();
        }
    }
    
    //新增导航项
    public void addBar(ViewGroup viewgroup){
        // Same steps as the View overload; Java picks this one when the argument's static type is
        // ViewGroup.
        if(viewgroup!=null){
            addView(viewgroup);
            m_MenuContent.add(viewgroup);
            requestLayout();
            invalidate();
        }
    }
    
    //新增导航项
    public void addBar(Vector<View> content){
        // Each element goes through addBar(View), so null elements are skipped.
        if(content!=null){
            int nSize = content.size();
            for(int i = 0 ; i < nSize; i++){
                addBar(content.elementAt(i));
            }
        }
    }
    
    /**
     * Returns the live Vector, not a copy; whatever a caller adds or removes changes what
     * RemoveAllBar tears down.
     */
    public Vector<View> GetMenuContent(){
        return m_MenuContent;
    }
    
    //删除导航项
    public void removeBar(View view){
        if(view!=null){
            removeView(view);
            m_MenuContent.remove(view);
            requestLayout();
            invalidate();
        }
    }
    
    //删除导航项
    public void removeBar(ViewGroup viewgroup){
        if(viewgroup!=null){
            // The group's own children are removed first, without a layout pass, and then the
            // group itself is detached.
            viewgroup.removeAllViewsInLayout();
            removeView(viewgroup);
            m_MenuContent.remove(viewgroup);
            requestLayout();
            invalidate();
        }
    }
    
    public void RemoveAllBar(){
        if(m_MenuContent != null){
            int nSize = m_MenuContent.size();
            for(int i = 0; i< nSize; i++){
                View view = m_MenuContent.elementAt(i);
                // Groups are only emptied here and are detached later by removeAllViewsInLayout. A
                // plain view is removed through its parent, so every recorded non-group view is
                // expected to still be attached to a ViewGroup.
                if(view instanceof ViewGroup)
                {
                	((ViewGroup) view).removeAllViewsInLayout();
                	((ViewGroup) view).removeAllViews();
                }
                else
                {
                	((ViewGroup) view.getParent()).removeView(view);
                }
            }
            m_MenuContent.removeAllElements();
        }
        // Detaches every remaining child, including the emptied groups and any views added outside
        // addBar.
        removeAllViewsInLayout();
    }
    
    public void OnDestroy(){
        RemoveAllBar();
        removeAllViewsInLayout();
    }
}
