/*
 * Shows the list of payment ways and starts the matching recharge when one is tapped. loadData
 * reads the "order" and "role" parcelables and UserParam.getPayWays, then attaches PayWayAdapter.
 * A tap builds an AliPayRecharge or WechatRecharge and calls pay with the way's channel and type.
 * onResume and onActivityResult are forwarded to that recharge so it can follow the payment.
 * Leaving through the left button or back reports a cancelled payment to the pay notifier and
 * closes the screen.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.PayWay;
import com.pridanix.bean.UserParam;
import com.pridanix.pay.AliPayRecharge;
import com.pridanix.pay.PayBase;
import com.pridanix.pay.WechatRecharge;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付中心：列出支付方式，选择后运行对应的充值
 */

public class PayActivity extends BaseActivity {

    private ListView payWayList;
    private ArrayList<PayWay> payWays;
    private OrderInfo order;
    private GameRoleInfo role;
    /**
     * The last recharge chosen; null until a supported way is tapped, so the lifecycle forwarding
     * below does nothing before that. Each supported tap replaces it.
     */
    private PayBase recharge;

    @Override
    protected void initLayout() {
        setContentView("whale_pay_layout");
        titleText.setText("支付中心");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        payWayList = findViewById(ResUtil.getId(this, "pay_way_list"));
    }

    @Override
    protected void bindEvents() {
        // Replaces BaseActivity's plain close listener, so leaving this way also reports the
        // cancellation.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPay();
            }
        });
        payWayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes payWays directly, because the adapter shows exactly that
                // list in order.
                PayWay payWay = payWays.get(position);
                if ("alipay".equals(payWay.getType())) {
                    recharge = new AliPayRecharge();
                } else if ("weixin".equals(payWay.getType())) {
                    recharge = new WechatRecharge();
                } else {
                    // A type other than "alipay" or "weixin" does nothing and leaves any earlier
                    // recharge in place.
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("pay_channel", payWay.getPayWay());
                params.put("payment_method", payWay.getType());
                // The activity is passed so the recharge can start other screens; their results
                // come back through onActivityResult below.
                recharge.pay(PayActivity.this, role, order, params);
            }
        });
    }

    @Override
    protected void loadData() {
        order = getIntent().getParcelableExtra("order");
        role = getIntent().getParcelableExtra("role");
        // loadData runs after findViews, so payWayList exists here. payWays is assigned before the
        // adapter, whose getCount reads it.
        payWays = UserParam.getPayWays();
        payWayList.setAdapter(new PayWayAdapter());
    }

    private class PayWayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return payWays.size();
        }

        @Override
        public Object getItem(int position) {
            return payWays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when the list offers one and inflates whale_pay_way_item only
            // otherwise.
            if (v == null) {
                v = LayoutInflater.from(PayActivity.this).inflate(ResUtil.getLayoutId(PayActivity.this, "whale_pay_way_item"), parent, false);
            }
            PayWay payWay = payWays.get(position);
            ImageView iconView = v.findViewById(ResUtil.getId(PayActivity.this, "pay_way_icon"));
            TextView nameView = v.findViewById(ResUtil.getId(PayActivity.this, "pay_way_name"));
            if (payWay.getIcon() != null) {
                // The icon is a drawable resource name, resolved to an id by ResUtil.
                iconView.setImageResource(ResUtil.getDrawableId(PayActivity.this, payWay.getIcon()));
            }
            nameView.setText(payWay.getName());
            return v;
        }
    }

    private void cancelPay() {
        if (PridaNix.getInstance().getPayNotifier() != null) {
            // Reports the order's cpOrderInfo as the cpOrderNo, "取消支付" as the message and an empty
            // trace. It does so only if the game set a PayNotifier, and the screen closes either
            // way.
            PridaNix.getInstance().getPayNotifier().onFailed(order.getCpOrderInfo(), "取消支付", "");
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelPay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recharge != null) {
            // Lets the current recharge act when this screen comes back to the foreground, for
            // example after another app.
            recharge.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (recharge != null) {
            recharge.onActivityResult(requestCode, resultCode, data);
        }
    }
}
