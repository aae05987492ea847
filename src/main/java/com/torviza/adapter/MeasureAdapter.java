/*
 * Shows one patient's measurements of a single kind, chosen by meaType at construction. Each row
 * gives the formatted value, the date and any advice already recorded. meaType decides the labels,
 * units and rounding for every row, and only case 1 uses the second value line. Each row's advice
 * button opens a bottom dialog where the current user writes advice for that measurement. The text
 * is posted with the id of the patient given at construction; on success it is copied into the
 * list item and the list is redrawn.
 */
package com.torviza.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.bean.Measures;
import com.torviza.bean.PatientUserInfo;
import com.torviza.measure.MeasureUitl;
import com.torviza.uitl.DateUtil;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.math.BigDecimal;
import java.util.List;

public class MeasureAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Measures> mList;
    /**
     * These three fields hold the dialog and its text field from the latest showMyDialog call. The
     * dialog's listeners read these fields when clicked, not values captured when the dialog was
     * made.
     */
    private Dialog myDialog;
    /**
     * Its user id is the first argument of every advice post.
     */
    private PatientUserInfo user;
    private EditText content;
    /**
     * One measurement kind shared by all rows; the switch in getView reads it to format each
     * value.
     */
    private int meaType;

    public MeasureAdapter(final Context context, final List<Measures> list,
            final int meaType, final PatientUserInfo user) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        this.meaType = meaType;
        this.user = user;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_measure, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.text1);
            holder.value = (TextView) view.findViewById(R.id.text2);
            holder.ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
            holder.text3 = (TextView) view.findViewById(R.id.text3);
            holder.text4 = (TextView) view.findViewById(R.id.text4);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.advice = (TextView) view.findViewById(R.id.advice);
            holder.addAdvice = (TextView) view.findViewById(R.id.addAdvice);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Measures m = mList.get(position);
        // CREATETIME goes through DateUtil with a date-only pattern.
        String time = DateUtil.showDate("yyyy-MM-dd", m.getCREATETIME());
        holder.time.setText(time);
        holder.advice.setText(m.getADVICECONTENT());

        // Each case fixes the label and unit for the chosen kind; case 1 also fills the second
        // line from VALUE2.
        switch (meaType) {
            case 1:
                // The int casts truncate toward zero, so a VALUE1 of 120.9 shows as 120mmHg.
                int dbp = (int) m.getVALUE1();
                int sbp = (int) m.getVALUE2();
                holder.title.setText("舒张压：");
                holder.value.setText(dbp + "mmHg");
                // ll_2 holds the second value. Case 1 shows it and the other cases hide it,
                // because a recycled row may still have it visible.
                holder.ll_2.setVisibility(View.VISIBLE);
                holder.text3.setText("收缩压：");
                holder.text4.setText(sbp + "mmHg");
                break;
            case 2:
                float bloodSugar = m.getVALUE1();
                // new BigDecimal(float) takes the float's exact binary value, so 6.25 is seen
                // exactly, and HALF_UP at one decimal gives 6.3.
                BigDecimal b2 = new BigDecimal(bloodSugar);
                float f2 = b2.setScale(1, BigDecimal.ROUND_HALF_UP)
                        .floatValue();
                holder.title.setText("血糖：");
                holder.value.setText(f2 + "mmol/L");
                holder.ll_2.setVisibility(View.GONE);
                break;
            case 3:
                String t = null;
                // The row's own MEATYPE picks the temperature-site label for codes 3, 4 and 5; any
                // other code leaves t null.
                if (m.getMEATYPE() == 3) {
                    t = "腋下温度";
                }
                if (m.getMEATYPE() == 4) {
                    t = "口腔体温";
                }
                if (m.getMEATYPE() == 5) {
                    t = "肛门体温";
                }
                float temperature = m.getVALUE1();
                BigDecimal tt = new BigDecimal(temperature);
                // Two decimals here, rounded half up, so 36.125 becomes 36.13.
                float ta = tt.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                holder.title.setText("体温：");
                holder.title.setText(t);
                holder.value.setText(ta + " ℃");
                holder.ll_2.setVisibility(View.GONE);
                break;
            case 6:
                int pulse = (int) m.getVALUE1();
                holder.title.setText("脉搏：");
                holder.value.setText(pulse + "次/分");
                holder.ll_2.setVisibility(View.GONE);
                break;
            case 7:
                int bodyFat = (int) m.getVALUE1();
                holder.title.setText("体脂率：");
                holder.value.setText(bodyFat + "%");
                holder.ll_2.setVisibility(View.GONE);
                break;
            case 8:
                int smokeNum = (int) m.getVALUE1();
                holder.title.setText("吸烟量：");
                holder.value.setText(smokeNum + "支/天");
                holder.ll_2.setVisibility(View.GONE);
                break;
            case 9:
                float weight = m.getVALUE1();
                BigDecimal b = new BigDecimal(weight);
                // Weight also rounds half up to two decimals; 70.375 shows as 70.38kg.
                float f9 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .floatValue();
                holder.title.setText("体重：");
                holder.value.setText(f9 + "kg");
                holder.ll_2.setVisibility(View.GONE);
                break;
            case 10:
                int height = (int) m.getVALUE1();
                holder.title.setText("身高：");
                holder.value.setText(height + "cm");
                holder.ll_2.setVisibility(View.GONE);
                break;
            case 11:
                int oxygen = (int) m.getVALUE1();
                holder.title.setText("血氧：");
                holder.value.setText(oxygen + "%");
                holder.ll_2.setVisibility(View.GONE);
                break;
        }
        // Set again on each bind, so a recycled row opens the dialog for the measurement and
        // position it now shows.
        holder.addAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showMyDialog(m, position);
            }
        });
        return view;
    }

    /**
     * Builds and shows a new dialog for one measurement. The post button sends the typed advice,
     * and position finds the list item to update once the server accepts it.
     */
    private void showMyDialog(final Measures m, final int position) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.post_advice, null);
        content = (EditText) view.findViewById(R.id.content);
        view.findViewById(R.id.post_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        myDialog.dismiss();
                    }
                });
        view.findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // TextUtils.isEmpty rejects only an empty string, so advice made only of spaces is
                // still sent.
                if (TextUtils.isEmpty(content.getText().toString())) {
                    Toast.makeText(context, "建议不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the patient's id, the current user's id, the constant 1, the
                    // measurement id and the typed text.
                    new MeasureUitl().addAdvice(user.getUserId(),
                            Web.getgUserID(), 1, m.getMEASUREID(),
                            content.getText().toString(),
                            new OnResultListener() {
                                @Override
                                public void onResult(final boolean isSuccess,
                                        final int errorCode, final Object obj) {
                                    // The dialog closes on every result, success or failure,
                                    // before the outcome toast.
                                    myDialog.dismiss();
                                    if (isSuccess) {
                                        TaostShow.showCustomToast("添加建议成功");
                                        // The text is read from content again at result time and
                                        // written to the item at position, so the row shows the
                                        // advice after the redraw without reloading.
                                        mList.get(position).setADVICECONTENT(
                                                content.getText().toString());
                                        notifyDataSetChanged();
                                    } else {
                                        TaostShow.showCustomToast("添加建议失败");
                                    }
                                }
                            });
                }
            }
        });
        // Built after the listeners are set but before show, so myDialog already holds this dialog
        // when any click can arrive.
        myDialog = new Dialog(context, R.style.myDialogTheme);
        myDialog.setContentView(view);
        // Touches outside the dialog are ignored, so it closes through the layout's back button or
        // a post result.
        myDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = myDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window docks at the bottom, full width and as tall as its content, fully opaque. The
        // Activity casts below throw ClassCastException unless the adapter was built with an
        // Activity context.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getHeight();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        myDialog.show();

    }

    /**
     * Caches a row's views in its tag; text3 and text4 carry the second reading's label and value.
     */
    public static class ViewHolder {
        TextView title;
        TextView value;
        TextView text3;
        TextView text4;
        TextView time;
        TextView advice;
        TextView addAdvice;
        LinearLayout ll_2;
    }
}
