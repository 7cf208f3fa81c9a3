/*
 * Builds the account-detail rows for RechargeActivity: one collapsible row per pay-extend entry of
 * the parsed account, showing the shared logo, a title and, through RechargeViewHolder, that
 * entry's key/value lines. Expanded state lives in mStatusList, indexed by position and grown
 * lazily as rows are drawn. Tapping a row header or its fold button flips that entry, and
 * notifyDataSetChanged redraws the list from the new state.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eva.android.widget.AsyncBitmapLoader;
import com.renvovan.rainbowchat.ParseAccoutInfo;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;

import java.util.ArrayList;

public class RechargeAdapter extends BaseAdapter {
    public Context mContext = null;
    public ParseAccoutInfo mData = null;
    /**
     * Shared by all rows; it holds whichever logo load returned or finished last.
     */
    private Bitmap mIconBmp = null;
    public String mLogoUrl = null;
    /**
     * true means expanded. Only positions already drawn have entries.
     */
    public ArrayList<Boolean> mStatusList = null;

    /**
     * Chooses how many rows start expanded: one when the screen shows a QR code, two when it does
     * not.
     */
    public boolean hasQrcode;

    public RechargeAdapter(Context mContext, ParseAccoutInfo mData, String logoUrl, boolean hasQrcode) {
        this.mContext = mContext;
        this.mData = mData;
        this.mLogoUrl = logoUrl;
        this.mStatusList = new ArrayList<Boolean>();
        this.hasQrcode = hasQrcode;
    }

    @Override
    public int getCount() {
        try {
            // Returns 0 when the account data or its pay-extend list is null, because the
            // exception is swallowed.
            return mData.getPayExtends().size();
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            return mData.getPayExtends().get(position);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            RechargeViewHolder viewHolder = null;
            if (convertView == null) {
                // The holder is built with this position's key/value list before its view fields
                // are filled from the inflated row.
                viewHolder = new RechargeViewHolder(mContext, mData.getPayExtends().get(position).getData());
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recharge_item, null, true);
                viewHolder.ivRechargeItemIcon = (ImageView) convertView.findViewById(R.id.iv_recharge_item_icon);
                viewHolder.tvRechargeTitle = (TextView) convertView.findViewById(R.id.tv_recharge_title);
                viewHolder.btnFold = (Button) convertView.findViewById(R.id.btn_fold);
                viewHolder.llRechargeDetail = (LinearLayout) convertView.findViewById(R.id.ll_recharge_detail);
                viewHolder.llViewItems = (LinearLayout) convertView.findViewById(R.id.ll_view_items);
                viewHolder.rlParent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RechargeViewHolder) convertView.getTag();
                //复用的布局需要换成当前position的账户数据
                viewHolder.mData = mData.getPayExtends().get(position).getData();
            }

            // Every row loads the same mLogoUrl. A bitmap returned directly is shown at once, and
            // the callback covers a later load.
            final AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(mContext));
            mIconBmp = asyncBitmapLoader.loadBitmap(viewHolder.ivRechargeItemIcon,
                    mLogoUrl, new AsyncBitmapLoader.ImageCallBack() {
                        @Override
                        public void imageLoad(ImageView imageView, Bitmap bitmap) {
                            mIconBmp = bitmap;
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void imageLoadFaild(ImageView imageView) {
                            imageView.setImageResource(R.drawable.chatting_send_pic_faild);
                        }
                    }, 200, 200);

            if (mIconBmp != null) {
                viewHolder.ivRechargeItemIcon.setImageBitmap(mIconBmp);
            }
            viewHolder.tvRechargeTitle.setText(mData.getPayExtends().get(position).getTitle());

            //有二维码时默认只展开第一个布局，没有二维码时默认展开前两个布局
            int lastExpanded = hasQrcode ? 0 : 1;
            //List按照position递增的顺序补齐到当前position（先画到的行可能不是第一行）
            while (mStatusList.size() - 1 < position) {
                // Example with no QR code (lastExpanded 1) when position 3 is drawn first on an
                // empty list: indices 0 and 1 are added as true, then 2 and 3 as false.
                mStatusList.add(mStatusList.size() > lastExpanded ? false : true);
            }

            // Expanded rows show their detail block, and the fold button is turned 180 degrees to
            // mark the open state.
            viewHolder.llRechargeDetail.setVisibility(mStatusList.get(position) ? View.VISIBLE : View.GONE);
            viewHolder.btnFold.setRotation(mStatusList.get(position) ? 180f : 0f);

            //将当前的position保存到tag属性中
            viewHolder.rlParent.setTag(position);
            // Both the header and the fold button share one listener, which finds the row through
            // this tag.
            viewHolder.rlParent.setOnClickListener(listener);

            viewHolder.btnFold.setTag(position);
            viewHolder.btnFold.setOnClickListener(listener);

            viewHolder.initLlViewItems();
        } catch (Exception e) {
            Log.e("DDDDDD", "构造 recharge adapter异常");
        }
        return convertView;
    }

    /**
     * getView grows mStatusList past a position before tagging views with it, so the tag read here
     * is always a valid index into the list.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int pos = (int) view.getTag();
                mStatusList.set(pos, !mStatusList.get(pos));
                // Redraws the list so getView applies the flipped state.
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("DDDDDD", "recharge 点击按钮异常");
            }
        }
    };
}
