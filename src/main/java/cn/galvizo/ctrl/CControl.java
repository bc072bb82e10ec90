package cn.galvizo.ctrl;

/**
 * 控件标记接口: CMenuBar, CMenuGallery, CImageAdapter 实现它
 */
public interface CControl
{
}
