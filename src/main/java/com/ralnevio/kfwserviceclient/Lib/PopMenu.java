/*
 * Builds a drop-down menu: a PopupWindow holding a ListView whose two adapters both read one
 * shared list of label strings. The (Activity, int) constructor fills fixed labels and sizes the
 * window from the screen size. The (Activity, int, ImageButton) constructor starts with an empty
 * list that callers fill through addItem or addItems, highlights one row, and sizes the window
 * from a drawable's pixel bounds. A caller then registers a listener and calls showAsDropDown. A
 * row tap forwards its position to that listener and closes the window.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModel_popItem;
import com.ralnevio.kfwserviceclient.R;

import java.util.ArrayList;

public class PopMenu implements AdapterView.OnItemClickListener
{
    /**
     * Created once in a constructor; showAsDropDown and dismiss both act on this one instance.
     */
    private PopupWindow popupWindow;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Label strings read by whichever adapter the constructor installed; the adapter's row count
     * is this list's size.
     */
    private ArrayList<String> itemList;
    private Context context;
    /**
     * Optional; while it is null, a row tap only closes the menu.
     */
    private OnItemClickListener listener;
    private ImageButton button_pop;//点击的弹出菜单的按钮
    /**
     * Row index that PopAdapter draws highlighted; a value outside 0..size-1 leaves every row
     * plain.
     */
    int select_item;//选中项目

    /**
     * 构造方法
     *
     * @param activity 传递context,用于获取相应信息
     * @param tag      传递tag,用于区分使用哪种菜单项及尺寸(0 或其他值)
     */
    public PopMenu(Activity activity, int tag)
    {
        super();
        context = activity;

        select_item=select_item;

        // Tag 0 gives a two-entry list, which PopMoreAdapter draws with its own fixed labels and
        // icons; any other tag gives three entries shown as plain text.
        if(tag==0)
        {
            itemList = new ArrayList<String>(2);
            itemList.add("拍摄照片");
            itemList.add("添加备注");
        }
        else
        {
            itemList = new ArrayList<String>(3);
            itemList.add("全部设为已读");
            itemList.add("显示全部");
            itemList.add("只显示未读消息");
        }

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the window size comes only from the explicit pixel sizes
        // passed to the PopupWindow below.
        View view = inflater.inflate(R.layout.view_popmore, null);
        listView = (ListView) view.findViewById(R.id.view_morelist);

        listView.setAdapter(new PopMoreAdapter());

        // This object handles row taps itself, so notifying the listener and closing the window
        // happen in one place.
        listView.setOnItemClickListener(this);


        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthSize;
        int heightSize;

        // Integer division on the screen size: a 1080 x 1920 screen gives 540 wide for both tags,
        // and 480 - 60 = 420 high for tag 0 or 640 - 60 = 580 high otherwise.
        if(tag==0)
        {
            widthSize=dm.widthPixels / 2;
            heightSize=(dm.heightPixels / 4)-((dm.heightPixels / 32));
        }
        else
        {
            widthSize=dm.widthPixels / 2;
            heightSize=(dm.heightPixels / 3)-((dm.heightPixels / 32));
        }

        popupWindow = new PopupWindow(view,widthSize, heightSize);

        // Color 0 is fully transparent, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * 构造方法
     *
     * @param activity    传递context,用于获取相应信息
     * @param select_item 选中项目
     * @param button      点击的弹出菜单的按钮
     */
    public PopMenu(Activity activity, int select_item, ImageButton button)
    {
        super();
        context = activity;

        this.select_item=select_item;
        this.button_pop= button;

        // Starts empty; rows come only from addItem or addItems, so call those before showing the
        // menu.
        itemList = new ArrayList<String>(4);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_popmenu, null);
        listView = (ListView) view.findViewById(R.id.view_poplist);

        listView.setAdapter(new PopAdapter());

        listView.setOnItemClickListener(this);

        // With inJustDecodeBounds set, this decode allocates no bitmap and only fills outWidth and
        // outHeight with the drawable's pixel size, which become the window size below.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_drable_w, opts);

        opts.inSampleSize = 1;// 缩放比,1表示原图
        opts.inJustDecodeBounds = false;

        BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_drable_w);

        int widthSize=opts.outWidth;
        int heightSize=opts.outHeight;

        popupWindow = new PopupWindow(view,widthSize, heightSize);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));



        // Only this constructor has an anchor button, so only it sets a dismiss listener; any
        // dismissal (row tap, dismiss() or outside touch) resets that button's image.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                //提示恢复
                button_pop.setImageDrawable(context.getResources().getDrawable(R.drawable.main_page));
            }
        });
    }

    /**
     * The position goes to the listener before dismissing, so the listener runs while the window
     * is still showing; dismissal then fires any dismiss listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        if (listener!=null)
        {
            listener.onItemClick(position);
        }
        dismiss();
    }

    // 监听
    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Appends each model's string value in list order and keeps duplicates; a null list throws
     * from the loop.
     */
    public void addItems(ArrayList<KFWModel_popItem> group_data)
    {
        for (KFWModel_popItem item : group_data)
        {
            itemList.add(item.getString_value());
        }
    }

    public void addItem(String item)
    {
        itemList.add(item);
    }

    /**
     * Offsets are pixels relative to the anchor's lower-left corner. Focusable and
     * outside-touchable are set after showing, so update() is what applies them to the open window
     * and lets outside taps close it.
     */
    public void showAsDropDown(View parent)
    {
        popupWindow.showAsDropDown(parent, -15, -80);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }

    /**
     * Same as the one-argument overload, but the window is shifted up by 60 pixels instead of 80.
     */
    public void showAsDropDown(View parent,int tag)
    {
        popupWindow.showAsDropDown(parent, -15, -60);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }

    /**
     * In menus from the three-argument constructor, closing also restores the anchor button's
     * image through the dismiss listener.
     */
    public void dismiss()
    {
        popupWindow.dismiss();
    }

    /**
     * Rows for the three-argument constructor. Each row shows its label, and the row at
     * select_item also gets the select color and check image.
     */
    private final class PopAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return itemList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent)
        {
            ViewHolder holder = null;

            // Child lookups run once per inflated row and are cached in the tag for recycled rows.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_popmenu, null);
                holder = new ViewHolder();

                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView
                        .findViewById(R.id.menu_content);
                holder.imageItem = (ImageView) convertView
                        .findViewById(R.id.menu_sign);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            String itemTitle = itemList.get(position);

            holder.groupItem.setText(itemTitle);

            // Both branches set the color and the image because a recycled row may still carry the
            // highlight. With select_item 1, row 1 gets the mark, and a row reused for position 3
            // is cleared.
            if (position==select_item)
            {//放上黄勾
                //获取选中颜色
                holder.groupItem.setTextColor(context.getResources().getColor(R.color.popMenu_select));
                //获取选中图片
                holder.imageItem.setImageDrawable(context.getResources().getDrawable(R.drawable.popmenu_try));
            }
            else
            {
                holder.groupItem.setTextColor(context.getResources().getColor(R.color.color_white));
                holder.imageItem.setImageDrawable(null);
            }
            return convertView;
        }

        private final class ViewHolder
        {
            TextView groupItem;
            ImageView imageItem;
        }
    }

    /**
     * Rows for the two-argument constructor; the row count follows itemList, but the text shown
     * depends on its size.
     */
    private final class PopMoreAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return itemList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent)
        {
            ViewHolder holder = null;

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_popmoremenu, null);
                holder = new ViewHolder();

                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView.findViewById(R.id.menu_content);
                holder.imageItem = (ImageView) convertView.findViewById(R.id.menu_sign);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // With exactly two entries the stored strings are not displayed: position 0 and
            // position 1 each get a fixed label and icon. Any other size shows the stored text
            // with the icon hidden and the text at 16 sp.
            if(itemList.size()==2)
            {
                if(position==0)
                {
                    holder.groupItem.setText("添加备注");
                    holder.imageItem.setImageDrawable(context.getResources().getDrawable(R.drawable.od_beizhu));
                }
                else
                {
                    holder.groupItem.setText("发送照片");
                    holder.imageItem.setImageDrawable(context.getResources().getDrawable(R.drawable.od_fzp));
                }
            }
            else
            {
                //设置文字并隐藏图标
                String itemTitle = itemList.get(position);
                holder.groupItem.setText(itemTitle);
                holder.imageItem.setVisibility(View.GONE);
                holder.groupItem.setTextSize(16);
            }

            return convertView;
        }

        private final class ViewHolder
        {
            TextView groupItem;
            ImageView imageItem;
        }
    }
}
