/*
 * Lets the user record a remark or a follow-up item for a consultation and posts it to the server.
 * The page mode comes from the intent extras and decides which sections show. The date and time
 * wheels default to exactly 24 hours from now. A product wheel is built once the catalog request
 * returns, and in mode 1 a second request loads the products already linked to the record. Chosen
 * products live in addPlist, which mirrors the chip views in add_productLayout and holds an
 * add-button entry with id -1 whose chip sits last. Saving validates the fields, joins the product
 * ids and posts them, and the page closes after a save only when the reply is a JSON object.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnevio.kfwserviceclient.CustomView.Roller.CharacterPickerWindow;
import com.ralnevio.kfwserviceclient.CustomView.WrapsControlView;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWProductBean;
import com.ralnevio.kfwserviceclient.Model.KFWRollerBean;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWDateTimeUtils;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.ralnevio.kfwserviceclient.Utils.OptionsWindowHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KFWConsultRemarksActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.back_remarks)
    private LinearLayout back_remarks;
    @ViewInject(R.id.newBuild_linear)
    private LinearLayout newBuild_linear;
    @ViewInject(R.id.addRemarks_linear)
    private LinearLayout addRemarks_linear;
    @ViewInject(R.id.conremarks_top_title)
    private TextView conremarks_top_title;
    @ViewInject(R.id.remark_followUp)
    private LinearLayout remark_followUp;

    @ViewInject(R.id.remarks_date)
    private LinearLayout remarks_date;
    @ViewInject(R.id.date_text)
    private TextView date_text;
    @ViewInject(R.id.date_weektext)
    private TextView date_weektext;
    @ViewInject(R.id.remarks_time)
    private LinearLayout remarks_time;
    @ViewInject(R.id.time_text)
    private TextView time_text;
    @ViewInject(R.id.remarks_isfollow)
    private ToggleButton remarks_isfollow;
    @ViewInject(R.id.remarks_isSendsms)
    private ToggleButton remarks_isSendsms;
    @ViewInject(R.id.add_productLayout)
    private WrapsControlView add_productLayout;
    @ViewInject(R.id.remarks_input)
    private EditText remarks_input;
    @ViewInject(R.id.remarks_page_save)
    private TextView remarks_page_save;
    @ViewInject(R.id.remarks_page_cancel)
    private TextView remarks_page_cancel;
    @ViewInject(R.id.remarks_input_num)
    private TextView remarks_input_num;
    @ViewInject(R.id.remark_phone)
    private EditText remark_phone;

    /**
     * All three picker windows are created by showWindow. dateWindow and timeWindow must exist
     * before setfollowData runs. productWindow stays null until the catalog request succeeds,
     * which is why the add chip checks it for null.
     */
    private CharacterPickerWindow dateWindow = null, timeWindow = null, productWindow = null;
    /**
     * Chip height in pixels, taken from the decoded close-icon bitmap in getTextHeight so every
     * product chip matches that icon's height.
     */
    private int textHeight = 0;
    private KFWDateTimeUtils dateTimeUtils;
    /**
     * Page mode from the intent. 1 adds a remark and loads the record's linked products, 2 creates
     * a follow-up item and requires a phone number, and 3 creates one with both header sections
     * hidden.
     */
    private int pageType = 1; //1备注，2新建
    /**
     * Record identifiers read from the intent extras. workid goes with both the linked-product
     * request and the save request, while userid is sent only with the save.
     */
    private int workid = 0, userid = 0;
    private String tid = "";
    /**
     * Kept in step with the remarks_isfollow toggle, which starts checked to match the default of
     * 2.
     */
    private int isfollow = 2;//跟进与否1不跟进，2跟进
    private String noticetime = "";
    private String relateproduct = "";
    /**
     * Overwritten with the input text on every save, so this initial value never reaches the
     * server.
     */
    private String note = "0";// 备注
    /**
     * 1 when the SMS toggle is off and 2 when it is on; the toggle starts unchecked to match.
     */
    private int sendsms = 1;
    /**
     * today is set once by setfollowData as yyyy.MM.dd and is the lower bound for picked dates.
     * today2 is recomputed, with hours and minutes, on every time pick.
     */
    private String today = "", today2 = "";// 获取当前年月日
    /**
     * One static dialog reference is shared by all three requests. Each request overwrites it with
     * a new dialog, and each callback dismisses whatever it points to at that moment.
     */
    private static ProgressDialog proDialog = null;
    /**
     * Products chosen for the record, plus the id -1 entry behind the add chip. Removal and
     * duplicate checks match by id, and the save step skips id -1.
     */
    private List<KFWProductBean.ProductChildren.ChildrenBean> addPlist = null;
    private List<String> addLists = null;
    /**
     * Holds the URL of the request started last; it is reused for the catalog, linked-product and
     * save requests.
     */
    private String urlproduct = "";
    /**
     * Catalog tree of type, category and product. The product wheel's three positions index
     * straight into it, so it must keep the order used to build the wheel.
     */
    List<KFWProductBean> listProduct = new ArrayList<KFWProductBean>();

    /**
     * Moves work from the catalog callback onto the thread that created the handler, which is the
     * main thread because the field is set when the activity is built. Message 2 builds the
     * product wheel from listProduct, and message 1 starts the linked-product request.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    getEditProductList();
                    break;
                case 2:
                    showWindow(initMap(3), 3);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Phone number read at save time; it is required only in mode 2.
     */
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conremarks);
        PushAgent.getInstance(this).onAppStart();
        initView();
    }

    private void initView() {
        // Injection must run first because every @ViewInject field is null until it does.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 for an absent key, so a bundle without type gives
                // pageType 0 and none of the mode branches below runs; with no bundle at all
                // pageType stays 1.
                pageType = bundle.getInt("type");
                userid = bundle.getInt("userid");
                workid = bundle.getInt("workid");
                tid = bundle.getString("tid");
            }
        }
        dateTimeUtils = new KFWDateTimeUtils();
        addPlist = new ArrayList<KFWProductBean.ProductChildren.ChildrenBean>();
        // Measured before any chip is built, since setAddView reads textHeight.
        getTextHeight();
        if (pageType == 1) {
            newBuild_linear.setVisibility(View.GONE);
            addRemarks_linear.setVisibility(View.VISIBLE);
        } else if (pageType == 2) {
            newBuild_linear.setVisibility(View.VISIBLE);
            addRemarks_linear.setVisibility(View.GONE);
            conremarks_top_title.setText("新建跟进事项");
        } else if (pageType == 3) {
            newBuild_linear.setVisibility(View.GONE);
            addRemarks_linear.setVisibility(View.GONE);
            conremarks_top_title.setText("新建跟进事项");
        }
        // Modes 2 and 3 have no existing products, so the chip row is drawn at once with only the
        // add entry; mode 1 draws it after getEditProductList returns.
        if (pageType == 2 || pageType == 3) {
            KFWProductBean kfwProductBean = new KFWProductBean();
            KFWProductBean.ProductChildren productChildren = kfwProductBean.new ProductChildren();
            KFWProductBean.ProductChildren.ChildrenBean childrenBean = productChildren.new ChildrenBean();
            childrenBean.setTitle("添加产品");
            childrenBean.setId(-1);
            addPlist.add(childrenBean);
            setAddView(addPlist);
        }
        back_remarks.setOnClickListener(this);
        remarks_date.setOnClickListener(this);
        remarks_time.setOnClickListener(this);
        remarks_page_save.setOnClickListener(this);
        remarks_page_cancel.setOnClickListener(this);
        remarks_isfollow.setOnClickListener(this);
        // setChecked does not fire the click listener, so isfollow and sendsms keep their
        // defaults, which these initial states match.
        remarks_isfollow.setChecked(true);
        remarks_isSendsms.setOnClickListener(this);
        remarks_isSendsms.setChecked(false);
        // The date and time windows must be built before setfollowData, which sets their wheel
        // positions.
        showWindow(initMap(1), 1);
        showWindow(initMap(2), 2);
        setfollowData();
        // Starts the catalog request. The product wheel and, in mode 1, the linked-product request
        // follow from its callback.
        getProductList();
        remarks_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The counter only updates up to 60 characters: 45 typed shows 15/60, and longer
                // text leaves the last value shown.
                if (s.length() <= 60) {
                    int remaining = 60 - s.length();
                    remarks_input_num.setText(remaining + "/60");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_remarks:
                finish();
                break;
            case R.id.remarks_isfollow:
                // A ToggleButton has already flipped its state when the click listener runs, so
                // checked means the user just turned following on.
                if (remarks_isfollow.isChecked()) {
                    remark_followUp.setVisibility(View.VISIBLE);
                    isfollow = 2;
                } else {
                    remark_followUp.setVisibility(View.GONE);
                    isfollow = 1;
                }
                break;
            case R.id.remarks_date:
                // Both windows exist from initView onward, so unlike the product window no null
                // check is made.
                dateWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.remarks_time:
                timeWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.remarks_isSendsms:
                if (remarks_isSendsms.isChecked()) {
                    sendsms = 2;
                } else {
                    sendsms = 1;
                }
                break;
            case R.id.remarks_page_cancel:
                finish();
                break;
            case R.id.remarks_page_save://保存
                // No break follows, but default only breaks, so nothing else runs.
                saveGetData();
            default:
                break;
        }
    }

    private void getTextHeight() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the second,
        // full decode refills them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.con_remarks_close, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.con_remarks_close, options);
        @SuppressWarnings("unused")
        int width = options.outWidth;
        // Height in pixels of the decoded icon at the sample size of 1 set above.
        textHeight = options.outHeight;
    }

    private void setAddView(List<KFWProductBean.ProductChildren.ChildrenBean> childList) {
        @SuppressWarnings("unused")
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Builds one chip per entry and appends it. Only the last entry is styled as the add
        // button with no close icon, so callers must put the id -1 entry last. For [A(12), B(7),
        // add(-1)] this gives two closable chips and then the add chip.
        for (int i = 0; i < childList.size(); i++) {
            final TextView childView = new TextView(this);
            childView.setText(childList.get(i).getTitle());
            childView.setHeight(textHeight);
            childView.setTextSize(13);
            // The id tag is what the click handler matches against addPlist.
            childView.setTag(childList.get(i).getId());
            childView.setGravity(Gravity.CENTER);
            if (i != childList.size() - 1) {
                childView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.con_remarks_close), null);
                childView.setTextColor(getResources().getColor(R.color.kfw_color_a));
                childView.setBackgroundResource(R.drawable.text_border_line);
            } else {
                childView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                childView.setTextColor(getResources().getColor(R.color.color_white));
                childView.setBackgroundResource(R.drawable.text_border_line_b);
            }
            childView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any chip other than id -1 removes itself from the layout and its first
                    // matching entry from addPlist. The add chip instead opens the product wheel,
                    // which is null until the catalog has loaded, so a tap before then does
                    // nothing.
                    if ((Integer) childView.getTag() != -1) {
                        add_productLayout.removeView(childView);
                        for (int i = 0; i < addPlist.size(); i++) {
                            if ((Integer) childView.getTag() == addPlist.get(i).getId()) {
                                addPlist.remove(i);
                                return;
                            }
                        }
                    } else {
                        if (productWindow != null) {
                            productWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }

            });
            add_productLayout.addView(childView);
        }
    }

    private void showWindow(
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> map, int typeInt
    ) {
        switch (typeInt) {
            case 1:
                // Wheel labels arrive with their unit characters. 3月 becomes 03. and 5日 becomes
                // 05, and the year keeps a trailing dot, so the joined text matches the yyyy.MM.dd
                // format.
                dateWindow = OptionsWindowHelper.builder(KFWConsultRemarksActivity.this, new OptionsWindowHelper.OnOptionsSelectListener() {
                    public void onOptionsSelectdata(String year, String month, String day) {
                        String yearText = year.replace("年", ".");
                        String monthText = month.replace("月", ".");
                        String dayText = day.replace("日", "");
                        // A one-digit month is two characters once its dot is attached, hence the
                        // test against 3 rather than 2.
                        if (monthText.length() < 3) {
                            monthText = "0" + monthText;
                        }
                        if (dayText.length() < 2) {
                            dayText = "0" + dayText;
                        }
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                        // The year is passed on without its dot so setWeekDate can parse it as a
                        // number.
                        setSelectDate(yearText + monthText + dayText, yearText.replace(".", ""), "", format);
                    }

                    @Override
                    public void onOptionsSelectId(int options1, int option2, int options3) {
                    }
                }, map, 1);
                break;
            case 2:
                timeWindow = OptionsWindowHelper.builder(KFWConsultRemarksActivity.this, new OptionsWindowHelper.OnOptionsSelectListener() {
                    public void onOptionsSelectdata(String hour, String minute, String unused) {
                        // Hours and minutes are padded to two digits so chosenTime parses with
                        // HH:mm and the label matches the form setfollowData uses.
                        if (hour.trim().length() < 2) {
                            hour = "0" + hour.trim();
                        }
                        if (minute.trim().length() < 2) {
                            minute = "0" + minute.trim();
                        }
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                        long time = System.currentTimeMillis();
                        today2 = dateTimeUtils.getFormat(time, format);
                        // The picked time is joined to the date currently shown, so it is judged
                        // against the chosen day. Only a result of 1 updates the label and closes
                        // the window; 0 and -1 show the same toast asking for a time after now and
                        // leave the window open.
                        String chosenTime = date_text.getText().toString() + " " + hour + ":" + minute;
                        int compInt = dateTimeUtils.compare_date(chosenTime, today2, format);
                        if (compInt == 1) {
                            time_text.setText(hour + ":" + minute);
                            timeWindow.dismiss();
                        } else if (compInt == 0) {
                            ToastView_custom toastView_custom = new ToastView_custom(KFWConsultRemarksActivity.this);
                            toastView_custom.showCustom(KFWConsultRemarksActivity.this, "请选择现在以后的时间哦！");
                        } else if (compInt == -1) {
                            ToastView_custom toastView_custom = new ToastView_custom(KFWConsultRemarksActivity.this);
                            toastView_custom.showCustom(KFWConsultRemarksActivity.this, "请选择现在以后的时间哦！");
                        }
                    }

                    @Override
                    public void onOptionsSelectId(int options1, int option2, int options3) {
                    }
                }, map, 2);
                break;
            case 3:
                // Built only after the catalog arrives, from initMap(3). It reports positions
                // rather than labels, so addTextView resolves the selection by index.
                productWindow = OptionsWindowHelper.builder(KFWConsultRemarksActivity.this, new OptionsWindowHelper.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelectdata(String option1,
                                                    String option2, String options3) {
                    }

                    @Override
                    public void onOptionsSelectId(int options1, int option2,
                                                  int options3) {
                        productWindow.dismiss();
                        System.out.println("选中id==" + options1 + "," + option2
                                + "," + options3);
                        addTextView(options1, option2, options3);
                    }

                }, map, 1);
                break;
        }
    }

    private LinkedHashMap<String, LinkedHashMap<String, List<String>>> initMap(int typeInt) {
        // Returns null for any typeInt other than 1, 2 or 3.
        LinkedHashMap<String, LinkedHashMap<String, List<String>>> optionsMap = null;
        switch (typeInt) {
            case 1://初始化日期
                optionsMap = new LinkedHashMap<String, LinkedHashMap<String, List<String>>>();
                // The date picker covers the years from 2016 to ten years after the current one.
                // setfollowData subtracts 2016 from the year to get the first wheel's index, so
                // these two values must change together.
                for (int i = 2016; i <= dateTimeUtils.getYearPlus() + 10; i++) {
                    LinkedHashMap<String, List<String>> monthMap = new LinkedHashMap<String, List<String>>();
                    // Months are keyed 1月 to 12月 in order, so the month wheel position is the
                    // month minus one, which setfollowData relies on.
                    for (int j = 1; j < 13; j++) {
                        List<String> dayList = new ArrayList<String>();
                        // The upper bound is exclusive, so day runs from 1 to the real day count of
                        // month j in year i.
                        for (int day = 1; day < getDays(j, i); day++) {
                            dayList.add(day + "日");
                        }
                        monthMap.put(j + "月", dayList);
                    }
                    optionsMap.put(i + "年", monthMap);
                }
                break;
            case 2://初始化时间分钟
                optionsMap = new LinkedHashMap<String, LinkedHashMap<String, List<String>>>();
                // Hours 0 to 23 and minutes 0 to 59 are keyed without padding, so each wheel
                // position equals its value.
                for (int i = 0; i < 24; i++) {
                    LinkedHashMap<String, List<String>> minuteMap = new LinkedHashMap<String, List<String>>();
                    for (int j = 0; j < 60; j++) {
                        List<String> entryList = new ArrayList<String>();
                        // Each minute gets a one-item list holding 1, filling the third level the
                        // map type requires; the time window's listener ignores that third value.
                        for (int k = 1; k < 2; k++) {
                            entryList.add(k + "");
                        }
                        minuteMap.put(j + "", entryList);
                    }
                    optionsMap.put(i + "", minuteMap);
                }
                break;
            case 3:////初始化产品资料
                optionsMap = new LinkedHashMap<String, LinkedHashMap<String, List<String>>>();
                // Three levels are built: type title, then category title, then product titles.
                // LinkedHashMap keeps insertion order, so wheel positions line up with the
                // listProduct indices used in addTextView.
                for (int i = 0; i < listProduct.size(); i++) {
                    LinkedHashMap<String, List<String>> categoryMap = new LinkedHashMap<String, List<String>>();
                    List<KFWProductBean.ProductChildren> tList = listProduct.get(i).gettList();
                    for (int j = 0; j < tList.size(); j++) {
                        List<String> productTitles = new ArrayList<String>();
                        List<KFWProductBean.ProductChildren.ChildrenBean> cList = tList.get(j).getcList();
                        for (int k = 0; k < cList.size(); k++) {
                            productTitles.add(cList.get(k).getTitle());
                        }
                        categoryMap.put(tList.get(j).getCtitle(), productTitles);
                    }
                    optionsMap.put(listProduct.get(i).getTypeTitle(), categoryMap);
                }
                break;
            default:
                break;
        }
        return optionsMap;
    }

    private void setSelectDate(String selectDate, String selectyear, String selectTime, DateFormat df) {
        // A date equal to or after today updates the labels and closes the window. An earlier one
        // shows a toast asking for today or later and keeps the window open.
        int compInt = dateTimeUtils.compare_date(selectDate, today, df);
        if (compInt == 1) {
            setWeekDate(selectDate, today, selectyear.replace(".", ""));
            dateWindow.dismiss();
        } else if (compInt == 0) {
            setWeekDate(selectDate, today, selectyear.replace(".", ""));
            dateWindow.dismiss();
        } else if (compInt == -1) {
            ToastView_custom toastView_custom = new ToastView_custom(this);
            toastView_custom.showCustom(KFWConsultRemarksActivity.this, "请选择今天以及以后的日期哦！");
        }
    }

    private int getDays(final int month, final int year) {
        // Returns one more than the month's day count, for use as the exclusive loop bound in
        // initMap: 32 for 31-day months and 31 for 30-day months.
        int result = 32;
        switch (month) {
            case 4:
            case 6:
            case 9:
            case 11:
                result = 31;
                break;
            case 2:
                // Gregorian leap rule. 2024 gives 30 (29 days), 1900 is divisible by 100 but not
                // 400 so it gives 29 (28 days), and 2000 gives 30.
                if ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0))) {
                    result = 30;
                } else {
                    result = 29;
                }
                break;
            default:
                break;
        }
        return result;
    }

    private void setfollowData() {
        long time = System.currentTimeMillis();
        // The default follow-up is exactly 24 hours from now, so a call at 09:07 gives tomorrow's
        // date with 09:07, and the day label is set to 明天 (tomorrow).
        long time2 = time + (24 * 60 * 60 * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
        today = dateTimeUtils.getFormat(time, formatter);//今天的日期时间
        String tomorrow = dateTimeUtils.getFormat(time2, formatter);//明天的日期时间
        String tomorrowTime = dateTimeUtils.getFormat(time2, formatter2);//明天的时间
        date_text.setText(tomorrow);
        time_text.setText(tomorrowTime);
        date_weektext.setText("明天");
        // The dot is escaped because split takes a regular expression.
        String[] st = tomorrow.split("\\.");
        int po1 = 0, po2 = 0, po3 = 0;
        if (st[1].indexOf("0") == 0) {
            st[1].replace("0", "");
        }
        if (st[2].indexOf("0") == 0) {
            st[2].replace("0", "");
        }
        // parseInt accepts a leading zero, so month 03 and day 05 become wheel positions 2 and 4.
        // The year position is the year minus 2016, the first year initMap(1) adds.
        po1 = Integer.parseInt(st[0]) - Integer.parseInt("2016");
        po2 = Integer.parseInt(st[1]) - 1;
        po3 = Integer.parseInt(st[2]) - 1;
        // Needs dateWindow from showWindow with type 1 first; otherwise this call throws
        // NullPointerException.
        dateWindow.setSelectOptions(po1, po2, po3);

        String[] sst = tomorrowTime.split(":");
        int tpo1 = 0, tpo2 = 0;
        if (sst[0].indexOf("0") == 0) {
            sst[0].replace("0", "");
        }
        if (sst[1].indexOf("0") == 0) {
            sst[1].replace("0", "");
        }
        // Hour and minute keys start at 0, so the values are the positions directly: 09:07 gives 9
        // and 7.
        tpo1 = Integer.parseInt(sst[0]);
        tpo2 = Integer.parseInt(sst[1]);
        timeWindow.setSelectOptions(tpo1, tpo2);
    }

    private void setWeekDate(String selectDate, String todayDate, String selectyear) {
        // The label is set before the try, so it updates even if a parse below fails.
        date_text.setText(selectDate);
        try {
            int weekDay = 0;
            // A date in a year after the one getYearPlus returns shows a weekday name. Otherwise
            // the day gap from today picks 今天, 明天 or 后天 (today, tomorrow, the day after) for gaps
            // 0, 1 and 2, and a weekday name beyond that.
            if (dateTimeUtils.getYearPlus() < Integer.parseInt(selectyear)) {
                weekDay = dateTimeUtils.getDayWeek(selectDate);
                date_weektext.setText(dateTimeUtils.getDayWeek(weekDay));
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
                Date d1 = df.parse(todayDate);
                Date d2 = df.parse(selectDate);
                int daynum = dateTimeUtils.getDaysOfTwo(d1, d2);
                if (daynum == 0) {
                    date_weektext.setText("今天");
                } else if (daynum == 1) {
                    date_weektext.setText("明天");
                } else if (daynum == 2) {
                    date_weektext.setText("后天");
                } else {
                    weekDay = dateTimeUtils.getDayWeek(selectDate);
                    date_weektext.setText(dateTimeUtils.getDayWeek(weekDay));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addTextView(int position1, int position2, int position3) {
        KFWProductBean kfwProductBean = new KFWProductBean();
        KFWProductBean.ProductChildren productChildren = kfwProductBean.new ProductChildren();
        KFWProductBean.ProductChildren.ChildrenBean childrenBean = productChildren.new ChildrenBean();
        // The three wheel positions index type, category and product in listProduct, the same
        // order initMap(3) used to build the wheel.
        childrenBean.setTitle(listProduct.get(position1).gettList().get(position2).getcList().get(position3).getTitle());
        childrenBean.setId(listProduct.get(position1).gettList().get(position2).getcList().get(position3).getId());
        boolean isNew = true;
        // A product whose id is already in addPlist is ignored, so picking it twice adds no second
        // chip.
        for (int i = 0; i < addPlist.size(); i++) {
            if (childrenBean.getId() == addPlist.get(i).getId()) {
                isNew = false;
                break;
            }
        }
        if (isNew) {
            // The entry is appended after the id -1 entry in addPlist while its chip goes before
            // the add chip; removal and saving go by id, so the two orders need not match.
            addPlist.add(childrenBean);
            final TextView childView = new TextView(this);
            childView.setText(childrenBean.getTitle());
            childView.setTag(childrenBean.getId());
            childView.setHeight(textHeight);
            childView.setTextSize(13);
            childView.setGravity(Gravity.CENTER);
            childView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.con_remarks_close), null);
            childView.setTextColor(getResources().getColor(R.color.kfw_color_a));
            childView.setBackgroundResource(R.drawable.text_border_line);
            childView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    add_productLayout.removeView(childView);
                    for (int i = 0; i < addPlist.size(); i++) {
                        if ((Integer) childView.getTag() == addPlist.get(i).getId()) {
                            addPlist.remove(i);
                            return;
                        }
                    }
                }

            });
            // Inserting at childCount minus one places the chip just before the add chip: with [A,
            // B, add] it goes in at index 2, giving [A, B, C, add].
            add_productLayout.addView(childView, (add_productLayout.getChildCount()) - 1);
            // Re-binds the last child, the add chip, to open the product wheel directly.
            add_productLayout.getChildAt(add_productLayout.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    productWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }

            });
        }

    }

    private void getProductList() {
        // Shows a cancelable progress dialog that every callback dismisses.
        proDialog = ProgressDialog.show(this, "",
                "正在获取，请稍候...");
        proDialog.setCancelable(true);
        KFWNetworkCenter networkCenter = KFWNetworkCenter.getInstance();
        urlproduct = networkCenter.getProductUrl(this);
        KFWGetDataUtils.methodGet(urlproduct, this, KFWConsultRemarksActivity.this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject obj) {
                proDialog.dismiss();
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray arr) {
                proDialog.dismiss();
                if (listProduct.size() > 0) {
                    listProduct.clear();
                }
                // Replaces the catalog with the parsed list; the clear above only empties the old
                // list object.
                listProduct = KFWJsonToData.getProductList(arr);
                // Message 2 is queued before message 1, so in mode 1 the product wheel is built
                // before the linked-product request starts.
                handler.sendEmptyMessage(2);
                if (pageType == 1) {
                    handler.sendEmptyMessage(1);
                }
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject obj) {
                proDialog.dismiss();
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                proDialog.dismiss();
                return null;
            }

        });

    }

    private void getEditProductList() {
        proDialog = ProgressDialog.show(this, "",
                "正在获取，请稍候...");
        proDialog.setCancelable(true);
        KFWNetworkCenter networkCenter = KFWNetworkCenter.getInstance();
        urlproduct = networkCenter.getEditProductUrl(this, workid, tid);
        KFWGetDataUtils.methodGet(urlproduct, this, KFWConsultRemarksActivity.this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject obj) {
                proDialog.dismiss();
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray arr) {
                proDialog.dismiss();
                // In mode 1 addPlist is empty before this, because no chip exists to add from. The
                // record's products go in first and the id -1 entry goes last, so setAddView
                // styles it as the add chip.
                addPlist.addAll(KFWJsonToData.getEditProductList(arr));
                KFWProductBean kfwProductBean = new KFWProductBean();
                KFWProductBean.ProductChildren productChildren = kfwProductBean.new ProductChildren();
                KFWProductBean.ProductChildren.ChildrenBean childrenBean = productChildren.new ChildrenBean();
                childrenBean.setTitle("添加产品");
                childrenBean.setId(-1);
                addPlist.add(childrenBean);
                setAddView(addPlist);
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject obj) {
                proDialog.dismiss();
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                proDialog.dismiss();
                return null;
            }

        });
    }

    private void saveGetData() {
        note = remarks_input.getText().toString();
        phone = remark_phone.getText().toString();
        // Turns the yyyy.MM.dd label into yyyy-MM-dd, so noticetime reads as the date, a space and
        // HH:mm.
        String sdate = date_text.getText().toString().replace(".", "-").replace(" ", "");
        String stime = time_text.getText().toString();
        noticetime = sdate + " " + stime;
        relateproduct = "";
        // Joins every id except -1 with commas, and the trailing comma is cut afterwards: ids 12
        // and 7 give 12,7, then 12,7.
        for (int i = 0; i < addPlist.size(); i++) {
            if (addPlist.get(i).getId() != -1) {
                relateproduct += addPlist.get(i).getId() + ",";
            }
        }
        if (!relateproduct.equals("")) {
            relateproduct = relateproduct.substring(0, relateproduct.length() - 1);
        }
        // Checks run in order and stop at the first failure: the phone in mode 2, then at least
        // one product, then a non-empty remark. Each failure shows one toast and nothing is sent.
        if (pageType == 2 && phone.equals("")) {
            ToastView_custom toastView_custom = new ToastView_custom(this);
            toastView_custom.showCustom(this, "手机号不能为空");
        } else if (relateproduct.equals("")) {
            ToastView_custom toastView_custom = new ToastView_custom(this);
            toastView_custom.showCustom(this, "请添加意向产品");
        } else
        if (note.equals("")) {
            ToastView_custom toastView_custom = new ToastView_custom(this);
            toastView_custom.showCustom(this, "备注不能为空");
        } else {
            // In mode 1 with following off, the time and products are cleared after validation.
            // The product check above still applies, but the server receives empty values.
            if (pageType == 1 && isfollow == 1) {
                //是否跟进
                noticetime = "";
                relateproduct = "";
            }
            saveEditData();// 保存
        }
    }

    private void saveEditData() {
        proDialog = ProgressDialog.show(this, "",
                "正在提交，请稍候...");
        proDialog.setCancelable(true);
        relateproduct = relateproduct.substring(0, relateproduct.length());
        KFWNetworkCenter networkCenter = KFWNetworkCenter.getInstance();
        // isfollow, sendsms and the values gathered by saveGetData all go into the POST body.
        RequestParams requestParams = networkCenter.getEditDataParams(this, userid, workid, tid, isfollow, noticetime, relateproduct, note, sendsms, phone);
        urlproduct = networkCenter.setEditConsulMsgUrl(2);
        // Only a JSON object reply closes the page. An array, a failure code or no connection just
        // dismisses the dialog and leaves the input in place for another try.
        KFWGetDataUtils.methodPost(urlproduct, requestParams, this, KFWConsultRemarksActivity.this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject obj) {
                proDialog.dismiss();
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray arr) {
                proDialog.dismiss();
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject obj) {
                proDialog.dismiss();
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                proDialog.dismiss();
                return null;
            }

        });

    }

    /**
     * 初始化三级列表
     */
    @SuppressWarnings("unused")
    private List<KFWRollerBean> initList() {
        // Builds the same three-level tree as initMap(3), with type, category and product titles,
        // as KFWRollerBean objects instead of nested maps; product ids are not carried over.
        List<KFWRollerBean> rollerBeans = new ArrayList<KFWRollerBean>();

        for (int i = 0; i < listProduct.size(); i++) {
            KFWRollerBean bean1 = new KFWRollerBean();
            bean1.setBeanTitle(listProduct.get(i).getTypeTitle());

            List<KFWRollerBean.RollerBean1> rollerBean1s = new ArrayList<KFWRollerBean.RollerBean1>();
            List<KFWProductBean.ProductChildren> tList = listProduct.get(i).gettList();
            for (int j = 0; j < tList.size(); j++) {
                KFWRollerBean.RollerBean1 rollerBean1 = new KFWRollerBean().new RollerBean1();
                rollerBean1.setBean1Title(tList.get(j).getCtitle());
                List<KFWRollerBean.RollerBean1.RollerBean2> rollerBean2s = new ArrayList<KFWRollerBean.RollerBean1.RollerBean2>();
                List<KFWProductBean.ProductChildren.ChildrenBean> cList = tList.get(j).getcList();
                for (int k = 0; k < cList.size(); k++) {
                    KFWRollerBean.RollerBean1.RollerBean2 rollerBean2 = new KFWRollerBean().new RollerBean1().new RollerBean2();
                    rollerBean2.setBean2Title(cList.get(k).getTitle());
                    rollerBean2s.add(rollerBean2);
                }
                rollerBean1.setBean1List(rollerBean2s);
                rollerBean1s.add(rollerBean1);
            }
            bean1.setBeanList(rollerBean1s);
            rollerBeans.add(bean1);
        }
        return rollerBeans;
    }

    /**
     * 点击edittext外部隐藏键盘的方法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a press is checked. If the focused view is an EditText and the press lands outside
        // it, the soft keyboard is hidden, and the press is then dispatched as usual so the tapped
        // view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }

            }

            return super.dispatchTouchEvent(ev);

        }

        // 必不可少，否则所有的组件都不会有TouchEvent了

        if (getWindow().superDispatchTouchEvent(ev)) {

            return true;

        }

        // Other actions take the route of the window first and then onTouchEvent when no view
        // consumes them.
        return onTouchEvent(ev);

    }

    public boolean isShouldHideInput(View v, MotionEvent event) {

        // Returns true only when v is an EditText and the event lies outside its rectangle in the
        // window; a null or non-EditText focus never hides the keyboard.
        if (v != null && (v instanceof EditText)) {

            int[] leftTop = {0, 0};

            //获取输入框当前的location位置

            v.getLocationInWindow(leftTop);

            int left = leftTop[0];

            int top = leftTop[1];

            int bottom = top + v.getHeight();

            int right = left + v.getWidth();

            // getLocationInWindow gives window coordinates, matching the x and y of an event
            // dispatched to the activity. The bounds are strict, so a press exactly on an edge
            // counts as outside: a box at left 40 with width 200 keeps presses with 40 < x < 240.
            if (event.getX() > left && event.getX() < right

                    && event.getY() > top && event.getY() < bottom) {

                // 点击的是输入框区域，保留点击EditText的事件

                return false;

            } else {

                return true;

            }

        }

        return false;

    }
}
