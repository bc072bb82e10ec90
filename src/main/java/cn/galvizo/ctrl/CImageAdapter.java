/*
 * Supplies image views for a Gallery from a fixed list of twelve drawables, and reports a huge
 * item count so that positions wrap around the list and the strip never runs out. Each getView
 * call builds a new ImageView and picks its drawable by position modulo the list length. It also
 * gives the view a background resource that the constructor reads once from the CMenuGallery
 * styleable. getAlpha and getScale return the same linear falloff by distance from the centre
 * item.
 */
package cn.galvizo.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.galvizo.l2.R;

//图像适配器
public class CImageAdapter extends BaseAdapter implements CControl{
    
    //Context
    private Context m_context;
    /**
     * Background resource id taken from the first attribute of the CMenuGallery styleable; 0 when
     * the theme does not set it.
     */
    private int m_GalleryItemBackground;
    
    //资源
    public Integer[] m_yImageIds = {            
            new Integer(R.drawable.jpzx),            
            new Integer(R.drawable.nbskt),            
            new Integer(R.drawable.tjhy),            
            new Integer(R.drawable.wtjy),     
            new Integer(R.drawable.zjll),            
            new Integer(R.drawable.xtgn),              
            new Integer(R.drawable.wdzx),      
            new Integer(R.drawable.zlzj),            
            new Integer(R.drawable.zdpm),            
            new Integer(R.drawable.bkjc),
            new Integer(R.drawable.dpfx),
            new Integer(R.drawable.gszb),
            };
    
    /**
     * Integer.MAX_VALUE / 2 is 1073741823; getView wraps every position with modulo, so any
     * position in this range maps to a valid image.
     */
    public int getCount() {
        
        //返回一个大数字：Integer.MAX_VALUE / 2
        return Integer.MAX_VALUE / 2;
    }
    
    //获得当前选项
    public Object getItem(int position) {
        // The item is just its position; the image is found with position % m_yImageIds.length, as
        // in getView.
        return position;
    }

    //获得当前选项ID
    public long getItemId(int position) {
        return position;
    }
    
    //安照缩放完成透明程序
    public float getAlpha(boolean focused, int offset) {
        // focused is ignored. Example: offset 0 gives 1.0, offset 2 gives 0.6, and offset 5 or
        // more gives 0 because of the Math.max floor.
        return Math.max(0, 1.0f - 0.2f * Math.abs(offset));
    }
    
    //按照缩放比例完成缩放程序
    public float getScale(boolean focused, int offset) {
        return Math.max(0, 1.0f - 0.2f * Math.abs(offset));
    }

    //获得选项视图
    public View getView(int position, View convertView, ViewGroup parent) {
        
        //新建图形视图
        ImageView rImgView = new ImageView(m_context);
        // Modulo maps position onto the twelve images, e.g. position 13 shows index 1.
        rImgView.setImageResource(
                m_yImageIds[position % m_yImageIds.length]);
        rImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Gallery.LayoutParams are used because the view is placed by a Gallery.
        rImgView.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.WRAP_CONTENT,
                Gallery.LayoutParams.WRAP_CONTENT));
        rImgView.setAdjustViewBounds(true);
        rImgView.setBackgroundResource(m_GalleryItemBackground);
        return rImgView;
    }


    //构造函数
    public CImageAdapter(Context c) {
        //保存上下文
        m_context = c;
        // The TypedArray is recycled right after its single read; index 0 is the first attribute
        // of the CMenuGallery styleable.
        TypedArray yTa = c.obtainStyledAttributes(R.styleable.CMenuGallery);
        m_GalleryItemBackground = yTa.getResourceId(0, 0);
        yTa.recycle();
    }
    
    /**
     * After this, getView would pass a null context to the ImageView constructor.
     */
    public void OnDestroy(){
        m_context = null;
    }
}
