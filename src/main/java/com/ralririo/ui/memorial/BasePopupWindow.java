package com.ralririo.ui.memorial;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A PopupWindow over a given content view and a list of items. The constructor runs beforeInit,
 * initViews, initEvents and init in that order; subclasses find their views with findViewById.
 */
public abstract class BasePopupWindow<T> extends PopupWindow
{
    protected View contentView;
    protected Context context;
    protected List<T> datas;

    public BasePopupWindow(View contentView, int width, int height, boolean focusable, List<T> datas, Object... params)
    {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = contentView.getContext();
        this.datas = datas;
        // A background lets the popup close on an outside touch.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        beforeInit(params);
        initViews();
        initEvents();
        init();
    }

    protected abstract void beforeInit(Object... objs);

    public abstract void initViews();

    public abstract void initEvents();

    public abstract void init();

    public View findViewById(int id)
    {
        return contentView.findViewById(id);
    }
}
