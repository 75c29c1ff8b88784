/*
 * Resets a password by phone: the user picks an area code from a popup list, requests a
 * verification code, then submits the code for checking. The code button validates account and
 * phone, sets isValid and sends the request; its callback starts a Timer whose once-a-second ticks
 * pass through a Handler to lock the button and show a countdown. The next button validates again,
 * requires isValid and a non-empty code, and checks it; on success it opens the PhoneChangePwd
 * screen and hands the number and code to FindPwdPhoneNewFragment through its static fields. Views
 * are bound in onCreateView before onActivityCreated wires the listeners.
 */
package com.rensara.sdk.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 根据手机号码修改密码
 */
public class FindPhoneNewFragment extends BaseFragment {

    private static String TAG = FindPhoneNewFragment.class.getSimpleName();
    //声明变量
    private ImageButton backBtn;
    private Button yzmBtn, nextBtn;
    private EditText egAccount, yzmET, phone_et;
    //获取验证码按钮的文字信息
    private String yzmText, yzmGetAgain;
    //声明是否能够获取验证码的变量
    private boolean isValid = false;

    // 国家--地区区号列表
    private String[] arrList = {"+60", "+62", "+63", "+65", "+66", "+84", "+86", "+95", "+670", "+673", "+852", "+853",
            "+855", "+856", "+886"};

    //选择国家--地区
    private int[] arrListPic = null;

    //倒计时定时器
    private Timer timer;
    //按钮背景
    private Drawable selector_bg, wait_bg;
    /**
     * Rebuilt on each picker click and kept in a field so a row's click listener can dismiss it.
     */
    private PopupWindow popupWindow;
    private LinearLayout ll_list;
    /**
     * Holds the selected area code such as "+86"; every request strips the "+" from it before
     * putting it in front of the phone number.
     */
    private TextView areaCodeTv;

    /**
     * Fills arrListPic in the same order as arrList, so index n pairs an area code with its flag
     * drawable; both hold 15 entries and getView indexes arrListPic by list position, relying on
     * that match.
     */
    private void initPic() {
        arrListPic = new int[]{
                res.getIdentifier("eg_new_game_national_60", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_62", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_63", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_65", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_66", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_84", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_86", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_95", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_670", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_673", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_852", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_853", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_855", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_856", "drawable", context.getPackageName()),
                res.getIdentifier("eg_new_game_national_886", "drawable", context.getPackageName())

        };
    }

    //倒计时handler
    final Handler handler = new Handler() {
        // Runs on the thread that created the fragment, so the Timer thread's ticks reach the
        // button as messages rather than touching the view directly; msg.what carries the seconds
        // left.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A positive count keeps the button unclickable with the wait background and the
            // yzmGetAgain text followed by the count in brackets; zero or less cancels the timer
            // and restores the normal background, clickability and text.
            if (msg.what > 0) {
                //显示剩余秒数
                yzmBtn.setText(yzmGetAgain + "(" + msg.what + ")");
                //设置按钮不可用
                yzmBtn.setFocusable(false);
                yzmBtn.setClickable(false);
                yzmBtn.setBackground(wait_bg);
            } else {
                //取消倒计时
                timer.cancel();
                //设置按钮样式
                yzmBtn.setBackground(selector_bg);
                //设置按钮可用
                yzmBtn.setFocusable(true);
                yzmBtn.setClickable(true);
                //设置按钮文字
                yzmBtn.setText(yzmText);
            }
        }
    };

    /**
     * 获取验证码网络请求
     */
    private NetWorkMgr.EGNetCallBack sendYzm = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(final int state, NetWorkMgr.NetworkResult nr) {
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                // Any countdown still running from an earlier request is cancelled first, so two
                // timers never post interleaved counts to the same button.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                //定时器
                timer.schedule(new TimerTask() {
                    // Counts down from 60: the first tick comes 60 ms after scheduling and then
                    // one per second, posting 60, 59 and so on down to 0, which makes the handler
                    // stop the timer and free the button about a minute later.
                    int i = 60;

                    public void run() {
                        Message msg = new Message();
                        msg.what = i--;
                        handler.sendMessage(msg);
                    }
                }, 60, 1000);
            } else {
                // Clearing isValid on failure means the next button again asks the user to request
                // a code first.
                isValid = false;
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };

    /**
     * 修改密码跳转到修改密码界面
     */
    private NetWorkMgr.EGNetCallBack checkYzm = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult nr) {
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                // After a successful check the full number, the area code without "+" plus the
                // phone, and the entered code are stored in FindPwdPhoneNewFragment's static
                // fields, which that fragment sends along with the new password.
                NewMainDialogActivity.getInstance().createFragmentForDialog("PhoneChangePwd");
                String phone = phone_et.getText().toString().trim();
                // With "+86" selected and phone "12345" this gives the prefix "86", so the stored
                // number is "8612345".
                String code = areaCodeTv.getText().toString().trim().replace("+", "");
                String yzm = yzmET.getText().toString().trim();
                FindPwdPhoneNewFragment.phoneNumber = code + phone;
                FindPwdPhoneNewFragment.yzmNumber = yzm;
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };

    /**
     * 初始化监听
     */
    private void initListeners() {
        //初始化验证码文字
        yzmText = res.getString(
                res.getIdentifier("eg_new_string_phone_change_pwd_get_yzm", "string", context.getPackageName()));
        //再次获取验证码
        yzmGetAgain = res.getString(res.getIdentifier("eg_new_string_again_get_yzm", "string", context.getPackageName()));
        //返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().goBack();
            }
        });
        //进行下一步操作
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = egAccount.getText().toString().trim();
                String phone = phone_et.getText().toString().trim();
                String yzmStr = null;
                // checkPhoneNumberAndAccount returns null when both inputs are acceptable and
                // otherwise a message to display; the same check guards both this button and the
                // code button.
                String result = EGUtil.checkPhoneNumberAndAccount(context, phone, account);
                if (result != null) {
                    UiUtil.showToast(context, result);
                    return;
                }
                yzmStr = yzmET.getText().toString().trim();
                // isValid becomes true only when a code request is sent and is reset if that
                // request fails, so this blocks checking a code that was never requested.
                if (!isValid) {
                    UiUtil.showToast(context,
                            res.getString(res.getIdentifier("eg_new_string_yzm_tip1", "string", context.getPackageName())));
                } else if (TextUtils.isEmpty(yzmStr)) {
                    UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_string_yzm_tip2", "string", context.getPackageName())));
                } else {
                    String code = areaCodeTv.getText().toString().trim().replace("+", "");
                    UiUtil.showLoading(context,
                            res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
                    // The number is built the same way as for doSendYZM, area code digits followed
                    // by the phone, and the same "2" type argument is passed.
                    NetWorkMgr.getInstance().doCheckYZM(code+phone, yzmStr, "2", checkYzm);
                }
            }
        });

        //选择国家--地区的编码
        ll_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, "contry code choose");
                ListView list = new ListView(context);
                list.setBackgroundResource(res.getIdentifier("eg_new_findpwd_phone_contrycode", "drawable", context.getPackageName()));
                list.setVerticalScrollBarEnabled(false);
                CodeListAdapter adapter = new CodeListAdapter();
                list.setAdapter(adapter);
                // The popup is as wide as the area code row and 3.5 row heights tall, since each
                // item is sized to ll_list; with a 40-pixel row it is 140 pixels tall and shows
                // three and a half codes, the rest reached by scrolling.
                popupWindow = new PopupWindow(list, ll_list.getWidth(), (int) (3.5 * ll_list.getHeight()));
                popupWindow.setOutsideTouchable(true);
                /** 设置背景图片， 不设置就没办法点击外部区域关闭 */
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                /** 设置可以获取焦点，否则无法点击popupwindow */
                popupWindow.setFocusable(true);
                // Anchored directly below the area code row with no offset.
                popupWindow.showAsDropDown(ll_list, 0, 0);
            }
        });
        //获取验证码按钮监听
        yzmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = egAccount.getText().toString().trim();
                String phone = phone_et.getText().toString().trim();
                String result = EGUtil.checkPhoneNumberAndAccount(context, phone, account);
                if (result != null) {
                    UiUtil.showToast(context, result);
                    return;
                } else {
                    // isValid is set before the result is known; the sendYzm callback clears it
                    // again if the request fails.
                    isValid = true;
                    String code = areaCodeTv.getText().toString().trim().replace("+", "");
                    UiUtil.showLoading(context,
                            res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
                    // Unlike the check request, sending the code also passes the account.
                    NetWorkMgr.getInstance().doSendYZM(account, code+phone, "2", sendYzm);
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        setBackImage(backBtn);

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further ticks from being posted to the handler once the
        // fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initPic has to run before the picker can be shown, because getView reads arrListPic by
        // position.
        initPic();
        //加載布局
        View v = View.inflate(context, res.getIdentifier(
                        "eg_new_findpwd_phone_fragment_layout", "layout", context.getPackageName())
                , null);
        //查找視圖
        egAccount = (EditText) v.findViewById(res.getIdentifier("eg_new_findpwd_egaccount", "id",
                context.getPackageName()));
        phone_et = (EditText) v.findViewById(res.getIdentifier("eg_new_findpwd_input_phone", "id",
                context.getPackageName()));
        areaCodeTv = (TextView) v.findViewById(res.getIdentifier("eg_new_findpwd_input_phone_number_tv", "id",
                context.getPackageName()));
        yzmET = (EditText) v.findViewById(res.getIdentifier("eg_new_findpwd_input_yanzma_tv", "id",
                context.getPackageName()));
        yzmBtn = (Button) v.findViewById(res.getIdentifier("eg_new_findpwd_input_yanzma_btn", "id",
                context.getPackageName()));

        nextBtn = (Button) v.findViewById(res.getIdentifier("eg_new_findpwd_next_btn", "id",
                context.getPackageName()));
        backBtn = (ImageButton) v.findViewById(res.getIdentifier("eg_new_find_pwd_phone_back_btn", "id",
                context.getPackageName()));
        //选择国家--地区的列表
        ll_list = (LinearLayout) v.findViewById(res.getIdentifier("eg_new_findpwd_input_phone_number_ll", "id",
                context.getPackageName()));
        //获取验证码的等待样式
        wait_bg = res.getDrawable(res.getIdentifier("eg_new_get_yanzm_bg_wait", "drawable", context.getPackageName()));
        //获取验证码可用样式
        selector_bg = res.getDrawable(res.getIdentifier("eg_new_getyzm_phone_selector", "drawable", context.getPackageName()));
        return v;
    }

    /**
     * Backs the area code popup with one row per entry of arrList, each showing the code text and
     * its matching flag.
     */
    class CodeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrList.length;
        }

        @Override
        public String getItem(int position) {
            return arrList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, res.getIdentifier("eg_new_phone_contry_code_item", "layout", context.getPackageName()), null);
                viewHolder.ll = (LinearLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_ll", "id", context.getPackageName()));
                // Each row takes the size of the area code row, which is what the popup's 3.5-row
                // height is based on.
                viewHolder.ll.setLayoutParams(new LinearLayout.LayoutParams(ll_list.getWidth(), ll_list.getHeight()));
                viewHolder.tv = (TextView) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_tv", "id", context.getPackageName()));
                viewHolder.ib = (ImageButton) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_ib", "id", context.getPackageName()));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(getItem(position));
            // The listener is set on every bind, not only when a row is inflated, because a
            // recycled row view must use its new position instead of the one it was first created
            // for.
            viewHolder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a row writes its code into areaCodeTv, which later requests read,
                    // and closes the popup.
                    areaCodeTv.setText(getItem(position));
                    popupWindow.dismiss();
                }
            });
            viewHolder.ib.setBackgroundResource(arrListPic[position]);
            return convertView;
        }

        /**
         * 缓存列表条目中的视图
         */
        class ViewHolder {
            public LinearLayout ll;
            public TextView tv;
            public ImageButton ib;
        }
    }

}
