/*
 * Holds one detail row's views and its list of key/value entries, and rebuilds the row's
 * account-info lines from that list. RechargeAdapter fills the view fields after inflating, swaps
 * in new mData when the row is reused, then calls initLlViewItems each time the row is bound.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eva.android.ToolKits;
import com.eva.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.ParseAccoutInfo;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

public class RechargeViewHolder {
    public ImageView ivRechargeItemIcon;    //充值方式Icon
    public TextView tvRechargeTitle;        //充值方式Title
    public Button btnFold;                  //收缩按钮
    public LinearLayout llRechargeDetail;        //充值账户详情布局
    public LinearLayout llViewItems;             //动态添加的账户信息集合布局
    public RelativeLayout rlParent;         //外层大布局
    public Context mContext;
    public ArrayList<ParseAccoutInfo.inline_PayExtendsDataItem> mData = null;

    public RechargeViewHolder(Context mContext, ArrayList<ParseAccoutInfo.inline_PayExtendsDataItem> data) {
        this.mContext = mContext;
        this.mData = data;
    }

    /**
     * Clears the container and inflates one recharge_item_info line per entry, so a reused row
     * never keeps lines from earlier data. Does nothing when llViewItems is null, and needs mData
     * to be non-null.
     */
    public void initLlViewItems() {
        if (llViewItems != null) {
            llViewItems.removeAllViews();

            for (int i = 0; i < mData.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.recharge_item_info, null, true);
                TextView tvAccountTips = (TextView) view.findViewById(R.id.tv_account_tips);
                TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
                Button btnCopyAccount = (Button) view.findViewById(R.id.btn_copy_account);
                tvAccountTips.setText(mData.get(i).getKey());
                tvAccount.setText(mData.get(i).getValue());

                btnCopyAccount.setTag(i);
                // The button's tag holds the entry index, and mData is read at click time, so the
                // copied value comes from the row's current list.
                btnCopyAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //复制文字
                        ToolKits.copyTextToClipborad(mContext, mData.get((Integer) view.getTag()).getValue());
                        // Confirms the copy with a toast.
                        WidgetUtils.showToast(mContext, "复制成功", true);
                    }
                });
                //将当前的position保存到tag属性中
                view.setTag(i);
                llViewItems.addView(view);
            }
        }
    }
}
