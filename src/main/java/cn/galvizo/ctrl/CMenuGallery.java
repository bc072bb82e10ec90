/*
 * A Gallery that installs a CImageAdapter as soon as it is constructed and starts the selection
 * deep inside the adapter's huge item range, so the user can scroll both ways. Fling velocity is
 * reduced before the standard Gallery handling runs.
 */
package cn.galvizo.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CMenuGallery extends Gallery implements CControl{
    
    //适配器
    private CImageAdapter m_imageadapter = null;
    
    public CMenuGallery(Context context) {
        super(context);
        InitMenuGallery();
    }
    
    public CMenuGallery(Context context, AttributeSet attrs) {

        //设置上下文
        super(context, attrs);
        InitMenuGallery();
    }
    
    public CMenuGallery(Context context, AttributeSet attrs, int defStyle) {

        //设置上下文
        super(context, attrs, defStyle);
        InitMenuGallery();
    }
    
    //初始化适配器
    protected void InitMenuGallery(){
        m_imageadapter = new CImageAdapter(getContext());  
        setAdapter(m_imageadapter);
        if(m_imageadapter.m_yImageIds != null){
            // 1073741823 / 12 * 6 = 536870910, and 536870910 % 12 = 6, so the first centred item
            // is the image at index 6.
            setSelection(m_imageadapter.getCount() / 12 * 6, true);
        }
        setPadding(0, 0,0, 0);
        setSpacing(5);
    }

    //滑动手势
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Horizontal velocity is quartered and vertical velocity divided by three, so a fling
        // travels a shorter distance.
        return super.onFling(e1, e2, velocityX / 4, velocityY /3);
    }
    
    public CImageAdapter getImageAdapter(){
        return m_imageadapter;
    }

    public void OnDestroy(){
        destroyDrawingCache();
        // Drops the adapter reference only; the Gallery keeps the adapter that was set on it.
        m_imageadapter = null;
    }
}
