/*
 * Shows one payment account's top-up screen, built from JSON passed in the launching Intent. The
 * parsed ParseAccoutInfo sets the title bar and save button colours, picks which pay-type badge is
 * visible, and fills an optional QR code block, an expandable list of account details through
 * RechargeAdapter, and a list of tip lines. initDataFromIntent parses the extras, then initViews
 * binds and tints the views and ends by calling refreshView, which fills every section.
 * initListeners wires the save button and a gesture detector. The QR bitmap kept in mBmp is what
 * the save button writes to the gallery, and a rightward fling anywhere closes the screen.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.CustomeTitleBar;
import com.eva.android.widget.StatusBarCompat;
import com.eva.framework.dto.DataFromServer;
import com.madebycm.hellocordova.AndroidBug5497Workaround;
import com.renvovan.rainbowchat.ParseAccoutInfo;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.utils.AlbumUtils;

import java.io.File;

public class RechargeActivity extends DataLoadableActivity implements View.OnClickListener, GestureDetector.OnGestureListener {
    private LinearLayout llRechargeBg;                          //充值方式背景
    private LinearLayout llRechargeQrcode;                      //二维码收款Layout
    private ImageView ivIconWechatBg, ivIconVisaBg, ivIconAlipayBg, ivIconHbBg;     //四种充值方式背景图片
    private ImageView ivRechargeIcon, ivRechargeQrcode;         //充值头像Icon  和二维码
    private TextView tvRechargeTitle;                           //提示语
    private Button btnRechargeSave;                             //保存到相册
    private ImageView ivRechargeDashed;                         //虚线
    private TextView tvRechargePrompt;                          //充值常见问题
    private LinearLayout llRechargeTipsTitle;                         //重要常见问题外层布局
    private String[] mTipsData;                                //重要提示

    /**
     * Stays null when parsing fails. Each use in this class checks for null first, and
     * RechargeAdapter reports zero rows when handed null.
     */
    private ParseAccoutInfo mAccountInfo = null;
    private String mBgColor = "";
    /**
     * Holds the QR code bitmap, taken either from loadBitmap's immediate return or later from the
     * load callback. The save button does nothing while it is null.
     */
    private Bitmap mBmp = null;
    private Bitmap mIconBmp = null;
    /**
     * Logo URL from the "logoUrl" extra. When it is null or empty, the header icon is not loaded,
     * but the same value is still handed to RechargeAdapter for every detail row's icon.
     */
    private String logoUrl = "";

    private ListView mListView = null; //账户详情
    private ListView mTipsListView = null;  //常见问题
    private GestureDetector detector;

    @Override
    protected void initDataFromIntent() {
        Intent mainIntent = getIntent();
        logoUrl = mainIntent.getStringExtra("logoUrl");
        try {
            // The "rechargeType" extra carries the account JSON. If parsing or reading the tips
            // throws, the catch below only logs, so mAccountInfo and mTipsData can both stay null.
            mAccountInfo = ParseAccoutInfo.fromJson(mainIntent.getStringExtra("rechargeType"));
            if (mAccountInfo.getTips() != null) {
                // Each line of the tips text becomes one row, e.g. "a\nb" gives two rows.
                // String.split drops trailing empty pieces, so "a\n\n" gives just one.
                mTipsData = mAccountInfo.getTips().split("\n");
            }
        } catch (Exception e) {
            Log.e("DDDDDD", "ParseAccoutInfo 获取到的json结构不正常");
        }
    }

    /**
     * Reads mAccountInfo and mTipsData, so initDataFromIntent must already have run. Every view
     * refreshView touches is looked up before the refreshView call at the end.
     */
    @Override
    protected void initViews() {
        // super.initViews()前设置此变量customeTitleBarResId，
        // 再调用setContentView()方法
        this.customeTitleBarResId = R.id.wd_recharge_titleBar;

        setContentView(R.layout.recharge);

        // Makes the status bar translucent and turns off its dark-icon mode, matching the white
        // back icon and white title text set below.
        StatusBarCompat.translucentStatusBar(this, true);
        StatusBarCompat.cancelLightStatusBar(this);
        AndroidBug5497Workaround.assistActivity(this);

        setTitle("充值");

        final CustomeTitleBar titleBar = getCustomeTitleBar();
        titleBar.getLeftBackButton().setBackgroundResource(R.drawable.im_title_bar_back_white);
        titleBar.getTitleView().setTextColor(Color.WHITE);

        llRechargeBg = (LinearLayout) findViewById(R.id.ll_recharge_bg);
        llRechargeQrcode = (LinearLayout) findViewById(R.id.ll_recharge_qrcode);
        ivIconWechatBg = (ImageView) findViewById(R.id.iv_icon_wechat_bg);
        ivIconVisaBg = (ImageView) findViewById(R.id.iv_icon_visa_bg);
        ivIconAlipayBg = (ImageView) findViewById(R.id.iv_icon_alipay_bg);
        ivIconHbBg = (ImageView) findViewById(R.id.iv_icon_hb_bg);
        ivRechargeIcon = (ImageView) findViewById(R.id.iv_recharge_icon);
        tvRechargeTitle = (TextView) findViewById(R.id.tv_recharge_title);
        ivRechargeQrcode = (ImageView) findViewById(R.id.iv_recharge_qrcode);
        tvRechargePrompt = (TextView) findViewById(R.id.tv_recharge_prompt);
        btnRechargeSave = (Button) findViewById(R.id.btn_recharge_save);
        mTipsListView = (ListView) findViewById(R.id.lv_recharge_tips);
        llRechargeTipsTitle = (LinearLayout) findViewById(R.id.ll_recharge_tips_title);

        // The cast requires btn_recharge_save to have a shape (GradientDrawable) background in the
        // layout; any other background throws ClassCastException here.
        GradientDrawable savegd = (GradientDrawable) btnRechargeSave.getBackground();
        if (mAccountInfo != null && mAccountInfo.getPayColor() != null) {
            titleBar.getMainLayout().setBackgroundColor(Color.parseColor(mAccountInfo.getPayColor()));
            // Expects payColor as "#RRGGBB". Dropping the "#" and prefixing alpha 4D (77 of 255,
            // about 30%) turns "#FF6600" into a translucent "#4DFF6600" fill, while the stroke
            // keeps the solid colour. Any other format makes parseColor throw, and nothing here
            // catches it.
            savegd.setColor(Color.parseColor("#4D" + mAccountInfo.getPayColor().substring(1)));
            savegd.setStroke(1, Color.parseColor(mAccountInfo.getPayColor()));
        }

        ivRechargeDashed = (ImageView) findViewById(R.id.iv_recharge_dashed);

        mListView = (ListView) findViewById(R.id.lv_recharge_detail);
        refreshView();
    }

    @Override
    protected void initListeners() {
        btnRechargeSave.setOnClickListener(this);
        detector = new GestureDetector(RechargeActivity.this, RechargeActivity.this);
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object d) {

    }

    /**
     * Each section has its own guard, so a failure in one is logged and the later sections still
     * render. haveQrcode records whether the QR block is shown and is passed to RechargeAdapter,
     * which then expands one detail row by default with a QR code and two without.
     */
    private void refreshView() {
        boolean haveQrcode = true;      //判断默认是否有二维码
        if (mAccountInfo != null && mAccountInfo.getPayType() != null) {
            try {
                // The badge whose RechargeType constant equals this number is shown and the other
                // three become INVISIBLE, keeping their space. A non-numeric pay type throws
                // NumberFormatException and leaves all four at their layout visibility.
                int selectId = Integer.parseInt(mAccountInfo.getPayType());
                ivIconWechatBg.setVisibility(selectId == ChatMsgEntity.RechargeType.WECHAT ? View.VISIBLE : View.INVISIBLE);
                ivIconVisaBg.setVisibility(selectId == ChatMsgEntity.RechargeType.VISA ? View.VISIBLE : View.INVISIBLE);
                ivIconAlipayBg.setVisibility(selectId == ChatMsgEntity.RechargeType.ALIPAY ? View.VISIBLE : View.INVISIBLE);
                ivIconHbBg.setVisibility(selectId == ChatMsgEntity.RechargeType.HUABEI ? View.VISIBLE : View.INVISIBLE);

            } catch (Exception e) {
                Log.e("DDDDDD", "getPayType 异常报错");
            }
        }

        // An empty or missing title leaves the layout's default text in place.
        if (mAccountInfo != null && mAccountInfo.getPayQRCodeTitle() != null && !mAccountInfo.getPayQRCodeTitle().equals("")) {
            tvRechargeTitle.setText(mAccountInfo.getPayQRCodeTitle());
        }

        //设置二维码收款数据
        if (mAccountInfo != null && mAccountInfo.getPayQRCode() != null && !mAccountInfo.getPayQRCode().equals("")) {
            try {
                llRechargeQrcode.setVisibility(View.VISIBLE);
                // The header logo is loaded only when a logo URL exists, using the chat
                // send-picture directory as the loader's storage path.
                if (logoUrl != null && !logoUrl.equals("")) {
                    AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(this));
                    mIconBmp = asyncBitmapLoader.loadBitmap(ivRechargeIcon,
                            logoUrl, new AsyncBitmapLoader.ImageCallBack() {
                                @Override
                                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                                    mIconBmp = bitmap;
                                    ivRechargeIcon.setImageBitmap(bitmap);
                                }

                                @Override
                                public void imageLoadFaild(ImageView imageView) {
                                    imageView.setImageResource(R.drawable.chatting_send_pic_faild);
                                }
                            }, 200, 200);

                    // A bitmap returned directly by loadBitmap is shown at once; otherwise the
                    // callback above sets it when loading finishes.
                    if (mIconBmp != null) {
                        ivRechargeIcon.setImageBitmap(mIconBmp);
                    }
                }

                String sdCard = null;
                // sdCard stays null when the external storage directory is missing, and the loader
                // is then built with a null path.
                File sdcardDir = Environment.getExternalStorageDirectory();
                if (sdcardDir != null && sdcardDir.exists()) {
                    sdCard = sdcardDir.getAbsolutePath() + "/.rainbowchatx_pro/image";
                }

                AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(sdCard);
                mBmp = asyncBitmapLoader.loadBitmap(ivRechargeQrcode,
                        mAccountInfo.getPayQRCode(), new AsyncBitmapLoader.ImageCallBack() {
                            @Override
                            public void imageLoad(ImageView imageView, Bitmap bitmap) {
                                mBmp = bitmap;
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void imageLoadFaild(ImageView imageView) {
                                imageView.setImageResource(R.drawable.chatting_send_pic_faild);
                            }
                        }, 200, 200);

                // When no bitmap is ready yet, a placeholder becomes the background and the
                // callback later draws the QR image on top of it. When the bitmap is already
                // ready, it is set as the background instead.
                if (mBmp == null) {
                    ivRechargeQrcode.setBackgroundResource(R.drawable.chatting_send_pic_defalt);
                } else {
                    final BitmapDrawable drawable = new BitmapDrawable(getResources(), mBmp);
                    ivRechargeQrcode.setBackgroundDrawable(drawable);
                }
            } catch (Exception e) {
                Log.e("DDDDDD", "显示新版消息页面报错异常");
            }
        } else {     //隐藏二维码布局
            // Hides the whole QR block and marks it absent, which makes RechargeAdapter expand the
            // first two rows instead of one.
            llRechargeQrcode.setVisibility(View.GONE);
            haveQrcode = false;
        }

        try {
            // The adapter is set even when mAccountInfo is null; it then shows no rows.
            mListView.setAdapter(new RechargeAdapter(this, mAccountInfo, logoUrl, haveQrcode));

            //处理钱包常见问题和温馨提示
            if (mTipsData != null && mTipsData.length > 0) {
                llRechargeTipsTitle.setVisibility(View.VISIBLE);
                mTipsListView.setVisibility(View.VISIBLE);
                mTipsListView.setAdapter(new TipsAdapter(this, mTipsData));
            } else {
                llRechargeTipsTitle.setVisibility(View.GONE);
                mTipsListView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("DDDDDD", "设置温馨提示异常");
        }

    }

    @Override
    public void onClick(View view) {
        if (view == btnRechargeSave) {
            // Saving is skipped silently until the QR bitmap has loaded.
            if (mBmp != null) {
                try {
                    // Names the saved image after the current time in milliseconds.
                    AlbumUtils.saveBmp2Gallery(this, mBmp, System.currentTimeMillis() + "");
                } catch (Exception e) {
                    Log.e("DDDDDD", "保存图片到相册异常");
                }
            }
        }
    }

    /**
     * Shows one tip line per row. It is only created when mTipsData has at least one entry, so
     * data is never null here.
     */
    class TipsAdapter extends BaseAdapter {
        public String[] data;
        public Context context;

        public TipsAdapter(Context context, String[] data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Ignores convertView and inflates a fresh recharge_tips_item row on every call.
            View view = LayoutInflater.from(context).inflate(R.layout.recharge_tips_item, null, true);
            TextView tvRechargeTips = (TextView) view.findViewById(R.id.tv_recharge_tips);
            tvRechargeTips.setText(data[position]);
            return view;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes every touch to the detector before normal dispatch, so the closing fling is seen
        // even when it starts over a list or button that would consume the events.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gets only the events that no child view handled.
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Finishes on a rightward fling: more than 50 px right, less than 100 px vertical drift,
        // and a horizontal speed above 200 px/s.
        if (e2.getX() - e1.getX() > 50 && Math.abs(e1.getY() - e2.getY()) < 100 && Math.abs(velocityX) > 200) {
            finish();
        }
        // The fling is reported as handled whether or not the screen closed.
        return true;
    }
}
