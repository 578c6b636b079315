/*
 * Popup that lists image folders. initViews binds the inherited folder list to a ListView, where
 * each row shows the folder name, its first image and an image count. initEvents reports the
 * tapped folder to the listener. The same datas list backs both the adapter and the click lookup,
 * so a row's position maps straight to its folder.
 */
package com.ralririo.ui.memorial;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privino.cake.R;

import java.util.List;

public class ImageDirPopup extends BasePopupWindow<ImageFolder>
{
    private ListView listView;
    private ImageDirSelectedListener listener;

    public ImageDirPopup(int width, int height, List<ImageFolder> datas, View convertView)
    {
        super(convertView, width, height, true, datas);
    }

    @Override
    protected void beforeInit(Object... objs) {
    }

    public interface ImageDirSelectedListener
    {
        public void onDirSelected(ImageFolder folder);
    }

    public void setListener(ImageDirSelectedListener mImageDirSelected)
    {
        this.listener = mImageDirSelected;
    }



    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.id_list_dir);
        // The count label appends "张" to the number, so 12 images show as "12张". The first image
        // path is loaded as a local file through setImageUrl.
        listView.setAdapter(new CommonAdapter<ImageFolder>(context, datas,
                R.layout.list_dir_item)
        {
            @Override
            public void convert(ViewHolder helper, ImageFolder item)
            {
                helper.setText(R.id.id_dir_item_name, item.getDirName());
                helper.setImageUrl(R.id.id_dir_item_image,
                        item.getFirstImagePath());
                helper.setText(R.id.id_dir_item_count,
                        item.getImageCount() + "张");
            }
        });

    }

    @Override
    public void initEvents() {
        // Uses listView, so initViews must have run before this.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // With no listener set, taps are ignored.
                if (listener != null)
                {
                    listener.onDirSelected(datas.get(position));
                }
            }
        });
    }

    @Override
    public void init() {
    }
}
