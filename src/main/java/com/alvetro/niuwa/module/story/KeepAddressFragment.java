/*
 * Collects a shipping address (receiver name, phone, region, detailed address, post code and
 * WeChat ID) and hands it to the presenter for reporting. When the view is built, a background
 * task reads province_data.json from assets. parseJson fills three parallel lists, and on
 * completion the region picker is bound to them. Tapping the region row toggles that picker, and a
 * selection writes a space-joined region string. Once the view exists, the presenter is asked for
 * the saved address; updateUI copies it into the form and logs an analytics event. actionNext
 * reports only after the required fields pass validation, and a report success finishes the
 * activity.
 */
package com.alvetro.niuwa.module.story;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.KeyboardVisibilityDetector;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.EditTextHelper;
import com.alvetro.niuwa.common.util.xutils.util.AssetFileReader;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;
import com.alvetro.niuwa.logic.network.json.ProvinceBean;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.onboading.helper.LayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class KeepAddressFragment extends BaseMvpFragment<KeepAddressFragemntPresenter, KeepAddressFragmentView> implements View.OnClickListener, KeepAddressFragmentView {

    private View mRootView;
    private Button mActionNext;
    private TextView mName;
    private EditText mReceiverName;
    private TextView mPhone;
    private EditText mKeepPhone;
    private TextView mRegion;
    private TextView mKeepRegion;
    private RelativeLayout mAreaContainer;
    private TextView mDetail;
    private EditText mDetailAddress;
    private EditText mPostCode;
    private EditText mWeiXinTxt;
    private ScrollView mScrollView;
    /**
     * Holds the asset-loading subscription. Read it through getSubscriptions, which reassigns it
     * from RxUtils.ensureSubscriber before returning it; onDestroy passes it to
     * RxUtils.unsubscribeSafely.
     */
    protected CompositeSubscription mSubscriptions;
    /**
     * Origin taken from the "SOURCE" argument in onCreate. reportAmplitude maps two known values
     * to an analytics Source.
     */
    private String mSource;
    public static final String TAG = KeepAddressFragment.class.getSimpleName();
    /**
     * Tag that findOrCreateFragment looks up. The fragment must be added with this tag for a later
     * lookup to find it.
     */
    public static final String FRAGMENT_TAG = KeepAddressFragment.class.getCanonicalName();

    //---选择地区
    private OptionsPickerView pvOptions;//省市区选择器
    /**
     * Province level of the picker. Index i here matches index i in cityList and districtList,
     * because parseJson appends to all three once per province.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    /**
     * cities, district and districts are scratch lists that parseJson replaces per province or per
     * city. After parsing they hold only the last lists built.
     */
    ArrayList<String> cities;
    /**
     * cityList[i] holds the city names of province i.
     */
    ArrayList<List<String>> cityList = new ArrayList<>();
    ArrayList<String> district;
    ArrayList<List<String>> districts;
    /**
     * districtList[i][j] holds the district names of city j in province i.
     */
    ArrayList<List<List<String>>> districtList = new ArrayList<>();

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one. A new instance is
     * not added to the manager here.
     */
    public static KeepAddressFragment findOrCreateFragment(FragmentManager fm) {
        KeepAddressFragment fragment = (KeepAddressFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new KeepAddressFragment();
        }
        return fragment;
    }

    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
        return mSubscriptions;
    }

    @Override
    protected KeepAddressFragemntPresenter createPresenter() {
        return new KeepAddressFragemntPresenter();
    }

    @Override
    protected KeepAddressFragmentView getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so mSource is set before updateUI can call reportAmplitude.
        handleArguments();
    }
    private void handleArguments() {
        if (getArguments() != null) {
            mSource = getArguments().getString("SOURCE");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_keep_address, null);
        mName = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.name);
        mReceiverName = (EditText) mRootView.findViewById(R.id.keep_name);
        mReceiverName.requestFocus();
        mPhone = (TextView) mRootView.findViewById(R.id.phone);
        mKeepPhone = (EditText) mRootView.findViewById(R.id.keep_phone);
        mRegion = (TextView) mRootView.findViewById(R.id.area);
        mKeepRegion = (TextView) mRootView.findViewById(R.id.keep_region);
        mAreaContainer = (RelativeLayout) mRootView.findViewById(R.id.area_container);
        mDetail = (TextView) mRootView.findViewById(R.id.detail);
        mDetailAddress = (EditText) mRootView.findViewById(R.id.detail_area);
        mPostCode = (EditText) mRootView.findViewById(R.id.post_code);
        mWeiXinTxt = (EditText) mRootView.findViewById(R.id.weixin_txt);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scrollView);

        //选择地区
        pvOptions = new OptionsPickerView<>(getContext());
        // parseJson only appends to these field lists, so they are emptied before each load.
        // Without this, a second onCreateView on the same instance would list every province
        // twice.
        provinceBeanList.clear();
        cityList.clear();
        districtList.clear();
        getProvinceData();


        mAreaContainer.setOnClickListener(this);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String address;
                // options1, option2 and options3 index provinceBeanList, cityList and
                // districtList. For the six names tested here the city level is left out. Picking
                // province P, city C and district D gives "P D" for those six and "P C D" for the
                // rest.
                String tx = provinceBeanList.get(options1).getPickerViewText();
                if ("北京市".equals(tx) || "上海市".equals(tx) || "天津市".equals(tx) || "重庆市".equals(tx)
                        || "澳门".equals(tx) || "香港".equals(tx)) {
                    address = provinceBeanList.get(options1).getPickerViewText()
                            + " " + districtList.get(options1).get(option2).get(options3);
                } else {
                    address = provinceBeanList.get(options1).getPickerViewText()
                            + " " + cityList.get(options1).get(option2)
                            + " " + districtList.get(options1).get(option2).get(options3);
                }
                // This text is what checkNecessoryIfno tests and actionNext sends as the region.
                mKeepRegion.setText(address);
            }
        });
        return mRootView;
    }

    /**
     * Reads and parses the asset on the io scheduler, then binds the picker on the main thread.
     * The picker therefore has no data until onCompleted runs.
     */
    private void getProvinceData() {
        getSubscriptions().add(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> it) {
                //1.获取assets下的json元数据
                String province_data_json = AssetFileReader.readAssetFile(getContext(), "province_data.json");
                //2.将json解析成ProvinceBean数据模型
                parseJson(province_data_json);
                // The emitted value carries nothing. The lists are already filled as fields, and
                // onCompleted does the binding.
                it.onNext("");
                it.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                //3.绑定数据
                pvOptions.setPicker(provinceBeanList, cityList, districtList,true);
                pvOptions.setCyclic(false, false, false);
                pvOptions.setSelectOptions(0, 0, 0);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        }));
    }

    /**
     * Colours the text from the "(必填)" marker up to the last character. For "Name(必填)" (length 8),
     * index is 4 and end is 7, so characters 4 to 6 get the span.
     */
    private void setTextWithStyle(TextView textView, String wholeText) {
        String name = "(必填)";
        int index = wholeText.indexOf(name);
        int end = wholeText.length() - 1;
        SpannableStringBuilder style = new SpannableStringBuilder(wholeText);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffe0861a")),index,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserInfoTemplate.UserData userData = UserInfoManager.getInstance().getUserInfoTemplate().data;
        // A saved address is requested only when user data is present, keyed by its _id. Otherwise
        // the form starts empty.
        if (userData != null) {
            getPresenter().requestAddressDataFromServer(userData._id);
        }
    }


    //解析json
    public void parseJson(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject provinceObject = array.optJSONObject(i);
                // getString throws when a province has no name, and the catch then ends parsing.
                // City names use optString and become empty instead.
                String provinceName = provinceObject.getString("name");
                provinceBeanList.add(new ProvinceBean(provinceName));
                JSONArray cityArray = provinceObject.optJSONArray("city");
                // Each city list and district list is stored by reference in the outer lists, so a
                // fresh list is made for every province and city rather than refilling the old
                // one.
                cities = new ArrayList<>();
                districts = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.optJSONObject(j);
                    String cityName = cityObject.optString("name");
                    cities.add(cityName);
                    district = new ArrayList<>();
                    JSONArray areaArray = cityObject.optJSONArray("area");
                    for (int k = 0; k < areaArray.length(); k++) {
                        String disTrict = areaArray.getString(k);
                        district.add(disTrict);
                    }
                    districts.add(district);
                }
                districtList.add(districts);
                cityList.add(cities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the button up by the keyboard height while the keyboard is shown, and passes 0 to
     * restore it when the keyboard hides.
     */
    private void listenSoftKeyBoard() {
        KeyboardVisibilityDetector.getInstance().register(getActivity(), mRootView, new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyBoardHeight) {
                LayoutHelper.relayoutButtonWhileShowSoftKeyBoard(mRootView, keyBoardHeight);
            }

            @Override
            public void onKeyboardHidden() {
                LayoutHelper.relayoutButtonWhileShowSoftKeyBoard(mRootView, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_container:
                if (pvOptions != null) {
                    // All five editable fields drop the soft keyboard before the picker toggles,
                    // so the picker does not open under the keyboard.
                    EditTextHelper.hideSoftInput(mReceiverName);
                    EditTextHelper.hideSoftInput(mKeepPhone);
                    EditTextHelper.hideSoftInput(mDetailAddress);
                    EditTextHelper.hideSoftInput(mPostCode);
                    EditTextHelper.hideSoftInput(mWeiXinTxt);
                    // A tap on the row while the picker is open dismisses it instead.
                    if (!pvOptions.isShowing()) {
                        pvOptions.show();
                    } else {
                        pvOptions.dismiss();
                    }
                    break;
                }
                break;
            default:
                break;
        }
    }


    public void actionNext() {
        // Reports name, phone, region, detail, post code and WeChat ID in that order. Post code
        // and WeChat ID may be empty.
        if (checkNecessoryIfno()) {
            getPresenter().reportUserAddress(mReceiverName.getText().toString(), mKeepPhone.getText().toString().toString(), mKeepRegion.getText().toString(), mDetailAddress.getText().toString(), mPostCode.getText().toString(), mWeiXinTxt.getText().toString());
        }
    }

    /**
     * Checks the fields in order, trimming each so whitespace-only input counts as empty. The
     * first failure shows one toast and returns false. Post code and WeChat ID are never checked.
     */
    public boolean checkNecessoryIfno() {
        boolean check = false;
        if (TextUtils.isEmpty(mReceiverName.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请填写收货人姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mKeepPhone.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请填写联系电话", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isValidPhone(mKeepPhone.getText().toString().trim())) {
            Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mKeepRegion.getText().toString().trim())) {
             Toast.makeText(getActivity(), "请选择地区", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mDetailAddress.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请填写详细地址", Toast.LENGTH_SHORT).show();
        } else {
            check = true;
        }
        return check;
    }

    @Override
    public void onReportUserAddressSuccess() {
        getActivity().finish();
    }

    @Override
    public void updateUI(AddressTemplete addressTemplete) {
        // Analytics runs first, so its add/modify choice reflects the server data. Each field is
        // then overwritten only when the template has that value; otherwise what the user typed
        // stays.
        reportAmplitude(addressTemplete);
        if (addressTemplete.hasName()) {
            mReceiverName.setText(addressTemplete.data.name);
            String receiverName = mReceiverName.getText().toString();
            // Puts the cursor after the filled-in name.
            mReceiverName.setSelection(TextUtils.isEmpty(receiverName) ? 0: receiverName.length());
        }
        if (addressTemplete.hasMobile()) {
            mKeepPhone.setText(addressTemplete.data.tel);
        }
        if (addressTemplete.hasRegion()) {
            // The region is shown as stored. The picker wheels are not moved to match it.
            mKeepRegion.setText(addressTemplete.data.region);
        }
        if (addressTemplete.hasAddr()) {
            mDetailAddress.setText(addressTemplete.data.addr);
        }

        if (addressTemplete.hasZip()) {
            mPostCode.setText(addressTemplete.data.zip);
        }
        if (addressTemplete.hasWechatId()) {
            mWeiXinTxt.setText(addressTemplete.data.wechatid);
        }
    }

    /**
     * Sends a "User Address View" event. Type is "add" when the template has no name and "modify"
     * otherwise.
     */
    public void reportAmplitude(AddressTemplete addressTemplete) {
        Map<String, Object> properties = new HashMap<String, Object>();
        if (!addressTemplete.hasName()) {
            properties.put("Type", "add");
        } else {
            properties.put("Type", "modify");
        }


        // Any other source, including null, leaves Source out of the event.
        if ("QualityStoryFragment".equals(mSource)) {
            properties.put("Source", "item");
        } else if ("SettingPersonalFragment".equals(mSource)) {
            properties.put("Source", "profile");
        }
        AnalyticsTracker.getInstance().trackEvent("User Address View", properties);
    }


    @Override
    public void onDestroy() {
        // Hands the subscription to RxUtils.unsubscribeSafely before super, tying a pending asset
        // load to this fragment's lifetime.
        RxUtils.unsubscribeSafely(mSubscriptions);
        super.onDestroy();
    }
}
