/*
 * Shows a popup for picking a country, then a state, then a city, and broadcasts the picked
 * LocationInfo when the user saves. Three header rows share one ListView. The int choisrType
 * records which level that list shows: 1 for countries, 2 for states, 3 for cities. Each click
 * handler sets choisrType and attaches a fresh AreaAdapter, which reads it together with
 * countryVec, stateVec or cityVec. Countries come from MarketUtils the first time they are needed;
 * states and cities are fetched in the background through ApiClient behind a loading dialog and
 * cached until the parent pick changes. Showing the window dims the host Activity, and dismissing
 * it restores full opacity.
 */
package com.syvetor.biwho.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.model.City;
import com.syvetor.biwho.model.Country;
import com.syvetor.biwho.model.LocationInfo;
import com.syvetor.biwho.model.State;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import java.util.List;
import java.util.Vector;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Build it with an Activity as the context, because setBackgroundAlpha casts mContext to Activity.
 * Call showPopupWindow with an anchor view to display it. The constructor already builds the whole
 * window, so isShowing and showPopupWindow are safe to call right after it.
 */
public class PopWindow_ChoiseArea {
    private Context mContext;

    /**
     * Current picks, one per level. These three are exactly what the save button sends, and any of
     * them may be null. Picking a higher level clears the lower ones when its id changes.
     */
    private Country choiseCountry;
    private State choiseState;
    private City choiseCity;

    /**
     * Inner root view. showPopupWindow measures it to work out how far above the anchor the popup
     * goes.
     */
    private LinearLayout layout;

    /**
     * Tapping a header row switches the shared list to that level. The matching tv_ field shows
     * the name picked at that level.
     */
    private RelativeLayout layout_country, layout_state, layout_city;
    private TextView tv_country, tv_state, tv_city;

    /**
     * One list serves all three levels. Its adapter is replaced with a new AreaAdapter on each
     * level switch rather than refreshed in place.
     */
    private ListView listview_data;

    private PopupWindow popupWindow;

    /**
     * Starting selection from the caller. It may be null, and then all three picks start empty.
     */
    private LocationInfo locationInfo;

    // 2---省份;3---城市
    private int type = 0, choisrType = 0;

    /**
     * Id of the last item picked at each level. Each new pick is compared with it to decide
     * whether the child lists and picks must be dropped. They start as non-null strings, so
     * equals() can always be called on them.
     */
    private String tempCountryId = "", tempStateId = "", tempCityId = "";

    /**
     * States of the current country, filled by each listStates response. Set to null when a
     * different country is picked, which forces a new fetch.
     */
    private List<State> stateVec;

    /**
     * Cities of the current state, filled by each listCities response. Set to null when a
     * different state is picked.
     */
    private List<City> cityVec;

    /**
     * Countries, loaded from MarketUtils with the type value and kept for the life of the popup.
     * They are reloaded only if the list is null or empty.
     */
    private Vector<Country> countryVec;

    /**
     * Screen size in pixels. The popup is made as wide as ScreenWidth and 60% as tall as
     * ScreenHeight.
     */
    private int ScreenWidth, ScreenHeight;

    /**
     * One loading-dialog builder shared by every fetch. create().show() runs before each request,
     * and DialogStop() runs in both the success and failure callbacks.
     */
    protected Dialog_Loading.Builder dialog_loading;

    /**
     * Leaves type at 0, so MarketUtils.GetCountryDatas later receives 0. Apart from that it
     * matches the five-argument constructor.
     */
    public PopWindow_ChoiseArea(Context context, LocationInfo locationInfo,
                                int ScreenWidth, int ScreenHeight) {
        this.mContext = context;
        this.locationInfo = locationInfo;
        this.ScreenWidth = ScreenWidth;
        this.ScreenHeight = ScreenHeight;
        dialog_loading = new Dialog_Loading.Builder(mContext);
        dialog_loading.setCannel(false);
        initPopupWindows();
    }

    /**
     * type is used only when it is passed to MarketUtils.GetCountryDatas, the first time the
     * country list is needed.
     */
    public PopWindow_ChoiseArea(Context context, LocationInfo locationInfo,
                                int ScreenWidth, int ScreenHeight, int type) {
        this.mContext = context;
        this.locationInfo = locationInfo;
        this.ScreenWidth = ScreenWidth;
        this.ScreenHeight = ScreenHeight;
        this.type = type;
        dialog_loading = new Dialog_Loading.Builder(mContext);
        dialog_loading.setCannel(false);
        initPopupWindows();
    }

    // 判断当前界面是否显示
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 初始化界面
     */
    private void initPopupWindows() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_choisearea, null);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        layout = (LinearLayout) popupWindow_view.findViewById(R.id.layout);
        TextView tv_cancel = (TextView) popupWindow_view.findViewById(R.id.tv_cancel);
        TextView tv_save = (TextView) popupWindow_view.findViewById(R.id.tv_save);
        layout_country = (RelativeLayout) popupWindow_view.findViewById(R.id.layout_country);
        tv_country = (TextView) popupWindow_view.findViewById(R.id.tv_country);
        layout_state = (RelativeLayout) popupWindow_view.findViewById(R.id.layout_state);
        tv_state = (TextView) popupWindow_view.findViewById(R.id.tv_state);
        layout_city = (RelativeLayout) popupWindow_view.findViewById(R.id.layout_city);
        tv_city = (TextView) popupWindow_view.findViewById(R.id.tv_city);
        listview_data = (ListView) popupWindow_view.findViewById(R.id.listview_data);
        // The popup height is fixed here. With ScreenHeight 1920, (int)(1920 * 0.6) gives 1152.
        // Fractions are truncated, so 1333 gives 799. The last argument makes the window focusable
        // so it receives key events.
        popupWindow = new PopupWindow(popupWindow_view, ScreenWidth, (int)(ScreenHeight * 0.6), true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Activity);// 设置动画
        popupWindow.setFocusable(true);
        // Setting a background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // The back key dismisses the popup and returns true to consume the event. Any other key
        // returns false and passes on.
        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean isExit = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    isExit = true;
                }

                return isExit;
            }
        });
        // Every dismissal ends here, whether from cancel, save, back or an outside touch. It
        // undoes the 0.5 dim that showPopupWindow sets.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 设置背景颜色变化
                setBackgroundAlpha(1f);
            }
        });

        // Prefills the picks, their temp ids and the header texts from the given location. The
        // adapter can then check-mark the current entries, and picking the same item again is not
        // treated as a change.
        if (locationInfo != null) {
            if (locationInfo.country != null) {
                choiseCountry = locationInfo.country;
                tempCountryId = choiseCountry.id;
                tv_country.setText(choiseCountry.name);
                // A country whose id is "0" hides the state row, the city row and the list,
                // leaving only the country row visible.
                if (tempCountryId.equals("0")) {
                    layout_state.setVisibility(View.GONE);
                    layout_city.setVisibility(View.GONE);
                    listview_data.setVisibility(View.GONE);
                }
            }
            if (locationInfo.state != null) {
                choiseState = locationInfo.state;
                tempStateId = choiseState.id;
                tv_state.setText(choiseState.name);
            }
            if (locationInfo.city != null) {
                choiseCity = locationInfo.city;
                tempCityId = choiseCity.id;
                tv_city.setText(choiseCity.name);
            }

        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping save does nothing, and the popup stays open, until at least one level is
                // picked. After that, a new LocationInfo holding all three picks (any may still be
                // null) is broadcast under the action string with the key "locationInfo", and the
                // popup closes.
                if (choiseCountry != null || choiseState != null
                        || choiseCity != null) {
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.country = choiseCountry;
                    locationInfo.state = choiseState;
                    locationInfo.city = choiseCity;

                    Intent intent = new Intent();
                    intent.setAction("com.syvetor.lgbtwho.choiselocation");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("locationInfo", locationInfo);
                    intent.putExtras(bundle);
                    mContext.sendBroadcast(intent);
                    popupWindow.dismiss();
                }
            }
        });
        // Country row. A tap from any other level opens the country list. Later taps while
        // choisrType is 1 toggle between that list and the state and city rows.
        layout_country.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Countries are read only once. A null or empty result is tried again on the next
                // tap.
                if (countryVec == null || countryVec.size() <= 0) {
                    countryVec = MarketUtils.GetCountryDatas(mContext, type);
                }
                if (choisrType == 1) {
                    // 国家选择页面再次点击刷新
                    if (listview_data.getVisibility() == View.GONE) {
                        layout_state.setVisibility(View.GONE);
                        layout_city.setVisibility(View.GONE);
                        listview_data.setVisibility(View.VISIBLE);
                        AreaAdapter adapter = new AreaAdapter();
                        listview_data.setAdapter(adapter);
                    } else {
                        layout_state.setVisibility(View.VISIBLE);
                        layout_city.setVisibility(View.VISIBLE);
                        listview_data.setVisibility(View.GONE);
                    }

                } else {
                    layout_state.setVisibility(View.GONE);
                    layout_city.setVisibility(View.GONE);
                    listview_data.setVisibility(View.VISIBLE);
                    // The adapter reads the level, so it is set before the adapter is attached.
                    choisrType = 1;
                    AreaAdapter adapter = new AreaAdapter();
                    listview_data.setAdapter(adapter);
                }
                choisrType = 1;
            }
        });
        // State row. Taps are ignored until a country is picked. As with the country row, a repeat
        // tap toggles the list, but states are fetched from the server when none are cached for
        // the current country.
        layout_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (choiseCountry == null) {
                    return;
                }
                if (choisrType == 2) {
                    // 省份选择页面再次点击刷新
                    if (listview_data.getVisibility() == View.GONE) {
                        if (stateVec == null || stateVec.size() <= 0) {
                            // 判断是否已初始化省份数据，如果没有则先初始化数据
                            if (dialog_loading != null) {
                                dialog_loading.create().show();
                            }
                            // The request is asynchronous. The callback sets the level to 2 and
                            // attaches a state adapter only when the list it receives is
                            // non-empty.
                            ApiClient.getApiService().listStates(choiseCountry.id).enqueue(new BaseCallback<List<State>>() {
                                @Override
                                protected void onSuccess(Call<Result<List<State>>> call, List<State> data) {
                                    if (dialog_loading != null) {
                                        dialog_loading.DialogStop();
                                    }
                                    stateVec = data;
                                    // A null or empty result hides the list instead of showing a
                                    // state list with no rows.
                                    if (stateVec != null && stateVec.size() > 0) {
                                        choisrType = 2;
                                        listview_data.setVisibility(View.VISIBLE);
                                        layout_city.setVisibility(View.GONE);
                                        AreaAdapter adapter = new AreaAdapter();
                                        listview_data.setAdapter(adapter);
                                    } else {
                                        listview_data.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                protected void onFail(Call<Result<List<State>>> call, @Nullable Throwable t, @Nullable Response<Result<List<State>>> response) {
                                    if (dialog_loading != null) {
                                        dialog_loading.DialogStop();
                                    }
                                    // On failure both the state row and the list are hidden.
                                    // Picking a country, or toggling back from the country list,
                                    // shows the row again.
                                    layout_state.setVisibility(View.GONE);
                                    listview_data.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            listview_data.setVisibility(View.VISIBLE);
                            layout_city.setVisibility(View.GONE);
                            AreaAdapter adapter = new AreaAdapter();
                            listview_data.setAdapter(adapter);
                        }
                    } else {
                        // The list is already open, so this tap returns to the header view: the
                        // list hides and the city row reappears.
                        layout_city.setVisibility(View.VISIBLE);
                        listview_data.setVisibility(View.GONE);
                    }
                } else {
                    // Coming from another level, fetch states if none are cached; otherwise show
                    // the cached states at once.
                    if (stateVec == null || stateVec.size() <= 0) {
                        // 判断是否已初始化省份数据，如果没有则先初始化数据
                        if (dialog_loading != null) {
                            dialog_loading.create().show();
                        }
                        ApiClient.getApiService().listStates(choiseCountry.id).enqueue(new BaseCallback<List<State>>() {
                            @Override
                            protected void onSuccess(Call<Result<List<State>>> call, List<State> data) {
                                if (dialog_loading != null) {
                                    dialog_loading.DialogStop();
                                }
                                stateVec = data;
                                if (stateVec != null && stateVec.size() > 0) {
                                    choisrType = 2;
                                    listview_data.setVisibility(View.VISIBLE);
                                    layout_city.setVisibility(View.GONE);
                                    AreaAdapter adapter = new AreaAdapter();
                                    listview_data.setAdapter(adapter);
                                } else {
                                    listview_data.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            protected void onFail(Call<Result<List<State>>> call, @Nullable Throwable t, @Nullable Response<Result<List<State>>> response) {
                                if (dialog_loading != null) {
                                    dialog_loading.DialogStop();
                                }
                                layout_state.setVisibility(View.GONE);
                                listview_data.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        listview_data.setVisibility(View.VISIBLE);
                        layout_city.setVisibility(View.GONE);
                        choisrType = 2;
                        AreaAdapter adapter = new AreaAdapter();
                        listview_data.setAdapter(adapter);
                    }
                }
                // The level is recorded as 2 even while a fetch is still pending, so the next tap
                // on this row takes the toggle branch above.
                choisrType = 2;
            }
        });
        // City row. It follows the same pattern as the state row, but it waits for a picked state
        // and fetches by choiseState.id. Unlike the state case, a failed or empty city fetch hides
        // only the list and leaves the city row visible.
        layout_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (choiseState == null) {
                    return;
                }
                if (choisrType == 3) {
                    // 城市选择页面再次点击刷新
                    if (listview_data.getVisibility() == View.GONE) {
                        if (cityVec == null || cityVec.size() <= 0) {
                            // 判断是否已初始化城市数据，如果没有则先初始化数据
                            if (dialog_loading != null) {
                                dialog_loading.create().show();
                            }
                            ApiClient.getApiService().listCities(choiseState.id).enqueue(new BaseCallback<List<City>>() {
                                @Override
                                protected void onSuccess(Call<Result<List<City>>> call, List<City> data) {
                                    if (dialog_loading != null) {
                                        dialog_loading.DialogStop();
                                    }
                                    cityVec = data;
                                    if (cityVec != null && cityVec.size() > 0) {
                                        choisrType = 3;
                                        listview_data.setVisibility(View.VISIBLE);
                                        AreaAdapter adapter = new AreaAdapter();
                                        listview_data.setAdapter(adapter);
                                    } else {
                                        listview_data.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                protected void onFail(Call<Result<List<City>>> call, @Nullable Throwable t, @Nullable Response<Result<List<City>>> response) {
                                    if (dialog_loading != null) {
                                        dialog_loading.DialogStop();
                                    }
                                    listview_data.setVisibility(View.GONE);
                                }
                            });

                        } else {
                            listview_data.setVisibility(View.VISIBLE);
                            AreaAdapter adapter = new AreaAdapter();
                            listview_data.setAdapter(adapter);
                        }
                    } else {
                        // The list is open, so a second tap just hides it. The city row is already
                        // visible.
                        listview_data.setVisibility(View.GONE);
                    }
                } else {
                    // Coming from another level, fetch cities for the current state if none are
                    // cached; otherwise show the cached cities.
                    if (cityVec == null || cityVec.size() <= 0) {
                        // 判断是否已初始化城市数据，如果没有则先初始化数据
                        if (dialog_loading != null) {
                            dialog_loading.create().show();
                        }
                        ApiClient.getApiService().listCities(choiseState.id).enqueue(new BaseCallback<List<City>>() {
                            @Override
                            protected void onSuccess(Call<Result<List<City>>> call, List<City> data) {
                                if (dialog_loading != null) {
                                    dialog_loading.DialogStop();
                                }
                                cityVec = data;
                                if (cityVec != null && cityVec.size() > 0) {
                                    choisrType = 3;
                                    listview_data.setVisibility(View.VISIBLE);
                                    AreaAdapter adapter = new AreaAdapter();
                                    listview_data.setAdapter(adapter);
                                } else {
                                    listview_data.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            protected void onFail(Call<Result<List<City>>> call, @Nullable Throwable t, @Nullable Response<Result<List<City>>> response) {
                                if (dialog_loading != null) {
                                    dialog_loading.DialogStop();
                                }
                                listview_data.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        listview_data.setVisibility(View.VISIBLE);
                        choisrType = 3;
                        AreaAdapter adapter = new AreaAdapter();
                        listview_data.setAdapter(adapter);
                    }
                }
                choisrType = 3;
            }
        });

    }

    /**
     * Shows whichever list choisrType selects. It reads the outer fields at the moment each method
     * runs, so getCount and getView follow the current level and its list. At level 0 it reports
     * no rows.
     */
    public class AreaAdapter extends BaseAdapter {

        private LayoutInflater _mInflater = LayoutInflater.from(mContext);

        @Override
        public int getCount() {
            int count = 0;
            if (choisrType == 1) {
                count = countryVec.size();
            } else if (choisrType == 2) {
                count = stateVec.size();
            } else if (choisrType == 3) {
                count = cityVec.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the model. getView looks up the model itself from the list
            // for the current level.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, so the click listener set below always belongs to the
            // row at this position.
            View view = _mInflater.inflate(R.layout.item_area, null);
            RelativeLayout layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            ImageView img_check = (ImageView) view.findViewById(R.id.img_check);
            // Country level. The picked country is drawn orange with the check mark shown, and
            // every other row black with the check hidden. Before any pick, the row keeps the
            // colors from its layout.
            if (choisrType == 1) {
                final Country model = countryVec.get(position);
                tv_name.setText(model.name);
                if (choiseCountry != null) {
                    if (choiseCountry.id.equals(model.id)) {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                        img_check.setVisibility(View.VISIBLE);
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                        img_check.setVisibility(View.GONE);
                    }
                }
                // Picking a country. If its id differs from tempCountryId, everything below it is
                // dropped: cached states and cities, the picked state and city, and their texts.
                // For example, moving from country id 5 to id 7 clears stateVec, so listStates
                // runs for 7. Picking 5 again while it is current reuses the states already
                // loaded.
                layout_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        choiseCountry = model;
                        if (!tempCountryId.equals(choiseCountry.id)) {
                            tempCountryId = choiseCountry.id;
                            stateVec = null;
                            cityVec = null;
                            choiseState = null;
                            choiseCity = null;
                            tv_state.setText("");
                            tv_city.setText("");
                        }
                        tv_country.setText(choiseCountry.name);
                        // The state row appears and the city row hides. The list keeps showing
                        // countries until the states arrive; then the adapter is replaced and the
                        // level becomes 2.
                        layout_state.setVisibility(View.VISIBLE);
                        layout_city.setVisibility(View.GONE);
                        listview_data.setVisibility(View.VISIBLE);
                        if (stateVec == null || stateVec.size() <= 0) {
                            // 判断是否已初始化省份数据，如果没有则先初始化数据
                            if (dialog_loading != null) {
                                dialog_loading.create().show();
                            }
                            ApiClient.getApiService().listStates(choiseCountry.id).enqueue(new BaseCallback<List<State>>() {
                                @Override
                                protected void onSuccess(Call<Result<List<State>>> call, List<State> data) {
                                    if (dialog_loading != null) {
                                        dialog_loading.DialogStop();
                                    }
                                    stateVec = data;
                                    if (stateVec != null && stateVec.size() > 0) {
                                        choisrType = 2;
                                        AreaAdapter adapter = new AreaAdapter();
                                        listview_data.setAdapter(adapter);
                                    } else {
                                        // This country has no states, so the state row and the
                                        // list are hidden and the country alone can be saved.
                                        layout_state.setVisibility(View.GONE);
                                        listview_data.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                protected void onFail(Call<Result<List<State>>> call, @Nullable Throwable t, @Nullable Response<Result<List<State>>> response) {
                                    if (dialog_loading != null) {
                                        dialog_loading.DialogStop();
                                    }
                                    layout_state.setVisibility(View.GONE);
                                    listview_data.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // States are already cached for this country, so the list switches to
                            // them without a request.
                            choisrType = 2;
                            AreaAdapter adapter = new AreaAdapter();
                            listview_data.setAdapter(adapter);
                        }
                    }
                });
            } else if (choisrType == 2) {
                // State level. Check marks and colors work as for countries, compared by
                // choiseState.id.
                final State model = stateVec.get(position);
                tv_name.setText(model.name);
                if (choiseState != null) {
                    if (choiseState.id.equals(model.id)) {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                        img_check.setVisibility(View.VISIBLE);
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                        img_check.setVisibility(View.GONE);
                    }
                }
                // Picking a state. Cached cities and the picked city are dropped only when the
                // state id changes. Then the city list is loaded or shown, in the same way that a
                // country pick leads to states.
                layout_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        choiseState = model;
                        if (!tempStateId.equals(choiseState.id)) {
                            tempStateId = choiseState.id;
                            cityVec = null;
                            choiseCity = null;
                            tv_city.setText("");
                        }
                        tv_state.setText(choiseState.name);
                        layout_city.setVisibility(View.VISIBLE);
                        listview_data.setVisibility(View.VISIBLE);
                        if (cityVec == null || cityVec.size() <= 0) {
                            // 判断是否已初始化城市数据，如果没有则先初始化数据
                            if (dialog_loading != null) {
                                dialog_loading.create().show();
                            }
                            ApiClient.getApiService().listCities(choiseState.id).enqueue(new BaseCallback<List<City>>() {
                                @Override
                                protected void onSuccess(Call<Result<List<City>>> call, List<City> data) {
                                    if (dialog_loading != null) {
                                        dialog_loading.DialogStop();
                                    }
                                    cityVec = data;
                                    if (cityVec != null && cityVec.size() > 0) {
                                        choisrType = 3;
                                        AreaAdapter adapter = new AreaAdapter();
                                        listview_data.setAdapter(adapter);
                                    } else {
                                        // This state has no cities, so the city row and the list
                                        // hide, leaving the country and state as the pick.
                                        layout_city.setVisibility(View.GONE);
                                        listview_data.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                protected void onFail(Call<Result<List<City>>> call, @Nullable Throwable t, @Nullable Response<Result<List<City>>> response) {
                                    if (dialog_loading != null) {
                                        dialog_loading.DialogStop();
                                    }
                                    layout_city.setVisibility(View.GONE);
                                    listview_data.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // Cities are already cached for this state, so the list switches to
                            // them at once.
                            choisrType = 3;
                            AreaAdapter adapter = new AreaAdapter();
                            listview_data.setAdapter(adapter);
                        }
                    }
                });
            } else if (choisrType == 3) {
                // City level. The check mark follows choiseCity.id.
                final City model = cityVec.get(position);
                tv_name.setText(model.name);
                if (choiseCity != null) {
                    if (choiseCity.id.equals(model.id)) {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                        img_check.setVisibility(View.VISIBLE);
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                        img_check.setVisibility(View.GONE);
                    }
                }
                // Picking a city ends the chain, since there is no child list. The city list stays
                // open, and notifyDataSetChanged redraws the rows so the check mark moves to the
                // new pick.
                layout_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        choiseCity = model;
                        if (!tempCityId.equals(choiseCity.id)) {
                            tempCityId = choiseCity.id;
                        }
                        tv_city.setText(choiseCity.name);
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

    }

    /**
     * 显示
     */
    public void showPopupWindow(View view) {
        // Does nothing if the popup is already showing, so repeated calls do not dim the window
        // twice.
        if (!popupWindow.isShowing()) {
            // 获取xoff,yoff,相对父控件的位置起始点
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            layout.measure(w, h);
            int height = layout.getMeasuredHeight();
            // 获得位置
            int[] location = new int[2];
            // getLocationOnScreen fills location with the anchor's x and y on screen. Only y is
            // used below.
            view.getLocationOnScreen(location);
            // 设置背景半透明
            setBackgroundAlpha(0.5f);
            // The popup is placed at x 0 and raised by the measured height. For example, with the
            // anchor's top at screen y 1500 and the layout measuring 600 px, the popup goes to y
            // 900.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0,
                    (location[1] - height));
        }
    }

    /**
     * Sets the alpha of the host window's attributes: 0.5 while the popup is shown and 1 after it
     * is dismissed. mContext must be an Activity, or the cast throws ClassCastException.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

}
